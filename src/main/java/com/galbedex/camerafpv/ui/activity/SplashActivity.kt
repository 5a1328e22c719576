/*
 * Chooses the first real screen at launch and sets no layout of its own. It reads the saved
 * "SelectDevice" code from preferences (0 when nothing is saved) and starts the video activity for
 * that device. NONE or any value not listed opens SelectDevicesActivity instead. Each branch then
 * calls finish so back does not return here. If the code maps to no enum value, nothing is started
 * and this activity stays open.
 */
package com.galbedex.camerafpv.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.utils.SPUtil

class SplashActivity : AppCompatActivity() {
    private var selectDevice: SelectDeviceEnum? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Full-screen and keep-screen-on are set before super.onCreate so the window has them from
        // the start.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        super.onCreate(savedInstanceState)
        parseIntent()
    }


    private fun parseIntent() {
        selectDevice = SelectDeviceEnum.valueOf(
            SPUtil.getInt(
                this,
                "SelectDevice",
                0
            )
        )
        if (null == selectDevice) return
        // C14 has its own branch here even though the selection screen offers no C14 page.
        when (selectDevice) {
            SelectDeviceEnum.NONE -> {
                startActivity(Intent(this, SelectDevicesActivity::class.java))
                finish()
            }
            SelectDeviceEnum.C10 -> {
                startActivity(Intent(this, C10VideoActivity::class.java))
                finish()
            }
            SelectDeviceEnum.C11 -> {
                startActivity(Intent(this, C11VideoActivity::class.java))
                finish()
            }
            SelectDeviceEnum.C12 -> {
                startActivity(Intent(this, C12VideoActivity::class.java))
                finish()
            }
            SelectDeviceEnum.C13 -> {
                startActivity(Intent(this, C13VideoActivity::class.java))
                finish()
            }
            SelectDeviceEnum.C14 -> {
                startActivity(Intent(this, C14VideoActivity::class.java))
                finish()
            }
            SelectDeviceEnum.C20 -> {
                startActivity(Intent(this, C20VideoActivity::class.java))
                finish()
            }
            SelectDeviceEnum.EPTZ -> {
                startActivity(Intent(this, EPTZVideoActivity::class.java))
                finish()
            }
            else -> {
                startActivity(Intent(this, SelectDevicesActivity::class.java))
                finish()
            }
        }
    }
}
