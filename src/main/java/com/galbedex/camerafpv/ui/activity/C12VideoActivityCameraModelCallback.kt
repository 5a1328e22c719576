/*
 * Handles the camera model reported by the device while the activity still wants it: the model is
 * mapped to a device kind and, if that kind is known and differs from the one currently set, a
 * dialog offers to switch to that camera's activity. Failures are ignored.
 */
package com.galbedex.camerafpv.ui.activity

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.dialog.DialogUtil
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class C12VideoActivityCameraModelCallback(private val activity: C12VideoActivity) :
    CompletionCallbackWith<String> {
    override fun onSuccess(cameraModel: String?) {
        // Acts once only, because the flag is cleared at the end whether or not a dialog was
        // shown.
        if (!activity.needGetCameraModel) return

        val otherModel = CacheHelper.cameraModelToSelectDeviceEnum(cameraModel)
        // NONE means the model was not recognised, so no prompt is shown.
        if (otherModel != SelectDeviceEnum.NONE && otherModel != CacheHelper.settingsType) {
            val tipsStr = activity.getString(R.string.tips_camera_select_no_ok)
            DialogUtil.showDialog(activity, String.format(tipsStr, otherModel.showName))
                { dialogInterface, which ->
                    CacheHelper.gotoCameraActivityAndFinish(activity, otherModel)
                    dialogInterface.dismiss()
                }.show()
        }

        activity.needGetCameraModel = false
    }

    override fun onFailure(error: SkyException) {
    }
}
