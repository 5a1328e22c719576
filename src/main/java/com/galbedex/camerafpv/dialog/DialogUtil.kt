/*
 * Builds the app's prompt dialogs and popup menus, and plays live video streams in floating
 * windows of two kinds: suspend floats and app floats. The two WithPermission entry points take
 * the capture mode from the activity and check the overlay permission. They then open one float
 * per non-empty URL, either at once or after a prompt and a permission request. Each float is
 * tagged with its URL, and the tag is kept in one of two sets so close actions can later find,
 * stop and dismiss every float of that kind. Opening the first float sends the activity's task to
 * the back, and the enlarge action brings the same activity class forward again.
 */
package com.galbedex.camerafpv.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnPermissionResult
import com.lzf.easyfloat.permission.PermissionUtils
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.TakePhotoVideoMode
import com.galbedex.camerafpv.ui.activity.C12VideoActivity
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.fpvplayer.FPVWidget

object DialogUtil {
    /**
     * Holds the URL tags of floats opened by showAppFloat, removed as each is dismissed. Because
     * it is a set, a URL opened twice is stored once.
     */
    private val easyFloatTags = hashSetOf<String>()
    /**
     * Does the same bookkeeping for floats opened by showSuspendFloat.
     */
    private val easySuspendFloatTags = hashSetOf<String>()

    /**
     * Returns a builder that has not been shown. The caller's listener sits on the negative
     * button, and the positive "no" button only closes the dialog.
     */
    fun remindCalibratedDialog(
        context: Context, listener: DialogInterface.OnClickListener
    ): AlertDialog.Builder {
        return AlertDialog.Builder(context).setTitle(R.string.app_name)
            .setMessage(R.string.menu_video_temp_calc_remind_2)
            .setPositiveButton(android.R.string.no, null)
            .setNegativeButton(R.string.menu_video_temp_calc_remind_no, listener)
    }

    /**
     * The listener runs only on the positive "yes" button, and "no" only closes the dialog. The
     * caller must call show().
     */
    fun remindDialog(
        context: Context, @StringRes messageId: Int, listener: DialogInterface.OnClickListener
    ): AlertDialog.Builder {
        return AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(messageId)
            .setPositiveButton(android.R.string.yes, listener)
            .setNegativeButton(android.R.string.no, null)
    }

    /**
     * Works like remindDialog but takes a runtime string and uses the generic tips title.
     */
    fun showDialog(
        context: Context, content: String, yesListener: DialogInterface.OnClickListener
    ): AlertDialog.Builder {
        return AlertDialog.Builder(context).setTitle(R.string.app_public_tips).setMessage(content)
            .setPositiveButton(android.R.string.yes, yesListener)
            .setNegativeButton(android.R.string.no, null)
    }

    /**
     * Is shown when the overlay permission is missing. Its "open" button listener is what starts
     * the permission request, and cancel does nothing.
     */
    private fun floatDialog(
        context: Context, listener: DialogInterface.OnClickListener
    ): AlertDialog.Builder {
        return AlertDialog.Builder(context).setMessage(R.string.floating_remind)
            .setPositiveButton(R.string.to_open, listener)
            .setNegativeButton(R.string.cancel) { _, _ -> }
    }

    /**
     * Passes selectedId 0, which the check below treats as no selection, so no item is
     * highlighted.
     */
    fun showListPop(
        context: Context, anchor: View?, @MenuRes menuRes: Int, listener: PopupMenu.OnMenuItemClickListener
    ): PopupMenu {
        return showListPop(context, anchor, menuRes, selectedId = 0, listener)
    }

