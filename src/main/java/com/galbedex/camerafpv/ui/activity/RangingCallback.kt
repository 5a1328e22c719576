/*
 * Same range display as the C14 version, for C13VideoActivity. A reading is shown only while
 * mIsGetRang is set.
 */
package com.galbedex.camerafpv.ui.activity

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class RangingCallback(
    private val activity: C13VideoActivity
) : CompletionCallbackWith<Int> {
    override fun onSuccess(value: Int?) {
        value ?: return
        if (activity.mIsGetRang) {
            activity.runOnUiThread {
                // For example, a reading of 57 shows as "RNG 5m".
                activity.mTvGetRang?.text = "RNG ${value / 10}m"
            }
        }
    }

    override fun onFailure(error: SkyException) {
    }
}
