package com.galbedex.rcsdk.common

/** The remote controller's model; value is its number on the wire and for the video player. */
enum class DeviceType(val value: Int) {
    UNKNOWN(0), H12(1), H12Pro(2), H16(3), G12(4), G20(5), G30(6), TC3(7)
}
