/*
 * Puts calibration behind a code entered in a password dialog.
 */
package com.galbedex.camerafpv.bean

import android.content.Context
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.dialog.InputPasswdDialog
import com.galbedex.camerafpv.utils.ToastShow

class FloatingActionCollectPasswdDelegate(
    private val dialog: InputPasswdDialog,
    private val collect: FloatingActionCollect,
    private val context: Context,
    private val presenter: VideoPresenter<*, *>?
) : InputPasswdDialog.Delegate {
    override fun cancel() {
        dialog.dismiss()
    }

    /**
     * The input is lowercased and trimmed before it is compared with a fixed code. On a match,
     * calibration runs with this context and presenter and the dialog closes; otherwise an error
     * toast shows and the dialog stays open for another try.
     */
    override fun confirm() {
        val passwd = dialog.getPasswd().lowercase().trim()
        if (passwd == "999") {
            collect.calibration(context, presenter)
            dialog.dismiss()
        } else {
            ToastShow.showMsg(R.string.password_error)
        }
    }
}