    /**
     * Inflates the menu, attaches the listener and returns the popup unshown. If selectedId names
     * an item in the menu, that item's title is replaced by a SpannableString coloured with
     * colorAccent over its full length. An id not found in the menu is ignored.
     */
    fun showListPop(
        context: Context, anchor: View?, @MenuRes menuRes: Int, selectedId: Int,
        listener: PopupMenu.OnMenuItemClickListener
    ): PopupMenu {
        val pop = PopupMenu(context, anchor)
        pop.menuInflater.inflate(menuRes, pop.menu)
        pop.setOnMenuItemClickListener(listener)


        when (menuRes) {
            R.menu.menu_video, R.menu.menu_eptz_video,
            R.menu.menu_c14_video,
            R.menu.menu_c13_video,
            R.menu.menu_c12_video,
            R.menu.menu_c11_video -> {
                pop.menu.findItem(R.id.item_video_cfg)
            }
        }

        // Only positive ids are looked up, so 0 or a negative id skips highlighting.
        if (selectedId > 0) {
            val selectedItem = pop.menu.findItem(selectedId)
            if (selectedItem != null) {
                val spannableString = SpannableString(selectedItem.title)
                spannableString.setSpan(
                    ForegroundColorSpan(context.getColor(R.color.colorAccent)), 0,
                    spannableString.length, 0
                )
                selectedItem.title = spannableString
            }
        }

        return pop
    }

    fun showSuspendFloatWithPermission(
        aty: AppCompatActivity, url: String?, url2: String? = null,
        usingMediaCodec: Boolean,
        l: (View, TakePhotoVideoMode) -> Unit
    ) {
        // Mode defaults to CAMERA; only a C12VideoActivity supplies its own. In APP mode the
        // record and snapshot buttons are hidden.
        var mode = TakePhotoVideoMode.CAMERA
        if (aty is C12VideoActivity) {
            mode = aty.takePhotoVideoMode
        }

        // isShowButton applies only to the float for url. The url2 float always hides both
        // buttons.
        val isShowButton = mode != TakePhotoVideoMode.APP

        val context = aty as Context
        // When permission is already granted, url opens at top-start and url2 at bottom-start.
        if (PermissionUtils.checkPermission(context)) {
            if (!TextUtils.isEmpty(url)) {
                showSuspendFloat(
                    aty,
                    url,
                    usingMediaCodec,
                    Gravity.START or Gravity.TOP,
                    isShowButton,
                    true,
                    mode,
                    l
                )
            }
            // The url2 float passes first = false, so only the url float moves the task back. If
            // url is empty and url2 is set, the activity stays in front.
            if (!TextUtils.isEmpty(url2)) {
                showSuspendFloat(
                    aty,
                    url2,
                    usingMediaCodec,
                    Gravity.START or Gravity.BOTTOM,
                    false,
                    false,
                    mode,
                    l
                )
            }
        } else {
            // If the user cancels the prompt or denies the permission, nothing opens. After a
            // grant, both floats use Gravity.CENTER instead of the corner positions.
            floatDialog(context) { _, _ ->
                PermissionUtils.requestPermission(aty as Activity, object : OnPermissionResult {
                    override fun permissionResult(isOpen: Boolean) {
                        if (isOpen) {
                            if (!TextUtils.isEmpty(url)) {
                                showSuspendFloat(
                                    aty, url, usingMediaCodec, Gravity.CENTER,
                                    isShowButton, true, mode, l
                                )
                            }
                            if (!TextUtils.isEmpty(url2)) {
                                showSuspendFloat(
                                    aty, url2, usingMediaCodec, Gravity.CENTER, false,
                                    false, mode, l
                                )
                            }
                        }
                    }
                })
            }.show()
        }
    }

    /**
     * Brings the activity forward by starting its own class with FLAG_ACTIVITY_BROUGHT_TO_FRONT.
     * It then closes the tapped float and every other suspend float still recorded.
     */
    private fun shutSuspendfloat(aty: AppCompatActivity, url: String?) {
        val intent = Intent(aty, aty.javaClass)
        intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        aty.startActivity(intent)


        easySuspendFloatTags.remove(url)
        EasyFloat.dismiss(url)
        //把所有后台的视频都关掉

        easySuspendFloatTags.toList().forEach {
            val view = EasyFloat.getFloatView(it) ?: return@forEach
            val myVideoView: FPVWidget? =
                view?.findViewById(R.id.myVideoView)
            myVideoView?.stop()
            easySuspendFloatTags.remove(it)
            EasyFloat.dismiss(it)
        }
    }

