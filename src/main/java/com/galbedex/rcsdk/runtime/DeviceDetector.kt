package com.galbedex.rcsdk.runtime

import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.DeviceType

/** The connected remote controller's model, as RCSDKManager read it when the link came up. */
object DeviceDetector {
    val instance: DeviceDetector
        get() = this

    fun currentDeviceType(): DeviceType = RCSDKManager.getDeviceType()
}
