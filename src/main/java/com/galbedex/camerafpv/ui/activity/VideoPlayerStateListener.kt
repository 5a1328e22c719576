/*
 * Player state listener whose connect, frame and disconnect callbacks are all empty, so every
 * player event is ignored.
 */
package com.galbedex.camerafpv.ui.activity

import com.galbedex.fpvplayer.OnPlayerStateListener
import com.galbedex.fpvplayer.ffmpeg.FrameInfo

class VideoPlayerStateListener : OnPlayerStateListener {
    override fun onConnected() {
    }

    override fun onReadFrame(frame: FrameInfo) {
    }

    override fun onDisconnect() {
    }
}
