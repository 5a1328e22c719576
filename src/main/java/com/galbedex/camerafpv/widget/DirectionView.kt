/*
 * Shows a panel of buttons that step X, Y and Z down or up, clear the adjustment and close the
 * panel, and passes each tap to a Delegate. The view does no adjusting itself. The owner must call
 * setDelegate, and until then taps do nothing, because each listener calls through a nullable
 * reference.
 */
package com.galbedex.camerafpv.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.galbedex.camerafpv.R

class DirectionView : ConstraintLayout {
    /**
     * Holds at most one delegate, and a later setDelegate call replaces the earlier one.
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
     * Every constructor calls this. Inflating with this view as root attaches the layout's
     * children here, so findViewById on the returned view finds the buttons.
     */
    private fun initView(context: Context) {
        val view: View = LayoutInflater.from(context).inflate(R.layout.view_direction, this)
        view.findViewById<View>(R.id.floating_x_reduce).setOnClickListener {
            delegate?.onXReduceClick()
        }
        view.findViewById<View>(R.id.floating_x_add).setOnClickListener {
            delegate?.onXAddClick()
        }
        view.findViewById<View>(R.id.floating_y_reduce).setOnClickListener {
            delegate?.onYReduceClick()
        }
        view.findViewById<View>(R.id.floating_y_add).setOnClickListener {
            delegate?.onYAddClick()
        }
        view.findViewById<View>(R.id.floating_z_reduce).setOnClickListener {
            delegate?.onZReduceClick()
        }
        view.findViewById<View>(R.id.floating_z_add).setOnClickListener {
            delegate?.onZAddClick()
        }
        view.findViewById<View>(R.id.clear).setOnClickListener {
            delegate?.onClearAdjustClick()
        }
        view.findViewById<View>(R.id.ivClose).setOnClickListener {
            delegate?.close()
        }
    }

    /**
     * The owner implements this with one method per button, with onClearAdjustClick tied to clear
     * and close tied to ivClose.
     */
    interface Delegate {
        fun onXReduceClick()
        fun onXAddClick()
        fun onYReduceClick()
        fun onYAddClick()
        fun onZReduceClick()
        fun onZAddClick()
        fun onClearAdjustClick()
        fun close()
    }
}
