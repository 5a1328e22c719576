package com.galbedex.fpvplayer.ffmpeg;

/** A pulled stream: connected, lost, failed with a code, and each frame read. */
public interface PullStreamListener {
    void onPullStreamConnected();

    void onPullStreamDisconnected();

    void onPullStreamError(int code);

    void onPullFrame(FrameInfo frame);
}
