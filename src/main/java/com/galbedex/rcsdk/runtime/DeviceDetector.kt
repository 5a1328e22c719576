package com.galbedex.rcsdk.runtime

import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.rcsdk.device.G12Device

/** The connected remote controller's model, as RCSDKManager read it when the link came up. */
object DeviceDetector {
    val instance: DeviceDetector
        get() = this

    fun currentDeviceType(): DeviceType = RCSDKManager.getDeviceType()

    private val g12 = G12Device()

    /** The connected controller's air-link device: the G12's, or none. */
    fun currentDevice(): Any? = if (currentDeviceType() == DeviceType.G12) g12 else null
}
