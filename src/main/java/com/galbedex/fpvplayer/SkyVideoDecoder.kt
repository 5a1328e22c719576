/*
 * Decodes H.264 or H.265 frames with either Android MediaCodec or an FFmpeg wrapper, chosen per
 * frame by useMediaCodec, and passes decoded YUV frames to videoDecoderCallBack. decodeFrame wraps
 * its arguments in a FrameInfo and routes it through decode to hwDecodeFrame or ffmpegDecodeFrame.
 * Each of those creates its decoder on the first frame, feeds the packet and notifies lock. A
 * ReaderThread started by start() switches on videoCodec, drains output through hwReader or
 * ffmpegReader, and waits on lock between drains. Both readers share prevYUVReaderTime and
 * prevYUVTimestampUs to pace frames by timestamp, and stop() joins the reader before it releases
 * the decoders.
 */
package com.galbedex.fpvplayer

import android.graphics.ImageFormat
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Process
import android.text.TextUtils

import com.galbedex.fpvplayer.ffmpeg.FFmpegDecodec

import java.nio.ByteBuffer

/**
 * 视频帧解码器
 * 根据帧数据解码视频
 */
class SkyVideoDecoder {

    //硬件解码器
    private var hwDecoder: MediaCodec? = null
    //FFmpeg解码器
    private var ffmpegDecoder: FFmpegDecodec? = null

    //读取解码后数据的线程
    private var readerThread: ReaderThread? = null

    //上次读取到帧数据的系统时间
    private var prevYUVReaderTime: Long = 0

    //上次读取到帧数据的时间戳
    private var prevYUVTimestampUs: Long = 0

    /**
     * Caps how far ahead of the wall clock, in ms, a computed display time may be. For example,
     * with the previous frame read at 1000 ms and a 300000 us timestamp gap, the target is 1300
     * ms; if now is 1050 ms it becomes 1150 ms.
     */
    private val MAX_DELAY: Long = 100

    /**
     * Used only in hwReader as MIN_DELAY / 5 = 5 ms, so the spin-wait there ends 5 ms before the
     * target time.
     */
    private val MIN_DELAY: Long = 25

    /**
     * Monitor shared by both sides: the decode paths notify it after queuing a packet, and the
     * reader waits on it for up to WAIT_TIME_OUT between drains.
     */
    private val lock = java.lang.Object()

    //当前使用的解码类型
    private var videoCodec = VideoCodec.NONE

    //读取线程等待解码数据的超时时间(ms)
    private val WAIT_TIME_OUT: Long = 50


    //是否使用硬件解码
    var useMediaCodec = false

    //是否使用最大优先级的线程
    var isThreadMaxPriority = false

    //是否对齐时间戳
    var useTimestamp = false

    //硬件解码器的名称
    var mediaCodecName: String? = null

    /**
     * Counter used to synthesize presentation times for frames that arrive without a timestamp. It
     * is reset to 1 when a hardware decoder is created and incremented once per queued input.
     */
    private var frameIndex = 0

    //解码的结果回调
    var videoDecoderCallBack: VideoDecoderCallBack? = null

    /**
     * 解码一帧数据
     * @param isH265 是否是H265格式
     * @param frameData 包含的帧数据
     * @param length 帧数据长度
     * @param timestamp_us 时间戳（us）
     * @param width 宽
     * @param height 高
     * @param frameRate 帧率
     */
    fun decodeFrame(
        isH265: Boolean,
        frameData: ByteArray,
        length: Int,
        timestamp_us: Long,
        width: Int,
        height: Int,
        frameRate: Int
    ) {
        var frameRate = frameRate
        // A non-positive rate becomes 25, which keeps the division 1000000L / frameRate in
        // hwDecodeFrame away from zero.
        if (frameRate <= 0) {
            frameRate = 25
        }
        val frameInfo =
            FrameInfo(isH265, frameData, length, timestamp_us, width, height, frameRate)
        decode(frameInfo)
    }

    //启动读取解码结果线程
    fun start() {
        // Clearing the pacing state makes the first frame after a restart render at the current
        // time, not relative to timestamps from an earlier stream.
        prevYUVReaderTime = 0
        prevYUVTimestampUs = 0
        // The overridden interrupt clears isRun and wakes any waiter, but it does not join the old
        // thread, unlike syncClose.
        readerThread?.interrupt()
        ReaderThread().also { readerThread = it }.start()
    }

