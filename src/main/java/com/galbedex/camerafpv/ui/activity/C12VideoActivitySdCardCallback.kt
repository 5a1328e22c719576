/*
 * Hands the SD card capacity reported by the device to the activity's floatingActionCollect;
 * failures are ignored.
 */
package com.galbedex.camerafpv.ui.activity

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.SDCardCapacity

class C12VideoActivitySdCardCallback(private val activity: C12VideoActivity) :
    CompletionCallbackWith<SDCardCapacity> {
    override fun onSuccess(capacity: SDCardCapacity?) {
        // A null capacity returns before the call, so only a real value is passed on.
        activity.floatingActionCollect.setSDCardCapacity(activity, capacity ?: return)
    }

    override fun onFailure(error: SkyException) {
    }
}
