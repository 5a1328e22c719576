package com.galbedex.fpvplayer;

/** How the picture fills its view. */
public enum ScaleType { FIT_XY, CENTER, CENTER_CROP }
