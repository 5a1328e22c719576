package com.galbedex.fpvplayer;

import com.galbedex.fpvplayer.ffmpeg.FrameInfo;

/** The player's stream: connected, lost, and each frame read. */
public interface OnPlayerStateListener {
    void onConnected();

    void onDisconnect();

    void onReadFrame(FrameInfo frameInfo);
}
