/*
 * A centered dialog, half the screen wide, for editing camera settings: a version toggle, one flip
 * toggle, an OSD toggle, and frame rate, GOP and bit rate fields. Callers prefill it with
 * setCameraCfg, setShowVersion and setShowOsd, and register a Delegate to receive results.
 * Toggling OSD reports through the delegate at once with fromConfirm false. Confirm dismisses the
 * dialog and then calls showVersion, showOsd (fromConfirm true) and onConfirm, in that order,
 * passing the field text as trimmed strings.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.bean.VideoVomCfg
import com.galbedex.camerafpv.utils.ScreenUtils

class CameraCfgDialog constructor(context: Context) : Dialog(context, R.style.dialog_20) {

    private var checkboxShowVersion: CheckBox? = null
    private var checkboxFlip: CheckBox? = null
    private var checkboxShowOsd: CheckBox? = null
    private var etFrameRate: EditText? = null
    private var etGOP: EditText? = null
    private var etBitRate: EditText? = null
    private var tvCancel: TextView? = null
    private var tvConfirm: TextView? = null
    private var mDelegate: Delegate? = null


    /**
     * The layout must be set before init, because init looks up every view by id.
     */
    init {
        setContentView(R.layout.dialog_camera_cfg)
        init()
    }

    fun setDelegate(d: Delegate) {
        this.mDelegate = d
    }

    private fun init() {
        window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The width is half the screen width, so 1080 px gives 540.
        lp.width = (ScreenUtils.getScreenWidth(context) * 0.5).toInt()
        window!!.attributes = lp

        checkboxShowVersion = findViewById(R.id.checkboxShowVersion)
        checkboxFlip = findViewById(R.id.checkboxFlip)
        checkboxShowOsd = findViewById(R.id.checkboxShowOsd)
        etFrameRate = findViewById(R.id.etFrameRate)
        etGOP = findViewById(R.id.etGOP)
        etBitRate = findViewById(R.id.etBitRate)
        tvCancel = findViewById(R.id.tvCancel)
        tvConfirm = findViewById(R.id.tvConfirm)

        checkboxShowVersion?.setOnCheckedChangeListener { _, isChecked ->

        }
        // Android fires this listener for user taps and also when setShowOsd changes the checked
        // state, so prefilling after setDelegate also calls showOsd(..., false).
        checkboxShowOsd?.setOnCheckedChangeListener { buttonView, isChecked ->
            mDelegate?.showOsd(isChecked, false)
        }
        tvCancel?.setOnClickListener {
            dismiss()
        }

        tvConfirm?.setOnClickListener {
            dismiss()
            // Text is passed through unparsed, and a blank field arrives as an empty string.
            val frameRate = etFrameRate?.text?.toString()?.trim() ?: ""
            val gop = etGOP?.text?.toString()?.trim() ?: ""
            val bitRate = etBitRate?.text?.toString()?.trim() ?: ""
            mDelegate?.showVersion(checkboxShowVersion?.isChecked == true)
            mDelegate?.showOsd(checkboxShowOsd?.isChecked == true, true)
            // A single flip checkbox drives both horizontal and vertical flip
            mDelegate?.onConfirm(checkboxFlip?.isChecked == true, checkboxFlip?.isChecked == true,
                frameRate, gop, bitRate)
        }
    }

    fun getETFrameRate() = etFrameRate

    fun getETGOP() = etGOP

    fun getETBitRate() = etBitRate

    fun setCameraCfg(videoVomCfg: VideoVomCfg) {
        // The box is checked only when both HFlip and VFlip are 1. With HFlip 1 and VFlip 0 it
        // shows unchecked, and confirming then reports both flips as false.
        checkboxFlip?.isChecked = videoVomCfg.HFlip == 1 && videoVomCfg.VFlip == 1
        etFrameRate?.setText(videoVomCfg.frameRate.toString())
        etGOP?.setText(videoVomCfg.gop.toString())
        etBitRate?.setText(videoVomCfg.bitRate.toString())
    }

    fun setShowVersion(isShow: Boolean) {
        checkboxShowVersion?.isChecked = isShow
    }

    fun setShowOsd(isShow: Boolean) {
        checkboxShowOsd?.isChecked = isShow
    }

    /**
     * This only hides the two boxes. Confirm still reads their checked state and sends it to the
     * delegate.
     */
    fun setC01HideAndOsd() {
        checkboxFlip?.visibility = View.GONE
        checkboxShowOsd?.visibility = View.GONE
    }

    interface Delegate {
        fun onConfirm(isHFlip: Boolean, isVFlip: Boolean,
                      frameRate: String, gop: String, bitRate: String)

        fun showOsd(isShow: Boolean, fromConfirm: Boolean)

        fun showVersion(isShow: Boolean)
    }
}
