/*
 * A centred dialog with three sliders. Each slider writes its current value into its own label and
 * reports that value to the delegate. The constructor sets up the window and binds every view, so
 * setTitle and setDelegate work as soon as the object exists. All three sliders share this class
 * as their listener, and onProgressChanged tells them apart by view id. Until setDelegate is
 * called, slider changes only update the labels.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.ScreenUtils

class FilterDialog(context: Context) : Dialog(context, R.style.dialog_20), SeekBar.OnSeekBarChangeListener {

    private var seekBarY: SeekBar? = null
    private var seekBarP: SeekBar? = null
    private var seekBarR: SeekBar? = null
    private var tvY: TextView? = null
    private var tvP: TextView? = null
    private var tvR: TextView? = null
    private var delegate: Delegate? = null
    private var tvTitle: TextView? = null

    init {
        setContentView(R.layout.dialog_filter)
        init()
    }

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    private fun init() {
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        // The width is 80% of the screen width, truncated. For example, a 1080 px wide screen
        // gives 864 px.
        params.width = (ScreenUtils.getScreenWidth(context) * 0.8).toInt()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        findViewById<View>(R.id.ivCloseControl).setOnClickListener { dismiss() }
        findViewById<View>(R.id.buttonSave).setOnClickListener {
        }
        tvTitle = findViewById(R.id.tvTitle)
        tvY = findViewById<TextView>(R.id.tvY)
        tvP = findViewById<TextView>(R.id.tvP)
        tvR = findViewById<TextView>(R.id.tvR)
        // The labels start at "0" and only change in onProgressChanged.
        tvY?.text = "0"
        tvP?.text = "0"
        tvR?.text = "0"

        seekBarY = findViewById<SeekBar>(R.id.seekBarY)
        seekBarP = findViewById<SeekBar>(R.id.seekBarP)
        seekBarR = findViewById<SeekBar>(R.id.seekBarR)
        seekBarY?.setOnSeekBarChangeListener(this)
        seekBarP?.setOnSeekBarChangeListener(this)
        seekBarR?.setOnSeekBarChangeListener(this)
    }

    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // A null seekBar or an unmatched id falls through with no effect. The delegate receives
        // only the progress value, not which slider moved. Because fromUser is not checked,
        // progress set from code is reported too.
        when (seekBar?.id) {
            R.id.seekBarY -> {
                tvY?.text = progress.toString()
                delegate?.onFilterChange(progress)
            }
            R.id.seekBarP -> {
                tvP?.text = progress.toString()
                delegate?.onFilterChange(progress)
            }
            R.id.seekBarR -> {
                tvR?.text = progress.toString()
                delegate?.onFilterChange(progress)
            }
        }
    }

    /**
     * The listener interface requires this method. Only onProgressChanged acts on the sliders.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }


    interface Delegate {
        fun onFilterChange(angle: Int)
    }
}
