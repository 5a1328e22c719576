package com.galbedex.camerafpv.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A transparent layer over the video: while gimbal control is enabled, a drag reports where it
 * started, where it is and how far it has moved from the start (moveDelta), and its end.
 */
class FPVInteractionWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface FPVInteractionWidgetListener {
        fun onRotateGimbal(firstX: Float, firstY: Float, x: Float, y: Float, moveDeltaX: Float, moveDeltaY: Float,
                           viewWidth: Float, viewHeight: Float)

        fun onStopGimbalRotation()
    }

    var isGimbalControlEnabled = true
    private var listener: FPVInteractionWidgetListener? = null
    private var firstX = 0f
    private var firstY = 0f

    fun setFPVInteractionWidgetListener(listener: FPVInteractionWidgetListener?) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isGimbalControlEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                firstX = event.x
                firstY = event.y
            }
            MotionEvent.ACTION_MOVE -> listener?.onRotateGimbal(firstX, firstY, event.x, event.y, event.x - firstX,
                event.y - firstY, width.toFloat(), height.toFloat())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onStopGimbalRotation()
        }
        return true
    }
}
