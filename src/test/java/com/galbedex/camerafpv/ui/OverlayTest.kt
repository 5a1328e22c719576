/*
 * Drives the overlay of the C12 video screen under Robolectric in an 800 by 480 landscape
 * configuration, then checks what each tap, drag or dialog change did to StandIn's reported state,
 * to saved SPUtil preferences or to views. Every test opens the screen through open, which keeps
 * the controller so close can end its lifecycle afterwards. Preferences the screen reads while
 * starting are written before open. Camera effects are read either from StandIn.received for a
 * command string or from the state StandIn.until returns once its predicate holds, which is why
 * each assertion repeats that predicate on the returned object. awaitOnMain(1) { false } has a
 * predicate that never holds and serves as a one-second pause before checking that something did
 * not happen.
 */
package com.galbedex.camerafpv.ui

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import androidx.core.view.isVisible
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.ui.activity.C12VideoActivity
import com.galbedex.camerafpv.ui.activity.SelectDevicesActivity
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.rcsdk.common.GimbalMoveMode
import com.galbedex.testing.Screens
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import com.galbedex.testing.drag
import com.galbedex.testing.touch
import android.view.MotionEvent
import com.galbedex.testing.latestDialog
import com.galbedex.testing.latestToast
import com.galbedex.testing.menu
import com.galbedex.testing.pickMenuItem
import com.galbedex.testing.pressButton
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

