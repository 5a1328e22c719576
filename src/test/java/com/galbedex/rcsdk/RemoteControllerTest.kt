/*
 * Tests the remote controller SDK against StandInRC and the button mapping against StandIn's
 * camera. rcLinkKeysAndItsLoss connects through RCSDKManager, reads and listens to channel keys,
 * writes AirLink keys and checks what StandInRC stored, then drops the link and expects the device
 * type to reset. buttonHelperModesDriveThePayload feeds channel arrays to ButtonHelper directly
 * and counts the successful actions its listener reports.
 */
package com.galbedex.rcsdk

import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.rcsdk.common.airlink.SetFrameChangeDuration
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.ButtonConfig
import com.galbedex.rcsdk.common.button.ButtonHandlerListener
import com.galbedex.rcsdk.common.button.ButtonHelper
import com.galbedex.rcsdk.common.button.HandleButtonMode
import com.galbedex.rcsdk.common.callback.KeyListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.key.AirLinkKey
import com.galbedex.rcsdk.key.RemoteControllerKey
import com.galbedex.testing.Outcome
import com.galbedex.testing.Screens
import com.galbedex.testing.StandIn
import com.galbedex.testing.StandInRC
import com.galbedex.testing.awaitOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RemoteControllerTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with all sixteen channels at
     * 1500.
     */
    private val channels = IntArray(16) { 1500 }

    /** The link, the model read from it, each key family through its codec, and the link's loss. */
    @Test
    fun rcLinkKeysAndItsLoss() {
        // Drops any existing link, waits for the device type to reset, then reopens StandInRC as
        // an H12Pro with neutral channels.
        StandInRC.plugIn()
        val events = CopyOnWriteArrayList<String>()
        RCSDKManager.initSDK(RuntimeEnvironment.getApplication(), object : SDKManagerCallBack {
            override fun onRcConnected() { events.add("connected") }
            override fun onRcDisconnect() { events.add("lost") }
            override fun onRcConnectFail(error: SkyException?) { events.add("failed") }
        })
        RCSDKManager.connectToRC()
        // The device type is checked only after the connect callback, which awaitOnMain lets run
        // on the main looper.
        awaitOnMain { "connected" in events }
        assertEquals(DeviceType.H12Pro, RCSDKManager.deviceType)

        // also edits channels in place, so channel 0 is sent at 1900 with the rest at 1500.
        StandInRC.command("CHANNELS " + channels.also { it[0] = 1900 }.joinToString(","))
        assertEquals(1900, Outcome<IntArray>().also { KeyManager.get(RemoteControllerKey.keyChannels, it) }.value()[0])

        val heard = CopyOnWriteArrayList<IntArray>()
        KeyManager.listen(RemoteControllerKey.keyH16Channels, object : KeyListener<IntArray> {
            override fun onValueChange(oldValue: IntArray?, newValue: IntArray?) { newValue?.let { heard.add(it) } }
        })
        // Waits until StandInRC lists the key id as listened, so the channel change below is not
        // sent before the subscription exists.
        awaitOnMain { RemoteControllerKey.keyH16Channels.id in StandInRC.command("STATE").getJSONArray("listened").toString() }
        // channels still holds 1900 in slot 0; slot 1 now becomes 1100.
        StandInRC.command("CHANNELS " + channels.also { it[1] = 1100 }.joinToString(","))
        awaitOnMain { heard.isNotEmpty() }
        // The newest report is checked, since earlier ones may carry the previous channel values.
        assertEquals(1100, heard.last()[1])

        assertEquals(null, Outcome<Unit>().also { KeyManager.set(AirLinkKey.KeySetAutoMCS, false, it) }.error())
        // StandInRC stores keys as strings named by key type and key; false is stored as 0.
        assertEquals("0", StandInRC.command("STATE").getJSONObject("keys").getString("AirLinkKey_KeySetAutoMCS"))
        assertEquals(null, Outcome<Unit>().also { KeyManager.set(AirLinkKey.KeySetFrameChangeDuration, SetFrameChangeDuration(true, 30), it) }.error())
        // SetFrameChangeDuration(true, 30) is stored as its two fields, the flag as 1.
        assertEquals("1,30", StandInRC.command("STATE").getJSONObject("keys").getString("AirLinkKey_KeySetFrameChangeDuration"))

        StandInRC.command("CLOSE")
        awaitOnMain { events.lastOrNull() == "lost" }
        // Losing the link resets the device type to UNKNOWN.
        assertEquals(DeviceType.UNKNOWN, RCSDKManager.deviceType)
        // Reopens the controller so later tests find it plugged in.
        StandInRC.command("OPEN")
    }

    /** ALWAYS acts on every reading, CHANGE only when the value changes; results go to the listener. */
    @Test
    fun buttonHelperModesDriveThePayload() {
        Screens.save(null)
        CacheHelper.settingsType = SelectDeviceEnum.C12
        CXVideoModel.createControl()
        val camera = CXVideoModel.getCXCamera()!!
        repeat(50) { if (Outcome<String>().also { camera.getCameraVersion(it) }.error() == null) return@repeat }
        val results = CopyOnWriteArrayList<ButtonAction>()
        val helper = ButtonHelper()
        helper.addListener(object : ButtonHandlerListener {
            // Only successful actions are recorded.
            override fun onButtonActionResult(buttonAction: ButtonAction, success: Boolean) { if (success) results.add(buttonAction) }
        })
        // Channel 0 maps to GIMBAL_YAW in ALWAYS mode and channel 4 to CAMERA_TAKE_PICTURE in
        // CHANGE mode, both acting on the CX camera.
        helper.setConfig(listOf(ButtonConfig(0, ButtonAction.GIMBAL_YAW, HandleButtonMode.ALWAYS),
            ButtonConfig(4, ButtonAction.CAMERA_TAKE_PICTURE, HandleButtonMode.CHANGE)), camera)
        helper.start()
        // The photo count is taken before the readings, so the check below compares a difference.
        val photos = StandIn.state().getInt("photos")
        // Channel 0 is 2000 in all three readings. Channel 4 goes 1000, 2000, 2000, so it changes
        // only once, at the second reading: CHANGE takes one picture while ALWAYS acts three
        // times.
        helper.receiveButtonData(channels.copyOf().also { it[0] = 2000; it[4] = 1000 })
        helper.receiveButtonData(channels.copyOf().also { it[0] = 2000; it[4] = 2000 })
        helper.receiveButtonData(channels.copyOf().also { it[0] = 2000; it[4] = 2000 })
        // Waits for the picture result before counting, since results may arrive on the main
        // looper.
        awaitOnMain { results.count { it == ButtonAction.CAMERA_TAKE_PICTURE } == 1 }
        assertEquals(3, results.count { it == ButtonAction.GIMBAL_YAW })
        assertEquals(1, results.count { it == ButtonAction.CAMERA_TAKE_PICTURE })
        assertEquals(photos + 1, StandIn.state().getInt("photos"))
        // Channel 0 held at 2000 leaves a positive yaw speed on StandIn.
        assertTrue(StandIn.state().getJSONObject("gimbal").getInt("yaw_speed") > 0)
        helper.stop()
        CXVideoModel.closeControl()
    }
}
