/*
 * Shows a centered, transparent-backed dialog that is 80% of the screen width, holding a title and
 * eight seek bars, each paired with a text view that echoes its progress. The dialog registers
 * itself as the change listener for all eight bars and routes each change to the matching text
 * view by view id. Pressing Save reads the current progress of every bar, passes all eight values
 * to the delegate in A-to-H order and then dismisses. The delegate and title can be set any time
 * after construction, because the views are bound inside the constructor.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.ScreenUtils

/**
 * Acts as its own SeekBar listener, so one callback serves all eight bars.
 */
class PidDialog(context: Context) : Dialog(context, R.style.dialog_20),
    SeekBar.OnSeekBarChangeListener {

    private var tvTitle: TextView? = null

    private var tvA: TextView? = null
    private var tvB: TextView? = null
    private var tvC: TextView? = null
    private var tvD: TextView? = null
    private var tvE: TextView? = null
    private var tvF: TextView? = null
    private var tvG: TextView? = null
    private var tvH: TextView? = null

    private var seekBarA: SeekBar? = null
    private var seekBarB: SeekBar? = null
    private var seekBarC: SeekBar? = null
    private var seekBarD: SeekBar? = null
    private var seekBarE: SeekBar? = null
    private var seekBarF: SeekBar? = null
    private var seekBarG: SeekBar? = null
    private var seekBarH: SeekBar? = null

    /**
     * Null until setDelegate is called; pressing Save before that only dismisses, and the values
     * are dropped.
     */
    private var delegate: Delegate? = null

    /**
     * setContentView must run before init(), because init() looks up views in that layout and
     * would get nulls otherwise.
     */
    init {
        setContentView(R.layout.dialog_pid)
        init()
    }

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    private fun init() {
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val attr = window!!.attributes
        attr.gravity = Gravity.CENTER
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT
        // For example, a screen width of 1920 px gives (1920 * 0.8).toInt() = 1536 px.
        attr.width = (ScreenUtils.getScreenWidth(context) * .8).toInt()
        window!!.attributes = attr
        findViewById<View>(R.id.ivCloseControl).setOnClickListener { dismiss() }
        findViewById<View>(R.id.buttonSave).setOnClickListener {
            // Any bar missing from the layout reports 0 instead of failing.
            delegate?.onSave(
                seekBarA?.progress ?: 0,
                seekBarB?.progress ?: 0,
                seekBarC?.progress ?: 0,
                seekBarD?.progress ?: 0,
                seekBarE?.progress ?: 0,
                seekBarF?.progress ?: 0,
                seekBarG?.progress ?: 0,
                seekBarH?.progress ?: 0,
            )
            // Dismisses only after the delegate has received the values, so the bars are still
            // readable during onSave.
            dismiss()
        }

        tvTitle = findViewById(R.id.tvTitle)

        tvA = findViewById(R.id.tvA)
        tvB = findViewById(R.id.tvB)
        tvC = findViewById(R.id.tvC)
        tvD = findViewById(R.id.tvD)
        tvE = findViewById(R.id.tvE)
        tvF = findViewById(R.id.tvF)
        tvG = findViewById(R.id.tvG)
        tvH = findViewById(R.id.tvH)

        seekBarA = findViewById(R.id.seekBarA)
        seekBarB = findViewById(R.id.seekBarB)
        seekBarC = findViewById(R.id.seekBarC)
        seekBarD = findViewById(R.id.seekBarD)
        seekBarE = findViewById(R.id.seekBarE)
        seekBarF = findViewById(R.id.seekBarF)
        seekBarG = findViewById(R.id.seekBarG)
        seekBarH = findViewById(R.id.seekBarH)

        // All bars share this listener, which is why onProgressChanged has to tell them apart by
        // id.
        seekBarA?.setOnSeekBarChangeListener(this)
        seekBarB?.setOnSeekBarChangeListener(this)
        seekBarC?.setOnSeekBarChangeListener(this)
        seekBarD?.setOnSeekBarChangeListener(this)
        seekBarE?.setOnSeekBarChangeListener(this)
        seekBarF?.setOnSeekBarChangeListener(this)
        seekBarG?.setOnSeekBarChangeListener(this)
        seekBarH?.setOnSeekBarChangeListener(this)
    }

    fun setTitle(
        title: String,
    ) {
        // Safe to call before or after show(), since the view is bound in the constructor; it has
        // no effect if the layout lacks tvTitle.
        tvTitle?.text = title
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so programmatic setProgress calls also update the labels. A null
        // bar or an unknown id matches no branch and changes nothing. Labels keep their layout
        // text until the first change.
        when (seekBar?.id) {
            R.id.seekBarA -> tvA?.text = progress.toString()
            R.id.seekBarB -> tvB?.text = progress.toString()
            R.id.seekBarC -> tvC?.text = progress.toString()
            R.id.seekBarD -> tvD?.text = progress.toString()
            R.id.seekBarE -> tvE?.text = progress.toString()
            R.id.seekBarF -> tvF?.text = progress.toString()
            R.id.seekBarG -> tvG?.text = progress.toString()
            R.id.seekBarH -> tvH?.text = progress.toString()
        }
    }

    /**
     * Left empty because only progress changes matter; the interface still requires this method.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    interface Delegate {
        /**
         * Each parameter receives the progress of the bar with the same letter, or 0 if that bar
         * is missing.
         */
        fun onSave(a: Int, b: Int, c: Int, d: Int, e: Int, f: Int, g: Int, h: Int)
    }
}