    /**
     * Opens one suspend float for url, offset from the gravity corner by half the screen size. It
     * wires the enlarge menu, the record and snapshot buttons and the player, and sends the task
     * back when first is true.
     */
    private fun showSuspendFloat(
        aty: AppCompatActivity, url: String?, usingMediaCodec: Boolean, gravity: Int,
        showButton: Boolean, first: Boolean, takePhotoVideoMode: TakePhotoVideoMode,
        l: (View, TakePhotoVideoMode) -> Unit
    ) {


        val dm = DisplayMetrics();
        aty.getWindowManager().getDefaultDisplay().getMetrics(dm);
        val screenWidth = dm.widthPixels;
        val screenHeigh = dm.heightPixels;
        // Both offsets are half the display size; for example, a 1080 x 2340 screen gives x = 540
        // and y = 1170, passed with the gravity.
        val x = screenWidth / 2
        val y = screenHeigh / 2

        // A null url opens nothing and is never recorded.
        if (url == null) return
        // The tag is recorded before show, so the close paths can find this float by its URL.
        easySuspendFloatTags.add(url)
        // The application context and the URL tag make this float addressable later through
        // EasyFloat.dismiss(url) and getFloatView(url).
        EasyFloat.with(aty.applicationContext).setTag(url).setShowPattern(ShowPattern.ALL_TIME)
            .setSidePattern(SidePattern.DEFAULT).setImmersionStatusBar(true)
            .setGravity(gravity, x, y)
            .setLayout(R.layout.float_suspend) { floatView ->
                val ivEnlargen = floatView.findViewById<ImageView>(R.id.ivEnlarge)
                // In the enlarge popup, "shut" dismisses only this float, while "home" returns to
                // the activity and closes all suspend floats.
                ivEnlargen.setOnClickListener { view ->
                    showListPop(aty, view, R.menu.menu_return_custom) {
                        when (it.itemId) {
                            R.id.item_shut -> {
                                easySuspendFloatTags.remove(url)
                                EasyFloat.dismiss(url)
                            }

                            R.id.item_home -> {
                                shutSuspendfloat(aty, url)
                            }
                        }
                        // Returning true marks the menu click as handled.
                        true
                    }.show()
                }
                val myVideoView: FPVWidget? =
                    floatView.findViewById(R.id.myVideoView)
                val ivRecord: ImageView? = floatView.findViewById(R.id.ivRecord)
                // Both buttons call l with the clicked view and the mode captured when the float
                // opened, so the callback tells them apart by the view.
                ivRecord?.setOnClickListener { l(it, takePhotoVideoMode) }
                val ivScreenshot: ImageView? = floatView.findViewById(R.id.ivSnapshot)
                ivScreenshot?.setOnClickListener { l(it, takePhotoVideoMode) }
                if (!showButton) {
                    ivRecord?.visibility = View.GONE
                    ivScreenshot?.visibility = View.GONE
                }
                myVideoView?.url = url
                myVideoView?.usingMediaCodec = usingMediaCodec
                // Playback starts only when the stored VIDEO_SWITCH int is 1, which is also the
                // default when unset. Any other value leaves the widget set up but not started.
                val ISpull = SPUtil.getInt(LibKit.getContext(), "VIDEO_SWITCH", 1)
                if (ISpull == 1) {
                    myVideoView?.start()
                }
            }
            .show()

        // Only the first float hides the activity; a second float appears over whatever is then on
        // screen.
        if (first) {
            aty.moveTaskToBack(true)
        }
    }

    /**
     * Follows the same flow as showSuspendFloatWithPermission but opens app floats. Here the path
     * after a permission grant keeps the top-start and bottom-start positions.
     */
    fun showAppFloatWithPermission(
        aty: AppCompatActivity, url: String?, url2: String? = null,
        usingMediaCodec: Boolean,
        l: (View, TakePhotoVideoMode) -> Unit
    ) {
        var mode = TakePhotoVideoMode.CAMERA
        if (aty is C12VideoActivity) {
            mode = aty.takePhotoVideoMode
        }

        val isShowButton = mode != TakePhotoVideoMode.APP

        val context = aty as Context
        if (PermissionUtils.checkPermission(context)) {
            if (!TextUtils.isEmpty(url)) {
                showAppFloat(
                    aty,
                    url,
                    usingMediaCodec,
                    Gravity.START or Gravity.TOP,
                    isShowButton,
                    true,
                    mode,
                    l
                )
            }
            if (!TextUtils.isEmpty(url2)) {
                showAppFloat(
                    aty,
                    url2,
                    usingMediaCodec,
                    Gravity.START or Gravity.BOTTOM,
                    false,
                    false,
                    mode,
                    l
                )
            }
        } else {
            floatDialog(context) { _, _ ->
                PermissionUtils.requestPermission(aty as Activity, object : OnPermissionResult {
                    override fun permissionResult(isOpen: Boolean) {
                        if (isOpen) {
                            if (!TextUtils.isEmpty(url)) {
                                showAppFloat(
                                    aty, url, usingMediaCodec, Gravity.START or Gravity.TOP,
                                    isShowButton, true, mode, l
                                )
                            }
                            if (!TextUtils.isEmpty(url2)) {
                                showAppFloat(
                                    aty, url2, usingMediaCodec, Gravity.START or Gravity.BOTTOM,
                                    false, false, mode, l
                                )
                            }
                        }
                    }
                })
            }.show()
        }
    }

