/*
 * Shows an editable settings form for a C20 camera: three text fields for frame rate, GOP and bit
 * rate, and four tap-to-pick labels for flip mode, resolution, encoding format and serial port
 * baud rate. Callers seed the form through the public set...UI methods. For the enum values these
 * go through private setters that store the value and render its label. Each picker opens a popup
 * menu and sends the chosen item back into the same setter. On confirm the three numbers are
 * range-checked in order, and only if all pass is the delegate called with them and the four
 * stored enum values.
 */
package com.galbedex.camerafpv.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.MenuItem
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.ScreenUtils
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.rcsdk.common.payload.C20EncodingFormat
import com.galbedex.rcsdk.common.payload.C20Resolution
import com.galbedex.rcsdk.common.payload.C20SerialPortBaudRate
import com.galbedex.rcsdk.common.payload.FlipMode

@SuppressLint("SetTextI18n")
class C20CameraCfgDialog(context: Context) : Dialog(context) {
    /**
     * Receives the confirmed values. Until setDelegate is called it is null, so confirming still
     * validates the fields but reports nothing.
     */
    private var mDelegate: Delegate? = null
    private var etFrameRate: EditText? = null
    private var etGOP: EditText? = null
    private var etBitRate: EditText? = null
    private var tvFlip: TextView? = null
    private var tvResolution: TextView? = null
    private var tvEncodingFormat: TextView? = null
    private var tvCancel: TextView? = null
    private var tvConfirm: TextView? = null
    private var tvSerialPortBaudRate: TextView? = null

    /**
     * These four values are what onConfirm sends. Each starts at UNKNOWN, so if a caller never
     * seeds it and the user never picks one, UNKNOWN is passed on.
     */
    private var c20SerialPortBaudRate: C20SerialPortBaudRate = C20SerialPortBaudRate.UNKNOWN
    private var flipMode: FlipMode = FlipMode.UNKNOWN
    private var c20Resolution: C20Resolution = C20Resolution.UNKNOWN
    private var c20EncodingFormat: C20EncodingFormat = C20EncodingFormat.UNKNOWN

    /**
     * init() looks views up by id in this layout, so the content view must be set before it runs.
     */
    init {
        setContentView(R.layout.dialog_camera_c20_cfg)
        init()
    }

    /**
     * Stores the rate as given and then shows its label. Only B115200 has a readable label; any
     * other value, UNKNOWN included, is kept but displayed as the name of UNKNOWN.
     */
    private fun setC20SerialPortBaudRate(c20SerialPortBaudRate: C20SerialPortBaudRate){
        this.c20SerialPortBaudRate = c20SerialPortBaudRate
        when(c20SerialPortBaudRate){
            C20SerialPortBaudRate.B115200 -> {
                tvSerialPortBaudRate?.text = "115200"
            }
            else -> {
                tvSerialPortBaudRate?.text = C20SerialPortBaudRate.UNKNOWN.name
            }
        }
    }

    /**
     * Uses the same store-then-label pattern as the other setters. The four real modes map to
     * string resources, and anything else displays the name of UNKNOWN.
     */
    private fun setFlipMode(flipMode: FlipMode) {
        this.flipMode = flipMode
        when (flipMode) {
            FlipMode.None -> {
                tvFlip?.text = LibKit.getStringByRes(R.string.flip_none)
            }
            FlipMode.Horizontal -> {
                tvFlip?.text = LibKit.getStringByRes(R.string.flip_horizontal)
            }
            FlipMode.Vertical -> {
                tvFlip?.text = LibKit.getStringByRes(R.string.flip_vertical)
            }
            FlipMode.Horizontal_And_Vertical -> {
                tvFlip?.text = LibKit.getStringByRes(R.string.flip_horizontal_vertical)
            }
            else -> {
                tvFlip?.text = FlipMode.UNKNOWN.name
            }
        }
    }

