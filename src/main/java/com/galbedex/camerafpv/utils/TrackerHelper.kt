/*
 * Tracks a target chosen in a view across incoming YUV frames using GalbedexTrackerHelper, and
 * reports its position in view coordinates. receiveYUV copies each frame into a shared array under
 * lock. A TrackerThread, started by setTargetFormView, copies the latest frame into a direct
 * buffer on each pass. It seeds the tracker once with the view rect scaled to frame pixels, then
 * detects on every pass and scales hits back to view pixels for the callback. clearTarget resets
 * the target and stops the thread, and releaseTracker also waits for that thread before releasing
 * the helper's tracker.
 */
package com.galbedex.camerafpv.utils

import android.content.Context
import android.graphics.Rect
import com.galbedex.cv.ModelHelper
import com.galbedex.cv.GalbedexTrackerHelper
import com.galbedex.fpvplayer.DirectBufferHelper
import java.nio.ByteBuffer

class TrackerHelper {
    /**
     * Guards currYuv, mWidth and mHeight between the producer in receiveYUV and the tracker
     * thread's copy of the frame.
     */
    private val lock = Object()

    private val helper = GalbedexTrackerHelper()

    private var trackerThread: TrackerThread? = null

    /**
     * Latest frame bytes, reallocated only when the frame size changes and otherwise overwritten
     * in place.
     */
    private var currYuv: ByteArray? = null

    private var mWidth: Int? = null

    private var mHeight: Int? = null

    /**
     * Set once a target rect is given; isInitTracker becomes true only after helper.setTarget
     * succeeds on a frame.
     */
    private var isCanInitTracker: Boolean = false

    private var isInitTracker: Boolean = false

    private var targetRectInView: Rect? = null

    private var viewWidth: Int? = null

    private var viewHeight: Int? = null

    /**
     * Armed by a successful detection, so the loss callback fires at most once for each streak of
     * misses.
     */
    private var canCallBackLoss: Boolean = false

    private var lossCount: Int = 0

    var updateTargetRectCallBack: UpdateTargetRectCallBack? = null

    fun isTracking(): Boolean {
        // isRun turns true only once run() starts, so right after setTargetFormView this can still
        // return false.
        return trackerThread != null && trackerThread!!.isRun
    }

    fun initTracker(context: Context) {
        ModelHelper.load(context)
        helper.createTracker(6, ModelHelper.getTrackNanoV1Args(context))
    }

    fun releaseTracker() {
        // The thread is captured before clearTarget nulls the field; it is not joined when called
        // from the tracker thread itself, such as from a callback, since joining itself would
        // never return.
        val thread = trackerThread
        clearTarget()
        if (thread != null && thread != Thread.currentThread()) thread.join()
        helper.releaseTracker()
    }

    @Synchronized
    fun setTargetFormView(viewWidth: Int, viewHeight: Int, targetRectInView: Rect): Boolean {
        // Returns false while a target is already set, so clearTarget must run before a new target
        // can be chosen.
        if (this.isCanInitTracker) return false
        canCallBackLoss = false
        this.lossCount = 0
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        this.targetRectInView = targetRectInView
        this.isCanInitTracker = true
        trackerThread?.interrupt()
        trackerThread = TrackerThread()
        trackerThread!!.start()
        return true
    }

    @Synchronized
    fun clearTarget() {
        this.canCallBackLoss = false
        this.lossCount = 0
        viewWidth = null
        viewHeight = null
        targetRectInView = null
        isCanInitTracker = false
        isInitTracker = false
        trackerThread?.interrupt()
        trackerThread = null
    }

    fun receiveYUV(data: ByteBuffer, width: Int, height: Int) {
        synchronized(lock) {
            // The array size equals data.capacity(), and rewind followed by get copies that many
            // bytes from position 0.
            if (currYuv == null) {
                mWidth = width
                mHeight = height
                currYuv = ByteArray(data.capacity())
            }
            if (mWidth == null || mWidth != width || mHeight == null || mHeight != height) {
                mWidth = width
                mHeight = height
                currYuv = ByteArray(data.capacity())
            }
            currYuv?.also {
                data.rewind()
                data.get(it)
            }
        }
    }

