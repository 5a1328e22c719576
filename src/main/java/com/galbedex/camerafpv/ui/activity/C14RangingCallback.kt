/*
 * Shows the camera's ranging reading in the C14 activity's range label, but only while ranging is
 * switched on; failures are ignored.
 */
package com.galbedex.camerafpv.ui.activity

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class C14RangingCallback (
    private val activity: C14VideoActivity
) : CompletionCallbackWith<Int> {
    override fun onSuccess(value: Int?) {
        value ?: return
        if (activity.mIsGetRang) {
            activity.runOnUiThread {
                // Integer division drops the remainder, so a reading of 1234 shows as "RNG 123m".
                activity.mTvGetRang?.text = "RNG ${value / 10}m"
            }
        }
    }

    override fun onFailure(error: SkyException) {
    }
}
