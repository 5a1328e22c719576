/*
 * Reads and writes settings in one private SharedPreferences file, fetched afresh on each call
 * from the given context or from LibKit's context. Writes use apply, so readers see a new value at
 * once while the disk write happens later. The gimbal speed mode is stored as an enum ordinal, and
 * the speed gear as a plain int.
 */
package com.galbedex.camerafpv.utils

import android.content.Context
import com.galbedex.rcsdk.common.GimbalMoveMode

/**
 * The app's settings, kept in one SharedPreferences file.
 */
object SPUtil {
    private const val FILE_NAME = "camerafpv"

    private fun sp(context: Context) = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String): Boolean = sp(context).getBoolean(key, false)

    /**
     * Same as getBoolean, except that a missing key reads as true.
     */
    fun getBooleanTrue(context: Context, key: String): Boolean = sp(context).getBoolean(key, true)

    fun setBoolean(context: Context, key: String, value: Boolean) {
        sp(context).edit().putBoolean(key, value).apply()
    }

    fun getInt(context: Context, key: String, defValue: Int): Int = sp(context).getInt(key, defValue)

    fun setInt(context: Context, key: String, value: Int) {
        sp(context).edit().putInt(key, value).apply()
    }

    fun getData(key: String): String? = getData(LibKit.getContext(), key)

    fun getData(context: Context, key: String): String? = sp(context).getString(key, null)

    fun setData(context: Context, key: String, value: String) {
        sp(context).edit().putString(key, value).apply()
    }

    /** How the remote controller moves the gimbal (GimbalSpeedDialog); read as speedMode or getSpeedMode(). */
    @get:JvmName("speedMode")
    val speedMode: GimbalMoveMode
        get() = getSpeedMode()

    /**
     * The ordinal indexes values(), and UNIFORM_SPEED's ordinal is the default when nothing was
     * saved. Reordering GimbalMoveMode changes what saved values mean, and a stored ordinal
     * outside values() throws.
     */
    fun getSpeedMode(): GimbalMoveMode =
        GimbalMoveMode.values()[getInt(LibKit.getContext(), "SPEED_MODE", GimbalMoveMode.UNIFORM_SPEED.ordinal)]

    fun setSpeedMode(mode: GimbalMoveMode) = setInt(LibKit.getContext(), "SPEED_MODE", mode.ordinal)

    /** The saved speed gear, counted from 1 (oneBased) or from 0. */
    fun getSpeedGear(oneBased: Boolean): Int = getInt(LibKit.getContext(), "SPEED_GEAR", 1).let { if (oneBased) it else it - 1 }

    /**
     * Stored exactly as given. getSpeedGear(true) returns it unchanged and getSpeedGear(false)
     * returns it minus one, so a stored 3 reads as 2 and the default 1 reads as 0.
     */
    fun setSpeedGear(gear: Int) = setInt(LibKit.getContext(), "SPEED_GEAR", gear)
}
