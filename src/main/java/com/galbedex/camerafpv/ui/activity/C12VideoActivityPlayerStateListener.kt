/*
 * Satisfies the player state listener with empty handlers, so connection, frame and disconnect
 * events are accepted and ignored.
 */
package com.galbedex.camerafpv.ui.activity

import com.galbedex.fpvplayer.OnPlayerStateListener
import com.galbedex.fpvplayer.ffmpeg.FrameInfo

class C12VideoActivityPlayerStateListener : OnPlayerStateListener {
    override fun onConnected() {
    }

    override fun onReadFrame(frameInfo: FrameInfo?) {
    }

    override fun onDisconnect() {
    }
}
