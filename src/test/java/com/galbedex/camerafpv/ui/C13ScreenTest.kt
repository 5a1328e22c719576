package com.galbedex.camerafpv.ui

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.ui.activity.C13VideoActivity
import com.galbedex.rcsdk.common.payload.ThermalSceneMode
import com.galbedex.testing.Screens
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import com.galbedex.testing.drag
import com.galbedex.testing.latestDialog
import com.galbedex.testing.latestToast
import com.galbedex.testing.pass
import com.galbedex.testing.menu
import com.galbedex.testing.pickMenuItem
import com.galbedex.testing.unlockCalibration
import com.galbedex.testing.pressButton
import com.galbedex.testing.touch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu

/** The C13 screen as the app opens it (saved device C13), against the stand-in camera with model C13. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class C13ScreenTest {
    private lateinit var controller: ActivityController<*>
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(vararg standIn: String): C13VideoActivity {
        controller = Screens.start(SelectDeviceEnum.C13, standIn.toList())
        return controller.get() as C13VideoActivity
    }

    @After
    fun close() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }


    private fun sdcReadsAfterPolls(): Boolean {
        StandIn.command("CLEAR")
        pass(2000)
        awaitOnMain(1) { false }
        pass(2000)
        awaitOnMain(1) { false }
        return StandIn.state().getJSONArray("received").toString().contains("rSDC")
    }

    @Test
    fun versionIsShownAndFrom028TheSdCardIsPolled() {
        val screen = open()
        val version = screen.findViewById<TextView>(R.id.tvVersion)
        awaitOnMain { version.text.endsWith("0.2.8") }
        assertEquals(app.getString(R.string.version) + ":0.2.8", version.text.toString())
        assertTrue(sdcReadsAfterPolls())
    }

    @Test
    fun before028TheSdCardIsNotPolled() {
        // Version 0.2.7 is one step below the 0.2.8 from which SD card polling starts, so no rSDC
        // may appear.
        val screen = open("SET VER 0.2.7")
        awaitOnMain { screen.findViewById<TextView>(R.id.tvVersion).text.endsWith("0.2.7") }
        assertFalse(sdcReadsAfterPolls())
    }

    @Test
    fun photoRecordingGimbalAndCalibrationGoThroughThisScreensPresenter() {
        val screen = open()
        screen.findViewById<View>(R.id.floating_action_photograph).performClick()
        assertEquals(1, StandIn.until { it.getInt("photos") == 1 }.getInt("photos"))
        screen.findViewById<View>(R.id.floating_action_video).performClick()
        assertEquals("01", StandIn.until { it.getJSONObject("camera").getString("REC") == "01" }.getJSONObject("camera").getString("REC"))
        val record = screen.findViewById<View>(R.id.floating_action_video)
        // Stopping is tried only after the button has turned red, which shows the screen has taken
        // in the recording state.
        awaitOnMain { shadowOf(record.background).createdFromResId == R.drawable.bg_shape_circle_red_48dp }
        record.performClick()
        assertEquals("00", StandIn.until { it.getJSONObject("camera").getString("REC") == "00" }.getJSONObject("camera").getString("REC"))
        screen.findViewById<View>(R.id.floating_action_mid).performClick()
        screen.unlockCalibration()
        pickMenuItem(R.id.item_vertical)
        latestDialog()!!.pressButton()
        val ptz = StandIn.until { it.getJSONObject("gimbal").getJSONArray("ptz").length() == 2 }.getJSONObject("gimbal").getJSONArray("ptz")
        assertEquals("[\"05\",\"0D\"]", ptz.toString())
    }

    @Test
    fun thermalPalettePotLidAndVideoEffects() {
        val screen = open()
        screen.menu(R.id.item_thermal_palette)
        pickMenuItem(R.id.item_sepia)
        // The sepia item sends palette wTPL03 on this screen.
        assertTrue(StandIn.received("wTPL03"))
        screen.menu(R.id.item_calibration_thermal)
        assertTrue(StandIn.received("wTPC01"))
        screen.menu(R.id.item_video_cfg)
        // Waits until the video settings dialog has its tone slider; closing it must then send a
        // wIQE write.
        awaitOnMain { latestDialog()?.findViewById<View>(R.id.seekBarTone) != null }
        latestDialog()!!.findViewById<View>(R.id.buttonClose).performClick()
        assertTrue(StandIn.received("wIQE"))
    }

    /** The scene menu's items in the order of ThermalSceneMode. */
    private val sceneItems = listOf(R.id.item_default, R.id.item_patrol, R.id.item_manual, R.id.item_low_temp, R.id.item_linear,
        R.id.item_low_contrast, R.id.item_high_contrast, R.id.item_high_light, R.id.item_reserve1, R.id.item_reserve2,
        R.id.item_reserve3, R.id.item_reserve4, R.id.item_rescue, R.id.item_urban, R.id.item_temp_measure, R.id.item_outdoors)

    @Test
    fun thermalSceneMenuMapsEachItemToItsSceneAndMarksTheOneInForce() {
        // TSM 0C is scene 12, and sceneItems[12] is item_rescue, so that item must carry exactly
        // one colour span marking it as the scene in force.
        val screen = open("SET TSM 0C")
        screen.menu(R.id.item_thermal_scene)
        awaitOnMain { ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.item_rescue) != null }
        val title = ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.item_rescue).title as Spanned
        assertEquals(1, title.getSpans(0, title.length, ForegroundColorSpan::class.java).size)
        // The list must hold one item per scene for the index match below to hold.
        assertEquals(16, sceneItems.size)
        // The first pick uses the menu that is already open, and each later pick reopens it. Every
        // pick must set TSM to the scene's ordinal as two upper-case hex digits, for example
        // ordinal 12 as "0C".
        ThermalSceneMode.values().forEachIndexed { i, mode ->
            if (i > 0) {
                screen.menu(R.id.item_thermal_scene)
                awaitOnMain { ShadowPopupMenu.getLatestPopupMenu().menu.findItem(sceneItems[i]) != null }
            }
            pickMenuItem(sceneItems[i])
            val hex = "%02X".format(mode.ordinal)
            assertEquals(hex, StandIn.until { it.getJSONObject("camera").getString("TSM") == hex }.getJSONObject("camera").getString("TSM"))
        }
        // Only the success toast after the last pick is checked.
        awaitOnMain { latestToast() == app.getString(R.string.message_tip_operation_succeed) }
        assertEquals(app.getString(R.string.message_tip_operation_succeed), latestToast())
    }

    @Test
    fun rangingZoomAndTheSpeedScale() {
        val screen = open()
        screen.findViewById<View>(R.id.floating_action_ranging).performClick()
        val range = screen.findViewById<TextView>(R.id.tv_get_rang)
        awaitOnMain { range.text == "RNG 123m" }
        assertEquals("RNG 123m", range.text)
        screen.findViewById<View>(R.id.floating_action_ranging).performClick()
        assertFalse(range.isVisible)
        val zoomIn = screen.findViewById<View>(R.id.btnZoomAdd)
        touch(zoomIn, MotionEvent.ACTION_DOWN)
        // As on the C12 screen, eight 25 ms steps must raise zoom to at least hex 5.
        repeat(8) { pass(25) }
        touch(zoomIn, MotionEvent.ACTION_UP)
        assertTrue(StandIn.until { it.getJSONObject("camera").getString("ZMR").toInt(16) >= 5 }.getJSONObject("camera").getString("ZMR").toInt(16) >= 5)
        pass(2000)
        // Read once the zoom has stopped; the screen's 2 s poll then brings the scale to it.
        val zoom = StandIn.state().getJSONObject("camera").getString("ZMR").toInt(16)
        // For zoom 5, (67 - 5) / 67 * 0.9 + 0.1 is about 0.933. The wait ends once the presenter's
        // scale is within 0.02 of the formula's value for the stored zoom.
        awaitOnMain { Math.abs((67f - zoom) / 67 * 0.9f + 0.1f - screen.getVideoPresenter()!!.getControlSpeedScale()) < 0.02f }
        assertEquals((67f - zoom) / 67 * 0.9f + 0.1f, screen.getVideoPresenter()!!.getControlSpeedScale(), 0.02f)
    }

    @Test
    fun aiTrackingAndFlightControllerAttitude() {
        val screen = open()
        screen.menu(R.id.item_ai_gimbal)
        pass(0)
        // This is the same dialog and checkbox as on C12; confirming turns AI tracking on before
        // the drag.
        val dialog = screen.supportFragmentManager.findFragmentByTag("ButtonConfigDialog") as androidx.fragment.app.DialogFragment
        dialog.requireView().findViewById<android.widget.CheckBox>(R.id.checkbox_ai_gimbal_tacking).isChecked = true
        dialog.requireView().findViewById<View>(R.id.tvConfirm).performClick()
        drag(screen.findViewById(R.id.set_target_view), 300f to 150f, 400f to 200f, 500f to 250f)
        // The drag matches the C12 test, so the same box in camera coordinates is expected.
        assertEquals("[512,240,768,360]", StandIn.until { !it.isNull("tracking") }.getJSONObject("tracking").getJSONArray("box").toString())
        val info = screen.findViewById<TextView>(R.id.tv_test_info)
        awaitOnMain { info.text.isNotEmpty() }
        assertTrue(info.text.isNotEmpty())
        screen.findViewById<View>(R.id.btn_ai_gimbal_stop_tracking).performClick()
        awaitOnMain { latestToast() == app.getString(R.string.fpv_pan_tilt_tracker_target_lost) }
        assertEquals(app.getString(R.string.fpv_pan_tilt_tracker_target_lost), latestToast())
        screen.menu(R.id.item_ai_serial_diagnosis)
        awaitOnMain { latestToast() == app.getString(R.string.ai_gimbal_serial_diagnosis_ok) }
        assertEquals(app.getString(R.string.ai_gimbal_serial_diagnosis_ok), latestToast())
    }
}
