/*
 * Checks the camera model the device reports against the selected settings type. On a known
 * mismatch it offers a dialog that switches to the matching camera activity.
 */
package com.galbedex.camerafpv.ui.activity

import android.content.DialogInterface

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.dialog.DialogUtil
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class CameraModelCallback(
    private val activity: C13VideoActivity
) : CompletionCallbackWith<String> {
    override fun onSuccess(value: String?) {
        // The flag makes this a one-time check. It is cleared after the first successful reply,
        // whether or not the dialog was shown.
        if (activity.needGetCameraModel) {
            val cameraTypeEnum = CacheHelper.cameraModelToSelectDeviceEnum(value)
            // NONE, meaning an unmapped or null model, and a model matching the current type both
            // skip the dialog.
            if (cameraTypeEnum != SelectDeviceEnum.NONE && cameraTypeEnum != CacheHelper.getSettingsType()) {
                DialogUtil.showDialog(
                    activity,
                    String.format(activity.getString(R.string.tips_camera_select_no_ok), cameraTypeEnum.showName)
                ) { dialog1: DialogInterface, which: Int ->
                    CacheHelper.gotoCameraActivityAndFinish(activity, cameraTypeEnum)
                    dialog1.dismiss()
                }.show()
            }
            activity.needGetCameraModel = false
        }
    }

    override fun onFailure(error: SkyException) {
    }
}
