/*
 * Shows a centered, transparent dialog that is half the screen width, with a close icon and a text
 * view showing a temperature. setCameraCfg takes an integer in tenths of a degree Celsius and
 * formats it with one decimal place.
 */
package com.galbedex.camerafpv.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.ScreenUtils
import java.util.Locale

class TempShowDialog(context: Context) : Dialog(context, R.style.dialog_20) {
    private var ivCloseControl: ImageView? = null
    private var tvTempValue: TextView? = null

    init {
        setContentView(R.layout.dialog_camera_temp)
        init()
    }

    private fun init() {
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val attr = window!!.attributes
        attr.gravity = Gravity.CENTER
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT
        attr.width = (ScreenUtils.getScreenWidth(context) * 0.5).toInt()
        window!!.attributes = attr

        ivCloseControl = findViewById(R.id.ivCloseControl)
        tvTempValue = findViewById(R.id.tvTempValue)

        if (ivCloseControl != null) {
            ivCloseControl!!.setOnClickListener { dismiss() }
        }
    }

    fun setCameraCfg(value: Int) {
        if (tvTempValue != null) {
            // Divides by 10 to get degrees. For example, 253 becomes "25.3℃" and -5 becomes
            // "-0.5℃". Locale.US keeps the decimal point a dot on every device locale.
            val content = String.format(Locale.US, "%.1f℃", value / 10.0f)
            tvTempValue!!.text = content
        }
    }
}
