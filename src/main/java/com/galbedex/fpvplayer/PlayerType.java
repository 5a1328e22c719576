package com.galbedex.fpvplayer;

/** Which player FPVWidget uses: AUTO and ONLY_SKY the native one, ONLY_IJK ijkplayer. */
public enum PlayerType { AUTO, ONLY_IJK, ONLY_SKY }
