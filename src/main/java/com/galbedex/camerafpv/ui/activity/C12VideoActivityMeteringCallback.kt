/*
 * Fills seven text fields with a metering parameter read from the device. The fields are set
 * inside runOnUiThread, so the result can be delivered on any thread, and a toast then reports
 * that the read succeeded; a failure shows a toast reporting that the read failed.
 */
package com.galbedex.camerafpv.ui.activity

import android.widget.EditText

import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.internal.payload.SKYAIMeteringParameter

class C12VideoActivityMeteringCallback(
    private val activity: C12VideoActivity,
    private val tv_start_x: EditText,
    private val tv_start_y: EditText,
    private val tv_end_x: EditText,
    private val tv_end_y: EditText,
    private val tv_roi_center_w: EditText,
    private val tv_roi_neighbor_w0: EditText,
    private val tv_roi_neighbor_w1: EditText,
) :
    CompletionCallbackWith<SKYAIMeteringParameter> {

    override fun onSuccess(parameter: SKYAIMeteringParameter?) {
        // A null result returns silently, with no fields changed and no toast shown.
        parameter ?: return
        activity.runOnUiThread {
            tv_start_x.setText(parameter.start_x.toString())
            tv_start_y.setText(parameter.start_y.toString())
            tv_end_x.setText(parameter.end_x.toString())
            tv_end_y.setText(parameter.end_y.toString())
            tv_roi_center_w.setText(parameter.roi_center_w.toString())
            tv_roi_neighbor_w0.setText(parameter.roi_neighbor_w0.toString())
            tv_roi_neighbor_w1.setText(parameter.roi_neighbor_w1.toString())
            ToastShow.showMsg("读取成功")
        }
    }

    /**
     * Unlike onSuccess, this toast is shown directly from the calling thread, not posted to the UI
     * thread.
     */
    override fun onFailure(error: SkyException) {
        ToastShow.showMsg("读取失败")
    }
}
