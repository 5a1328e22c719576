package com.galbedex.rcsdk.runtime

/** Fixed settings of the SDK. */
object AppSettings {
    /** A move speed is divided by this and clamped to minValue..maxValue for the #TP speed byte. */
    const val speedDivisor = 1f
    const val maxValue = 99
    const val minValue = -99
}