    /**
     * For example, C20_960P is stored and shown as "960P". An unmatched value is still stored but
     * labelled with the name of UNKNOWN.
     */
    private fun setC20Resolution(c20Resolution: C20Resolution) {
        this.c20Resolution = c20Resolution
        when (c20Resolution) {
            C20Resolution.C20_720P -> {
                tvResolution?.text = "720P"
            }
            C20Resolution.C20_1080P -> {
                tvResolution?.text = "1080P"
            }
            C20Resolution.C20_960P -> {
                tvResolution?.text = "960P"
            }
            C20Resolution.C20_3M -> {
                tvResolution?.text = "3M"

            }
            else -> {
                tvResolution?.text = C20Resolution.UNKNOWN.name
            }
        }
    }

    /**
     * Only H264 and H265 get their own label, and any other value displays the name of UNKNOWN.
     */
    private fun setC20EncodingFormat(c20EncodingFormat: C20EncodingFormat) {
        this.c20EncodingFormat = c20EncodingFormat
        when (c20EncodingFormat) {
            C20EncodingFormat.H264 -> {
                tvEncodingFormat?.text = "H264"
            }
            C20EncodingFormat.H265 -> {
                tvEncodingFormat?.text = "H265"
            }
            else -> {
                tvEncodingFormat?.text = C20EncodingFormat.UNKNOWN.name
            }
        }
    }

    /**
     * Replaces any delegate set earlier, since only one is held.
     */
    fun setDelegate(d: Delegate) {
        mDelegate = d
    }

    private fun init() {
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Makes the dialog half the screen width; for example, a 1920-pixel-wide screen gives 960.
        params.width = (ScreenUtils.getScreenWidth(context) * 0.5).toInt()

        // The edited attributes take effect only once they are assigned back to the window.
        window!!.attributes = params

        etFrameRate = findViewById(R.id.etFrameRate)
        etGOP = findViewById(R.id.etGOP)
        etBitRate = findViewById(R.id.etBitRate)
        tvCancel = findViewById(R.id.tvCancel)
        tvConfirm = findViewById(R.id.tvConfirm)
        tvFlip = findViewById(R.id.tvFlip)
        tvEncodingFormat = findViewById(R.id.tvEncodingFormat)
        tvResolution = findViewById(R.id.tvResolution)
        tvSerialPortBaudRate = findViewById(R.id.tvSerialPortBaudRate)

        tvCancel?.setOnClickListener {
            dismiss()
        }
        tvConfirm?.setOnClickListener {
            // A missing field or blank text becomes "", which toIntOrNull turns into null. It then
            // fails the check the same way non-numeric text does.
            val str1: String = etFrameRate?.text?.toString()?.trim() ?: ""
            val frameRate = str1.toIntOrNull()
            // Accepts 1 to 30 inclusive. Input such as "0" or "31" shows the reminder and stops
            // before the later fields are checked.
            if (frameRate == null || frameRate < 1 || frameRate > 30) {
                ToastShow.showMsg(R.string.input_frame_rate_remind)
                return@setOnClickListener
            }

            val str2: String = etGOP?.text?.toString()?.trim() ?: ""
            val gop = str2.toIntOrNull()
            // The GOP must be within 1 to 200 inclusive.
            if (gop == null || gop < 1 || gop > 200) {
                ToastShow.showMsg(R.string.input_gop_remind)
                return@setOnClickListener
            }

            val str3: String = etBitRate?.text?.toString()?.trim() ?: ""
            val bitRate = str3.toIntOrNull()
            // The bit rate must be within 200 to 8000 inclusive; for example, "150" is rejected.
            if (bitRate == null || bitRate < 200 || bitRate > 8000) {
                ToastShow.showMsg(R.string.input_bit_rate_remind)
                return@setOnClickListener
            }

            // The dialog is not dismissed here. It passes itself so the receiver can close it
            // after handling the values.
            mDelegate?.onConfirm(this, frameRate, gop, bitRate, flipMode, c20Resolution, c20EncodingFormat, c20SerialPortBaudRate)
        }

        tvFlip?.setOnClickListener {
            // Menu items whose id is not matched below leave the stored flip mode unchanged.
            DialogUtil.showListPop(context, it, R.menu.menu_c20_flipmode) { item: MenuItem ->
                when(item.itemId){
                    R.id.item_flip_horizontal ->{
                        setFlipMode(FlipMode.Horizontal)
                    }
                    R.id.item_flip_horizontal_vertical ->{
                        setFlipMode(FlipMode.Horizontal_And_Vertical)
                    }
                    R.id.item_flip_none ->{
                        setFlipMode(FlipMode.None)
                    }
                    R.id.item_flip_vertical ->{
                        setFlipMode(FlipMode.Vertical)
                    }
                }
                false
            }.show()
        }

        tvEncodingFormat?.setOnClickListener {
            // Only H264 and H265 can be picked here, so UNKNOWN can only come from a caller's seed
            // value.
            DialogUtil.showListPop(context, it, R.menu.menu_c20_encoding_format) { item: MenuItem ->
                when(item.itemId){
                    R.id.item_encoding_format_h264 ->{
                        setC20EncodingFormat(C20EncodingFormat.H264)
                    }
                    R.id.item_encoding_format_h265 ->{
                        setC20EncodingFormat(C20EncodingFormat.H265)
                    }
                }
                false
            }.show()
        }

        tvResolution?.setOnClickListener {
            // Offers the four resolutions that setC20Resolution labels explicitly.
            DialogUtil.showListPop(context, it, R.menu.menu_c20_resolution) { item: MenuItem ->
                when(item.itemId){
                    R.id.item_resolution_1080p ->{
                        setC20Resolution(C20Resolution.C20_1080P)
                    }
                    R.id.item_resolution_3m ->{
                        setC20Resolution(C20Resolution.C20_3M)
                    }
                    R.id.item_resolution_720p ->{
                        setC20Resolution(C20Resolution.C20_720P)
                    }
                    R.id.item_resolution_960p ->{
                        setC20Resolution(C20Resolution.C20_960P)
                    }
                }
                false
            }.show()
        }

        tvSerialPortBaudRate?.setOnClickListener {
            // 115200 is the only rate the picker offers.
            DialogUtil.showListPop(context, it, R.menu.menu_c20_serialport_baudrate) { item: MenuItem ->
                when(item.itemId){
                    R.id.item_serialport_baudrate_115200 ->{
                        setC20SerialPortBaudRate(C20SerialPortBaudRate.B115200)
                    }
                }
                false
            }.show()
        }
    }


