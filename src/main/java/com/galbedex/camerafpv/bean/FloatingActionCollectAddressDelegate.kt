/*
 * Checks the IP and gateway typed into the camera address dialog, and when both are filled in,
 * hands them to the presenter to apply.
 */
package com.galbedex.camerafpv.bean

import android.text.TextUtils
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.dialog.CameraAddressDialog
import com.galbedex.camerafpv.utils.ToastShow

//IP设置
class FloatingActionCollectAddressDelegate(
    private val mPresenter: VideoPresenter<*, *>?
) : CameraAddressDialog.Delegate {
    override fun onConfirm(ip: String, gateway: String) {
        // The IP is checked first, so if both fields are empty only the IP prompt shows. A string
        // of spaces counts as filled in.
        if (TextUtils.isEmpty(ip)) {
            ToastShow.showMsg(R.string.input_ip_remind)
            return
        }
        if (TextUtils.isEmpty(gateway)) {
            ToastShow.showMsg(R.string.input_gateway_remind)
            return
        }
        mPresenter?.setIPAndGateway(ip, gateway)
    }
}
