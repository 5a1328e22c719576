/*
 * Shows buttons that step zoom and focus down or up, plus a close button, and passes each tap to a
 * Delegate set with setDelegate. Taps made before a delegate is set do nothing, since every
 * listener calls through a nullable reference.
 */
package com.galbedex.camerafpv.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.galbedex.camerafpv.R

class ZoomFocusView : ConstraintLayout {
    /**
     * Holds one delegate, and a later setDelegate call replaces it.
     */
    private var delegate: Delegate? = null

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Each constructor calls this, so the listeners are attached whether the view is built from
     * code or from XML with attributes.
     */
    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_zoom_focus, this)
        view.findViewById<View>(R.id.floating_zoom_reduce).setOnClickListener {
            delegate?.onZoomReduceClick()
        }
        view.findViewById<View>(R.id.floating_zoom_add).setOnClickListener {
            delegate?.onZoomAddClick()
        }
        view.findViewById<View>(R.id.floating_focus_reduce).setOnClickListener {
            delegate?.onFocusReduceClick()
        }
        view.findViewById<View>(R.id.floating_focus_add).setOnClickListener {
            delegate?.onFocusAddClick()
        }
        view.findViewById<View>(R.id.ivClose).setOnClickListener {
            delegate?.close()
        }
    }

    /**
     * The owner implements one method per button, and close is tied to ivClose.
     */
    interface Delegate {
        fun onZoomReduceClick()
        fun onZoomAddClick()
        fun onFocusReduceClick()
        fun onFocusAddClick()
        fun close()
    }
}
