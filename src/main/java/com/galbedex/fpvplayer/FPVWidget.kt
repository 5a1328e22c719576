/*
 * Plays the stream at url in one of two child player views, each created on first use and reused
 * afterwards, and can overlay red text showing the measured data rate. start registers a receiver
 * for link-mode broadcasts and then stops and hides both players before opening the one picked by
 * playerType; stop unregisters and stops both. Frame reads from the SkyFPVView2 path go through an
 * internal listener that sums frame sizes over roughly one-second windows, posts the rate text to
 * the main thread and then forwards to the outer listener.
 */
package com.galbedex.fpvplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

import com.galbedex.fpvplayer.ffmpeg.FrameInfo
import com.galbedex.fpvplayer.ijk.IjkVideoView2

open class FPVWidget@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    var url: String? = null
    var usingMediaCodec: Boolean = false
    var mediaCodecName: String? = null
    var onPlayerStateListener: OnPlayerStateListener? = null
    /**
     * The setter can only change the overlay if it already exists; otherwise the value is applied
     * when openSkyFPVView creates the text view.
     */
    var showInfo: Boolean = false
        set(value) {
            field = value
            infoTextView?.visibility = if (value) VISIBLE else GONE
        }
    var videoDecoderCallBack: VideoDecoderCallBack? = null
    var isThreadMaxPriority: Boolean = false
    var rtspTranstype: RtspTransport = RtspTransport.AUTO
    var rcType = 0
    var playerType = PlayerType.AUTO

    /**
     * Starts at 0, so the first frame always closes a window and reports a rate of 0.
     */
    private var lastReadFrameTime = 0L
    private var ijkVideoView: IjkVideoView2? = null
    private var skyFPVView: SkyFPVView2? = null
    private var infoTextView: TextView? = null
    /**
     * Bytes summed since the current window began.
     */
    private var count = 0
    /**
     * The setter pushes the value into an existing sky view; a new sky view receives it when
     * created.
     */
    var reConnectInterceptor: ReConnectInterceptor? = null
        set(value) {
            field = value
            skyFPVView?.setReConnectInterceptor(value)
        }
    /**
     * The rate text is set through this handler because view text must be changed on the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val myOnPlayerStateListener = object : OnPlayerStateListener {
        override fun onConnected() {
            onPlayerStateListener?.onConnected()
        }

        override fun onDisconnect() {
            onPlayerStateListener?.onDisconnect()
        }

        // Example: if frames totalling 262144 bytes arrive within a window, the next frame at or
        // past 998 ms shows "256kb/s", "2097152bits/s" and "2.097Mbps", where the integer division
        // by 1000 happens before the division by 1000.0.
        override fun onReadFrame(info: FrameInfo?) {
            val currentTimeMillis = System.currentTimeMillis()
            // -1 means no window closed on this call, so no text is posted.
            var _count = -1
            if (currentTimeMillis - lastReadFrameTime >= 998L) {
                _count = count
                lastReadFrameTime = currentTimeMillis
                count = 0
            } else {
                count += info?.frameSize ?: 0
            }
            if (_count != -1) {
                mainHandler.post {
                    infoTextView?.text =
                        "${_count / 1024}kb/s\n${_count * 8}bits/s(${_count * 8 / 1000 / 1000.0}Mbps)"
                }
            }
            onPlayerStateListener?.onReadFrame(info)
        }
    }

    /**
     * The url!! in openSkyFPVView relies on this check returning early on a null or empty url.
     */
    private fun internalStart() {
        if (TextUtils.isEmpty(url)) {
            return
        }
        ijkVideoView?.stop()
        ijkVideoView?.visibility = GONE
        skyFPVView?.stop()
        skyFPVView?.visibility = GONE
        // AUTO and ONLY_SKY both open the sky view; only ONLY_IJK uses the ijk view.
        when (playerType) {
            PlayerType.AUTO -> {
                openSkyFPVView()
            }

            PlayerType.ONLY_IJK -> {
                openIjk()
            }

            PlayerType.ONLY_SKY -> {
                openSkyFPVView()
            }
        }
    }

    private fun internalStop() {
        ijkVideoView?.stop()
        skyFPVView?.stop()
    }

    fun start() {
        try {
            // Any exception from registering is ignored so playback still starts.
            context.registerReceiver(
                updateLinkModeBroadcastReceiver,
                IntentFilter("com.galbedex.rcservice.link_mode_state")
            )
        } catch (_: Exception) {
        }
        internalStart()
    }

    fun stop() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored here along with any other exception.
            context.unregisterReceiver(updateLinkModeBroadcastReceiver)
        } catch (_: Exception) {
        }
        internalStop()
    }

    /**
     * -1 means no valid link mode has been received yet.
     */
    private var lastLinkMode = -1

    private val updateLinkModeBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only modes 0, 1 and 2 are handled; a missing extra gives -1 and is ignored, as is
            // any other value. The mode is only recorded.
            val linkMode = intent.getIntExtra("link_mode", -1)
            when (linkMode) {
                0, 1, 2 -> {
                    if (lastLinkMode == -1) {
                        lastLinkMode = linkMode
                    }
                    if (lastLinkMode != linkMode) {
                        //链路模式发生变化
                        lastLinkMode = linkMode
                    }
                }
            }
        }
    }

    private fun openIjk() {
        if (ijkVideoView == null) {
            ijkVideoView = IjkVideoView2(context)
            // Only connect and disconnect are forwarded, so the ijk path never updates the rate
            // overlay or calls onReadFrame on the outer listener.
            ijkVideoView!!.setOnPlayerStateListener(object : OnPlayerStateListener {
                override fun onConnected() {
                    onPlayerStateListener?.onConnected()
                }

                override fun onDisconnect() {
                    onPlayerStateListener?.onDisconnect()
                }

                override fun onReadFrame(info: FrameInfo?) {
                }
            })
            addView(ijkVideoView)
            ijkVideoView!!.setUsingMediaCodec(usingMediaCodec)
            ijkVideoView!!.setRtspTransport(rtspTranstype)
            ijkVideoView!!.setVideoPath(url)
        } else {
            ijkVideoView!!.visibility = VISIBLE
            ijkVideoView!!.setVideoPath(url)
            ijkVideoView!!.setUsingMediaCodec(usingMediaCodec)
            ijkVideoView!!.setRtspTransport(rtspTranstype)
            // The reused view is reopened explicitly after its path and settings are set again.
            ijkVideoView!!.openVideo()
        }
    }

    private fun openSkyFPVView() {
        if (skyFPVView == null) {
            skyFPVView = SkyFPVView2(context)
            addView(skyFPVView)
            // The overlay is built only on the sky path. Because it is added after the sky view,
            // the FrameLayout draws it on top; its height and margins are raw pixel values.
            if (infoTextView == null) {
                infoTextView = TextView(context).apply {
                    visibility = if (showInfo) VISIBLE else GONE
                    val fpvViewParams = LayoutParams(
                        LayoutParams.MATCH_PARENT, 120
                    ).apply {
                        gravity = Gravity.TOP or Gravity.START
                        marginStart = 20
                        topMargin = 20
                    }
                    setTextColor(Color.RED)
                    addView(this, fpvViewParams)
                }
            }
            skyFPVView!!.apply {
                setScaleType(ScaleType.FIT_XY)
                setOnPlayerStateListener(myOnPlayerStateListener)
                setRtspTransport(rtspTranstype)
                setUseMediaCodec(usingMediaCodec)
                setMediaCodecName(this@FPVWidget.mediaCodecName)
                setReConnectInterceptor(this@FPVWidget.reConnectInterceptor)
                setThreadMaxPriority(this@FPVWidget.isThreadMaxPriority)
                setVideoDecoderCallBack(this@FPVWidget.videoDecoderCallBack)
                setRcType(this@FPVWidget.rcType)
                start(url!!)
            }
        } else {
            // The reuse branch leaves the scale type and listener as set at creation; the
            // interceptor reaches the view through its own setter.
            skyFPVView!!.apply {
                visibility = VISIBLE
                setRtspTransport(rtspTranstype)
                setUseMediaCodec(usingMediaCodec)
                setMediaCodecName(this@FPVWidget.mediaCodecName)
                setThreadMaxPriority(this@FPVWidget.isThreadMaxPriority)
                setVideoDecoderCallBack(this@FPVWidget.videoDecoderCallBack)
                setRcType(this@FPVWidget.rcType)
                start(url!!)
            }
        }
    }

    /**
     * The visible sky view is checked first. The result is null if neither view exists or neither
     * is visible.
     */
    fun snapshot(): Bitmap? {
        if (skyFPVView?.visibility == VISIBLE) {
            return skyFPVView?.textureView?.bitmap
        }
        if (ijkVideoView?.visibility == VISIBLE) {
            return ijkVideoView?.textureView?.bitmap
        }
        return null
    }
}
