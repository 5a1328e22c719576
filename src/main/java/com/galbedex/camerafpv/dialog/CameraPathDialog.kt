/*
 * A centered dialog, 64% of the screen wide, with one text field for a path. setPath prefills the
 * field. Confirm dismisses the dialog and passes the trimmed text to Delegate.onConfirm, while
 * cancel only dismisses.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.ScreenUtils

class CameraPathDialog constructor(context: Context) : Dialog(context, R.style.dialog_20) {

    private var etPath: EditText? = null
    private var mDelegate: Delegate? = null

    init {
        setContentView(R.layout.dialog_camera_path)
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
        // For example, a 1000 px wide screen gives a 640 px dialog.
        lp.width = (ScreenUtils.getScreenWidth(context) * 0.64).toInt()
        window!!.attributes = lp

        etPath = findViewById(R.id.etPath)
        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            // A blank field yields an empty string, and onConfirm is still called with it.
            val path = etPath?.text?.toString()?.trim() ?: ""
            mDelegate?.onConfirm(path)
        }
    }

    fun setPath(path: String) {
        etPath?.setText(path)
    }

    interface Delegate {
        fun onConfirm(path: String)
    }
}