    /**
     * Fills the field without a range check. Confirm re-validates, so a seeded value of 60 is
     * rejected unless the user edits it.
     */
    fun setFrameRateUI(frameRate: Int) {
        etFrameRate?.setText("$frameRate")
    }

    fun setGOPUI(gop: Int) {
        etGOP?.setText("$gop")
    }

    fun setBitRateUI(bitRate: Int) {
        etBitRate?.setText("$bitRate")
    }

    /**
     * Seeding goes through the private setter, so it changes both the label and the value that
     * confirm will send.
     */
    fun setFlipModeUI(flipMode: FlipMode) {
        setFlipMode(flipMode)
    }

    fun setResolutionUI(c20Resolution: C20Resolution) {
        setC20Resolution(c20Resolution)
    }

    fun setEncodingFormatUI(c20EncodingFormat: C20EncodingFormat) {
        setC20EncodingFormat(c20EncodingFormat)

    }

    fun setSerialPortBaudRateUI(c20SerialPortBaudRate: C20SerialPortBaudRate) {
        setC20SerialPortBaudRate(c20SerialPortBaudRate)
    }


    /**
     * Called only after frame rate, GOP and bit rate have all passed their range checks.
     */
    interface Delegate {
        fun onConfirm(
            dialog: C20CameraCfgDialog,
            frameRate: Int,
            gop: Int,
            bitRate: Int,
            flipMode: FlipMode,
            c20Resolution: C20Resolution,
            c20EncodingFormat: C20EncodingFormat,
            c20SerialPortBaudRate: C20SerialPortBaudRate
        )
    }
}
