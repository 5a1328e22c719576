/*
 * Plays a network video stream, given as a URL, inside a TextureView that this FrameLayout creates
 * each time it is attached to a window. Frames pulled by FFmpegStreamClient arrive in
 * pullStreamListener and are buffered in queue. ReadBuffToDecodecThread takes them from the queue
 * and passes them to SkyVideoDecoder, whose YUV callback draws each picture through
 * SkySurfaceReader onto the texture's Surface. Playback starts only when a non-empty path is set
 * and the texture is available; whichever happens second calls load. CheckConnectThread watches
 * currFrameTimestamp and posts reOpenVideo to the UI thread when frames stop arriving.
 */
package com.galbedex.fpvplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Process
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import com.galbedex.fpvplayer.ffmpeg.FFmpegStreamClient
import com.galbedex.fpvplayer.ffmpeg.FrameInfo
import com.galbedex.fpvplayer.ffmpeg.PullStreamListener
import java.io.IOException
import java.nio.ByteBuffer

class SkyFPVView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null) : FrameLayout(context,attrs) {

    /**
     * Sleep between stall checks, in ms. A stall is noticed 5 to 10 s after the last frame,
     * depending on where that frame falls between two checks.
     */
    private val CHECK_INTERVAL: Long = 5000
    /**
     * Set once the queue reaches 25 frames. While it is set, only key frames are queued, so
     * decoding resumes at a key frame and not at a delta frame whose reference frames were
     * dropped.
     */
    private var hasQueueFullFlag = false
    /**
     * Wall-clock time of the last pulled frame. It is written on the stream callback thread and
     * read by CheckConnectThread.
     */
    private var currFrameTimestamp:Long = 0
    /**
     * This flag and isThreadMaxPriority are copied into the decoder, the client and the threads
     * inside load, so a change takes effect on the next play.
     */
    var useMediaCodec = false
    var isThreadMaxPriority = false
    private val decoder = SkyVideoDecoder()
    private val queue = MyQueue<FrameInfo>()
    private var surfaceReader:SkySurfaceReader = SkySurfaceReader()
    private var isTextureAvailable = false
    private var mSurface:Surface? = null
    private var mPath:String? = null
    private var mTextureView:TextureView? = null
    private var mClient: FFmpegStreamClient? = null
    private var readBuffToDecodecThread: ReadBuffToDecodecThread? = null
    private var checkConnectThread:CheckConnectThread? = null
    private var mWidth = 0
    private var mHeight = 0
    /**
     * Latch so that one stall schedules only one reopen. It is re-armed once currFrameTimestamp
     * moves again.
     */
    private var isCanReOpenVideoAtCheckConnectThread = true
    var useLowDelayMode = false
    var onStreamListener: PullStreamListener? = null
    var reConnectInterceptor: ReConnectInterceptor? = null
    var videoDecoderCallBack: VideoDecoderCallBack? = null
    /**
     * Mapped in load to setRTSPMode: TCP gives 1, UDP gives 2, anything else gives 0.
     */
    var rtspTransport = RtspTransport.AUTO

