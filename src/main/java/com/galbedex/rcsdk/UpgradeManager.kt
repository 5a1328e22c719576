/*
 * Keeps one FirmwareUpgrader per component type and reuses it across upgrades. Each upgrader
 * reports progress to a single relay, which passes it on to every registered listener. Starting
 * and stopping are synchronized, so the upgrader map never changes while it is being iterated.
 */
package com.galbedex.rcsdk

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.upgrade.ComponentType
import com.galbedex.rcsdk.common.upgrade.UpgradeInfo
import com.galbedex.rcsdk.common.upgrade.UpgradeInfoListener
import com.galbedex.rcsdk.common.upgrade.UpgradeParam
import com.galbedex.rcsdk.runtime.TaskExecutor
import com.galbedex.rcsdk.upgrade.FirmwareUpgrader
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Camera firmware upgrades (C10P, EPTZ, C12) through FirmwareUpgrader: the file goes up by FTP
 * (port 21, user and password "upgrade"), then AT+UPGRADE and AT+INFO on the camera's UDP link
 * 5000 (EPTZ also asks its version there with #TPUD2rVER00). Listeners hear every upgrade's progress.
 */
object UpgradeManager {
    private const val CONTROL_PORT = "5000"
    private const val FTP_PORT = "21"
    private const val FTP_USER = "upgrade"

    private val listeners = CopyOnWriteArrayList<UpgradeInfoListener>()
    /**
     * Every upgrader reports to this one relay, so listeners added or removed later also affect
     * upgrades that are already running.
     */
    private val relay = object : UpgradeInfoListener {
        override fun onUpdated(upgradeInfo: UpgradeInfo) = listeners.forEach { it.onUpdated(upgradeInfo) }
    }
    private val upgraders = HashMap<ComponentType, FirmwareUpgrader>()

    fun addUpgradeInfoListener(listener: UpgradeInfoListener) {
        // addIfAbsent stops a listener from being registered twice and hearing each update twice.
        listeners.addIfAbsent(listener)
    }

    fun removeUpgradeInfoListener(listener: UpgradeInfoListener) {
        listeners.remove(listener)
    }

    @Synchronized
    fun stopUpgrade() {
        upgraders.values.forEach { it.cancel() }
    }

    @Synchronized
    fun startOfflineUpgrade(type: ComponentType, param: UpgradeParam, filePath: String, callback: CompletionCallback) {
        val target = param.c10PC12UpgradeParam
        if (target == null) {
            // A missing parameter is reported through the callback on TaskExecutor rather than
            // thrown.
            TaskExecutor.post { callback.onResult(InvalidArgumentExecption("no C10PC12UpgradeParam")) }
            return
        }
        val upgrader = upgraders.getOrPut(type) { FirmwareUpgrader(type).also { it.listener = relay } }
        // Positional arguments for the upgrader: the control port, the target ip, the control port
        // again, the FTP port, FTP_USER twice and the remote file name. The last argument is the
        // control port for EPTZ and "0" for every other type.
        val args = arrayOf(CONTROL_PORT, target.ip, CONTROL_PORT, FTP_PORT, FTP_USER, FTP_USER, target.remoteFileName,
            if (type == ComponentType.EPTZ) CONTROL_PORT else "0")
        upgrader.upgrade(filePath, args, callback)
    }
}
