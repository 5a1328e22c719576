package com.galbedex.fpvplayer

import java.nio.ByteBuffer

/**
 * This is called once per decoded frame; data is valid only during the call.
 */
interface VideoDecoderCallBack {
    /**
     * 解码后的数据回调
     * data 数据
     * width
     * height
     * pixel_format
     */
    fun onYUV(data: ByteBuffer, width: Int, height: Int, pixel_format: Int)
}
