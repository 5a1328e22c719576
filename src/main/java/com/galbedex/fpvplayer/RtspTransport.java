package com.galbedex.fpvplayer;

/** How RTSP carries the stream. */
public enum RtspTransport { AUTO, TCP, UDP }
