/*
 * Shared base for upgrade components that queues progress reports and final results on
 * TaskExecutor instead of calling the listener or callback directly.
 */
package com.galbedex.rcsdk.upgrade

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.upgrade.UpgradeInfo
import com.galbedex.rcsdk.common.upgrade.UpgradeInfoListener
import com.galbedex.rcsdk.runtime.TaskExecutor

internal abstract class UpgradeBase : UpgradeComponent {

    override var listener: UpgradeInfoListener? = null

    protected fun notifyUpgradeInfo(upgradeInfo: UpgradeInfo) {
        // The listener is read when the report is queued, so one set later misses it and a null
        // listener drops it.
        val callback = listener
        TaskExecutor.execute(Runnable { dispatchInfo(callback, upgradeInfo) })
    }

    protected fun notifyResult(commonCallback: CompletionCallback, error: SkyException?) {
        TaskExecutor.execute(Runnable { dispatchResult(commonCallback, error) })
    }

    companion object {
        private fun dispatchInfo(listener: UpgradeInfoListener?, upgradeInfo: UpgradeInfo) {
            listener?.onUpdated(upgradeInfo)
        }

        private fun dispatchResult(commonCallback: CompletionCallback, error: SkyException?) {
            commonCallback.onResult(error)
        }
    }
}
