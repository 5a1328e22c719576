package com.galbedex.rcsdk.common.upgrade

import com.galbedex.rcsdk.common.error.SkyException

/** An upgrade's progress (percent), its state, and the error that ended it, if one did. */
data class UpgradeInfo(val progress: Int, val upgradeState: UpgradeProgressState, val error: SkyException?)
