/*
 * Opens the settings screen the way a video screen does: it taps the settings button, takes the
 * intent the screen started and builds SettingActivity from it, then checks what the settings rows
 * save to SPUtil or send to StandIn. Every controller goes into opened so close can end them in
 * reverse order. Tests that need a second device call close and clear the list in between. Only
 * the stream-path test registers with EventBus, collecting NotifyReplayVideo events in replays.
 */
package com.galbedex.camerafpv.ui

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.galbedex.camerafpv.BuildConfig
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.bean.NotifyReplayVideo
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.ui.activity.SettingActivity
import com.galbedex.camerafpv.ui.activity.UpdateActivity
import com.galbedex.camerafpv.ui.activity.UpgradeActivity
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.testing.Screens
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import com.galbedex.testing.latestDialog
import com.galbedex.testing.latestToast
import com.galbedex.testing.pass
import com.galbedex.testing.pressButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The settings screen, opened by a video screen's settings button as the app does, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled in opening order; close ends the settings screen before the video screen behind it.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    private val replays = mutableListOf<NotifyReplayVideo>()

    /**
     * Called only while this test object is registered with EventBus; each event posted then lands
     * in replays.
     */
    @Subscribe
    fun onReplay(event: NotifyReplayVideo) { replays += event }

    /** Opens the device's screen, taps its settings button and opens the settings screen it asks for. */
    private fun settings(device: SelectDeviceEnum): SettingActivity {
        val screen = Screens.start(device).also { opened += it }.get()
        screen.findViewById<View>(R.id.floating_action_settings).performClick()
        // The intent comes from the video screen, so the settings screen gets the extras the app
        // passes, such as the device.
        val intent: Intent = shadowOf(screen).nextStartedActivity
        return Robolectric.buildActivity(SettingActivity::class.java, intent).setup().also { opened += it }.get()
    }

    @After
    fun close() {
        opened.reversed().forEach { it.pause().stop().destroy() }
        // Unregistered only if registered, because EventBus rejects unregistering an object it
        // does not hold.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    @Test
    fun streamPathIsSavedAndTheVideoReplays() {
        EventBus.getDefault().register(this)
        val settings = settings(SelectDeviceEnum.C12)
        settings.findViewById<View>(R.id.view_video_path2).performClick()
        val dialog = latestDialog()!!
        // The dialog opens with the current path for the second stream.
        assertEquals("rtsp://${StandIn.IP}:555/stream=2", dialog.findViewById<EditText>(R.id.etPath).text.toString())
        dialog.findViewById<EditText>(R.id.etPath).setText("rtsp://${StandIn.IP}:554/stream=2")
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("rtsp://${StandIn.IP}:554/stream=2", SPUtil.getData(app, "C12_PATH2"))
        assertEquals("rtsp://${StandIn.IP}:554/stream=2", settings.findViewById<TextView>(R.id.tv_switch_path2).text.toString())
        // Confirming a new path posts exactly one NotifyReplayVideo.
        assertEquals(1, replays.size)
    }

    @Test
    fun switchesAreSavedAndAutoPlayOffKeepsTheStreamStopped() {
        val settings = settings(SelectDeviceEnum.C12)
        // Each row is tapped once, turning its setting to the other value from its default.
        listOf(R.id.view_videoswitch, R.id.view_imagetransmissionswitch, R.id.view_mediacodec, R.id.view_rtsp_tcp)
            .forEach { settings.findViewById<View>(it).performClick() }
        assertEquals(0, SPUtil.getInt(app, "VIDEO_SWITCH", 1))
        assertEquals(1, SPUtil.getInt(app, "IMAGE_SWITCH", 0))
        assertEquals(0, SPUtil.getInt(app, "MEDIA_CODEC", 1))
        assertTrue(SPUtil.getBoolean(app, "RTSP_TCP"))
        // close and clear end both screens so the new screen reads the saved values when it
        // starts.
        close()
        opened.clear()
        val screen = Screens.start(SelectDeviceEnum.C12).also { opened += it }.get()
        // IMAGE_SWITCH now 1 makes the test panel visible.
        assertTrue(screen.findViewById<View>(R.id.fr_new_test).visibility == View.VISIBLE)
        awaitOnMain(2) { false }
        // With VIDEO_SWITCH at 0 no client connects to port 554 within 2 seconds.
        assertEquals(0, StandIn.state().getJSONObject("video_clients").optInt("554"))
    }

    @Test
    fun encodingRowReadsTheCameraAndWritesWhatIsConfirmed() {
        val settings = settings(SelectDeviceEnum.C12)
        settings.findViewById<View>(R.id.view_encoding_mode).performClick()
        // The dialog is filled from the camera, so the test waits for its fields.
        awaitOnMain { latestDialog()?.findViewById<View>(R.id.etBitRate) != null }
        val dialog = latestDialog()!!
        // The fields show the values read from the camera.
        assertEquals("4000", dialog.findViewById<EditText>(R.id.etBitRate).text.toString())
        assertEquals("30", dialog.findViewById<EditText>(R.id.etFrameRate).text.toString())
        assertTrue(dialog.findViewById<CheckBox>(R.id.checkboxShowOsd).isChecked)
        dialog.findViewById<CheckBox>(R.id.checkboxFlip).isChecked = true
        dialog.findViewById<EditText>(R.id.etBitRate).setText("2000")
        dialog.findViewById<CheckBox>(R.id.checkboxShowOsd).isChecked = false
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        // Confirm writes the checked flip, the new bit rate and the other fields as one VOM value.
        assertEquals("111E1E07D0", StandIn.until { it.getJSONObject("camera").getString("VOM") == "111E1E07D0" }.getJSONObject("camera").getString("VOM"))
        // Unchecking the OSD box writes OSD "00" on its own.
        assertEquals("00", StandIn.until { it.getJSONObject("camera").getString("OSD") == "00" }.getJSONObject("camera").getString("OSD"))
    }

    @Test
    fun encodingRowRefusesAnEmptyFieldAndAFrameRateThatIsNoByte() {
        val settings = settings(SelectDeviceEnum.C12)
        settings.findViewById<View>(R.id.view_encoding_mode).performClick()
        awaitOnMain { latestDialog()?.findViewById<View>(R.id.etBitRate) != null }
        val dialog = latestDialog()!!
        // A GOP of only a space counts as empty.
        dialog.findViewById<EditText>(R.id.etGOP).setText(" ")
        // StandIn is cleared before the confirms so the check at the end sees only what they sent.
        StandIn.command("CLEAR")
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(app.getString(R.string.input_gop_remind), latestToast())
        dialog.findViewById<EditText>(R.id.etGOP).setText("30")
        // A frame rate of 200 is refused with its own toast.
        dialog.findViewById<EditText>(R.id.etFrameRate).setText("200")
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(app.getString(R.string.input_frame_rate_remind), latestToast())
        awaitOnMain(1) { false }
        // Neither refused confirm sent wVOM.
        assertFalse(StandIn.state().getJSONArray("received").toString().contains("wVOM"))
    }

    /**
     * Returns the dialog that follows the password gate, or null when the gate is still the latest
     * dialog because the password was refused.
     */
    private fun ipDialog(settings: SettingActivity, password: String): android.app.Dialog? {
        settings.findViewById<View>(R.id.view_set_ip).performClick()
        val gate = latestDialog()!!
        gate.findViewById<EditText>(R.id.et_passwd).setText(password)
        gate.findViewById<View>(R.id.tv_confirm).performClick()
        return latestDialog().takeIf { it !== gate }
    }

    @Test
    fun addressChangeBehindThePasswordRewritesTheSavedPaths() {
        val settings = settings(SelectDeviceEnum.C12)
        assertEquals(null, ipDialog(settings, "999"))
        assertEquals(app.getString(R.string.password_error), latestToast())
        val dialog = ipDialog(settings, "999999")!!
        // The last IP field is filled at once; the gateway's last field arrives later, so it is
        // awaited.
        assertEquals("2", dialog.findViewById<EditText>(R.id.et_ip_4).text.toString())
        awaitOnMain { dialog.findViewById<EditText>(R.id.et_gateway_4).text.toString() == "1" }
        dialog.findViewById<EditText>(R.id.et_ip_4).setText("11")
        dialog.pressButton()
        // A last field of 11 is refused with the host-bit toast and nothing is sent.
        assertEquals(app.getString(R.string.enter_correct_host_bit_please), latestToast())
        val again = ipDialog(settings, "999999")!!
        again.findViewById<EditText>(R.id.et_ip_4).setText("5")
        again.pressButton()
        // The new address reaches StandIn and the gateway keeps its last field of 1.
        val state = StandIn.until { it.getString("ip") == "192.168.77.5" }
        assertEquals("192.168.77.5" to "192.168.77.1", state.getString("ip") to state.getString("gateway"))
        // Both saved paths are rewritten with the new host, keeping their ports and streams.
        awaitOnMain { SPUtil.getData(app, "C12_PATH2") == "rtsp://192.168.77.5:555/stream=2" }
        assertEquals("rtsp://192.168.77.5:554/stream=1", SPUtil.getData(app, "C12_PATH1"))
        assertEquals("rtsp://192.168.77.5:555/stream=2", SPUtil.getData(app, "C12_PATH2"))
    }

    @Test
    fun c20RebootsAfterTheConfirm() {
        val settings = settings(SelectDeviceEnum.C20)
        // C20 hides the firmware row.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.view_firmware_upgrade).visibility)
        settings.findViewById<View>(R.id.view_reboot).performClick()
        // Reboot sends wRBT01 only after the confirm dialog's button.
        latestDialog()!!.pressButton()
        assertTrue(StandIn.received("wRBT01"))
    }

    @Test
    fun firmwareRowRoutesByTheDevicesFirmwareType() {
        var settings = settings(SelectDeviceEnum.C12)
        // On C12, the second firmware item starts UpgradeActivity with the device as an extra.
        settings.findViewById<View>(R.id.view_firmware_upgrade).performClick()
        (latestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        var next = shadowOf(settings).nextStartedActivity
        assertEquals(UpgradeActivity::class.java.name, next.component?.className)
        assertEquals(SelectDeviceEnum.C12, next.getSerializableExtra(UpgradeActivity.KEY_SETTINGS))
        // The C12 screens are ended before opening EPTZ.
        close(); opened.clear()
        settings = settings(SelectDeviceEnum.EPTZ)
        settings.findViewById<View>(R.id.view_firmware_upgrade).performClick()
        val list = latestDialog() as AlertDialog
        // EPTZ's list has one item per entry in list_firmware_c01.
        assertEquals(app.resources.getStringArray(R.array.list_firmware_c01).size, list.listView.adapter.count)
        list.listView.performItemClick(list.listView, 0, 0)
        next = shadowOf(settings).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, next.component?.className)
        // The about row shows the app's BuildConfig.VERSION_NAME.
        assertEquals(BuildConfig.VERSION_NAME, settings.findViewById<TextView>(R.id.view_tv_aboutversion).text.toString())
    }
}
