/*
 * A dialog of checkboxes that choose which gimbal control inputs are enabled. Which boxes are
 * visible is decided once in the constructor from CacheHelper.settingsType. The caller fills in
 * the boxes through initUI. The close button reads every box and reports the values through the
 * delegate's onConfirm. Listeners keep gesture exclusive of the tracker and AI-follow boxes. For
 * C11 with AI follow checked, closing waits behind a short loading dialog.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.utils.ScreenUtils
import com.galbedex.rcsdk.common.DeviceType

class GimbalControlCfgDialog(context: Context) : Dialog(context, R.style.dialog_20) {

    private var mDelegate: Delegate? = null
    private var checkbox_enable_joystick: CheckBox? = null
    private var checkbox_enable_gesture: CheckBox? = null
    private var checkbox_enable_rc: CheckBox? = null
    private var checkbox_enable_tracker: CheckBox? = null
    private var checkbox_enable_aifollow: CheckBox? = null

    init {
        setContentView(R.layout.dialog_gimbal_control_cfg)
        window!!.setBackgroundDrawableResource(R.color.transparent_60)
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        // The width is 64% of the screen width, truncated. For example, 1080 px gives 691 px.
        params.width = (ScreenUtils.getScreenWidth(context) * 0.64).toInt()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        checkbox_enable_joystick = findViewById(R.id.checkbox_enable_joystick)
        checkbox_enable_gesture = findViewById(R.id.checkbox_enable_gesture)
        checkbox_enable_rc = findViewById(R.id.checkbox_enable_rc)
        checkbox_enable_tracker = findViewById(R.id.checkbox_enable_tracker)
        checkbox_enable_aifollow = findViewById(R.id.checkbox_enable_aifollow)
        // AI follow is hidden by default. It is shown only for C11 to C14, where it replaces the
        // tracker box. EPTZ hides both boxes. Any other type keeps the tracker box and hides AI
        // follow. This is not recomputed if settingsType changes later.
        checkbox_enable_aifollow?.visibility = View.GONE
        if (CacheHelper.settingsType == SelectDeviceEnum.C11 || CacheHelper.settingsType == SelectDeviceEnum.C12
            || CacheHelper.settingsType == SelectDeviceEnum.C13 || CacheHelper.settingsType == SelectDeviceEnum.C14) {
            checkbox_enable_tracker?.visibility = View.GONE
            checkbox_enable_aifollow?.visibility = View.VISIBLE
        }
        if (CacheHelper.settingsType == SelectDeviceEnum.EPTZ) {
            checkbox_enable_tracker?.visibility = View.GONE
            checkbox_enable_aifollow?.visibility = View.GONE
        }

        // Checking gesture clears tracker and AI follow. Unchecking it changes nothing. The other
        // boxes' listeners only react when a box becomes checked, so these cross-updates cannot
        // loop.
        checkbox_enable_gesture?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkbox_enable_tracker?.isChecked = false
                checkbox_enable_aifollow?.isChecked = false
            }
        }
        // This clears only gesture, so tracker and AI follow may both stay checked.
        checkbox_enable_tracker?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkbox_enable_gesture?.isChecked = false
            }
        }
        checkbox_enable_aifollow?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkbox_enable_gesture?.isChecked = false
            }
        }
        findViewById<View>(R.id.more_rc_settings).setOnClickListener {
            mDelegate?.onRCControlSetting()
        }
        findViewById<View>(R.id.buttonClose).setOnClickListener {
            // A checkbox that is not found counts as unchecked.
            val isCheckedJoystick = checkbox_enable_joystick?.isChecked ?: false
            val isCheckedGesture = checkbox_enable_gesture?.isChecked ?: false
            val isCheckedRC = checkbox_enable_rc?.isChecked ?: false
            val isCheckedTracker = checkbox_enable_tracker?.isChecked ?: false
            val isCheckeAifollow = checkbox_enable_aifollow?.isChecked ?: false
            // Only C11 with AI follow checked delays closing behind the loading dialog. Every
            // other case dismisses at once.
            if (CacheHelper.settingsType == SelectDeviceEnum.C11) {
                if (isCheckeAifollow){
                    showProgressDialog()
                } else {
                    dismiss()
                }
            } else {
                dismiss()
            }
            // This runs right after the branch above, so with the C11 delay the delegate gets the
            // values while the loading dialog is still showing.
            mDelegate?.onConfirm(
                isCheckedJoystick,
                isCheckedGesture,
                isCheckedRC,
                isCheckedTracker,
                isCheckeAifollow,
            )
        }
    }

    fun setDelegate(d: Delegate) {
        mDelegate = d
    }

    /**
     * After 2000 ms, both dialogs are closed only if the loading dialog exists and is still shown.
     * Otherwise this dialog is left open.
     */
    private fun showProgressDialog() {
        val message = context.getString(R.string.loading)
        val pd = MyProgressDialog.showLoadDialog(context, false, message)
        // Handler() uses the looper of the thread that calls it. Here that is the click-handling
        // thread, so the callback runs there as well.
        Handler().postDelayed({
            if (pd != null && pd.isShown) {
                MyProgressDialog.dismissDialog()
                dismiss()
            }
        }, 2000)
    }

    /**
     * The boxes are set one by one with their listeners still active, so the exclusivity rules
     * apply here too. For example, if enableGesture and enableTracker are both true, setting
     * gesture first clears tracker, and then setting tracker clears gesture. The result is gesture
     * unchecked and tracker checked.
     */
    fun initUI(
        deviceType: DeviceType,
        enableJoystick: Boolean,
        enableGesture: Boolean,
        enableRC: Boolean,
        enableTracker: Boolean,
        enableAifollow: Boolean,
    ) {
        checkbox_enable_joystick?.isChecked = enableJoystick
        checkbox_enable_gesture?.isChecked = enableGesture
        checkbox_enable_rc?.isChecked = enableRC
        checkbox_enable_tracker?.isChecked = enableTracker
        checkbox_enable_aifollow?.isChecked = enableAifollow
    }

    interface Delegate {
        /**
         * 确认按键
         */
        fun onConfirm(
            enableJoystick: Boolean,
            enableGesture: Boolean,
            enableRC: Boolean,
            enableTracker: Boolean,
            enableAifollow: Boolean,
        )

        /**
         * 更多的按钮跳到遥控器集成功能界面设置
         */
        fun onRCControlSetting()

    }
}
