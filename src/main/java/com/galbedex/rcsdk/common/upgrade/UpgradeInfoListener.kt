/*
 * Receives each UpgradeInfo update: progress percent, state and any ending error.
 */
package com.galbedex.rcsdk.common.upgrade

interface UpgradeInfoListener {
    fun onUpdated(upgradeInfo: UpgradeInfo)
}
