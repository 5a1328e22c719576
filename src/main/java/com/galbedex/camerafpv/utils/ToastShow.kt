/*
 * Every overload ends in show, which makes the toast directly when already on the main looper and
 * otherwise posts it to LibKit's handler.
 */
package com.galbedex.camerafpv.utils

import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Toasts from any thread, shown on the main thread with the application context.
 */
object ToastShow {
    fun showMsg(msg: String) = show(msg, Toast.LENGTH_SHORT)

    fun showMsg(@StringRes resId: Int) = show(LibKit.getStringByRes(resId), Toast.LENGTH_SHORT)

    fun showLongMsg(msg: String) = show(msg, Toast.LENGTH_LONG)

    private fun show(msg: String, duration: Int) {
        // Off the main thread the toast is posted instead of made. If LibKit has no handler, the
        // message is silently dropped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(LibKit.getContext(), msg, duration).show()
        } else {
            LibKit.getHandler()?.post { Toast.makeText(LibKit.getContext(), msg, duration).show() }
        }
    }
}
