/*
 * A centered dialog, half the screen wide, edits five video effect values (tone, brightness,
 * saturation, contrast ratio and sharpness) and a style picked from four radio buttons. Callers
 * set the slider maxima and then load values through either setVideoCfg overload. The style
 * listener enables the sliders only for the custom style. Each style change that leaves a button
 * checked, and each finished slider drag, calls saveSettings. saveSettings turns the checked
 * button into a style code and hands it, with all five progress values, to the Delegate. While a
 * slider is dragged, the other rows and the control buttons are made invisible.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.bean.VideoEffectCfg
import com.galbedex.camerafpv.utils.ScreenUtils
import com.galbedex.rcsdk.common.payload.VideoEffectConfig

/**
 * The dialog is its own slider listener, so one onProgressChanged serves all five sliders and
 * tells them apart by view id.
 */
class CameraVideoCfgDialog(context: Context) : Dialog(context), SeekBar.OnSeekBarChangeListener {
    /**
     * This receives every saved change. While it is null, the views still update but nothing is
     * reported.
     */
    private var mDelegate: Delegate? = null
    private var cameraControlButtons: View? = null
    private var buttonClose: Button? = null
    private var radioStyle: RadioGroup? = null
    private var rbStandard: RadioButton? = null
    private var rbBright: RadioButton? = null
    private var rbFlamboyant: RadioButton? = null
    private var rbCustom: RadioButton? = null
    private var viewCfg: LinearLayout? = null
    private var ivCloseControl: ImageView? = null
    private var seekBarTone: SeekBar? = null
    private var seekBarBrightness: SeekBar? = null
    private var seekBarSaturation: SeekBar? = null
    private var seekBarContrastRatio: SeekBar? = null
    private var seekBarSharpness: SeekBar? = null
    private var tvTone: TextView? = null
    private var tvBrightness: TextView? = null
    private var tvSaturation: TextView? = null
    private var tvContrastRatio: TextView? = null
    private var tvSharpness: TextView? = null

    /**
     * init() runs after setContentView so that its findViewById calls can find the layout's views.
     */
    init {
        setContentView(R.layout.dialog_camera_video_cfg)
        init()
    }

    fun setDelegate(d: Delegate) {
        mDelegate = d
    }

    private fun init() {
        // With a transparent window background, only the layout draws. The width is half of
        // ScreenUtils' width: a 1080-pixel screen gives 540.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val attributes = window!!.attributes
        attributes.gravity = Gravity.CENTER
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes.width = (ScreenUtils.getScreenWidth(context) * 0.5).toInt()
        window!!.attributes = attributes

        ivCloseControl = findViewById(R.id.ivCloseControl)
        buttonClose = findViewById(R.id.buttonClose)

        radioStyle = findViewById(R.id.radioStyle)
        rbStandard = findViewById(R.id.rbStandard)
        rbBright = findViewById(R.id.rbBright)
        rbFlamboyant = findViewById(R.id.rbFlamboyant)
        rbCustom = findViewById(R.id.rbCustom)

        cameraControlButtons = findViewById(R.id.cameraControlButtons)

        viewCfg = findViewById(R.id.view_cfg)

        seekBarTone = findViewById(R.id.seekBarTone)
        seekBarBrightness = findViewById(R.id.seekBarBrightness)
        seekBarSaturation = findViewById(R.id.seekBarSaturation)
        seekBarContrastRatio = findViewById(R.id.seekBarContrastRatio)
        seekBarSharpness = findViewById(R.id.seekBarSharpness)

        tvTone = findViewById(R.id.tvTone)
        tvBrightness = findViewById(R.id.tvBrightness)
        tvSaturation = findViewById(R.id.tvSaturation)
        tvContrastRatio = findViewById(R.id.tvContrastRatio)
        tvSharpness = findViewById(R.id.tvSharpness)

        seekBarTone?.setOnSeekBarChangeListener(this)
        seekBarBrightness?.setOnSeekBarChangeListener(this)
        seekBarSaturation?.setOnSeekBarChangeListener(this)
        seekBarContrastRatio?.setOnSeekBarChangeListener(this)
        seekBarSharpness?.setOnSeekBarChangeListener(this)

        // The control buttons, buttonClose and ivCloseControl all just dismiss the dialog.
        // Dismissing does not save anything.
        cameraControlButtons?.setOnClickListener { this.dismiss() }
        buttonClose?.setOnClickListener { this.dismiss() }

        // Sliders are editable only under the custom style. clearCheck() in setVideoCfg also fires
        // this with id -1, which disables the sliders but reports nothing until the new style is
        // checked.
        radioStyle?.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            if (checkedId == R.id.rbCustom) {
                seekBarTone?.isEnabled = true
                seekBarBrightness?.isEnabled = true
                seekBarSaturation?.isEnabled = true
                seekBarContrastRatio?.isEnabled = true
                seekBarSharpness?.isEnabled = true
            } else {
                seekBarTone?.isEnabled = false
                seekBarBrightness?.isEnabled = false
                seekBarSaturation?.isEnabled = false
                seekBarContrastRatio?.isEnabled = false
                seekBarSharpness?.isEnabled = false
            }
            if (checkedId != -1) this.saveSettings()
        }

