/*
 * Turns a device reading into a control speed scale stored on the activity. The scale is pushed to
 * the controller and presenter unless IR video is showing.
 */
package com.galbedex.camerafpv.ui.activity

import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class SpeedScaleCallback(
    private val activity: C13VideoActivity
) : CompletionCallbackWith<Int> {
    override fun onSuccess(value: Int?) {
        value ?: return
        // Maps a reading of 0..67 to a speed scale from 1.0 down to 0.1
        activity.speedScale = (67f - value) / 67f * 0.9f + 0.1f
        // The scale is still saved during IR video; only the pushes are skipped.
        if (!activity.isCurrIrVideo()) {
            C13VideoModel.c13?.setRCButtonControlSpeedScale(activity.speedScale)
            activity.getVideoPresenter()?.setControlSpeedScale(activity.speedScale)
        }
    }

    override fun onFailure(error: SkyException) {

    }
}
