/*
 * Handles the device firmware version reply. It stops the version poll, shows the version and may
 * enable SD card queries.
 */
package com.galbedex.camerafpv.ui.activity

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class VersionCallback(
    private val activity: C13VideoActivity
) : CompletionCallbackWith<String> {
    override fun onSuccess(value: String?) {
        if (value == null) return
        // The first non-null reply ends the polling task.
        activity.stopGetVersionTask()
        activity.setVersion(LibKit.context.getString(R.string.version) + ":" + value)
        // canGetSd is only ever set to true here, never reset, so a later lower version does not
        // disable it.
        if (AppUtils.versionComparison(value, "0.2.8")) {
            activity.canGetSd = true
        }
    }

    override fun onFailure(error: SkyException) {
    }
}
