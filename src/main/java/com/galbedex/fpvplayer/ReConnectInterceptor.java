package com.galbedex.fpvplayer;

/** Asked before the player reconnects a lost stream: false keeps it from doing so. */
public interface ReConnectInterceptor {
    boolean execReConnect();
}
