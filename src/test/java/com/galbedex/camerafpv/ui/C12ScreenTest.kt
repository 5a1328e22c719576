package com.galbedex.camerafpv.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.ui.activity.C12VideoActivity
import com.galbedex.camerafpv.ui.activity.C13VideoActivity
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.fpvplayer.DualChannelFPVWidget
import com.galbedex.testing.Screens
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import com.galbedex.testing.drag
import com.galbedex.testing.latestDialog
import com.galbedex.testing.latestToast
import com.galbedex.testing.pass
import com.galbedex.testing.menu
import com.galbedex.testing.pickMenuItem
import com.galbedex.testing.pressButton
import com.galbedex.testing.tap
import com.galbedex.testing.touch
import org.json.JSONArray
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

/** The C12 screen's own jobs, opened as the app opens it, against the stand-in camera (model C12). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class C12ScreenTest {
    private lateinit var controller: ActivityController<*>
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(vararg standIn: String): C12VideoActivity {
        controller = Screens.start(SelectDeviceEnum.C12, standIn.toList())
        return controller.get() as C12VideoActivity
    }

    @After
    fun close() {
        // Runs pause, stop and destroy in lifecycle order; the guard skips tests that failed
        // before a screen was opened.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }


    /**
     * optString gives an empty string for a missing key instead of throwing.
     */
    private fun camera(key: String) = StandIn.state().getJSONObject("camera").optString(key)

    @Test
    fun statusPollFollowsTheZoomWithTheSpeedScale() {
        // Zoom hex 43 is 67, so (67 - 67) / 67 * 0.9 + 0.1 brings the speed scale down to 0.1.
        val screen = open("SET ZMR 43")
        awaitOnMain { screen.speedScale < 1f }
        assertEquals((67f - 0x43) / 67 * 0.9f + 0.1f, screen.speedScale, 0.001f)
        // The presenter must report the same scale the screen computed, so control commands use
        // it.
        assertEquals(screen.speedScale, screen.videoPresenter!!.getControlSpeedScale(), 0.001f)
        // Zoom 00 gives (67 - 0) / 67 * 0.9 + 0.1 = 1.0. REC 01 must turn the record button red
        // once the 2 s poll has read it.
        StandIn.command("SET ZMR 00")
        StandIn.command("SET REC 01")
        pass(2000)
        awaitOnMain { screen.speedScale == 1f }
        assertEquals(1f, screen.speedScale, 0.001f)
        val record = screen.findViewById<View>(R.id.floating_action_video)
        awaitOnMain { shadowOf(record.background).createdFromResId == R.drawable.bg_shape_circle_red_48dp }
        assertEquals(R.drawable.bg_shape_circle_red_48dp, shadowOf(record.background).createdFromResId)
    }

    @Test
    fun anotherCameraModelOffersTheSwitch() {
        val screen = open("MODEL C13")
        awaitOnMain { latestDialog()?.isShowing == true }
        latestDialog()!!.pressButton()
        assertEquals(SelectDeviceEnum.C13.code, SPUtil.getInt(app, "SelectDevice", 0))
        assertEquals(C13VideoActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun tappingTheMiniWindowSwapsTheChannelsButNotWhileTracking() {
        // The pan-tilt tracker setting enables the detection box that the drag below uses to start
        // tracking.
        SPUtil.setBoolean(app, "ENABLE_TRACKER_PAN_TILT", true)
        val screen = open()
        val video = screen.findViewById<DualChannelFPVWidget>(R.id.video)
        val mini = video.findMini()
        // The screen opens with the IR channel not current; each tap on the mini window swaps the
        // channels and flips which one is current.
        assertFalse(screen.isCurrIrVideo)
        tap(mini)
        assertTrue(video.isLeftMini && screen.isCurrIrVideo)
        tap(mini)
        assertFalse(video.isLeftMini)
        val box = screen.findViewById<View>(R.id.detection_target_view)
        // A drag over the detection box starts tracking. After that, a tap on the mini window
        // leaves the layout as it is and only shows the failure toast.
        drag(box, 100f to 100f, 160f to 160f, 220f to 220f)
        assertTrue(screen.floatingActionCollect.trackerHelper.isTracking())
        tap(mini)
        assertFalse(video.isLeftMini)
        assertEquals(app.getString(R.string.fpv_pan_tilt_enable_tracker_tip_operation_failed), latestToast())
    }

    /**
     * Walks depth-first, children in index order, and returns the first descendant other than the
     * widget itself that has a click listener. The !! fails the test when there is none.
     */
    private fun DualChannelFPVWidget.findMini(): View {
        fun walk(v: View): View? = if (v !== this && v.hasOnClickListeners()) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        return walk(this)!!
    }

    @Test
    fun thermalPaletteAndPotLidCalibration() {
        val screen = open()
        screen.menu(R.id.item_thermal_palette)
        pickMenuItem(R.id.item_glory_hot)
        // The glory-hot item sends palette wTPL0A on this screen, and the pot-lid calibration item
        // sends wTPC01.
        assertTrue(StandIn.received("wTPL0A"))
        screen.menu(R.id.item_calibration_thermal)
        assertTrue(StandIn.received("wTPC01"))
    }

    @Test
    fun zoomRunsWhilePressedAndStopsOnRelease() {
        val screen = open()
        val zoomIn = screen.findViewById<View>(R.id.btnZoomAdd)
        touch(zoomIn, MotionEvent.ACTION_DOWN)
        // Holding zoom-in for eight steps of 25 ms, 200 ms in all, must raise ZMR to at least 5.
        repeat(8) { pass(25) }
        touch(zoomIn, MotionEvent.ACTION_UP)
        val zoom = StandIn.until { it.getJSONObject("camera").optString("ZMR").toInt(16) >= 5 }.getJSONObject("camera").getString("ZMR").toInt(16)
        assertTrue(zoom >= 5)
        // After release the zoom is left for 1.5 s (pass(500) and then a one-second pause) and
        // must not move, which shows the repeat stopped with the finger.
        pass(500)
        awaitOnMain(1) { false }
        assertEquals(zoom, camera("ZMR").toInt(16))
        // A single 25 ms press of zoom-out is enough to bring ZMR below the held value.
        touch(screen.findViewById(R.id.btnZoomReduce), MotionEvent.ACTION_DOWN)
        pass(25)
        touch(screen.findViewById(R.id.btnZoomReduce), MotionEvent.ACTION_UP)
        assertTrue(StandIn.until { it.getJSONObject("camera").optString("ZMR").toInt(16) < zoom }.getJSONObject("camera").getString("ZMR").toInt(16) < zoom)
    }

    /**
     * Opens the AI gimbal dialog from the menu. pass(0) lets its fragment transaction run so
     * findFragmentByTag finds it, then the tracking checkbox is set and confirmed.
     */
    private fun turnAiTracking(screen: C12VideoActivity, on: Boolean) {
        screen.menu(R.id.item_ai_gimbal)
        pass(0)
        val dialog = screen.supportFragmentManager.findFragmentByTag("ButtonConfigDialog") as DialogFragment
        dialog.requireView().findViewById<CheckBox>(R.id.checkbox_ai_gimbal_tacking).isChecked = on
        dialog.requireView().findViewById<View>(R.id.tvConfirm).performClick()
    }

    @Test
    fun aiTrackingTargetIsConvertedToCameraCoordinatesAndStops() {
        val screen = open()
        assertFalse(screen.findViewById<View>(R.id.layout_ai_gimbal_tracker).isVisible)
        turnAiTracking(screen, true)
        assertTrue(SPUtil.getBoolean(app, "ENABLE_AI_GIMBAL_TRACKER"))
        assertTrue(screen.findViewById<View>(R.id.layout_ai_gimbal_tracker).isVisible)
        val target = screen.findViewById<View>(R.id.set_target_view)
        // The target view covers the full 800x480 screen set by the test qualifiers, so touch
        // points map to it one to one.
        assertEquals(800 to 480, target.measuredWidth to target.measuredHeight)
        drag(target, 300f to 150f, 400f to 200f, 500f to 250f)
        // 200x100 at (400,200) on 800x480 (begun in the centre region the view takes), 80% kept, on 1280x720.
        val tracking = StandIn.until { !it.isNull("tracking") }.getJSONObject("tracking")
        assertEquals("0", tracking.getString("type"))
        // Traced: the scale factors 1280/800 = 1.6 and 720/480 = 1.5 put the centre at (640,300).
        // 200x100 becomes 320x150, and 80% of that is 256x120, giving left 512, top 240, right 768
        // and bottom 360.
        assertEquals(JSONArray("[512,240,768,360]").toString(), tracking.getJSONArray("box").toString())
        val info = screen.findViewById<TextView>(R.id.tv_test_info)
        // Once tracking runs, the info line starts with the attitude readout, which begins with
        // pitch:.
        awaitOnMain { info.text.startsWith("pitch:") }
        assertTrue(info.text.startsWith("pitch:"))
        screen.findViewById<View>(R.id.btn_ai_gimbal_stop_tracking).performClick()
        assertTrue(StandIn.until { it.isNull("tracking") }.isNull("tracking"))
        awaitOnMain { latestToast() == app.getString(R.string.fpv_pan_tilt_tracker_target_lost) }
        assertEquals(app.getString(R.string.fpv_pan_tilt_tracker_target_lost), latestToast())
        turnAiTracking(screen, false)
        // Turning the feature off disables the target view.
        assertFalse(target.isEnabled)
    }

    @Test
    fun aNewTargetOnTheOtherStreamAsksBeforeStoppingTheTrack() {
        // The AI tracker setting is saved before opening, so the screen starts with the target
        // view ready.
        SPUtil.setBoolean(app, "ENABLE_AI_GIMBAL_TRACKER", true)
        val screen = open()
        val target = screen.findViewById<View>(R.id.set_target_view)
        drag(target, 300f to 150f, 400f to 200f, 500f to 250f)
        awaitOnMain { screen.findViewById<TextView>(R.id.tv_test_info).text.startsWith("pitch:") }
        // Tracking begins on the main stream, and the mini window swap then makes IR current.
        tap(screen.findViewById<DualChannelFPVWidget>(R.id.video).findMini())
        assertTrue(screen.isCurrIrVideo)
        drag(target, 300f to 150f, 400f to 200f, 500f to 250f)
        // A drag on the other stream does not replace the track at once: a tips dialog under this
        // tag asks first. The tracking type stays "0" until its button is pressed, which stops the
        // track.
        val tips = screen.supportFragmentManager.findFragmentByTag("TrackingTips_Title_Color_FF0000") as DialogFragment
        assertEquals("0", StandIn.state().getJSONObject("tracking").getString("type"))
        tips.requireDialog().pressButton()
        assertTrue(StandIn.until { it.isNull("tracking") }.isNull("tracking"))
    }

    @Test
    fun serialDiagnosisReportsTheFlightControllerOrTheError() {
        val screen = open()
        screen.menu(R.id.item_ai_serial_diagnosis)
        assertTrue(StandIn.received("AT+FCATT -e1"))
        awaitOnMain { latestToast() == app.getString(R.string.ai_gimbal_serial_diagnosis_ok) }
        assertEquals(app.getString(R.string.ai_gimbal_serial_diagnosis_ok), latestToast())
        assertTrue(StandIn.received("AT+FCATT -e0"))
        StandIn.command("SILENT 1")
        try {
            screen.menu(R.id.item_ai_serial_diagnosis)
            pass(3000)
            assertEquals(app.getString(R.string.ai_gimbal_serial_diagnosis_err), latestToast())
        } finally {
            StandIn.command("SILENT 0")
        }
    }
}
