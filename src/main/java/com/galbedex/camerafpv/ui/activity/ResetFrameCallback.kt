/*
 * Reads an integer from the device into an edit field, or shows a toast when the read fails. All
 * UI work is posted to the activity's UI thread.
 */
package com.galbedex.camerafpv.ui.activity

import android.widget.EditText

import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class ResetFrameCallback(
    private val activity: C13VideoActivity,
    private val text: EditText?
) : CompletionCallbackWith<Int> {

    override fun onSuccess(value: Int?) {
        activity.runOnUiThread {
            // A null value leaves the field's existing text unchanged.
            if (value != null) text?.setText(value.toString())
        }
    }

    override fun onFailure(error: SkyException) {
        activity.runOnUiThread {
            // Shows a fixed toast message on any failure.
            ToastShow.showMsg("读取失败")
        }
    }
}
