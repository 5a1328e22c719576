/*
 * Drives a firmware upgrade of the G12 air link through G12AirLink and turns its callbacks into
 * UpgradeInfo reports for the listener. upgrade reads a local-or-remote flag from args, switches
 * the remote side into upgrade mode when needed, then starts the upload. The completion callback
 * ends the transfer phase and answers the caller, while the OTA listener reports the flashing
 * phase. The private state field gates OTA events so they count only after a successful transfer,
 * and the OTA end reports success or failure followed by IDLE.
 */
package com.galbedex.rcsdk.upgrade

import com.galbedex.rcsdk.airlink.G12AirLink
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.error.ErrorException
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.upgrade.ComponentType
import com.galbedex.rcsdk.common.upgrade.UpgradeInfo
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState
import com.galbedex.rcsdk.internal.product.ar8030.AR8030OTAUpgradeListener

internal class G12AirLinkUpgrade(
    val g12AirLink: G12AirLink
) : UpgradeBase() {

    private var state = UpgradeProgressState.IDLE

    override val componentType: ComponentType
        get() = ComponentType.G12AIRLINK

    override fun upgrade(filePath: String, args: Array<String>?, callback: CompletionCallback) {
        // Null, empty or missing args throw inside runCatching and yield null; only exactly "1"
        // selects the remote path, any other first value means local.
        val isRemote = runCatching {
            args!![0] == "1"
        }.getOrNull()

        if (isRemote == null) {
            notifyResult(callback, InvalidArgumentExecption("G12AirLink isRemote"))
            return
        }

        updateState(UpgradeProgressState.INITIALIZING, 0)
        updateState(UpgradeProgressState.TRANSFERRING, 0)
        if (isRemote) {
            // The result passed to the mode-switch callback is ignored, so the upload starts
            // whatever the switch reported.
            g12AirLink.setUpgradeMode(isRemote, true) { _ ->
                startUpload(isRemote, filePath, callback)
            }
        } else {
            startUpload(isRemote, filePath, callback)
        }
    }

    override fun cancel(): SkyException? = null

    private fun startUpload(isRemote: Boolean, filePath: String, callback: CompletionCallback) {
        // The caller's callback is answered here when the file transfer ends, not when flashing
        // ends; later progress reaches only the listener.
        g12AirLink.upgradeFirmware(isRemote, filePath, { e ->
            if (e == null) {
                updateState(UpgradeProgressState.TRANSFER_SUCCESS, 0)
            } else {
                updateState(UpgradeProgressState.TRANSFER_FAILED, 0, e)
            }
            notifyResult(callback, e)
        }, object : AR8030OTAUpgradeListener {
            override fun onOTAUpgradeStart() {
                // OTA events count only after the transfer reported success, so a start or
                // progress arriving in any other state is dropped.
                if (state == UpgradeProgressState.TRANSFER_SUCCESS) {
                    updateState(UpgradeProgressState.UPGRADING, 0)
                }
            }

            override fun onOTAUpgradeProgress(progress: Int) {
                if (state == UpgradeProgressState.TRANSFER_SUCCESS || state == UpgradeProgressState.UPGRADING) {
                    updateState(UpgradeProgressState.UPGRADING, progress)
                }
            }

            override fun onOTAUpgradeEnd(code: Int) {
                // A negative code means failure; zero or positive is treated as success.
                if (code < 0) {
                    if (isRemote) {
                        // On the remote path upgrade mode is switched off before the failure is
                        // reported, and the result of that call is ignored.
                        g12AirLink.setUpgradeMode(isRemote, false) { _ ->
                            updateState(
                                UpgradeProgressState.UPGRADE_FAILED, 0, ErrorException()
                            )
                            updateState(UpgradeProgressState.IDLE, 0)
                        }
                    } else {
                        updateState(UpgradeProgressState.UPGRADE_FAILED, 0, ErrorException())
                        updateState(UpgradeProgressState.IDLE, 0)
                    }
                } else {
                    // Success is reported only after finishUpgrade calls back, whatever result it
                    // passes.
                    g12AirLink.finishUpgrade(isRemote) { _ ->
                        updateState(UpgradeProgressState.UPGRADE_SUCCESS, 100)
                        updateState(UpgradeProgressState.IDLE, 0)
                    }
                }
            }
        })
    }

    /**
     * Stores the state first so the OTA listener's checks see it, then queues the report through
     * UpgradeBase.
     */
    private fun updateState(state: UpgradeProgressState, process: Int, error: SkyException? = null) {
        this.state = state
        val upgradeInfo = UpgradeInfo(process, state, error)
        notifyUpgradeInfo(upgradeInfo)
    }
}
