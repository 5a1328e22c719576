/*
 * Plays a video stream in a frame with close and enlarge controls, serves as the VideoListener of
 * its MyVideoView and reports to a Delegate. player sets the path and loads the stream. The video
 * stays hidden until onPrepared starts it and makes it visible, and stop ends and releases
 * playback. Ratio values from the video view go straight to the delegate's setViewRatio.
 */
package com.galbedex.camerafpv.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.galbedex.camerafpv.R
import java.io.IOException
import tv.danmaku.ijk.media.player.IMediaPlayer

class WindowView : FrameLayout, VideoListener {

    fun setDelegate(d: Delegate) {
        delegate = d
    }

    /**
     * This is optional: with no delegate set, ratio, prepared, close and enlarge events are
     * dropped.
     */
    private var delegate: Delegate? = null
    private var ivRecord: ImageView? = null
    private var ivSnapshot: ImageView? = null
    private var ivClose: ImageView? = null
    private var ivEnlarge: ImageView? = null
    private var mVideoView: MyVideoView? = null
    private var path: String? = null
    private var mediacodec:Int = 0
    private var isPlaying:Boolean = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        val view:View = LayoutInflater.from(context).inflate(R.layout.view_window, this, true)
        ivRecord = view.findViewById<ImageView>(R.id.iv_record)
        ivSnapshot = view.findViewById<ImageView>(R.id.iv_snapshot)
        ivClose = view.findViewById<ImageView>(R.id.iv_close)
        ivEnlarge = view.findViewById<ImageView>(R.id.iv_enlarge)
        mVideoView = view.findViewById<MyVideoView>(R.id.myVideoView)
        // The video stays hidden until onPrepared, so nothing shows before playback starts.
        mVideoView?.visibility = View.GONE
        // Registers this view for the player callbacks overridden below.
        mVideoView?.setVideoListener(this)
        mVideoView?.setDelegate {
            delegate?.setViewRatio(it)
        }

        ivRecord?.setOnClickListener {
        }

        ivSnapshot?.setOnClickListener {
        }

        ivClose?.setOnClickListener {
            delegate?.close()
        }

        ivEnlarge?.setOnClickListener {
            delegate?.enlarge()
        }
    }

    /**
     * The path is stored here and on the video view before loading. A load that throws IOException
     * is only logged, so the video stays hidden.
     */
    fun player(path: String?) {
        this.path = path;
        mVideoView?.path = path
        try {
            mVideoView?.load()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    interface Delegate {
        fun setViewRatio(ratio: Float)
        fun onPrepared()
        fun close()
        fun enlarge()
    }

    /**
     * The video starts and becomes visible before the delegate is told, so the delegate always
     * sees a running, visible video.
     */
    override fun onPrepared(mp: IMediaPlayer?) {
        mVideoView?.start()
        mVideoView?.visibility = View.VISIBLE
        delegate?.onPrepared()
    }

    fun setMediacodec(mediacodec: Int) {
        this.mediacodec = mediacodec
    }

    override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
        // On error -10000 with no extra code, reload the stream and hide the video until it is prepared again
        if (what == -10000) {
            if (extra == 0) {
                mVideoView?.load()
                mVideoView?.visibility = View.GONE
            }
        }
        // Returns false for every error, including the one that was reloaded.
        return false
    }

    fun stop() {
        // The video is stopped before it is released.
        mVideoView?.stop()
        mVideoView?.release()
    }

    override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {
    }

    override fun onCompletion(mp: IMediaPlayer?) {
    }

    override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
        return false
    }

    override fun onSeekComplete(mp: IMediaPlayer?) {
    }

    override fun onVideoSizeChanged(mp: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
    }
}
