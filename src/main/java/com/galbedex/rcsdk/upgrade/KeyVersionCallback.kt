package com.galbedex.rcsdk.upgrade

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.helper.Logger

/** The air unit's version, read before an upgrade through the air link: logged, then the upload goes on either way. */
internal class KeyVersionCallback(private val upgrader: FirmwareUpgrader) : CompletionCallbackWith<String> {
    override fun onSuccess(value: String) {
        Logger.getInstance().info("sky version: $value")
        upgrader.submitUpgrade()
    }

    override fun onFailure(error: SkyException) {
        Logger.getInstance().info("sky version unknown: $error")
        upgrader.submitUpgrade()
    }
}
