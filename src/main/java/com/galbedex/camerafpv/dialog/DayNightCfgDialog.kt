/*
 * A centred dialog lets the user pick day, night or auto mode with radio buttons and passes the
 * choice to a registered delegate when the close button is pressed. initUI can preselect a mode
 * after construction. A delegate must be set with setDelegate before the button is tapped, or the
 * confirmed choice is dropped without notice.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.ScreenUtils
import com.galbedex.camerafpv.utils.ToastShow

class DayNightCfgDialog(context: Context) :
    Dialog(context, R.style.dialog_20) {

    private var rg_day_night_mode: RadioGroup? = null

    init {
        setContentView(R.layout.dialog_camera_c20_day_night_cfg)
        window!!.setBackgroundDrawableResource(R.color.transparent_60)
        window!!.attributes?.let {
            it.gravity = Gravity.CENTER
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            // The dialog is 64% of the screen width, so a 1000 px wide screen gives 640 px. The
            // changed attributes are assigned back so the window applies them.
            it.width = (ScreenUtils.getScreenWidth(context)*0.64).toInt()
            window!!.attributes = it
        }
        rg_day_night_mode = findViewById(R.id.rg_day_night_mode)
        findViewById<View>(R.id.buttonClose).setOnClickListener {
            // When no radio button is checked, the checked id is -1 and falls into else, which
            // gives null.
            val mode: DayNightMode? = when (rg_day_night_mode?.checkedRadioButtonId) {
                R.id.rb_day -> DayNightMode.DAY
                R.id.rb_night -> DayNightMode.NIGHT
                R.id.rb_auto -> DayNightMode.AUTO
                else -> {
                    null
                }
            }
            // With no selection, a hint is shown and the dialog stays open.
            if (mode == null) {
                ToastShow.showMsg(R.string.day_night_mode_tips)
                return@setOnClickListener
            }

            // The dialog closes before the delegate is told, and nothing else is notified.
            dismiss()
            mDelegate?.onConfirm(mode)
        }
    }


    /**
     * The when covers every enum value, so each mode checks exactly one button. This relies on the
     * radio group having been found in init.
     */
    fun initUI(mode: DayNightMode) {
        when (mode) {
            DayNightMode.DAY -> rg_day_night_mode?.check(R.id.rb_day)
            DayNightMode.NIGHT -> rg_day_night_mode?.check(R.id.rb_night)
            DayNightMode.AUTO -> rg_day_night_mode?.check(R.id.rb_auto)
        }
    }

    private var mDelegate: Delegate? = null

    fun setDelegate(d: Delegate) {
        mDelegate = d
    }

    //昼夜模式
    enum class DayNightMode {
        AUTO, DAY, NIGHT;
    }

    interface Delegate {
        fun onConfirm(mode: DayNightMode)
    }
}
