package com.galbedex.rcsdk.runtime

/** Fixed settings of the SDK. */
object AppSettings {
    /** A move speed is divided by this and clamped to minValue..maxValue for the #TP speed byte. */
    const val speedDivisor = 1f
    const val maxValue = 99
    const val minValue = -99

    /** The remote controller's serial port; the system property rcsdk.rc.path overrides it. */
    val instance: AppSettings
        get() = this

    /** The camera's address when none is given; the system property rcsdk.default.ip overrides it. */
    fun defaultIp(): String = System.getProperty("rcsdk.default.ip") ?: "192.168.144.108"

    /** The name an uploaded upgrade file gets on the camera, before and without one given. */
    fun initialUpgradeFileName() = "upgrade.zip"

    fun defaultUpgradeFileName() = "upgrade.zip"

    val rcSerialPath: String = System.getProperty("rcsdk.rc.path") ?: "/dev/ttyHS1"
    const val rcBaudrate = 115200
}
