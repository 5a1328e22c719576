/*
 * Drives the C12 screen through StandInRC, a controller whose sticks and switches the test sets as
 * 16 channel values, and checks the gimbal and camera through StandIn. Each test plugs the
 * controller in first; open waits until the screen knows the controller's model, sends it through
 * pause, stop, start and resume, and waits for fresh channel reads, so the screen is polling
 * before any stick moves. sticks keeps the full channel array between calls, so earlier positions
 * stay until changed. close plugs the controller in again so every test after this class starts
 * from centred sticks.
 */
package com.galbedex.camerafpv.ui

import android.view.View
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.ui.activity.C12VideoActivity
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.testing.Screens
import com.galbedex.testing.StandIn
import com.galbedex.testing.StandInRC
import com.galbedex.testing.awaitOnMain
import com.galbedex.testing.latestDialog
import com.galbedex.testing.pass
import com.galbedex.testing.pickMenuItem
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The remote controller on a video screen (C12) as the app opens it, with the RC and camera stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class RemoteControlOnScreenTest {
    /**
     * All 16 channels start at 1500, the centre; 2000 and 1000 are the ends the tests use.
     */
    private val channels = IntArray(16) { 1500 }
    private lateinit var controller: ActivityController<out android.app.Activity>
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Changes only the named channels and sends all 16 values, so positions set earlier in the
     * test persist.
     */
    private fun sticks(vararg set: Pair<Int, Int>) {
        set.forEach { (channel, value) -> channels[channel] = value }
        StandInRC.command("CHANNELS " + channels.joinToString(","))
    }

    @Before
    fun plugInTheController() = StandInRC.plugIn()

    @After
    fun close() {
        // Skipped when a test has already destroyed the screen itself, as
        // closingTheScreenStopsThePollingAndDropsTheController does.
        if (::controller.isInitialized && !controller.get().isDestroyed) {
            controller.get().finish()
            controller.pause().stop().destroy()
        }
        // Sticks centred and switches off, so no later screen is moved by this test's controller.
        StandInRC.plugIn()
    }

    /** Opens C12; once the screen has read the controller's model it comes back to the front, as after a visit to another screen. */
    private fun open(vararg standIn: String): C12VideoActivity {
        controller = Screens.start(SelectDeviceEnum.C12, standIn.toList())
        // RCSDKManager reports UNKNOWN until the controller's model is read, so stopping the
        // screen earlier could leave that read unfinished.
        awaitOnMain { RCSDKManager.deviceType != DeviceType.UNKNOWN }
        controller.pause().stop()
        controller.start().resume()
        // The channels are being read (a switch's first reading is only its starting position);
        // other screens' pollers share the link, so a second passes for this screen's own reads.
        awaitReads()
        awaitOnMain(1) { false }
        return controller.get() as C12VideoActivity
    }

    private fun yawSpeed() = StandIn.state().getJSONObject("gimbal").getInt("yaw_speed")

    @Test
    fun stickMovesTheGimbalScaledByTheZoom() {
        // StandIn starts with a zoom ratio that makes the screen's speedScale drop below 1.
        val screen = open("SET ZMR 43")
        awaitOnMain { screen.speedScale < 1f }
        // Full deflection on channel 0 gives a positive yaw_speed, smaller while zoomed.
        sticks(0 to 2000)
        val zoomed = StandIn.until { it.getJSONObject("gimbal").getInt("yaw_speed") > 0 }.getJSONObject("gimbal").getInt("yaw_speed")
        assertTrue(zoomed > 0)
        StandIn.command("SET ZMR 00")
        // pass(2000) gives the screen time to read the new zoom before speedScale is checked.
        pass(2000)
        awaitOnMain { screen.speedScale == 1f }
        // With the scale back at 1 the same stick gives a larger yaw_speed than the zoomed one.
        assertTrue(StandIn.until { it.getJSONObject("gimbal").getInt("yaw_speed") > zoomed }.getJSONObject("gimbal").getInt("yaw_speed") > zoomed)
        sticks(0 to 1500)
        // Centring channel 0 brings yaw_speed back to 0.
        assertEquals(0, StandIn.until { it.getJSONObject("gimbal").getInt("yaw_speed") == 0 }.getJSONObject("gimbal").getInt("yaw_speed"))
    }

    @Test
    fun anH16IsListenedTo() {
        // An H16 controller must be listened to through its own channel key.
        StandInRC.plugIn("H16")
        open()
        assertEquals(DeviceType.H16, RCSDKManager.deviceType)
        awaitOnMain { "RemoteControllerKey_KeyH16Channels" in StandInRC.command("STATE").getJSONArray("listened").toString() }
        // Channel 1 at the low end moves pitch, so H16 channels drive the gimbal.
        sticks(1 to 1000)
        assertTrue(StandIn.until { it.getJSONObject("gimbal").getInt("pitch_speed") != 0 }.getJSONObject("gimbal").getInt("pitch_speed") != 0)
    }

    @Test
    fun buttonsDoWhatTheDefaultMappingSays() {
        open()
        // Channel 4 going high takes one photo under the default mapping.
        sticks(4 to 2000)
        assertEquals(1, StandIn.until { it.getInt("photos") == 1 }.getInt("photos"))
        // The switch stays up while its reading moves: no second photo.
        sticks(4 to 1990)
        awaitOnMain(1) { false }
        assertEquals(1, StandIn.state().getInt("photos"))
        // Channel 5 starts recording and channel 8 sends the ptz entry "05".
        sticks(5 to 2000)
        assertEquals("01", StandIn.until { it.getJSONObject("camera").getString("REC") == "01" }.getJSONObject("camera").getString("REC"))
        sticks(8 to 2000)
        assertTrue(StandIn.until { it.getJSONObject("gimbal").getJSONArray("ptz").toString().contains("05") }.getJSONObject("gimbal").getJSONArray("ptz").toString().contains("05"))
    }

    /**
     * Opens the tripod controls dialog from the adjust menu.
     */
    private fun controlDialog(screen: C12VideoActivity) {
        screen.findViewById<View>(R.id.floating_action_adjust).performClick()
        pickMenuItem(R.id.item_tripod_ctrls)
    }

    @Test
    fun mappingDialogAddsChangesAndDeletesMappingsThatTakeEffect() {
        val screen = open()
        controlDialog(screen)
        val control = latestDialog()!!
        control.findViewById<View>(R.id.more_rc_settings).performClick()
        // pass(0) runs pending main-thread work so the mapping fragment is added before it is
        // looked up.
        pass(0)
        val mapping = screen.supportFragmentManager.findFragmentByTag("ButtonConfigDialog") as DialogFragment
        val view = mapping.requireView()
        val list = view.findViewById<RecyclerView>(R.id.rv_button_config)
        // The new row is appended, so its position equals the count before the add.
        val before = list.adapter!!.itemCount
        view.findViewById<View>(R.id.tv_button_config_add).performClick()
        // Scrolls first so the RecyclerView binds a holder for the position; otherwise
        // findViewHolderForAdapterPosition may return null.
        fun row(position: Int): View {
            list.scrollToPosition(position)
            pass(100)
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        row(before).findViewById<View>(R.id.tv_name).performClick()
        // The new row maps button 9 to gimbal down.
        pickMenuItem(R.id.item_button_9)
        row(before).findViewById<View>(R.id.tv_value).performClick()
        pickMenuItem(R.id.item_gimbal_down)
        // The first default row (channel 1, yaw) is deleted by a long press.
        row(0).findViewById<View>(R.id.tv_name).performLongClick()
        pickMenuItem(R.id.item_delete)
        pass(100)
        // Confirm saves the whole list as JSON under BUTTON_CONFIG_JSON, one object per row with a
        // button field.
        view.findViewById<View>(R.id.tvConfirm).performClick()
        val saved = JSONArray(SPUtil.getData(app, "BUTTON_CONFIG_JSON"))
        val buttons = (0 until saved.length()).map { saved.getJSONObject(it).getInt("button") }
        assertTrue(9 in buttons)
        assertFalse(0 in buttons)
        control.findViewById<View>(R.id.buttonClose).performClick()
        // The screen is given fresh reads after the dialogs close so the new mapping is in effect.
        awaitReads()
        sticks(9 to 2000)
        assertTrue(StandIn.until { it.getJSONObject("gimbal").getJSONArray("ptz").toString().contains("02") }.getJSONObject("gimbal").getJSONArray("ptz").toString().contains("02"))
        // Channel 0 lost its row, so full deflection must leave yaw_speed at 0.
        sticks(0 to 2000)
        awaitOnMain(1) { false }
        assertEquals(0, yawSpeed())
    }

    @Test
    fun turningRcControlOffStopsTheSticks() {
        val screen = open()
        controlDialog(screen)
        val control = latestDialog()!!
        // Unchecking RC control makes the screen ignore the sticks, so yaw_speed stays 0.
        control.findViewById<CheckBox>(R.id.checkbox_enable_rc).isChecked = false
        control.findViewById<View>(R.id.buttonClose).performClick()
        sticks(0 to 2000)
        awaitOnMain(1) { false }
        assertEquals(0, yawSpeed())
    }

    /** Lines the controller has received so far (the screen polls its channels every 45 ms). */
    private fun channelReads() = StandInRC.command("STATE").getInt("reads")

    /**
     * Waits for more than three new reads; from 10 reads it waits until at least 14 are counted.
     */
    private fun awaitReads() {
        val reads = channelReads()
        awaitOnMain { channelReads() > reads + 3 }
    }

    @Test
    fun closingTheScreenStopsThePollingAndDropsTheController() {
        val screen = open()
        val reads = channelReads()
        awaitOnMain(1) { false }
        assertTrue(channelReads() > reads)
        screen.finish()
        controller.pause().stop().destroy()
        // Destroying the screen drops the controller, and the model goes back to UNKNOWN.
        awaitOnMain { RCSDKManager.deviceType == DeviceType.UNKNOWN }
        // A 200 ms pause lets any read already under way finish, then the count must not change
        // over the next 500 ms.
        Thread.sleep(200)
        val after = channelReads()
        Thread.sleep(500)
        assertEquals(after, channelReads())
    }

    @Test
    fun aLostControllerIsReportedAndTheScreenKeepsWorking() {
        val screen = open()
        // CLOSE drops the controller's link; the screen must notice it and still take a photo.
        StandInRC.command("CLOSE")
        awaitOnMain { RCSDKManager.deviceType == DeviceType.UNKNOWN }
        assertEquals(DeviceType.UNKNOWN, RCSDKManager.deviceType)
        screen.findViewById<View>(R.id.floating_action_photograph).performClick()
        assertEquals(1, StandIn.until { it.getInt("photos") == 1 }.getInt("photos"))
    }
}
