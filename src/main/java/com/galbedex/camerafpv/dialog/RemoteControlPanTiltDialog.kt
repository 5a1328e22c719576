/*
 * Shows a centered dialog on a black background, 64% of the screen width, for pan/tilt
 * remote-control settings: an enable checkbox, a centering-roller checkbox and a left-stick
 * yaw/pitch choice. setUI loads the initial state and shows the last two controls only for
 * DeviceType.H12Pro. The Close button reads the current state, dismisses the dialog and reports
 * enable, centering and left-yaw to the delegate.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RadioGroup
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.ScreenUtils
import com.galbedex.rcsdk.common.DeviceType

class RemoteControlPanTiltDialog(context: Context) : Dialog(context, R.style.dialog_20) {
    private var checkbox_enable: CheckBox? = null
    private var checkbox_centering_roller: CheckBox? = null
    private var radio_group_left_control: RadioGroup? = null
    private var mDelegate: Delegate? = null

    fun setDelegate(d: Delegate) {
        mDelegate = d
    }

    init {
        setContentView(R.layout.dialog_remote_control_pan_tilt)
        init()
    }

    private fun init() {
        window!!.setBackgroundDrawableResource(R.color.black)
        val attr = window!!.attributes
        attr.gravity = Gravity.CENTER
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT
        // For example, a 1920 px screen gives (1920 * 0.64).toInt() = 1228 px.
        attr.width = (ScreenUtils.getScreenWidth(context) * 0.64).toInt()
        window!!.attributes = attr

        checkbox_enable = findViewById(R.id.checkbox_enable)
        checkbox_centering_roller = findViewById(R.id.checkbox_centering_roller)
        radio_group_left_control = findViewById(R.id.radio_group_left_control)

       findViewById<View>(R.id.buttonClose).setOnClickListener {
           // Missing views fall back to these defaults: enable is false, centering roller is true,
           // and leftYaw is false unless the yaw radio button is checked. A hidden checkbox is
           // still read, so it reports whatever state it last held.
           val enable = if(null == checkbox_enable) false else checkbox_enable!!.isChecked
           val centeringRoller = if(null == checkbox_centering_roller) true else checkbox_centering_roller!!.isChecked
           var leftYaw = (radio_group_left_control != null && radio_group_left_control!!.checkedRadioButtonId == R.id.radio_left_control_yaw)
           // Dismisses before notifying the delegate; closing also counts as confirming, since
           // there is no separate cancel path.
           dismiss()
           if(null != mDelegate) mDelegate!!.onConfirm(enable, centeringRoller, leftYaw)
        }
    }

    /**
     * For device types other than H12Pro, the centeringRoller and leftYaw arguments are ignored,
     * and the hidden controls keep their earlier state.
     */
    fun setUI(deviceType: DeviceType,  enable: Boolean, centeringRoller: Boolean, leftYaw: Boolean) {
         checkbox_enable?.isChecked = enable
         if (deviceType == DeviceType.H12Pro) {
             checkbox_centering_roller?.visibility = View.VISIBLE
             radio_group_left_control?.visibility = View.VISIBLE

             checkbox_centering_roller?.isChecked = centeringRoller
             // Exactly one of the two radio buttons is checked, so leftYaw = false selects pitch.
             if(leftYaw) radio_group_left_control?.check(R.id.radio_left_control_yaw)
             else radio_group_left_control?.check(R.id.radio_left_control_pitch)
         } else {
             checkbox_centering_roller?.visibility = View.GONE
             radio_group_left_control?.visibility = View.GONE
         }
    }

    interface Delegate {
        fun onConfirm(enable: Boolean, centeringRoller: Boolean, leftYaw: Boolean)
    }
}