    /**
     * Opens one app float pinned to the gravity corner with zero offset. Close stops and dismisses
     * only this float. Enlarge returns to the activity and stops and dismisses every recorded app
     * float.
     */
    private fun showAppFloat(
        aty: AppCompatActivity,
        url: String?,
        usingMediaCodec: Boolean,
        gravity: Int,
        showButton: Boolean,
        first: Boolean,
        takePhotoVideoMode: TakePhotoVideoMode,
        l: (View, TakePhotoVideoMode) -> Unit
    ) {
        // A null url opens nothing and is never recorded.
        if (url == null) return
        easyFloatTags.add(url)
        EasyFloat.with(aty.applicationContext).setTag(url).setShowPattern(ShowPattern.ALL_TIME)
            .setSidePattern(SidePattern.DEFAULT).setImmersionStatusBar(true)
            .setGravity(gravity, 0, 0)
            .setLayout(R.layout.float_app) { floatView ->
                val myVideoView: FPVWidget? =
                    floatView.findViewById(R.id.myVideoView)
                val ivClose = floatView.findViewById<ImageView>(R.id.ivClose)
                ivClose.setOnClickListener {
                    // The player is stopped before the float is dismissed and its tag dropped.
                    myVideoView?.stop()
                    easyFloatTags.remove(url)
                    EasyFloat.dismiss(url)
                }
                val ivEnlargen = floatView.findViewById<ImageView>(R.id.ivEnlarge)
                ivEnlargen.setOnClickListener {
                    // Starting the activity's own class with FLAG_ACTIVITY_BROUGHT_TO_FRONT brings
                    // it forward before the floats are torn down.
                    val intent = Intent(aty, aty.javaClass)
                    intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    aty.startActivity(intent)


                    myVideoView?.stop()
                    easyFloatTags.remove(url)
                    EasyFloat.dismiss(url)
                    //把所有后台的视频都关掉
                    easyFloatTags.toList().forEach {
                        val view = EasyFloat.getFloatView(it) ?: return@forEach
                        val myVideoView: FPVWidget? =
                            view?.findViewById(R.id.myVideoView)
                        myVideoView?.stop()
                        easyFloatTags.remove(it)
                        EasyFloat.dismiss(it)
                    }
                }
                // These lookups are used without null checks, so the float_app layout must contain
                // ivRecord and ivSnapshot.
                val ivRecord = floatView.findViewById<ImageView>(R.id.ivRecord)
                ivRecord.setOnClickListener { l(it, takePhotoVideoMode) }
                val ivScreenshot = floatView.findViewById<ImageView>(R.id.ivSnapshot)
                ivScreenshot.setOnClickListener { l(it, takePhotoVideoMode) }
                if (!showButton) {
                    ivRecord.visibility = View.GONE
                    ivScreenshot.visibility = View.GONE
                }
                myVideoView?.url = url
                myVideoView?.usingMediaCodec = usingMediaCodec
                val ISpull = SPUtil.getInt(LibKit.getContext(), "VIDEO_SWITCH", 1)
                // Logs the flag, then applies the same start rule as the suspend float: autoplay
                // only when the value is 1.
                LogUtils.test("cxc-dialogutil-ispull= $ISpull")
                if (ISpull == 1) {
                    myVideoView?.start()
                }
            }
            .show()

        // As with suspend floats, only the first float sends the task to the back.
        if (first) {
            aty.moveTaskToBack(true)
        }
    }
}