    private val pullStreamListener = object :PullStreamListener{
        override fun onPullStreamConnected() {
            onStreamListener?.onPullStreamConnected()
        }

        override fun onPullStreamDisconnected() {
            onStreamListener?.onPullStreamDisconnected()
        }

        override fun onPullStreamError(errorCode: Int) {
            onStreamListener?.onPullStreamError(errorCode)
        }

        // Example: with 25 queued and a delta frame arriving, the frame is dropped and the flag is
        // set. A key frame is still pushed, so the size can pass 25. Below 25, delta frames stay
        // dropped until a key frame clears the flag. Every non-null frame, dropped or not, is
        // forwarded to onStreamListener.
        override fun onPullFrame(frameInfo: FrameInfo?) {
            if(frameInfo!=null){
                try {
                    // Updated before the size check, so dropped frames still count as a live
                    // stream for CheckConnectThread.
                    currFrameTimestamp = System.currentTimeMillis()
                    if(queue.size>=25){
                        hasQueueFullFlag=true
                        if(frameInfo.isKeyFrame){
                            queue.push(frameInfo)
                        }
                    }else{
                        if(hasQueueFullFlag){
                            if(frameInfo.isKeyFrame){
                                hasQueueFullFlag = false
                                queue.push(frameInfo)
                            }
                        }else{
                            queue.push(frameInfo)
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
                onStreamListener?.onPullFrame(frameInfo)
            }
        }
    }

    init {
        // The first frame after load always counts as a size change, because load resets mWidth
        // and mHeight to 0. On a change, the reader is resized and its sws state released, so it
        // is rebuilt for the new dimensions before the frame is drawn.
        decoder.videoDecoderCallBack = object : VideoDecoderCallBack{
            override fun onYUV(data: ByteBuffer, width: Int, height: Int, pixel_format: Int) {
                if(width!=mWidth || height!=mHeight){
                    surfaceReader.setSize(width, height)
                    mWidth = width
                    mHeight = height
                    surfaceReader.releaseFFmpegSws()
                    MyLogger.kLog().d("分辨率:" + width + "x" + height)
                }
                surfaceReader.readerYUVFormDirectBuffer(pixel_format, data)

                videoDecoderCallBack?.onYUV(data,width,height,pixel_format)
            }

        }
    }

    /**
     * Posted from CheckConnectThread with postDelayed, so it runs on the UI thread. play reloads
     * only if the texture is still available.
     */
    private val reOpenVideo = Runnable {
        stopClient()
        mPath?.let{
            play(it)
        }
    }

    /**
     * Each attach initialises the decoder and adds a fresh TextureView; detaching removes that
     * view again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        decoder.init()
        createSurfaceView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mTextureView?.let {
            removeView(it)
        }
    }

    private fun createSurfaceView(){
        mTextureView = TextureView(context)
        mTextureView?.let {
            it.surfaceTextureListener = object :TextureView.SurfaceTextureListener{
                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

                }

                // Wraps the new texture in a Surface and replaces the reader's old one. If play
                // was called before the texture existed, playback starts here.
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    mSurface = Surface(surface)
                    surfaceReader.releaseSurface()
                    surfaceReader.setSurface(mSurface)

                    isTextureAvailable = true
                    if (!TextUtils.isEmpty(mPath)) {
                        try {
                            load()
                        }catch (e: IOException){
                            e.printStackTrace()
                        }
                    }
                }

                // Stops the stream and releases the decoder and the reader's surface. Returning
                // true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    stop()
                    decoder.release()
                    surfaceReader.releaseSurface()
                    isTextureAvailable = false
                    return true
                }
            }
        }
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        addView(mTextureView,0,lp)
    }

    /**
     * The whole load is skipped when no Surface exists yet.
     */
    private fun load(){
        mWidth = 0
        mHeight = 0
        //初始化队列
        queue.destroy()
        queue.initialize()
        hasQueueFullFlag = false

        mSurface?.let {
            try {
                mClient?.stopPull()
            }catch (e:Exception){
                MyLogger.kLog().e("mClient?.closeStream e = "+e)
            }
            try {
                mClient?.releasePull()
            }catch (e:Exception){
                MyLogger.kLog().e("mClient?.close e = "+e)
            }
            // The reader thread is joined before decoder.stop, so no decodeFrame call is still
            // running while the decoder restarts.
            readBuffToDecodecThread?.syncClose()
            try {
                decoder.stop()
            }catch (e: Exception){

            }
            try {
                decoder.useMediaCodec = useMediaCodec
                decoder.isThreadMaxPriority = isThreadMaxPriority
                decoder.start()
            }catch (e: Exception){

            }
            try {
                val client = FFmpegStreamClient()
                client.setThreadMaxPriority(isThreadMaxPriority)
                mClient = client
                client.setStreamListener(pullStreamListener)
                when (rtspTransport) {
                    RtspTransport.TCP -> client.setRTSPMode(1)
                    RtspTransport.UDP -> client.setRTSPMode(2)
                    else -> client.setRTSPMode(0)
                }
                client.initPull(mPath)
                client.startPull()
            }catch (e: Exception){

            }finally {
                try {
                    // interrupt clears the old thread's isRun, so its loop ends once its sleep is
                    // woken.
                    checkConnectThread?.interrupt()
                }catch (e: Exception){

                }
                checkConnectThread = CheckConnectThread()
                checkConnectThread?.start()

                try {
                    readBuffToDecodecThread?.interrupt()
                }catch (e: Exception){

                }
                readBuffToDecodecThread = ReadBuffToDecodecThread()
                readBuffToDecodecThread?.start()
            }
        }
    }

    /**
     * The path is stored even when empty, and reOpenVideo reuses it. If the texture is not ready
     * yet, onSurfaceTextureAvailable calls load later.
     */
    fun play(rtsp_url:String){
        mPath = rtsp_url
        if(TextUtils.isEmpty(rtsp_url))return
        if(isTextureAvailable){
            load()
        }
    }

    /**
     * stopClient also ends the reader thread; stopping the check thread here prevents a later
     * reopen.
     */
    fun stop(){
        stopClient()
        try {
            checkConnectThread?.interrupt()
        }catch (e: Exception){}
    }

    /**
     * Clearing mClient makes the stopPull and releasePull calls in the next load no-ops for this
     * client.
     */
    private fun stopClient(){
        mClient?.stopPull()
        mClient?.releasePull()
        mClient = null
        queue.destroy()
        readBuffToDecodecThread?.syncClose()
    }
    fun getTextureView(): TextureView? {
        return mTextureView
    }

    /**
     * Drains queue into the decoder until isRun is cleared. The first argument to decodeFrame is
     * whether codecType equals 2.
     */
    private inner class ReadBuffToDecodecThread: Thread(){

        private var isRun = false

        private var prevFrameInfoStamp:Long = 0L
        private var prevFrameInfoTime: Long = 0L

        override fun run() {
            super.run()
            // -20 is the highest Linux scheduling priority that Process accepts; otherwise only
            // the Java thread priority is raised.
            if(isThreadMaxPriority){
                Process.setThreadPriority(-20)
            }else{
                priority = MAX_PRIORITY
            }
            currentThread().name = "FPVPlayer_To_Decodec"
            while (isRun){
                try {
                    val info:FrameInfo? =  queue.poll()
                    if(info!=null ){
                        val currTime = System.currentTimeMillis()

                        decoder.decodeFrame(info.codecType == 2,info.data,info.frameSize,info.stamp,info.width,info.height,info.frameRate)


                        prevFrameInfoStamp = info.stamp
                        prevFrameInfoTime = currTime
                    }
                }catch (e:Exception){}
            }
        }

        @Synchronized
        override fun start() {
            isRun = true
            prevFrameInfoStamp = 0
            prevFrameInfoTime = 0
            super.start()
        }

        @Synchronized
        override fun interrupt() {
            isRun = false
            prevFrameInfoStamp = 0
            prevFrameInfoTime = 0
            super.interrupt()
        }


        /**
         * Unlike interrupt, this blocks the caller in join until run has returned. Callers can
         * rely on no decode being in progress once it returns.
         */
        @Synchronized
        fun syncClose(){
            isRun = false
            prevFrameInfoStamp = 0
            prevFrameInfoTime = 0
            try {
                super.interrupt()
            }catch (e:Exception){}
            try {
                super.join()
            }catch (e:Exception){}
        }
    }

    /**
     * Every CHECK_INTERVAL it compares the frame time seen at the previous check with the current
     * one.
     */
    private inner class CheckConnectThread:Thread(){
        private var isRun = false
        private var lastTimestamp = 0L
        override fun run() {
            super.run()
            currentThread().name = "SkyFPVView_CHECK_THREAD"
            while (isRun) {
                try {
                    //重连
                    if (lastTimestamp > 0 && lastTimestamp == currFrameTimestamp) {
                        if (isCanReOpenVideoAtCheckConnectThread){
                            if (reConnectInterceptor == null) {
                                postDelayed(reOpenVideo, 100)
                                isCanReOpenVideoAtCheckConnectThread = false
                            } else {
                                //回调接口询问是否需要重连
                                if (reConnectInterceptor!!.execReConnect()) {
                                    postDelayed(reOpenVideo, 100)
                                    isCanReOpenVideoAtCheckConnectThread = false
                                }
                            }
                        }
                    }

                    // Frames arrived since the last check, so a later stall may schedule a reopen
                    // again.
                    if (lastTimestamp != currFrameTimestamp){
                        isCanReOpenVideoAtCheckConnectThread = true
                    }

                    //每隔5秒检测是否出现无图情况
                    lastTimestamp = currFrameTimestamp
                } catch (e: Exception) {
                } finally {
                    try {
                        sleep(CHECK_INTERVAL)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        /**
         * Clearing isRun before waking the sleep makes the loop exit instead of running one more
         * check.
         */
        override fun interrupt() {
            isRun = false
            try {
                super.interrupt()
            }catch (e: Exception){
            }
        }

        @Synchronized
        override fun start() {
            isRun = true
            super.start()
        }
    }
}
