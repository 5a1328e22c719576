/*
 * Asks for a password in a centred dialog that is 64% of the screen width. The cancel and confirm
 * buttons only forward their clicks to the delegate and do not close the dialog themselves. On
 * confirm, the delegate reads the entry through getPasswd and decides whether to dismiss.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.ScreenUtils

class InputPasswdDialog(context: Context) : Dialog(context) {

    private var tvCancel: TextView? = null

    private var tvConfirm: TextView? = null

    private var etPasswd: EditText? = null

    private var delegate: Delegate? = null

    fun setDelegate(d: Delegate) {
        delegate = d
    }

    init {
        setContentView(R.layout.dialog_input_passwd)
        init()
    }

    private fun init() {
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
        lp.width = (ScreenUtils.getScreenWidth(context) * 0.64).toInt()
        window!!.attributes = lp
        etPasswd = findViewById(R.id.et_passwd)

        tvCancel = findViewById(R.id.tv_cancel)
        tvCancel?.setOnClickListener {
            delegate?.cancel()
        }
        tvConfirm = findViewById(R.id.tv_confirm)
        tvConfirm?.setOnClickListener {
            delegate?.confirm()
        }
    }

    /**
     * Trims surrounding whitespace and returns an empty string when the field or its text is
     * missing.
     */
    fun getPasswd(): String = etPasswd?.text?.toString()?.trim() ?: ""

    interface Delegate {
        fun confirm()
        fun cancel()
    }
}
