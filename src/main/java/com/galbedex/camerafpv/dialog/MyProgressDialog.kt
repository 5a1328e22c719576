/*
 * Keeps at most one shared loading dialog for the whole app in loadBar. Showing a new dialog first
 * closes the current one. Dismissal runs directly on the main thread and otherwise is posted to a
 * handler. The isQuery flag turns the next dismissal into an operation-timeout toast. The type
 * field lets setContent and dismissDialog(Int) act only when the caller's tag matches the current
 * dialog.
 */
package com.galbedex.camerafpv.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.ToastShow

/**
 * 加载等待框
 */
object MyProgressDialog {
    private var type = 0
    var isQuery = false

    private var loadBar: ProgressDialog? = null
    private var handler: Handler? = LibKit.getHandler()

    fun showLoadDialog(context: Context, handler: Handler, cancelable: Boolean) {
        handler.post {
            showLoadDialog(context, cancelable,
                    context.getString(R.string.global_requesting))
        }
    }

    /**
     * Returns the hint TextView so the caller can change its text. It returns null if the context
     * is null, the activity is finishing, or showing the dialog throws.
     */
    fun showLoadDialog(context: Context?, cancelable: Boolean,
                       txtContent: String? = context?.getString(R.string.global_requesting)): TextView? {
        try {
            context ?: return null
            if (context is Activity && context.isFinishing) {
                return null
            }
            dismissDialog(null)
            if (loadBar == null) {
                type = 0
                loadBar = ProgressDialog(context, R.style.DialogPrgressLoading)
                // The custom layout is set after show, because ProgressDialog installs its own
                // layout when it is first shown.
                loadBar?.show()
                loadBar?.setContentView(R.layout.dialog_my_progress)
                loadBar?.setCancelable(cancelable)
                val processhint =
                        loadBar?.findViewById(R.id.processhint) as? TextView
                processhint?.text = txtContent
                return processhint
            }
        } catch (e: Exception) {
            LogUtils.exceptionCatch(e)
            loadBar?.dismiss()
            loadBar = null
        }
        return null
    }

    fun setContent(txtContent: String?, t: Int) {
        if (type == t) {
            val processhint = loadBar?.findViewById(R.id.processhint) as? TextView
            processhint?.text = txtContent
        }
    }

    /**
     * Shows the dialog with its progress spinner hidden, then closes it after mill milliseconds,
     * which is 2000 by default.
     */
    fun showAutoDismissSuccessDialog(context: Context?, txtContent: String?, cancelable: Boolean, mill: Int = 2000) {
        handler?.post {
            showLoadDialog(context, cancelable, txtContent)
            loadBar?.let { it.findViewById<View>(R.id.processBar)!!.visibility = View.GONE }
            handler?.postDelayed({
                dismissDialog(handler)
            }, mill.toLong())
        }
    }

    fun dismissDialog(handler: Handler?) {
        type = 0
        if (AppUtils.isMainThread()) {
            dismiss()
        } else {
            handler?.post {
                dismiss()
            }
        }
    }

    fun dismissDialog(t: Int) {
        if (type == t) {
            dismissDialog()
        }
    }

    fun dismissDialog() {
        if (AppUtils.isMainThread()) {
            dismiss()
        } else {
            handler?.post {
                dismiss()
            }
        }
    }

    /**
     * Clears loadBar, type and isQuery even when the dialog's own dismiss throws, so the next show
     * starts fresh. The timeout toast appears only if isQuery was still set.
     */
    private fun dismiss() {
        loadBar?.run {
            try {
                dismiss()
                if (isQuery) {
                    isQuery = false
                    ToastShow.showMsg(R.string.message_tip_operation_timeout)
                }
            } catch (e: IllegalArgumentException) {
                LogUtils.exceptionCatch(e)
            }
        }
        loadBar = null
        type = 0
        isQuery = false
    }

    /**
     * Shows a non-cancelable loading dialog that closes itself after 5000 ms. The identity check
     * makes sure the timer closes only this dialog and not one shown later.
     */
    fun showQueryDialog(context: Context?) {
        handler?.post {
            showLoadDialog(context, false,
                    LibKit.getStringByRes(R.string.message_tip_operation_loading)
            )
            val dialog = loadBar
            handler?.postDelayed({
                if (loadBar === dialog) dismiss()
            }, 5000)
        }
    }
}
