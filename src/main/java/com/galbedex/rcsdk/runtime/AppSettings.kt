package com.galbedex.rcsdk.runtime

/** Fixed settings of the SDK. */
object AppSettings {
    /** A move speed is divided by this and clamped to minValue..maxValue for the #TP speed byte. */
    const val speedDivisor = 1f
    const val maxValue = 99
    const val minValue = -99

    /** The remote controller's serial port; the system property rcsdk.rc.path overrides it. */
    val rcSerialPath: String = System.getProperty("rcsdk.rc.path") ?: "/dev/ttyHS1"
    const val rcBaudrate = 115200
}