    //结束
    // 1.销毁_读取解码结果线程
    // 2.销毁解码器
    fun stop() {
        try {
            // syncClose joins the reader, so the reader no longer drains the decoders by the time
            // they are released below.
            readerThread?.syncClose()
            readerThread = null
        } catch (e: Exception) {
        }

        try {
            // Exceptions from flush or stop are swallowed, but finally still releases the codec
            // and nulls it, so the next hardware frame creates a new one.
            hwDecoder?.flush()
            hwDecoder?.stop()
        } catch (e: Exception) {
        } finally {
            hwDecoder?.release()
            hwDecoder = null
        }

        // Dropping the reference makes the next ffmpegDecodeFrame build and start a fresh FFmpeg
        // decoder.
        ffmpegDecoder?.stop()
        ffmpegDecoder = null

    }

    fun release() {
        stop()
    }


    private fun ffmpegDecodeFrame(frame: FrameInfo) {
        // Setting this first makes the reader thread switch to ffmpegReader. Every exception is
        // swallowed, so a failed creation leaves ffmpegDecoder null and is retried on the next
        // frame.
        videoCodec = VideoCodec.FFmpeg

        val avCodec = ffmpegDecoder
        try {
            // Codec id 2 is used when the first frame is H.265 and 1 otherwise, with that frame's
            // size. Later frames reuse this decoder until stop(), even if their type or size
            // differs.
            val avCodec = avCodec ?: let {
                FFmpegDecodec().apply {
                    if (frame.isH265) {
                        this.initCodec(2, frame.width, frame.height)
                        MyLogger.kLog().d("ffmpeg/h265")
                    } else {
                        this.initCodec(1, frame.width, frame.height)
                        MyLogger.kLog().d("ffmpeg/h264")
                    }
                }.also {
                    it.start()
                    ffmpegDecoder = it
                }
            }
            //开启读取解码后的数据
            if (null == readerThread) ffmpegReader(avCodec, false)

            // When start() has not been called, the line above drains decoded output on the
            // caller's thread, without waiting, before this packet is sent. Otherwise the notify
            // below wakes the reader thread.
            avCodec.sendPacket(frame.frameData, frame.length, frame.timestamp_us)
            synchronized(lock) {
                lock.notify()
            }
        } catch (e: Exception) {
        }
    }

