/*
 * Turns a reported value into a control speed scale stored on the activity and, unless infrared
 * video is showing, pushes it to the camera and the presenter.
 */
package com.galbedex.camerafpv.ui.activity

import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class C12VideoActivityCameraSpeedCallback(private val activity: C12VideoActivity) :
    CompletionCallbackWith<Int> {
    override fun onSuccess(value: Int?) {
        value ?: return
        // Worked numbers: 0 gives 1.0, 33.5 gives 0.55 and 67 gives 0.1.
        val skyDegree = value
        // Maps 0..67 onto a speed scale from 1.0 down to 0.1
        activity.speedScale = ((67f - skyDegree) / 67) * 0.9f + 0.1f
        // For infrared video the scale is still stored, only not sent.
        if (activity.isCurrIrVideo) return

        CXVideoModel.getCXCamera()?.setRCButtonControlSpeedScale(activity.speedScale)
        activity.videoPresenter?.setControlSpeedScale(activity.speedScale)
    }

    override fun onFailure(error: SkyException) {
    }
}
