/*
 * Shows a dialog for choosing the gimbal movement mode, uniform or accelerating, and a speed gear
 * for that mode, with each mode's seek bar in its own row. It starts from the mode and gear stored
 * in SPUtil. Switching the radio group swaps which row is visible and resets its bar. Both seek
 * bars share this dialog as listener, and reFreshView relabels whichever one moved. Confirm writes
 * the mode and gear back to SPUtil, passes the gear to the delegate and closes the dialog, while
 * Cancel only closes it.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.utils.ScreenUtils
import com.galbedex.rcsdk.common.GimbalMoveMode

/**
 * Uses the dialog_20 theme and listens to both seek bars itself, so a single pair of callbacks
 * serves both gear rows.
 */
class GimbalSpeedDialog(context: Context) : Dialog(context, R.style.dialog_20),
    SeekBar.OnSeekBarChangeListener {
    private var radioStyle: RadioGroup? = null
    private var rbUniformSpeed: RadioButton? = null
    private var rbAccelerateSpeed: RadioButton? = null

    private var uniformSpeedGearLL: LinearLayout? = null
    private var uniformSpeedGearSeekBar: SeekBar? = null
    private var uniformSpeedGearTv: TextView? = null

    private var accelerateSpeedGearLL: LinearLayout? = null
    private var accelerateSpeedGearSeekBar: SeekBar? = null
    private var accelerateSpeedGearTv: TextView? = null

    private var mDelegate: Delegate? = null

    /**
     * Receives the 1-based gear only after it has already been stored through SPUtil.setSpeedGear.
     */
    interface Delegate {
        fun saveSettings(gear: Int)
    }

    fun setDelegate(d: Delegate) {
        mDelegate = d
    }

    init {
        setContentView(R.layout.dialog_gimbal_speed)
        init()
    }

    private fun init() {
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
        lp.width = (ScreenUtils.getScreenWidth(context) * 0.5).toInt()
        window!!.attributes = lp

        radioStyle = findViewById(R.id.radioStyle)
        rbUniformSpeed = findViewById(R.id.rbUniformSpeed)
        rbAccelerateSpeed = findViewById(R.id.rbAccelerateSpeed)

        uniformSpeedGearLL = findViewById(R.id.llUniformSpeedGear)
        uniformSpeedGearSeekBar = findViewById(R.id.seekBarUniformSpeedGear)
        uniformSpeedGearSeekBar?.setOnSeekBarChangeListener(this)
        uniformSpeedGearTv = findViewById(R.id.tvUniformSpeedGear)

        accelerateSpeedGearLL = findViewById(R.id.llAccelerateSpeedGear)
        accelerateSpeedGearSeekBar = findViewById(R.id.seekBarAccelerateSpeedGear)
        accelerateSpeedGearSeekBar?.setOnSeekBarChangeListener(this)
        accelerateSpeedGearTv = findViewById(R.id.tvAccelerateSpeedGear)

        // The radio button is checked before the change listener is attached, so this initial
        // selection does not trigger the gear reset below.
        if (SPUtil.getSpeedMode().isUniformSpeedMode) {
            rbUniformSpeed?.isChecked = true
        } else {
            rbAccelerateSpeed?.isChecked = true
        }

        // Captures the mode type as loaded from storage, so later radio changes can tell whether
        // the user has returned to it.
        val speedType = getSpeedType()
        // Seek bar progress is the stored gear minus one: a saved gear of 3 gives progress 2.
        initSeekBar(SPUtil.getSpeedGear(true) - 1)
        radioStyle?.setOnCheckedChangeListener { _, _ ->
            // Back to the saved type restores the saved gear, otherwise a default gear per type
            if (speedType == getSpeedType()) {
                initSeekBar(SPUtil.getSpeedGear(true) - 1)
            } else initSeekBar(if (getSpeedType() == 0) 0 else 3)
        }

        findViewById<View>(R.id.tvCancel)?.setOnClickListener { dismiss() }
        findViewById<View>(R.id.tvConfirm)?.setOnClickListener {
            val gear: Int
            if (getSpeedType() == 0) {
                SPUtil.setSpeedMode(GimbalMoveMode.UNIFORM_SPEED)
                // Turns progress back into a gear by adding one, so progress 0 is saved as gear 1.
                gear = uniformSpeedGearSeekBar!!.progress + 1
            } else {
                SPUtil.setSpeedMode(GimbalMoveMode.ACCELERATE_SPEED)
                gear = accelerateSpeedGearSeekBar!!.progress + 1
            }
            SPUtil.setSpeedGear(gear)
            mDelegate?.saveSettings(gear)
            dismiss()
        }
    }

    /**
     * Shows only the row for the checked type and moves its bar to the given progress. The label
     * is refreshed directly because SeekBar does not call onProgressChanged when the progress is
     * already at that value.
     */
    private fun initSeekBar(progress: Int) {
        LogUtils.test("cxc-progress${progress}")
        if (getSpeedType() == 0) {
            uniformSpeedGearLL?.visibility = View.VISIBLE
            accelerateSpeedGearLL?.visibility = View.GONE
            uniformSpeedGearSeekBar?.progress = progress
            reFreshView(uniformSpeedGearSeekBar, progress, "setOnCheckedChangeListener1")
            LogUtils.test("cxc-uniformSpeedGearLL")
        } else {
            uniformSpeedGearLL?.visibility = View.GONE
            accelerateSpeedGearLL?.visibility = View.VISIBLE
            accelerateSpeedGearSeekBar?.progress = progress
            reFreshView(accelerateSpeedGearSeekBar, progress, "setOnCheckedChangeListener2")
            LogUtils.test("cxc-accelerateSpeedGearLL")
        }
    }

    /**
     * Returns 0 when the uniform button is checked and 1 otherwise, including when the group is
     * missing.
     */
    private fun getSpeedType(): Int = if (radioStyle?.checkedRadioButtonId == R.id.rbUniformSpeed) 0 else 1

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        reFreshView(seekBar, progress, "onChanged")
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
        reFreshView(p0, p0?.progress ?: 0, "onStop")
    }

    /**
     * Builds the label as (progress + 1) * 10 followed by the unit string, so progress 3 shows "
     * 40 " plus the unit. Any bar other than the uniform one updates the accelerating label.
     */
    private fun reFreshView(seekBar: SeekBar?, progress: Int, tag: String) {
        if (seekBar != null) {
            val text = " ${(progress + 1) * 10} ${LibKit.getStringByRes(R.string.set_speed_gear_unit)}"
            if (seekBar == uniformSpeedGearSeekBar) {
                uniformSpeedGearTv?.text = text
            } else {
                accelerateSpeedGearTv?.text = text
            }
            LogUtils.test("cxc-reFreshView  $tag,,"
                + "MoveGear $progress"
                + " ,, $text ")
        }
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {}
}
