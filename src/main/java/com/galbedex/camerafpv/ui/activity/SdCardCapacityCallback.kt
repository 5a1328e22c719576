/*
 * Passes the SD card capacity the device reports to the activity's collect panel for display.
 */
package com.galbedex.camerafpv.ui.activity

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.SDCardCapacity

class SdCardCapacityCallback(
    private val activity: C13VideoActivity
) : CompletionCallbackWith<SDCardCapacity> {
    override fun onSuccess(value: SDCardCapacity?) {
        // Null results and failures both leave the panel unchanged.
        value ?: return
        activity.floatingActionCollect.setSDCardCapacity(activity, value)
    }

    override fun onFailure(error: SkyException) {
    }
}