/** The overlay every video screen shares, on the C12 screen as the app opens it, against the stand-in camera. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class OverlayTest {
    /**
     * lateinit and checked with isInitialized in close, so a test that fails before open does not
     * fail again in teardown.
     */
    private lateinit var controller: ActivityController<out Activity>
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The strings go to Screens.start as setup lines for StandIn, as with "SET SDC 000000000000"
     * in noSdCardBlocksThePhoto; with no arguments the camera keeps its default state.
     */
    private fun open(vararg standIn: String): C12VideoActivity {
        controller = Screens.start(SelectDeviceEnum.C12, standIn.toList())
        return controller.get() as C12VideoActivity
    }

    @After
    fun close() {
        // Steps through pause, stop and destroy in lifecycle order so the screen releases what it
        // opened before the next test starts.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    private fun C12VideoActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Reads a fresh StandIn snapshot on every call, so two calls in one expression can see
     * different moments.
     */
    private fun gimbal() = StandIn.state().getJSONObject("gimbal")

    @Test
    fun onScreenJoystickAndDragOnTheVideoMoveTheGimbal() {
        // Both controls are switched on before open so the screen starts with the on-screen stick
        // and video dragging enabled.
        SPUtil.setBoolean(app, "ENABLE_JOYSTICK_PAN_TILT", true)
        SPUtil.setBoolean(app, "ENABLE_GESTURE_PAN_TILT", true)
        val screen = open()
        val stick = screen.findViewById<View>(R.id.joystick_left)
        assertTrue(stick.isVisible)
        // Pressing at the stick's centre and moving to the middle of its top edge is a full upward
        // deflection, expected to give a positive pitch_speed.
        touch(stick, MotionEvent.ACTION_DOWN, stick.width / 2f, stick.height / 2f)
        touch(stick, MotionEvent.ACTION_MOVE, stick.width / 2f, 0f)
        assertTrue(StandIn.until { it.getJSONObject("gimbal").getInt("pitch_speed") > 0 }.getJSONObject("gimbal").getInt("pitch_speed") > 0)
        touch(stick, MotionEvent.ACTION_UP, stick.width / 2f, stick.height / 2f)
        // The stick is released and StandIn is cleared before the drag, so the received check
        // below concerns what the drag sent.
        StandIn.command("CLEAR")
        val video = screen.findViewById<View>(R.id.fpv_interaction_widget)
        // A drag along y = 100 from x = 100 to x = 500; either a pitch or a yaw command satisfies
        // the check.
        drag(video, 100f to 100f, 300f to 100f, 500f to 100f)
        assertTrue(StandIn.received("GSP") || StandIn.received("GSY"))
    }

    @Test
    fun presetButtonsAndTheAngleDialogAimTheGimbal() {
        val screen = open()
        screen.click(R.id.floating_action_mid)
        screen.click(R.id.floating_action_down)
        // The two presets are expected to leave exactly two ptz entries in tap order, so the list
        // grows with each preset command.
        assertTrue(StandIn.until { it.getJSONObject("gimbal").getJSONArray("ptz").toString() == "[\"05\",\"02\"]" }
            .getJSONObject("gimbal").getJSONArray("ptz").toString() == "[\"05\",\"02\"]")
        screen.click(R.id.floating_action_up)
        // The up preset is checked by the exact command string, not by the ptz list.
        assertTrue(StandIn.received("GAY0000"))
        screen.click(R.id.floating_action_pid)
        pickMenuItem(R.id.item_angle_control)
        // Setting progress in code is enough for the angle dialog to send; progress 150 is
        // expected to give a pitch of exactly 60.0 (delta 0.0).
        latestDialog()!!.findViewById<SeekBar>(R.id.seekBarP).progress = 150
        assertEquals(60.0, StandIn.until { it.getJSONObject("gimbal").getDouble("pitch") == 60.0 }.getJSONObject("gimbal").getDouble("pitch"), 0.0)
    }

    @Test
    fun fineTuningSendsEachAxisStep() {
        val screen = open()
        // Choosing the adjustment item must show fpv_direction_view before its buttons can be
        // used.
        screen.menu(R.id.item_adjustment)
        val direction = screen.findViewById<View>(R.id.fpv_direction_view)
        assertTrue(direction.isVisible)
        direction.findViewById<View>(R.id.floating_x_add).performClick()
        direction.findViewById<View>(R.id.floating_z_reduce).performClick()
        direction.findViewById<View>(R.id.clear).performClick()
        // Three taps are expected to add exactly three ptz entries, in tap order.
        assertTrue(StandIn.until { it.getJSONObject("gimbal").getJSONArray("ptz").length() == 3 }.getJSONObject("gimbal").getJSONArray("ptz").toString() == "[\"0E\",\"13\",\"14\"]")
    }

    @Test
    fun speedDialogSavesModeAndGearAndThePresenterAppliesThem() {
        val screen = open()
        screen.menu(R.id.item_speed)
        val dialog = latestDialog()!!
        dialog.findViewById<RadioButton>(R.id.rbUniformSpeed).isChecked = true
        // Progress 4 is saved as gear 5, so the gear is the slider position plus one.
        dialog.findViewById<SeekBar>(R.id.seekBarUniformSpeedGear).progress = 4
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(GimbalMoveMode.UNIFORM_SPEED, SPUtil.getSpeedMode())
        assertEquals(5, SPUtil.getSpeedGear(true))
        // The presenter holds the new mode and gear right after confirm, without reopening the
        // screen.
        assertEquals(5, screen.videoPresenter!!.getMMoveGear())
        assertEquals(GimbalMoveMode.UNIFORM_SPEED, screen.videoPresenter!!.getMMoveMode())
    }

    @Test
    fun workPatternSetsTheAssemblyModeAndFlipsTheImage() {
        val screen = open()
        screen.menu(R.id.item_work_pattern)
        pickMenuItem(R.id.item_hoisting_mode)
        // A single menu pick sends both commands.
        assertTrue(StandIn.received("PTZ0A"))
        assertTrue(StandIn.received("wVOM"))
    }

    @Test
    fun calibrationNeedsThePasswordAndTheConfirm() {
        val screen = open()
        screen.menu(R.id.item_calibrate)
        val password = latestDialog()!!
        password.findViewById<EditText>(R.id.et_passwd).setText("123")
        password.findViewById<View>(R.id.tv_confirm).performClick()
        // A wrong entry gives the password_error toast and leaves the dialog open for another try.
        assertEquals(app.getString(R.string.password_error), latestToast())
        assertTrue(password.isShowing)
        // An entry padded with spaces is accepted, so the entry is compared after trimming.
        password.findViewById<EditText>(R.id.et_passwd).setText(" 999 ")
        password.findViewById<View>(R.id.tv_confirm).performClick()
        assertFalse(password.isShowing)
        pickMenuItem(R.id.item_horizontal)
        // Calibration asks for a confirm dialog before it sends anything.
        latestDialog()!!.pressButton()
        assertTrue(StandIn.until { it.getJSONObject("gimbal").getJSONArray("ptz").toString().contains("0C") }.getJSONObject("gimbal").getJSONArray("ptz").toString().contains("0C"))
    }

    @Test
    fun controlOptionsAreSavedAndHonoured() {
        val screen = open()
        screen.menu(R.id.item_tripod_ctrls)
        val dialog = latestDialog()!!
        dialog.findViewById<CheckBox>(R.id.checkbox_enable_joystick).isChecked = false
        dialog.findViewById<CheckBox>(R.id.checkbox_enable_gesture).isChecked = false
        dialog.findViewById<CheckBox>(R.id.checkbox_enable_rc).isChecked = false
        // The three choices are saved when the dialog is closed.
        dialog.findViewById<View>(R.id.buttonClose).performClick()
        assertFalse(SPUtil.getBoolean(app, "ENABLE_JOYSTICK_PAN_TILT"))
        // The remote-control flag is read through getBooleanTrue and must be false after the
        // uncheck.
        assertFalse(SPUtil.getBooleanTrue(app, "ENABLE_REMOTE_CONTROL_PAN_TILT"))
        assertFalse(screen.findViewById<View>(R.id.joystick_left).isVisible)
        assertFalse(screen.findViewById<View>(R.id.view_angle).isVisible)
        drag(screen.findViewById(R.id.fpv_interaction_widget), 100f to 100f, 300f to 100f, 500f to 100f)
        // After the drag, a one-second pause gives the screen time to send anything; both speeds
        // must still be zero, so the drag was ignored.
        awaitOnMain(1) { false }
        assertEquals(0 to 0, gimbal().getInt("yaw_speed") to gimbal().getInt("pitch_speed"))
    }

    @Test
    fun photoAndRecordingOnTheCameraWithTheRecordState() {
        val screen = open()
        // The photo tap depends on the SD state, so the test waits until the screen has sent rSDC
        // and a further second passes.
        awaitOnMain { StandIn.state().getJSONArray("received").toString().contains("rSDC") }
        awaitOnMain(1) { false }
        // The photo count is taken as a baseline because it need not start at zero.
        val photos = StandIn.state().getInt("photos")
        screen.click(R.id.floating_action_photograph)
        assertTrue(StandIn.until { it.getInt("photos") > photos }.getInt("photos") > photos)
        val button = screen.findViewById<View>(R.id.floating_action_video)
        screen.click(R.id.floating_action_video)
        assertEquals("01", StandIn.until { it.getJSONObject("camera").getString("REC") == "01" }.getJSONObject("camera").getString("REC"))
        // While recording, the video button's background is expected to be the red circle
        // drawable; createdFromResId tells which resource the drawable was built from.
        awaitOnMain { shadowOf(button.background).createdFromResId == R.drawable.bg_shape_circle_red_48dp }
        assertEquals(R.drawable.bg_shape_circle_red_48dp, shadowOf(button.background).createdFromResId)
        screen.click(R.id.floating_action_video)
        // A second tap stops recording and REC returns to "00".
        assertEquals("00", StandIn.until { it.getJSONObject("camera").getString("REC") == "00" }.getJSONObject("camera").getString("REC"))
    }

    @Test
    fun noSdCardBlocksThePhoto() {
        val screen = open("SET SDC 000000000000")
        awaitOnMain { StandIn.state().getJSONArray("received").toString().contains("rSDC") }
        awaitOnMain(1) { false }
        screen.click(R.id.floating_action_photograph)
        // With this SDC setting the tap gives the insert-SD toast and no photo is taken.
        assertEquals(app.getString(R.string.msg_please_insert_sd_card), latestToast())
        assertEquals(0, StandIn.state().getInt("photos"))
    }

    @Test
    fun videoEffectsAreReadFromAndWrittenToTheCamera() {
        val screen = open()
        screen.menu(R.id.item_video_cfg)
        // The dialog's sliders appear only after the camera values are read, so the test waits for
        // seekBarTone.
        awaitOnMain { latestDialog()?.findViewById<View>(R.id.seekBarTone) != null }
        val dialog = latestDialog()!!
        // Custom is selected first so the brightness change is taken as a custom setting.
        dialog.findViewById<RadioButton>(R.id.rbCustom).isChecked = true
        val bar = dialog.findViewById<SeekBar>(R.id.seekBarBrightness)
        bar.progress = 200
        // Setting progress in code does not call onStopTrackingTouch, so the test calls it through
        // the shadow's listener to trigger the write.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        dialog.findViewById<View>(R.id.buttonClose).performClick()
        assertTrue(StandIn.received("wIQE"))
    }

    @Test
    fun pidAndFilterValuesAreSent() {
        val screen = open()
        screen.click(R.id.floating_action_pid)
        pickMenuItem(R.id.item_x)
        val pid = latestDialog()!!
        pid.findViewById<SeekBar>(R.id.seekBarA).progress = 7
        pid.findViewById<View>(R.id.buttonSave).performClick()
        // Progress 7 goes out as the two-digit field "-a07" when Save is pressed.
        assertTrue(StandIn.received("AT+PIDX -a07 -b"))
        screen.click(R.id.floating_action_pid)
        pickMenuItem(R.id.item_filter)
        // The filter dialog sends as soon as the slider moves, without a save button, and also
        // stores the value under MAGONG_VALUE.
        latestDialog()!!.findViewById<SeekBar>(R.id.seekBarY).progress = 5
        assertTrue(StandIn.received("AT+FILTER -a05"))
        assertEquals(5, SPUtil.getInt(app, "MAGONG_VALUE", 0))
    }

    @Test
    fun crosshairAndGuideLinesAreToggledAndRemembered() {
        val screen = open()
        screen.click(R.id.floating_action_aim)
        screen.click(R.id.floating_action_guide)
        assertTrue(screen.findViewById<View>(R.id.sightView).isVisible)
        assertTrue(screen.findViewById<View>(R.id.supportLineView).isVisible)
        // Both overlays are shown and both flags are saved after one tap each.
        assertTrue(SPUtil.getBoolean(app, "SP_SHOWSIGHTVIEW") && SPUtil.getBoolean(app, "SP_SHOW_GUIDE_VIEW"))
        // A second tap on aim hides the crosshair and clears its flag; guide lines are not
        // touched.
        screen.click(R.id.floating_action_aim)
        assertFalse(screen.findViewById<View>(R.id.sightView).isVisible)
        assertFalse(SPUtil.getBoolean(app, "SP_SHOWSIGHTVIEW"))
    }

    @Test
    fun theAddressDialogChecksItsInput() {
        val screen = open()
        screen.click(R.id.floating_action_address)
        val dialog = latestDialog()!!
        dialog.findViewById<EditText>(R.id.etIp).setText("")
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        // An empty IP is refused first, with its own toast.
        assertEquals(app.getString(R.string.input_ip_remind), latestToast())
        dialog.findViewById<EditText>(R.id.etIp).setText("192.168.77.9")
        dialog.findViewById<EditText>(R.id.etGateway).setText("")
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        // With a valid IP the gateway is checked next, so the fields are validated one at a time
        // in order.
        assertEquals(app.getString(R.string.input_gateway_remind), latestToast())
    }

    @Test
    fun phoneTrackingMovesTheGimbalTowardsTheBox() {
        // Tracking is switched on before open so detection_target_view is visible from the start.
        SPUtil.setBoolean(app, "ENABLE_TRACKER_PAN_TILT", true)
        val screen = open()
        val box = screen.findViewById<View>(R.id.detection_target_view)
        assertTrue(box.isVisible)
        // Waits up to 5 seconds until the screen has a client on port 554 before the box is drawn.
        awaitOnMain(5) { StandIn.state().getJSONObject("video_clients").optInt("554") > 0 }
        // StandIn is cleared so the until checks below see the gimbal's response to the drag
        // rather than earlier state.
        StandIn.command("CLEAR")
        // The box is dragged from (100, 100) to (220, 220).
        drag(box, 100f to 100f, 160f to 160f, 220f to 220f)
        // The box lies up and left of the centre: the gimbal turns left and up.
        val gimbal = StandIn.until { it.getJSONObject("gimbal").getInt("yaw_speed") < 0 }.getJSONObject("gimbal")
        assertTrue(gimbal.getInt("yaw_speed") < 0 && gimbal.getInt("pitch_speed") > 0)
        // A box dragged up and left, lying right of and below the centre: the gimbal turns right and down.
        val (w, h) = box.width.toFloat() to box.height.toFloat()
        // Points are fractions of the view's size, so the box lands right of and below the centre
        // on any layout.
        drag(box, w * 0.8f to h * 0.7f, w * 0.7f to h * 0.6f, w * 0.6f to h * 0.5f)
        val turned = StandIn.until { it.getJSONObject("gimbal").getInt("yaw_speed") > 0 }.getJSONObject("gimbal")
        assertTrue(turned.getInt("yaw_speed") > 0 && turned.getInt("pitch_speed") < 0)
    }

    @Test
    fun switchDeviceGoesBackToThePicker() {
        val screen = open()
        screen.click(R.id.floating_action_switch)
        // The switch button starts SelectDevicesActivity and finishes the video screen.
        assertEquals(SelectDevicesActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun testPanelShowsTheStreamBitrateAndSendsTheRawCommand() {
        // IMAGE_SWITCH set to 1 before open makes fr_new_test visible.
        SPUtil.setInt(app, "IMAGE_SWITCH", 1)
        val screen = open()
        assertTrue(screen.findViewById<View>(R.id.fr_new_test).isVisible)
        val text = screen.findViewById<android.widget.TextView>(R.id.flight_data_new_test)
        // The panel's text gains a kbit reading within 5 seconds once the stream runs.
        awaitOnMain(5) { text.text.contains("kbit") }
        assertTrue(text.text.contains("kbit"))
        val raw = screen.findViewById<EditText>(R.id.etData)
        raw.setText("AT+VER -?")
        // The send action submits the text field, and StandIn records it with a leading 5000
        // field.
        raw.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND)
        assertTrue(StandIn.received("5000 AT+VER -?"))
    }
}
