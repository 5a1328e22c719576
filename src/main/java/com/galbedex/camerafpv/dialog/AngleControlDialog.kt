/*
 * Shows a centered dialog with three seek bars for yaw, pitch and roll. Each bar's progress is
 * shifted down by 90 to get an angle. The angle is shown in that bar's label and passed to the
 * delegate with the matching AngleControl. The close icon dismisses the dialog. Views are looked
 * up once in init, which the initializer runs right after the content view is set.
 */
package com.galbedex.camerafpv.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.GalbedexControl.AngleControl
import com.galbedex.camerafpv.utils.ScreenUtils

@SuppressLint("SetTextI18n")
class AngleControlDialog(context: Context): Dialog(context, R.style.dialog_20), SeekBar.OnSeekBarChangeListener{

    /**
     * Receives every angle change. The delegate is optional, so changes made before setDelegate
     * only update the labels.
     */
    interface Delegate{
        fun onAngleChange(angleControl: AngleControl, angle: Int)
    }

    private var seekBarY: SeekBar? = null
    private var tvY: TextView? = null

    private var seekBarP: SeekBar? = null
    private var tvP: TextView? = null

    private var seekBarR: SeekBar? = null
    private var tvR: TextView? = null
    private var delegate: Delegate? = null

    private var tvTitle: TextView? = null

    /**
     * setContentView must come first so the findViewById calls in init can find the layout's
     * views.
     */
    init {
        setContentView(R.layout.dialog_angle_control)
        init()
    }

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    private fun init(){
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The width is 80% of the screen width, e.g. 864 px on a 1080 px wide screen. The height
        // follows the content.
        lp.width = (ScreenUtils.getScreenWidth(context) * 0.8).toInt()
        window!!.attributes = lp

        findViewById<View>(R.id.ivCloseControl).setOnClickListener{
            dismiss()
        }

        findViewById<View>(R.id.buttonSave).setOnClickListener{

        }

        tvTitle = findViewById(R.id.tvTitle)

        tvY = findViewById(R.id.tvY)
        tvP = findViewById(R.id.tvP)
        tvR = findViewById(R.id.tvR)
        // -90 is the angle that progress 0 maps to in onProgressChanged.
        tvY?.text = "-90"
        tvP?.text = "-90"
        tvR?.text = "-90"

        seekBarY = findViewById(R.id.seekBarY)
        seekBarP = findViewById(R.id.seekBarP)
        seekBarR = findViewById(R.id.seekBarR)
        seekBarY?.setOnSeekBarChangeListener(this@AngleControlDialog)
        seekBarP?.setOnSeekBarChangeListener(this@AngleControlDialog)
        seekBarR?.setOnSeekBarChangeListener(this@AngleControlDialog)
    }

    fun setTitle(title: String){
        tvTitle?.text = title
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress is offset by 90, so 0 gives -90 and 90 gives 0. fromUser is not checked, so
        // changes made in code also reach the delegate.
        val angle = progress - 90
        when(seekBar?.id){
            R.id.seekBarY -> {
                tvY?.text = angle.toString()
                delegate?.onAngleChange(AngleControl.YAW, angle)
            }
            R.id.seekBarP -> {
                tvP?.text = angle.toString()
                delegate?.onAngleChange(AngleControl.PITCH, angle)
            }
            R.id.seekBarR -> {
                tvR?.text = angle.toString()
                delegate?.onAngleChange(AngleControl.ROLL, angle)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

}
