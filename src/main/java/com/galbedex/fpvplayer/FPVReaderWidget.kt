/*
 * Shows a live H.264 or H.265 stream on a TextureView. Callers push raw bytes with sendFrame,
 * which feeds an FFmpegParser under a shared lock and wakes a reader thread. That thread pulls
 * whole frames from the parser into a queue. A second thread polls the queue, optionally paces the
 * frames, and decodes them either with OpenH264, rendering the I420 result itself, or with
 * SkyVideoDecoder, whose onYUV callback renders. start must run before frames are sent, since it
 * resets the parser, decoders and queue and launches both threads, while stop and the
 * destroyed-surface callback tear them down.
 */
package com.galbedex.fpvplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Process
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import com.galbedex.fpvplayer.ffmpeg.FFmpegParser
import com.galbedex.fpvplayer.ffmpeg.FrameInfo
import java.nio.ByteBuffer

class FPVReaderWidget : TextureView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    companion object {
        // 0:ffmpeg软解码 1:MediaCodec硬解码 2:openh264软解码
        const val VIDEO_DECODER_TYPE_FFMPEG = 0
        const val VIDEO_DECODER_TYPE_MEDIACODEC = 1
        const val VIDEO_DECODER_TYPE_OPENH264 = 2

        // 视频类型
        const val VIDEO_TYPE_H264 = 1
        // These two values are the only ones start accepts; any other video_type makes start
        // throw.
        const val VIDEO_TYPE_H265 = 2
    }


    //调试
    private var isDebug = false

    //数据读取的线程
    private var readStreamToBuffThread: ReadStreamToBuffThread? = null

    //解码线程
    private var readBuffToDecodecThread: ReadBuffToDecodecThread? = null

    //帧解析对象
    private val fFmpegParser = FFmpegParser()

    //默认是使用软解码
    // 0:ffmpeg软解码 1:MediaCodec硬解码 2:openh264软解码
    var videoDecoderType = 0

    //ffmpeg/MediaCodec解码对象
    private val videoDecoder = SkyVideoDecoder()

    //openh264软解码对象
    private val openH264VideoDecoder = OpenH264Decoder()

    //显示画面
    private val skySurfaceReader = SkySurfaceReader()

    //当前类型
    private var videoType = VIDEO_TYPE_H264

    //画面宽高和帧率
    private var videoWidth = 1280
    /**
     * These defaults stay in use until start overwrites them; they are handed to
     * SkyVideoDecoder.decodeFrame on every frame.
     */
    private var videoHeight = 720
    private var videoFrameRate = 25

    //画面窗口是否有效
    private var isTextureAvailable = false

    //画面的宽高
    private var readerWidth = 0
    /**
     * Both start at 0, so the first decoded frame, whose size is nonzero, always triggers a
     * setSize call on the renderer.
     */
    private var readerHeight = 0


    /**
     * When true, the decode thread skips frame pacing and decodes each frame as soon as it is
     * polled.
     */
    var useLowDelayMode = true


    /**
     * Kotlin runs this block in textual order, so it may only touch properties declared above it;
     * queue and lock are not initialized yet at this point.
     */
    init {
        videoDecoder.init()
        videoDecoder.setVideoDecoderCallBack(object : VideoDecoderCallBack() {
            override fun onYUV(byteBuffer: ByteBuffer, width: Int, height: Int, pixel_format: Int) {
                // The cached size is updated only when setSize reports success, so a failed resize
                // is tried again on the next frame.
                if ((width != readerWidth || height != readerHeight) && skySurfaceReader.setSize(
                        width, height)) {
                    readerWidth = width
                    readerHeight = height
                    printLog("渲染 - 设置宽高:${width}x${height}")
                }
                printLog("渲染 - pixel_format:$pixel_format")
                skySurfaceReader.readerYUVFormDirectBuffer(pixel_format, byteBuffer)
            }
        })
    }

    //帧队列
    private val queue = MyQueue<FrameInfo>()

    /**
     * 开启线程，初始化解码器，渲染连接
     * @param video_type 画面编码格式 VIDEO_TYPE_H264 或者 VIDEO_TYPE_H265
     * @param width 视频宽度
     * @param height 视频高度
     * @param frameRate 视频帧率
     */
    @Synchronized
    @Throws(Exception::class)
    fun start(video_type: Int, width: Int, height: Int, frameRate: Int) {
        if (video_type == VIDEO_TYPE_H264 || video_type == VIDEO_TYPE_H265) {
            printLog("调用 start - 视频类型：$video_type，width：$width，height：$height")
            this.videoWidth = width
            this.videoHeight = height
            this.videoFrameRate = frameRate
            //初始化回调
            surfaceTextureListener = object : SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture, width: Int, height: Int
                ) {
                    printLog("onSurfaceTextureAvailable")
                    val videoSurface = Surface(surface)
                    skySurfaceReader.setSurface(videoSurface)
                    isTextureAvailable = true
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture, width: Int, height: Int
                ) {

                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    printLog("onSurfaceTextureDestroyed")
                    stop()
                    videoDecoder.release()
                    openH264VideoDecoder.destroy()
                    skySurfaceReader.releaseSurface()
                    skySurfaceReader.setSurface(null)
                    isTextureAvailable = false
                    // Returning true lets the view release the SurfaceTexture.
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

                }
            }

            //初始化FFmpeg帧解析对象
            synchronized(lock) {
                // Releasing before initParser discards any bytes or frames still buffered from the
                // previous stream.
                fFmpegParser.release()
                fFmpegParser.initParser(video_type)
            }

            // The old decode thread is joined before the decoder is stopped, so no decodeFrame
            // call can still be running against a stopping decoder.
            readBuffToDecodecThread?.syncClose()
            //停止sky解码
            videoDecoder.stop()

            //初始化openh264软解码
            openH264VideoDecoder.destroy()

            // Only the decoder chosen by videoDecoderType is brought up; changing videoDecoderType
            // later takes effect only through another start call.
            if (videoDecoderType == VIDEO_DECODER_TYPE_OPENH264) {
                if (!openH264VideoDecoder.hasCreated()) {
                    openH264VideoDecoder.create()
                }
            } else {
                videoDecoder.setUseMediaCodec(videoDecoderType == VIDEO_DECODER_TYPE_MEDIACODEC)
                videoDecoder.start()
            }
            // The queue is initialized before either new thread starts, so the first push and poll
            // see a fresh queue.
            queue.initialize()
            // The old decoder thread was joined above; the old reader thread is only signalled here.
            readBuffToDecodecThread?.interrupt()
            readBuffToDecodecThread = ReadBuffToDecodecThread()
            readBuffToDecodecThread?.start()
            readStreamToBuffThread?.interrupt()
            readStreamToBuffThread = ReadStreamToBuffThread()
            readStreamToBuffThread?.start()
        } else {
            throw Exception("video_type必须是VIDEO_TYPE_H264或者VIDEO_TYPE_H265")
        }
    }


    /**
     * 停止视频解码和线程
     */
    @Synchronized
    fun stop() {
        printLog("调用 stop")
        //停止数据获取线程
        readStreamToBuffThread?.interrupt()
        readStreamToBuffThread = null
        synchronized(lock) {
            // Taken under lock so that release cannot overlap a sendFrame or getFrame running on
            // another thread.
            fFmpegParser.release()
        }
        //释放帧队列
        queue.destroy()
        //停止解码器线程
        readBuffToDecodecThread?.syncClose()
        readBuffToDecodecThread = null
    }

    /**
     * This monitor guards every parser call; sendFrame notifies on it and the reader thread waits
     * on it.
     */
    private val lock = Object()
    //用于阻塞获取数据的线程
    private inner class ReadStreamToBuffThread : Thread() {
        var isRun = true
        override fun run() {
            super.run()
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
            while (isRun) {
                try {
                    //没有数据时等待sendFrame唤醒
                    var frame: FrameInfo? = synchronized(lock) {
                        // isRun is checked under the lock, so once stop has cleared it, no further
                        // frame is fetched.
                        var next = if (isRun) fFmpegParser.getFrame() else null
                        while (next == null) {
                            // wait releases the lock, so sendFrame can feed the parser. The loop
                            // checks again after every wake-up, including spurious ones. An
                            // interrupt ends the wait by throwing, and the catch below then leads
                            // back to the isRun test.
                            lock.wait()
                            next = fFmpegParser.getFrame()
                        }
                        next
                    }
                    // This drains every frame the parser can currently produce. The lock is taken
                    // again for each frame, so sendFrame can add data between pushes.
                    while (frame != null) {
                        queue.push(frame)
                        printLog("获取到一帧 ${frame.frameSize}")
                        frame = synchronized(lock) {
                            if (isRun) fFmpegParser.getFrame() else null
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

        override fun interrupt() {
            // The flag is cleared before the interrupt, so a thread woken from wait sees it and
            // leaves the outer loop.
            isRun = false
            try {
                super.interrupt()
            } catch (e: Exception) {
            }
        }
    }


    /**
     * This can be called from any thread. The whole buffer goes to the parser, which is left to
     * split it into frames; notifyAll then wakes the reader thread waiting in its loop.
     */
    fun sendFrame(frame: ByteArray) {
        synchronized(lock) {
            fFmpegParser.sendToParser(frame, frame.size)
            lock.notifyAll()
        }
    }

    /**
     * 获取帧队列并用decodec解码并显示
     */
    private inner class ReadBuffToDecodecThread : Thread() {
        override fun run() {
            super.run()
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
            while (isRun) {
                try {
                    val frameInfo = queue.poll()
                    if (frameInfo != null) {
                        //延时播放，让画面更平滑
                        if (!useLowDelayMode) {
                            // With prevFrameInfoTime at 0, as after start or interrupt, the first
                            // frame plays at once.
                            if (prevFrameInfoTime != 0L) {
                                val time = prevFrameInfoTime
                                var frameRate =
                                    if (videoFrameRate <= 0) 25 else videoFrameRate
                                // Example at 25 fps: runTime is 40 ms. With more than 15 queued
                                // frames the rate becomes 45 and runTime is 22 ms; with more than
                                // 10 it becomes 35 and 28 ms; with fewer than 2 it becomes 20 and
                                // 50 ms.
                                var runTime = 1000 / frameRate
                                if (queue.size > 15) {
                                    frameRate += 20
                                    runTime = 1000 / frameRate
                                } else if (queue.size > 10) {
                                    frameRate += 10
                                    runTime = 1000 / frameRate
                                } else if (queue.size < 2 && frameRate > 5) {
                                    frameRate -= 5
                                    runTime = 1000 / frameRate
                                }
                                // The target is the previous decode time plus runTime minus 5 ms,
                                // so at 25 fps with a moderate queue the next decode starts no
                                // sooner than 35 ms after the last one.
                                val playTime = runTime + time - 5
                                // This loop spins on the clock rather than sleeping, and leaves
                                // early once isRun is cleared.
                                while (playTime > System.currentTimeMillis()) {
                                    if (!isRun) break
                                }
                            }
                        }
                        // 0:ffmpeg软解码 1:MediaCodec硬解码 2:openh264软解码
                        if (videoDecoderType == VIDEO_DECODER_TYPE_OPENH264) {
                            printLog("openH264解码 - ${frameInfo.frameSize}")
                            if (openH264VideoDecoder.decodeI420(
                                    frameInfo.data,
                                    frameInfo.frameSize
                                )) {
                                val width = openH264VideoDecoder.frameWidth
                                val height = openH264VideoDecoder.frameHeight

                                if ((width != readerWidth || height != readerHeight) && skySurfaceReader.setSize(
                                        width, height
                                    )) {
                                    printLog("openH264解码 设置宽高:${width}x$height")
                                    readerWidth = width
                                    readerHeight = height
                                }
                                // The array holds one full-size luma plane plus two quarter-size
                                // chroma planes; for example, 1280x720 gives 1382400 bytes.
                                val i420 = ByteArray(width * height * 3 / 2)
                                openH264VideoDecoder.getFrameI420(i420)
                                val directBuffer = DirectBufferHelper.createDirectBuffer(i420.size)
                                directBuffer.put(i420)
                                printLog("openH264解码出画面:${width}x$height ")
                                skySurfaceReader.readerYUVFormDirectBuffer(
                                    1, directBuffer
                                )
                                // The direct buffer is freed right after the render call returns,
                                // so a new one is created for every frame.
                                DirectBufferHelper.deleteDirectBuffer(directBuffer)
                            }
                        } else {
                            printLog("SKY解码 - ${frameInfo.frameSize}")
                            videoDecoder.decodeFrame(
                                videoType == VIDEO_TYPE_H265,
                                frameInfo.data,
                                frameInfo.frameSize,
                                (prevFrameInfoTime) * 1000,
                                videoWidth,
                                videoHeight,
                                videoFrameRate
                            )
                        }
                        // The stamp is taken after decoding, so the next pacing wait is measured
                        // from the end of this frame's decode.
                        prevFrameInfoTime = System.currentTimeMillis()
                    }
                } catch (e: Exception) {
                }
            }
        }


        //上一帧解码完成的时间
        private var prevFrameInfoTime: Long = 0
        //开启标志
        private var isRun = false
        @Synchronized
        override fun start() {
            isRun = true
            // The pacing reference is reset so a restarted thread does not wait on a stale time.
            prevFrameInfoTime = 0
            super.start()
        }

        @Synchronized
        override fun interrupt() {
            isRun = false
            prevFrameInfoTime = 0
            try {
                super.interrupt()
            } catch (e: Exception) {
            }
        }


        /**
         * This clears the flag and interrupts like interrupt does, then joins, so the caller
         * blocks until run has returned.
         */
        @Synchronized
        fun syncClose() {
            isRun = false
            prevFrameInfoTime = 0
            try {
                super.interrupt()
            } catch (e: Exception) {
            }
            try {
                join()
            } catch (ignored: Exception) {
            }
        }
    }


    /**
     * The string is built by the caller before this check, even when debug logging is off.
     */
    private fun printLog(log: String) {
        if (isDebug) {
            MyLogger.kLog().e(log)
        }
    }
}
