/*
 * Receives the camera's current video configuration and writes it back through
 * FloatingActionCollect with both flips turned on or off, keeping the other settings.
 */
package com.galbedex.camerafpv.bean

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.VideoConfig

class FloatingActionCollectVideoCallback(private val typeId: Int, private val collect: FloatingActionCollect) :
    CompletionCallbackWith<VideoConfig> {//视频翻转

    override fun onSuccess(v: VideoConfig?) {
        if (v != null) {
            // typeId 0 turns horizontal and vertical flip on, and 1 turns both off. Any other
            // typeId, a null config or a failure changes nothing.
            when (typeId) {
                0 -> {//开启翻转
                    // Frame rate, GOP and bit rate are carried over unchanged, so only the flip
                    // flags differ in the config that is sent back.
                    val frameRate: Int = v.frameRate
                    val gop: Int = v.gop
                    val bitRate: Int = v.bitRate
                    v.hFlip = true
                    v.vFlip = true
                    collect.setVideocfg(true, true,frameRate ,gop , bitRate)

                }
                1 -> {//关闭翻转
                    val frameRate: Int = v.frameRate
                    val gop: Int = v.gop
                    val bitRate: Int = v.bitRate
                    v.hFlip = false
                    v.vFlip = false
                    collect.setVideocfg(false, false, frameRate, gop , bitRate)

                }
            }
        }
    }

    override fun onFailure(e: SkyException?) {}

}