    private inner class TrackerThread: Thread() {
        @Volatile
        var isRun: Boolean = false
        override fun run() {
            isRun = true
            while (isRun) {
                var buffer: ByteBuffer? = null
                var frameWidth: Int? = null
                var frameHeight: Int? = null
                try {
                    // The copy is taken under lock so that receiveYUV can overwrite currYuv while
                    // detection runs on a private direct buffer.
                    synchronized(lock) {
                        currYuv?.also {
                            buffer = DirectBufferHelper.createDirectBuffer(it.size)
                            buffer?.put(it)
                            frameWidth = mWidth
                            frameHeight = mHeight
                        }
                    }
                    // When there is no frame yet, continue still runs the finally block, and the
                    // loop tries again at once.
                    val width = frameWidth ?: continue
                    val height = frameHeight ?: continue
                    val yuvBuffer = buffer ?: continue
                    if (!isInitTracker && isCanInitTracker) {
                        val rectInView = targetRectInView ?: continue
                        val w = viewWidth ?: continue
                        val h = viewHeight ?: continue
                        // Example: a frame of 1920x1080 and a view of 960x540 give a scale of 2,
                        // so a view rect with left 100 and width 50 becomes x 200 and width 100.
                        val scaleX = width.toFloat() / w.toFloat()
                        val scaleY = height.toFloat() / h.toFloat()
                        val rectX = (rectInView.left * scaleX).toInt()
                        val rectY = (rectInView.top * scaleY).toInt()
                        val rectWidth = (rectInView.width() * scaleX).toInt()
                        val rectHeight = (rectInView.height() * scaleY).toInt()
                        // If setTarget returns false, isInitTracker stays false and seeding is
                        // tried again on the next frame.
                        isInitTracker = helper.setTarget(yuvBuffer, width, height, rectX, rectY, rectWidth, rectHeight)
                    }
                    if (isInitTracker) {
                        val rectRes = helper.detectionTarget(yuvBuffer, width, height)
                        if (rectRes != null) {
                            canCallBackLoss = true
                            lossCount = 0
                            val w = viewWidth ?: continue
                            val h = viewHeight ?: continue
                            val scaleX = width.toFloat() / w.toFloat()
                            val scaleY = height.toFloat() / h.toFloat()
                            // Dividing by the same scale maps back to view pixels, for example a
                            // frame left of 200 divided by 2 gives 100.
                            val left = (rectRes.left / scaleX).toInt()
                            val top = (rectRes.top / scaleY).toInt()
                            val right = (rectRes.right / scaleX).toInt()
                            val bottom = (rectRes.bottom / scaleY).toInt()
                            updateTargetRectCallBack?.onUpdateTargetRect(w, h, Rect(left, top, right, bottom))
                        } else if (canCallBackLoss) {
                            // report the loss once, after more than 8 consecutive missed frames
                            lossCount++
                            if (lossCount > 8) {
                                canCallBackLoss = false
                                lossCount = 0
                                updateTargetRectCallBack?.onLossTarget()
                            }
                        }
                    }
                } catch (e: Exception) {
                } finally {
                    // The direct buffer is freed after every pass, whether the pass finished,
                    // continued early or threw.
                    buffer?.let { DirectBufferHelper.deleteDirectBuffer(it) }
                }
            }
        }

        /**
         * The loop checks isRun rather than the interrupt flag, so clearing it ends the thread
         * after the current pass.
         */
        override fun interrupt() {
            super.interrupt()
            isRun = false
        }
    }

    /**
     * Both methods are invoked on the tracker thread, with the rect already in view coordinates.
     */
    interface UpdateTargetRectCallBack {
        fun onUpdateTargetRect(viewWidth: Int, viewHeight: Int, targetRectInView: Rect)
        fun onLossTarget()
    }
}
