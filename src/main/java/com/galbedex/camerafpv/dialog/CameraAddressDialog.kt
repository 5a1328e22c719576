/*
 * Shows a centred dialog for editing a camera's IP address and gateway. Callers prefill the fields
 * with setIpAndGateway. On confirm the dialog closes and passes the trimmed text of both fields to
 * the delegate.
 */
package com.galbedex.camerafpv.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.ScreenUtils

@SuppressLint("SetTextI18n")
class CameraAddressDialog(context: Context) : Dialog(context, R.style.dialog_20) {
    /**
     * While no delegate is set, confirming only closes the dialog.
     */
    private var mDelegate: Delegate? = null
    private var etIp: EditText? = null
    private var etGateway: EditText? = null

    fun setDelegate(d: Delegate) {
        mDelegate = d
    }

    init {
        setContentView(R.layout.dialog_camera_address)
        init()
    }

    private fun init() {
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The dialog takes 64% of the screen width; for example, a 1000-pixel-wide screen gives
        // 640.
        params.width = (ScreenUtils.getScreenWidth(context) * 0.64).toInt()
        window!!.attributes = params

        etIp = findViewById(R.id.etIp)
        etGateway = findViewById(R.id.etGateway)

        findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            // The dialog is dismissed before the fields are read. No format check is made, so
            // empty or malformed text is passed on as typed, minus surrounding whitespace.
            dismiss()
            val ip = etIp?.text?.toString()?.trim() ?: ""
            val gateway = etGateway?.text?.toString()?.trim() ?: ""
            mDelegate?.onConfirm(ip, gateway)
        }
    }

    fun setIpAndGateway(ip: String?, gateway: String?) {
        etIp?.setText(ip)
        etGateway?.setText(gateway)
    }

    interface Delegate {
        fun onConfirm(ip: String, gateway: String)
    }

}
