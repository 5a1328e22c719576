package com.galbedex.camerafpv.ui

import android.Manifest
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.dialog.CheckBoxDialog
import com.galbedex.camerafpv.dialog.EditTextDialog
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.ui.activity.C12VideoActivity
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.testing.Screens
import com.galbedex.testing.ShadowFrameTextureView
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import com.galbedex.testing.latestToast
import com.galbedex.testing.pass
import com.galbedex.testing.menu
import com.galbedex.testing.pickMenuItem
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

/** The jobs the C11, C14 and EPTZ screens add to the C12 screen they extend, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class C12FamilyTest {
    /**
     * Set only by open and read by close; lateinit because each test picks its own device before a
     * controller exists.
     */
    private lateinit var controller: ActivityController<*>
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(device: SelectDeviceEnum): C12VideoActivity {
        controller = Screens.start(device)
        return controller.get() as C12VideoActivity
    }

    @After
    fun close() {
        // The isInitialized guard keeps teardown from throwing when a test failed before open was
        // reached. Pause, stop, destroy follows the lifecycle order.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }


    /**
     * Waits on the main thread until some fragment of type T has created its view, so requireView
     * on the result does not fail, then returns the last fragment of that type in the manager's
     * list.
     */
    private inline fun <reified T : DialogFragment> C12VideoActivity.shownDialog(): T {
        awaitOnMain { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    private fun ai() = StandIn.state().getJSONObject("at").getJSONObject("AI").getString("-e")

    @Test
    fun c11ReEnablesTheCameraAiEvery2sWhileTheTrackerSettingIsOnAndBlocksPhotos() {
        val screen = open(SelectDeviceEnum.C11)
        // With the tracker setting still off, two seconds pass and then a one-second wait on a
        // condition that is never true lets the screen's timers run, so a stray enable would show
        // here as "1".
        pass(2000)
        awaitOnMain(1) { false }
        assertEquals("0", ai())
        // The setting is turned on while the screen is already open, so it must be picked up
        // within the next 2 s cycle without a restart.
        SPUtil.setBoolean(app, "ENABLE_AI_GIMBAL_TRACKER", true)
        pass(2000)
        assertEquals("1", StandIn.until { it.getJSONObject("at").getJSONObject("AI").getString("-e") == "1" }.getJSONObject("at").getJSONObject("AI").getString("-e"))
        // The photo count is taken before the click so the test can prove afterwards that the
        // blocked shutter sent nothing.
        val photos = StandIn.state().getInt("photos")
        screen.findViewById<View>(R.id.floating_action_photograph).performClick()
        assertEquals(app.getString(R.string.fpv_pan_tilt_tracking_err_vis1), latestToast())
        awaitOnMain(1) { false }
        // After the one-second pause the count is unchanged, so the refusal is both shown in the
        // toast and enforced.
        assertEquals(photos, StandIn.state().getInt("photos"))
    }

    @Test
    fun c11HdrIsReadAndSwitched() {
        val screen = open(SelectDeviceEnum.C11)
        screen.menu(R.id.item_hdr)
        // The HDR dialog reuses the CheckBoxDialog layout, checkbox id included, and opens
        // unchecked with the value read from the camera.
        val dialog = screen.shownDialog<CheckBoxDialog>()
        val box = dialog.requireView().findViewById<CheckBox>(R.id.checkbox_ai_gimbal_tacking)
        assertFalse(box.isChecked)
        box.isChecked = true
        dialog.requireView().findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("1", StandIn.until { it.getJSONObject("at").getJSONObject("HDR").getString("-e") == "1" }
            .getJSONObject("at").getJSONObject("HDR").getString("-e"))
        awaitOnMain { latestToast() == app.getString(R.string.message_tip_operation_succeed) }
        assertEquals(app.getString(R.string.message_tip_operation_succeed), latestToast())
    }

    @Test
    fun c14RangingIsToggledAndShown() {
        val screen = open(SelectDeviceEnum.C14)
        val button = screen.findViewById<View>(R.id.floating_action_ranging)
        val range = screen.findViewById<TextView>(R.id.tv_get_rang)
        button.performClick()
        assertTrue(range.isVisible && screen.findViewById<View>(R.id.sightView).isVisible)
        awaitOnMain { range.text == "RNG 123m" }
        assertEquals("RNG 123m", range.text)
        // The raw range is set to hex 0064, which is 100, and the screen shows RNG 10m, one tenth
        // of it. pass(500) gives the screen time to read the new value.
        StandIn.command("SET RNG 0064")
        pass(500)
        awaitOnMain { range.text == "RNG 10m" }
        assertEquals("RNG 10m", range.text)
        // A second click on the same button hides the reading again.
        button.performClick()
        assertFalse(range.isVisible)
    }

    @Test
    fun eptzInstallationAngleIsReadAndWritten() {
        val screen = open(SelectDeviceEnum.EPTZ)
        // The EPTZ variant hides the gimbal-up button.
        assertFalse(screen.findViewById<View>(R.id.floating_action_up).isVisible)
        screen.menu(R.id.item_installation_angle)
        val dialog = screen.shownDialog<EditTextDialog>()
        val input = dialog.requireView().findViewById<EditText>(R.id.et_input)
        // The field opens with the angle read from the camera, 0, and the 45 typed here must
        // arrive as INSTALL -a "45".
        assertEquals("0", input.text.toString())
        input.setText("45")
        dialog.requireView().findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("45", StandIn.until { it.getJSONObject("at").getJSONObject("INSTALL").getString("-a") == "45" }
            .getJSONObject("at").getJSONObject("INSTALL").getString("-a"))
    }

    @Test
    @Config(shadows = [ShadowFrameTextureView::class])
    fun eptzTakesPhotosAndRecordsOnThePhone() {
        // Storage permissions are granted before the screen opens so that the photo and the video
        // can be saved to the phone's media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = open(SelectDeviceEnum.EPTZ)
        awaitOnMain(5) { StandIn.state().getJSONObject("video_clients").optInt("554") > 0 }
        screen.findViewById<View>(R.id.floating_action_photograph).performClick()
        assertEquals(app.getString(R.string.take_picture_success), latestToast())
        // Recording starts, two seconds of video come in, and the second click stops it and brings
        // the record success toast.
        screen.findViewById<View>(R.id.floating_action_video).performClick()
        awaitOnMain(2) { false }
        screen.findViewById<View>(R.id.floating_action_video).performClick()
        awaitOnMain { latestToast() == app.getString(R.string.record_success) }
        assertEquals(app.getString(R.string.record_success), latestToast())
        // Both files are found by display name in MediaStore. The camera's photo count of 0 and
        // REC "00" show that nothing was asked of the camera itself.
        assertTrue(album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).any { it.endsWith(".jpg") })
        assertTrue(album(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).any { it.endsWith(".mp4") })
        assertEquals(0, StandIn.state().getInt("photos"))
        assertEquals("00", StandIn.state().getJSONObject("camera").getString("REC"))
    }

    /**
     * Lists DISPLAY_NAME for the rows of a MediaStore collection. use closes the cursor, and the
     * sequence ends at the last row, or earlier at a row whose name is null.
     */
    private fun album(collection: android.net.Uri): List<String> =
        app.contentResolver.query(collection, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    @Test
    fun eptzFilterTestSendsTheChosenFilter() {
        val screen = open(SelectDeviceEnum.EPTZ)
        screen.findViewById<View>(R.id.floating_action_magongtest).performClick()
        // pass(0) runs the main thread's pending work so the filter dialog is attached before it
        // is taken as the newest DialogFragment.
        pass(0)
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        val bar = dialog.dialog!!.findViewById<SeekBar>(R.id.wd_edit_para_view_seekBar)
        // Setting progress in code does not call onStopTrackingTouch, so the listener is called by
        // hand as a finger lifting off would. The value 7 goes out zero-padded as -a07 and is
        // saved under MAGONG_VALUE.
        bar.progress = 7
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertTrue(StandIn.received("AT+FILTER -a07"))
        assertEquals(7, SPUtil.getInt(app, "MAGONG_VALUE", 0))
    }
}
