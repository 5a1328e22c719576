package com.galbedex.testing

import android.app.Activity
import android.content.Intent
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.VirtualRockerHelper
import com.galbedex.camerafpv.ui.activity.SplashActivity
import com.galbedex.camerafpv.utils.SPUtil
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as a phone would, with the stored stream paths pointing at the stand-in camera. */
object Screens {
    private val paths = mapOf(
        "C10_PATH" to "554/stream=0", "C11_PATH" to "554/stream=0", "EPTZ_PATH" to "554/stream=0",
        "C12_PATH1" to "554/stream=1", "C12_PATH2" to "555/stream=2", "C13_PATH1" to "554/stream=1",
        "C13_PATH2" to "555/stream=2", "C14_PATH1" to "554/stream=1", "C14_PATH2" to "555/stream=2", "C20_PATH" to "554/main",
    )

    /** Stops the RC pollers of screens earlier tests destroyed without finish() (which closes a screen's control); each polls the shared RC link every 45 ms. */
    fun stopLeftPollers() = Thread.getAllStackTraces().keys.filterIsInstance<VirtualRockerHelper.LopperThread>().forEach { it.interrupt() }

    /** Saves the device (null: nothing) and the stream paths at the stand-in, whose model becomes the device's. */
    fun save(device: SelectDeviceEnum?) {
        stopLeftPollers()
        val app = RuntimeEnvironment.getApplication()
        paths.forEach { (key, tail) -> SPUtil.setData(app, key, "rtsp://${StandIn.IP}:$tail") }
        if (device != null) SPUtil.setInt(app, "SelectDevice", device.code)
        StandIn.command("RESET")
        if (device != null && device != SelectDeviceEnum.NONE) StandIn.command("MODEL ${device.showName}")
    }

    /** Saves the device (or nothing), sends the stand-in the given control lines, runs SplashActivity and returns the screen it opened, created and resumed. */
    fun start(device: SelectDeviceEnum?, standIn: List<String> = emptyList()): ActivityController<out Activity> {
        val app = RuntimeEnvironment.getApplication()
        // A touch screen's windows open in touch mode (Robolectric's do not by default).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        save(device)
        standIn.forEach { StandIn.command(it) }
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next: Intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, next).setup()
    }
}
