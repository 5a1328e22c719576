/*
 * Supported devices, each with a numeric code, display name and firmware type, which defaults to
 * GIMBAL_CAMERA; only EPTZ is ONLY_CAMERA.
 */
package com.galbedex.camerafpv.enums

import java.io.Serializable

enum class SelectDeviceEnum(val code: Int, val showName: String,
                            val firmwareType: FirmwareType = FirmwareType.GIMBAL_CAMERA) : Serializable{
    NONE(0, ""),
    EPTZ(1, "C01", firmwareType = FirmwareType.ONLY_CAMERA),
    C10(10, "C10P"),
    C11(11, "C11"),
    C12(12, "C12"),
    C13(13, "C13"),
    C14(14, "C14"),
    C20(20, "C20"),
    ;

    companion object{
        /**
         * Linear scan by code; an unknown code gives NONE rather than throwing, so valueOf(10) is
         * C10 (shown as C10P) and valueOf(2) is NONE.
         */
        fun valueOf(code: Int): SelectDeviceEnum{
            for(en in SelectDeviceEnum.values()){
                if (en.code == code){
                    return en
                }
            }
            return NONE
        }
    }
}