    //硬件解码
    private fun hwDecodeFrame(frame: FrameInfo) {
        // Like the FFmpeg path, this marks hardware decoding as active so the reader switches to
        // hwReader.
        videoCodec = VideoCodec.MediaCodec

        //解码器创建和开始解码
        var mediaCodec = hwDecoder
        if (null == mediaCodec) {
            try {
                // This loop only logs every registered codec and its MIME types; it does not
                // influence which codec is chosen.
                val mediaCodecList: MediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
                val infoArr: Array<MediaCodecInfo> = mediaCodecList.codecInfos
                for (info in infoArr) {
                    //info.isEncoder= false是解码器
                    val sb = StringBuilder()
                    for (type in info.supportedTypes) {
                        sb.append(type).append(",")
                    }
                    MyLogger.kLog().d("MediaCodecInfo -- find MediaCodecInfo ${info.name} , isEncoder:${info.isEncoder} , supportedTypes:$sb")
                }

                //优先尝试编解码器名称节点
                val nodeCodecName: String? = mediaCodecName
                // A configured mediaCodecName is tried first, and its failure is ignored.
                // createDecoderByType for HEVC or AVC is used only when that yields no codec, and
                // the named codec is not checked against the frame type.
                if (!TextUtils.isEmpty(nodeCodecName)) {
                    try {
                        mediaCodec = MediaCodec.createByCodecName(nodeCodecName!!)
                    } catch (e: Exception) {
                    }
                }
                val format: MediaFormat
                if (frame.isH265) {
                    //h265
                    if (null == mediaCodec) mediaCodec =
                        MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC)
                    format = MediaFormat.createVideoFormat(
                        MediaFormat.MIMETYPE_VIDEO_HEVC,
                        frame.width,
                        frame.height
                    )
                    MyLogger.kLog().d("${mediaCodec.name},${MediaFormat.MIMETYPE_VIDEO_HEVC}")
                } else {
                    //h264
                    if (null == mediaCodec) mediaCodec =
                        MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                    format = MediaFormat.createVideoFormat(
                        MediaFormat.MIMETYPE_VIDEO_AVC,
                        frame.width,
                        frame.height
                    )
                    MyLogger.kLog().d("${mediaCodec.name},${MediaFormat.MIMETYPE_VIDEO_AVC}")
                }

                // With no Surface configured, decoded frames are read back as Images through
                // getOutputImage in hwReader.
                mediaCodec.configure(format, null, null, 0)
                mediaCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT)

                mediaCodec.start()
                hwDecoder = mediaCodec
                frameIndex = 1

                MyLogger.kLog().e("\u89e3\u7801\u5668\u521b\u5efa")

            } catch (e: Exception) {
                // A codec that was created but never stored is released here. hwDecoder stays
                // null, so the feeding block below is skipped and creation is retried on the next
                // frame.
                if (hwDecoder !== mediaCodec) mediaCodec?.release()
                MyLogger.kLog().e("\u89e3\u7801\u5668\u521b\u5efa/\u542f\u52a8 \u5931\u8d25:$e")
            }
        }

        //将数据传入硬件解码
        hwDecoder?.apply {
            try {
                // A timeout of -1 blocks until an input buffer is free, so the caller of
                // decodeFrame is throttled by the decoder.
                val inputBufferId = dequeueInputBuffer(-1)
                if (inputBufferId >= 0) {
                    val inputBuffer = getInputBuffer(inputBufferId)
                    // Frames without a timestamp get evenly spaced ones using integer division.
                    // For example, at 30 fps with frameIndex 3, the result is 1000000 / 30 =
                    // 33333, times 3 = 99999 us.
                    var timestampUs =
                        if (frame.timestamp_us > 0) frame.timestamp_us else (1000000L / frame.frameRate * frameIndex.toLong())
                    frameIndex++
                    inputBuffer?.apply {
                        //放入需要解码的数据
                        rewind()
                        // Only the first length bytes of the array are written and queued.
                        put(frame.frameData, 0, frame.length)

                        //解码开始,要解码的数据信息
                        queueInputBuffer(inputBufferId, 0, frame.length, timestampUs, 0)
                        synchronized(lock) {
                            lock.notify()
                        }
                    }
                }
            } catch (e: Exception) {
                MyLogger.kLog().e("\u89e3\u7801\u5668\u89e3\u7801 \u5931\u8d25:$e")
            }
        }
    }

    //解码 ffmpeg/mediacodec
    private fun decode(frame: FrameInfo) {
        // The flag is read per frame, so changing it mid-stream routes frames to the other decoder
        // and the reader follows videoCodec. The previous decoder stays allocated until stop().
        if (useMediaCodec) {
            hwDecodeFrame(frame)
        } else {
            ffmpegDecodeFrame(frame)
        }
    }

    /**
     * 读取解码后的YUV数据
     */
    private fun hwReader(
        mediaCodec: MediaCodec,
        isWait: Boolean
    ) {
        // Drains every ready output buffer with a zero timeout. For each image, curr is first
        // computed as its intended display time in wall-clock ms.
        val bufferInfo = MediaCodec.BufferInfo()
        //从队列中读取
        var outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, 0)
        while (outputBufferId >= 0) {
            val image = mediaCodec.getOutputImage(outputBufferId)
            image?.apply {
                //当前系统时间
                var curr = System.currentTimeMillis();
                val prevReaderTime = prevYUVReaderTime
                if (0L != prevReaderTime) {
                    // Example: with the previous frame read at 10000 ms at pts 0, a pts of 40000
                    // us gives 10000 + 40 = 10040 ms, and MAX_DELAY then caps that.
                    curr = prevReaderTime + (bufferInfo.presentationTimeUs - prevYUVTimestampUs) / 1000
                    if (curr - System.currentTimeMillis() > MAX_DELAY) {
                        curr = System.currentTimeMillis() + MAX_DELAY;
                    }
                }

                val width = image.getWidth()
                val height = image.getHeight()

                // YUV_420_888 and YV12 are both extracted with mode 1 but reported as pixel
                // formats 1 and 4, and NV21 uses mode 2 and reports 2. Other formats are skipped,
                // but their output buffer is still released.
                when (image.getFormat()) {
                    ImageFormat.YUV_420_888 -> {
                        val dataYUV420P: ByteArray? =
                            VideoImageUtils.getYUVFromImage(image, 1)
                        dataYUV420P?.let {
                            //原始数据放入directByteBuffer
                            val ffmpegFrame: ByteBuffer =
                                DirectBufferHelper.createDirectBuffer(it.size)
                            ffmpegFrame.put(it)
                            videoDecoderCallBack?.onYUV(ffmpegFrame, width, height, 1)
                            DirectBufferHelper.deleteDirectBuffer(ffmpegFrame)
                        }
                    }

                    ImageFormat.NV21 -> {
                        val dataYUV420P: ByteArray? =
                            VideoImageUtils.getYUVFromImage(image, 2)
                        dataYUV420P?.let {
                            //原始数据放入directByteBuffer
                            val ffmpegFrame: ByteBuffer =
                                DirectBufferHelper.createDirectBuffer(it.size)
                            ffmpegFrame.put(it)
                            videoDecoderCallBack?.onYUV(ffmpegFrame, width, height, 2)
                            DirectBufferHelper.deleteDirectBuffer(ffmpegFrame)
                        }
                    }

                    ImageFormat.YV12 -> {
                        val dataYUV420P: ByteArray? =
                            VideoImageUtils.getYUVFromImage(image, 1)
                        dataYUV420P?.let {
                            //原始数据放入directByteBuffer
                            val ffmpegFrame: ByteBuffer =
                                DirectBufferHelper.createDirectBuffer(it.size)
                            ffmpegFrame.put(it)
                            videoDecoderCallBack?.onYUV(ffmpegFrame, width, height, 4)
                            DirectBufferHelper.deleteDirectBuffer(ffmpegFrame)
                        }
                    }

                    else -> {
                        //skip
                    }
                }

                //等待到该帧的显示时间
                if (useTimestamp) {
                    // Spins on the wall clock until 5 ms before curr, measured after the YUV
                    // conversion and callback have already run.
                    var currSys = System.currentTimeMillis();
                    while (curr - MIN_DELAY / 5 >= currSys) {
                        currSys = System.currentTimeMillis();
                    }
                }

                // The actual time after waiting is stored here, whereas ffmpegReader stores the
                // planned time curr.
                prevYUVReaderTime = System.currentTimeMillis()
                prevYUVTimestampUs = bufferInfo.presentationTimeUs
            }

            //data -> surface
            mediaCodec?.releaseOutputBuffer(outputBufferId, true)

            // The loop ends when dequeueOutputBuffer returns a negative code, either "try again
            // later" or a format/buffers-changed notice.
            outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, 0)
        }
        // Only the reader thread passes true. The wait ends when a new input is queued, when
        // interrupt() calls notifyAll, or after 50 ms.
        if (isWait) {
            synchronized(lock) {
                lock.wait(WAIT_TIME_OUT)
            }
        }
    }

    /**
     * 读取解码后的YUV数据
     */
    private fun ffmpegReader(
        ffmpegDecoder: FFmpegDecodec,
        isWait: Boolean
    ) {

        //从队列中读取
        var rawFrameInfo = ffmpegDecoder.getYUVFrame()
        // The very first frame, when prevYUVReaderTime is 0, is delivered immediately. Later
        // frames are scheduled relative to the previous frame's planned time.
        while (null != rawFrameInfo) {
            //当前系统时间
            var curr = System.currentTimeMillis();
            val prevReaderTime = prevYUVReaderTime
            if (0L != prevReaderTime) {
                // It is capped at MAX_DELAY ahead of now, as in the hardware path.
                curr = prevReaderTime + (rawFrameInfo.stamp - prevYUVTimestampUs) / 1000
                if (curr - System.currentTimeMillis() > MAX_DELAY) {
                    curr = System.currentTimeMillis() + MAX_DELAY
                }

                //对齐视频时间戳
                if (useTimestamp) {
                    // Busy-waits until curr, logging on every iteration.
                    while (curr > System.currentTimeMillis()) {
                        MyLogger.kLog()
                            .e("\u5ef6\u65f6\u6e32\u67d3 ${curr - System.currentTimeMillis()}ms")
                    }
                }
            }

            val surfaceRenderTime = System.currentTimeMillis();

            var width = rawFrameInfo.width
            var height = rawFrameInfo.height
            // The decoder's buffer and pixfmt go to the callback directly, without a copy, and the
            // frame is released as soon as the callback returns.
            videoDecoderCallBack?.onYUV(rawFrameInfo.data, width, height, rawFrameInfo.pixfmt)
            //回收
            rawFrameInfo.release()

            val currSys = System.currentTimeMillis();

            // Storing the planned time rather than the actual time keeps the schedule anchored.
            // For example, frames 40 ms apart target 10000, 10040 and 10080 ms even if the
            // callbacks run late.
            prevYUVReaderTime = curr
            prevYUVTimestampUs = rawFrameInfo.stamp

            rawFrameInfo = ffmpegDecoder.getYUVFrame()
        }
        if (isWait) {
            synchronized(lock) {
                lock.wait(WAIT_TIME_OUT)
            }
        }

    }

    fun init() {}

    /**
     * Holds the arguments of one decodeFrame call. frameData is the caller's array, not a copy,
     * and only its first length bytes are queued.
     */
    private class FrameInfo {
        var isH265 = false
        var frameData: ByteArray = ByteArray(0)
        var length = 0
        var timestamp_us: Long = 0
        var width = 0
        var height = 0
        var frameRate = 0

        constructor(
            isH265: Boolean,
            frameData: ByteArray,
            length: Int,
            timestamp_us: Long,
            width: Int,
            height: Int,
            frameRate: Int
        ) {
            this.isH265 = isH265
            this.frameData = frameData
            this.length = length
            this.timestamp_us = timestamp_us
            this.width = width
            this.height = height;
            this.frameRate = frameRate
        }

        override fun toString(): String {
            return "FrameInfo(isH265=$isH265, length=$length, timestamp_us=$timestamp_us, width=$width, height=$height, frameRate=$frameRate)"
        }

    }

    /**
     * 读取解码结果的线程
     */
    private inner class ReaderThread : Thread() {
        /**
         * Cleared by interrupt and syncClose; the run loop checks it once per iteration.
         */
        var isRun = false

        override fun run() {
            super.run()

            // The priority is applied from inside run, so it affects only this reader thread.
            if (isThreadMaxPriority) {
                Process.setThreadPriority(-20)
            } else {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
            }

            currentThread().name = "FPVPlayer_Reader"

            isRun = true
            // Before the first frame (NONE) or while the chosen decoder is null, the loop sleeps
            // 100 ms. Exceptions, including interruption of a wait or sleep, are swallowed, and
            // the loop then rechecks isRun.
            while (isRun) {
                //读取解码数据
                when (videoCodec) {
                    VideoCodec.NONE -> {
                        try {
                            sleep(100)
                        } catch (e: Exception) {
                        }
                    }
                    VideoCodec.FFmpeg -> {
                        try {
                            ffmpegDecoder?.let {
                                ffmpegReader(it, true)
                            } ?: let {
                                sleep(100)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    VideoCodec.MediaCodec -> {
                        try {
                            hwDecoder?.let {
                                hwReader(it, true)
                            } ?: let { sleep(100) }
                        } catch (e: Exception) {
                        }
                    }
                    else -> {}
                }
            }
        }

        /**
         * notifyAll lets a reader blocked in lock.wait return at once instead of waiting out
         * WAIT_TIME_OUT.
         */
        override fun interrupt() {
            isRun = false
            synchronized(lock) { lock.notifyAll() }
            try {
                super.interrupt()
            } catch (e: Exception) {
            }
        }

        @Synchronized
        fun syncClose() {
            isRun = false
            //通知reader释放
            try {
                super.interrupt()
            } catch (e: Exception) {
            }
            //等待reader释放完成
            try {
                super.join()
            } catch (e: Exception) {
            }
        }

    }

    /**
     * Written by the decode paths and read by the reader thread to choose how to drain output; it
     * stays NONE until the first frame is decoded.
     */
    private enum class VideoCodec {
        NONE,   //初始化
        MediaCodec, //硬件解码
        FFmpeg  //软件解码
    }

}
