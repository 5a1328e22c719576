package com.galbedex.testing

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Opens a video screen's camera menu (its adjust button) and picks the item. */
fun android.app.Activity.menu(itemId: Int) {
    findViewById<View>(com.galbedex.camerafpv.R.id.floating_action_adjust).performClick()
    pickMenuItem(itemId)
}

/** Picks the camera menu's calibration item and unlocks it with the password "999"; its submenu shows next. */
fun android.app.Activity.unlockCalibration() {
    menu(com.galbedex.camerafpv.R.id.item_calibrate)
    latestDialog()!!.findViewById<EditText>(com.galbedex.camerafpv.R.id.et_passwd).setText("999")
    latestDialog()!!.findViewById<View>(com.galbedex.camerafpv.R.id.tv_confirm).performClick()
}

/** Picks an item of the popup menu showing last, as a tap on it does. */
fun pickMenuItem(itemId: Int) {
    val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
}

/** The dialog showing last. */
fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** The text of the toast shown last, after the main looper ran what was posted to it. */
fun latestToast(): String? {
    awaitOnMain(0) { true }
    return ShadowToast.getTextOfLatestToast()
}

/** A finger put down at the first point, moved through the others and lifted at the last, 50 ms a step. */
fun drag(view: View, vararg points: Pair<Float, Float>) = points.forEachIndexed { i, (x, y) ->
    touch(view, when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }, x, y)
}

/** A finger's tap on the middle of the view. */
fun tap(view: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { touch(view, it, view.width / 2f, view.height / 2f) }

/**
 * The window draws a frame; one touch event is given to it where the view's point (x, y) lies, as a finger's; then 50 ms
 * pass on the main looper and the window draws again.
 */
fun touch(view: View, action: Int, x: Float = 1f, y: Float = 1f) {
    drawFrame(view)
    val time = SystemClock.uptimeMillis()
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    drawFrame(view)
}

/** The view's window draws a frame. */
fun drawFrame(view: View) = view.rootView.draw(Canvas(Bitmap.createBitmap(view.rootView.width.coerceAtLeast(1), view.rootView.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))

/** Presses an alert dialog's button (android.R.id.button1 is the positive one). */
fun Dialog.pressButton(id: Int = android.R.id.button1) {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lets virtual time pass on the main looper, running what falls due (posted polls, timeouts). */
fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
