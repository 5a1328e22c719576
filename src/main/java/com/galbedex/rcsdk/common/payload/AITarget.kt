package com.galbedex.rcsdk.common.payload

/** One detected target: its kind, the detector's score and its box in 1280x720 coordinates. */
class AITarget(val type: Int, val quality: Int, val x0: Int, val y0: Int, val x1: Int, val y1: Int)
