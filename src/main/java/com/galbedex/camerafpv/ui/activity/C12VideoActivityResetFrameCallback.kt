/*
 * Writes an integer read from the device into the reset-frame field, or shows a read-failure
 * toast, both on the UI thread.
 */
package com.galbedex.camerafpv.ui.activity

import android.widget.EditText

import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class C12VideoActivityResetFrameCallback(
    private val activity: C12VideoActivity,
    private val et_reset_frame: EditText?
) : CompletionCallbackWith<Int> {
    override fun onSuccess(value: Int?) {
        activity.runOnUiThread {
            // A null value becomes the text "null", since toString is called on the nullable Int.
            et_reset_frame?.setText(value.toString())
        }
    }

    override fun onFailure(error: SkyException) {
        activity.runOnUiThread {
            ToastShow.showMsg("读取失败")
        }
    }
}
