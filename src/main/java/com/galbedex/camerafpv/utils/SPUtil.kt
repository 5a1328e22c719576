package com.galbedex.camerafpv.utils

import android.content.Context

/**
 * The app's settings, kept in one SharedPreferences file.
 */
object SPUtil {
    private const val FILE_NAME = "camerafpv"

    private fun sp(context: Context) = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String): Boolean = sp(context).getBoolean(key, false)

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
}
