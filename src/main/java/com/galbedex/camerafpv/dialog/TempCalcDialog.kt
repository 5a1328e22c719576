/*
 * Shows a centered, transparent dialog that is half the screen width, with a close icon and a
 * SlidingDialProgress that tracks a temperature calibration. setCameraCfg feeds it a progress
 * value and switches the caption from in-progress to completed once the value reaches 100.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.ScreenUtils
import com.galbedex.camerafpv.widget.SlidingDialProgress

class TempCalcDialog(context: Context) : Dialog(context, R.style.dialog_20) {
    private var ivCloseControl: ImageView? = null
    private var sdpTempStep: SlidingDialProgress? = null

    init {
        setContentView(R.layout.dialog_camera_temp_calc)
        init()
    }

    private fun init() {
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val attr = window!!.attributes
        attr.gravity = Gravity.CENTER
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT
        attr.width = (ScreenUtils.getScreenWidth(context) * 0.5).toInt()
        window!!.attributes = attr

        ivCloseControl = findViewById(R.id.ivCloseControl)
        sdpTempStep = findViewById(R.id.slider_dial_progress_bar)
        if (sdpTempStep != null) {
            // Starts with the in-progress caption before any setCameraCfg call arrives.
            sdpTempStep!!.setTitle(LibKit.getStringByRes(R.string.message_tip_calc_ing))
        }

        if (ivCloseControl != null) {
            ivCloseControl!!.setOnClickListener { dismiss() }
        }
    }

    fun setCameraCfg(value: Int) {
        // The threshold is inclusive: 99 keeps the in-progress text, while 100 or more shows
        // completed. The raw value is passed on as the progress either way.
        val resId = if (value >= 100) R.string.message_tip_calc_completed else R.string.message_tip_calc_ing
        val content = LibKit.getStringByRes(resId)
        if (sdpTempStep != null)  sdpTempStep!!.setProgress(content, value)
    }
}
