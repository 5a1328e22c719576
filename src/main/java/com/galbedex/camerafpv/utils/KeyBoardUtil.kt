/*
 * Helpers that decide whether a touch lies outside an EditText and that show or hide the soft
 * keyboard through InputMethodManager. isHideKeyboard compares a touch point with the field's
 * window bounds. A true result is meant to be followed by hideKeyBoard on the same view.
 */
package com.galbedex.camerafpv.utils

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyBoardUtil {

    /**
     * 判断是否需要隐藏键盘
     */
    fun isHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && (v is EditText)) {
            val l = intArrayOf(0, 0)
            // The bounds are in window coordinates, so the event's x and y must be window-relative
            // as well.
            v.getLocationInWindow(l)

            val left = l[0]  //获取EditText坐标值
            val top = l[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()

            // Points exactly on an edge count as outside; for example, x equal to left returns
            // true. A null or non-EditText view always returns false.
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)  //判断触摸点位置如果在EditText外则返回true
        } else {
            return false
        }
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyBoard(context: Context, view: View?) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow((view ?: return).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 功能描述：打开键盘

     * @param mEditText 输入框
     * @param mContext  上下文
     */
    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
        // After showSoftInput, the keyboard is also toggled with forced-show and
        // implicit-only-hide flags.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * 功能描述：关闭键盘

     * @param mEditText 输入框
     * @param mContext  上下文
     */
    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }
}
