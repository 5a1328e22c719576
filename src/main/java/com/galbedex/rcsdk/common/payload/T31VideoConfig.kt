package com.galbedex.rcsdk.common.payload

/** The T31 camera's encoding: one flip mode, frame rate, GOP and bitrate (kbit/s). */
class T31VideoConfig(var flip: FlipMode, var frameRate: Int, var gop: Int, var bitrate: Int)
