/*
 * Shows a centered dialog, half the screen wide, with seven seek bars for video image settings.
 * Each bar echoes its value into a paired label. While a bar is being dragged, the other rows and
 * the button row are hidden. Only when the drag ends is the final value passed to the Delegate as
 * a SaveType and value. Values can also be pushed in through setVideoCfg, which moves the bars
 * (and so the labels) without calling the delegate, so incoming values are not sent back.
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
import android.widget.SeekBar
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.ScreenUtils

class C13TCameraVideoCfgDialog(context: Context) : Dialog(context),
    SeekBar.OnSeekBarChangeListener {

    private var ivCloseControl: ImageView? = null
    private var buttonClose: Button? = null
    private var cameraControlButtons: View? = null
    private var seekBarShutter: SeekBar? = null
    private var tvShutter: TextView? = null
    private var seekBarBrightness: SeekBar? = null
    private var tvBrightness: TextView? = null
    private var seekBarDetailEnhancer: SeekBar? = null
    private var tvDetailEnhancer: TextView? = null
    private var seekBarContrastRatio: SeekBar? = null
    private var tvContrastRatio: TextView? = null
    private var seekBarAirspaceNoiseReduction: SeekBar? = null
    private var tvAirspaceNoiseReduction: TextView? = null
    private var seekBarTimeDomainDenoising: SeekBar? = null
    private var tvTimeDomainDenoising: TextView? = null
    private var seekBarGamma: SeekBar? = null
    private var tvGamma: TextView? = null

    private var viewCfg: LinearLayout? = null

    /**
     * Stays null until setDelegate is called; any drag that ends before then is silently dropped
     * by saveSettings.
     */
    private var mDelegate: Delegate? = null

    fun setDelegate(d: Delegate) {
        mDelegate = d
    }

    init {
        setContentView(R.layout.dialog_camera_video_cfg_c13t)
        // A Dialog has its window as soon as it is constructed, so this assertion holds here in
        // init.
        val window = window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val wl = window.attributes
        wl.gravity = Gravity.CENTER

        wl.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Width is half the screen width, truncated, for example a 1081 px screen gives 540;
        // height follows the content.
        wl.width = (ScreenUtils.getScreenWidth(context) * 0.5).toInt()
        window.attributes = wl

        ivCloseControl = findViewById(R.id.ivCloseControl)
        buttonClose = findViewById(R.id.buttonClose)
        cameraControlButtons = findViewById(R.id.cameraControlButtons)

        viewCfg = findViewById(R.id.view_cfg)

        seekBarShutter = findViewById(R.id.seekBarShutter)
        seekBarBrightness = findViewById(R.id.seekBarBrightness)
        seekBarDetailEnhancer = findViewById(R.id.seekBarDetailEnhancer)
        seekBarContrastRatio = findViewById(R.id.seekBarContrastRatio)
        seekBarAirspaceNoiseReduction = findViewById(R.id.seekBarAirspaceNoiseReduction)
        seekBarTimeDomainDenoising = findViewById(R.id.seekBarTimeDomainDenoising)
        seekBarGamma = findViewById(R.id.seekBarGamma)

        tvShutter = findViewById(R.id.tvShutter)
        tvBrightness = findViewById(R.id.tvBrightness)
        tvContrastRatio = findViewById(R.id.tvContrastRatio)
        tvDetailEnhancer = findViewById(R.id.tvDetailEnhancer)
        tvAirspaceNoiseReduction = findViewById(R.id.tvAirspaceNoiseReduction)
        tvTimeDomainDenoising = findViewById(R.id.tvTimeDomainDenoising)
        tvGamma = findViewById(R.id.tvGamma)

        seekBarShutter?.setOnSeekBarChangeListener(this)
        seekBarBrightness?.setOnSeekBarChangeListener(this)
        seekBarDetailEnhancer?.setOnSeekBarChangeListener(this)
        seekBarContrastRatio?.setOnSeekBarChangeListener(this)
        seekBarAirspaceNoiseReduction?.setOnSeekBarChangeListener(this)
        seekBarTimeDomainDenoising?.setOnSeekBarChangeListener(this)
        seekBarGamma?.setOnSeekBarChangeListener(this)

        // Tapping the button container itself also dismisses, not only the two close controls
        // inside it.
        cameraControlButtons?.setOnClickListener { dismiss() }
        buttonClose?.setOnClickListener { dismiss() }
        ivCloseControl?.setOnClickListener { dismiss() }

    }

    /**
     * fromUser is ignored, so labels follow both finger drags and the progress values set by
     * setVideoCfg; a bar whose progress never changes keeps whatever text the layout gave its
     * label.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val id = seekBar?.id
        when (id) {
            R.id.seekBarShutter -> {
                tvShutter?.text = progress.toString()
            }
            R.id.seekBarBrightness -> {
                tvBrightness?.text = progress.toString()
            }
            R.id.seekBarDetailEnhancer -> {
                tvDetailEnhancer?.text = progress.toString()
            }
            R.id.seekBarContrastRatio -> {
                tvContrastRatio?.text = progress.toString()
            }
            R.id.seekBarAirspaceNoiseReduction -> {
                tvAirspaceNoiseReduction?.text = progress.toString()
            }
            R.id.seekBarTimeDomainDenoising -> {
                tvTimeDomainDenoising?.text = progress.toString()
            }
            R.id.seekBarGamma -> {
                tvGamma?.text = progress.toString()
            }
        }
    }

    /**
     * The seek bar's direct parent is taken as its row, so it can be excluded from hiding.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        showCameraControlTableOtherRow((seekBar?.parent as? View), false)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Visibility is restored before the null check, so rows come back even if no bar is
        // passed.
        showCameraControlTableOtherRow((seekBar?.parent as? View), true)

        if (seekBar == null) return
        // Only the bar's progress at release is saved, not each intermediate value seen in
        // onProgressChanged.
        when (seekBar.id) {
            R.id.seekBarShutter -> {
                saveSettings(SaveType.Shutter, seekBar.progress)
            }
            R.id.seekBarBrightness -> {
                saveSettings(SaveType.Brightness, seekBar.progress)
            }
            R.id.seekBarDetailEnhancer -> {
                saveSettings(SaveType.DetailEnhancer, seekBar.progress)
            }
            R.id.seekBarContrastRatio -> {
                saveSettings(SaveType.ContrastRatio, seekBar.progress)
            }
            R.id.seekBarAirspaceNoiseReduction -> {
                saveSettings(SaveType.AirspaceNoiseReduction, seekBar.progress)
            }
            R.id.seekBarTimeDomainDenoising -> {
                saveSettings(SaveType.TimeDomainDenoising, seekBar.progress)
            }
            R.id.seekBarGamma -> {
                saveSettings(SaveType.Gamma, seekBar.progress)
            }
        }
    }

    /**
     * Argument order differs from the order in which the bars are set: contrastRatio comes before
     * detailEnhancer. Positional callers must follow this signature. Since setting progress does
     * not fire onStopTrackingTouch, nothing here reaches the delegate.
     */
    fun setVideoCfg(
        shutter: Int,
        brightness: Int,
        contrastRatio: Int,
        detailEnhancer: Int,
        airspaceNoiseReduction: Int,
        timeDomainDenoising: Int,
        gamma: Int,
    ) {
        seekBarShutter?.progress = shutter
        seekBarBrightness?.progress = brightness
        seekBarDetailEnhancer?.progress = detailEnhancer
        seekBarContrastRatio?.progress = contrastRatio
        seekBarAirspaceNoiseReduction?.progress = airspaceNoiseReduction
        seekBarTimeDomainDenoising?.progress = timeDomainDenoising
        seekBarGamma?.progress = gamma
    }

    /**
     * Updates a single bar, for example after the device reports one changed value; the SaveType
     * is matched exhaustively, so adding an enum entry requires a branch here.
     */
    fun setVideoCfg(type: SaveType, value: Int) {
        when (type) {
            SaveType.Shutter -> {
                seekBarShutter?.progress = value
            }
            SaveType.Brightness -> {
                seekBarBrightness?.progress = value
            }
            SaveType.DetailEnhancer -> {
                seekBarDetailEnhancer?.progress = value
            }
            SaveType.ContrastRatio -> {
                seekBarContrastRatio?.progress = value
            }
            SaveType.AirspaceNoiseReduction -> {
                seekBarAirspaceNoiseReduction?.progress = value
            }
            SaveType.TimeDomainDenoising -> {
                seekBarTimeDomainDenoising?.progress = value
            }
            SaveType.Gamma -> {
                seekBarGamma?.progress = value
            }
        }
    }


    /**
     * Forwards to the delegate, if one is set; there is no retry or queue.
     */
    private fun saveSettings(type: SaveType, value: Int) {
        mDelegate?.saveSettings(type, value)
    }

    /**
     * Shows or hides every row of the camera control table except the given one, together with its buttons.
     */
    private fun showCameraControlTableOtherRow(seekBarParentView: View?, show: Boolean) {
        // Requires view_cfg in the layout; a missing view throws here on the first drag.
        val cfg = viewCfg!!
        for (i in 0 until (cfg.childCount)) {
            cfg.getChildAt(i)?.run {
                // Rows are matched against the seek bar's direct parent. If a bar is nested deeper
                // than one level below view_cfg, no child matches and every row is hidden,
                // including the dragged one.
                if (this == seekBarParentView) {
                    return@run
                }
                // INVISIBLE rather than GONE keeps each row's space, so the WRAP_CONTENT dialog
                // does not shrink and move the bar under the finger mid-drag.
                visibility = if (show) View.VISIBLE else View.INVISIBLE
            }
        }
        if (show) {
            cameraControlButtons?.visibility = View.VISIBLE
        } else {
            cameraControlButtons?.visibility = View.INVISIBLE
        }
    }


    /**
     * Identifies which setting a value belongs to, both in the delegate callback and in the
     * single-value setVideoCfg.
     */
    enum class SaveType {
        Shutter, Brightness, ContrastRatio, DetailEnhancer, AirspaceNoiseReduction, TimeDomainDenoising, Gamma
    }

    /**
     * Implemented by the owner to persist or send a setting; it is called once per completed drag,
     * on the UI thread that delivers the touch events.
     */
    interface Delegate {
        fun saveSettings(type: SaveType, value: Int)
    }
}