        ivCloseControl?.setOnClickListener { this.dismiss() }
    }

    /**
     * This copies each slider's progress into its label. It ignores fromUser, so values set by
     * setVideoCfg also update the labels.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar?.id) {
            R.id.seekBarTone -> tvTone?.text = progress.toString()
            R.id.seekBarBrightness -> tvBrightness?.text = progress.toString()
            R.id.seekBarSaturation -> tvSaturation?.text = progress.toString()
            R.id.seekBarContrastRatio -> tvContrastRatio?.text = progress.toString()
            R.id.seekBarSharpness -> tvSharpness?.text = progress.toString()
        }
    }

    /**
     * The slider's parent is the row that stays visible. It is compared against viewCfg's direct
     * children.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        showCameraControlTableOtherRow(seekBar?.parent as? View, false)
    }

    /**
     * This restores the rows and reports once per drag, not on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        showCameraControlTableOtherRow(seekBar?.parent as? View, true)
        this.saveSettings()
    }

    /**
     * Progress is set before the style, so the style's check event saves the new values. SeekBar
     * clamps progress to its max, so set the maxima first: a tone of 120 with a max of 100 shows
     * 100. Loading a style in 0..3 also reports back through the Delegate.
     */
    fun setVideoCfg(v: VideoEffectCfg) {
        seekBarTone?.progress = v.tone
        seekBarBrightness?.progress = v.brightness
        seekBarSaturation?.progress = v.saturation
        seekBarContrastRatio?.progress = v.contrastRatio
        seekBarSharpness?.progress = v.sharpness

        // Clearing first makes checking a button fire the listener even when the style is
        // unchanged. That way the sliders' enabled state is always reapplied.
        radioStyle?.clearCheck()
        when (v.style) {
            // Any style outside 0..3 leaves no button checked. The sliders stay disabled and no
            // style is reported.
            0 -> rbCustom?.isChecked = true
            1 -> rbStandard?.isChecked = true
            2 -> rbBright?.isChecked = true
            3 -> rbFlamboyant?.isChecked = true
        }
    }

    /**
     * Changing a max only changes the range. Progress already above the new max is clamped by
     * SeekBar.
     */
    fun setSeekBarToneMax(max: Int) {
        seekBarTone?.max = max
    }

    fun setSeekBarBrightnessMax(max: Int) {
        seekBarBrightness?.max = max
    }

    fun setSeekBarSaturation(max: Int) {
        seekBarSaturation?.max = max
    }

    fun setSeekBarContrastRatio(max: Int) {
        seekBarContrastRatio?.max = max
    }

    fun setSeekBarSharpnessMax(max: Int) {
        seekBarSharpness?.max = max
    }

    /**
     * This gives all five sliders the same range, for example 0..100 after setAllSeekBarMax(100).
     */
    fun setAllSeekBarMax(max: Int) {
        setSeekBarToneMax(max)
        setSeekBarBrightnessMax(max)
        setSeekBarSaturation(max)
        setSeekBarContrastRatio(max)
        setSeekBarSharpnessMax(max)
    }

    /**
     * This overload matches the VideoEffectCfg one, field for field, but takes the SDK payload
     * type.
     */
    fun setVideoCfg(v: VideoEffectConfig) {
        seekBarTone?.progress = v.tone
        seekBarBrightness?.progress = v.brightness
        seekBarSaturation?.progress = v.saturation
        seekBarContrastRatio?.progress = v.contrastRatio
        seekBarSharpness?.progress = v.sharpness

        radioStyle?.clearCheck()
        when (v.style) {
            0 -> rbCustom?.isChecked = true
            1 -> rbStandard?.isChecked = true
            2 -> rbBright?.isChecked = true
            3 -> rbFlamboyant?.isChecked = true
        }
    }

    /**
     * Any checked id that is not one of the three named styles, including none checked (-1), gives
     * style 0.
     */
    private fun saveSettings() {
        // 0 = custom, 1 = standard, 2 = bright, 3 = flamboyant
        var style = 0x00
        val checkedRadioButtonId = radioStyle?.checkedRadioButtonId
        if (checkedRadioButtonId == R.id.rbStandard) {
            style = 1
        } else if (checkedRadioButtonId == R.id.rbBright) {
            style = 2
        } else if (checkedRadioButtonId == R.id.rbFlamboyant) {
            style = 3
        }
        if (mDelegate != null) {
            // The sliders are dereferenced with !!, so the layout must contain all five slider
            // ids.
            mDelegate!!.saveSettings(
                seekBarTone!!.progress,
                seekBarBrightness!!.progress,
                seekBarSaturation!!.progress,
                seekBarContrastRatio!!.progress,
                seekBarSharpness!!.progress, style
            )
        }
    }

    /**
     * INVISIBLE keeps each child's space, unlike GONE. The layout does not reflow, so the dragged
     * row stays where it is.
     */
    private fun showCameraControlTableOtherRow(v: View?, show: Boolean) {
        for (i in 0..<viewCfg!!.childCount) {
            val child: View = viewCfg!!.getChildAt(i)
            if (child != v) {
                child.visibility = if (show) View.VISIBLE else View.INVISIBLE
            }
        }
        cameraControlButtons?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * A single callback carries the full state, so the receiver gets all five values even when
     * only one changed.
     */
    interface Delegate {
        fun saveSettings(tone: Int, brightness: Int, saturation: Int, contrastRatio: Int, sharpness: Int, style: Int)
    }
}
