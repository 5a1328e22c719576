package com.galbedex.rcsdk.utils

import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.DeviceType

object RCSDKUtils {
    /** The connected remote controller's model. */
    fun getDeviceType(): DeviceType = RCSDKManager.getDeviceType()
}
