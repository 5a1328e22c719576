/*
 * Which firmware a device carries: both, camera only, or gimbal only.
 */
package com.galbedex.camerafpv.enums

enum class FirmwareType{
    /**
     * 设备对应多个固件
     */
    GIMBAL_CAMERA,
    /**
     * 只有相机固件
     */
    ONLY_CAMERA,
    /**
     * 只有云台固件
     */
    ONLY_GIMBAL,
}
