package com.galbedex.camerafpv.ui

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.ui.activity.C10VideoActivity
import com.galbedex.camerafpv.ui.activity.C12VideoActivity
import com.galbedex.camerafpv.ui.activity.SettingActivity
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.fpvplayer.FPVWidget
import com.galbedex.fpvplayer.SkyFPVView2
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.testing.Screens
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import com.galbedex.testing.latestDialog
import com.galbedex.testing.pass
import com.galbedex.testing.menu
import com.galbedex.testing.pickMenuItem
import com.galbedex.testing.pressButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The C10 screen as the app opens it (saved device C10), against the stand-in camera with model C10P. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class C10ScreenTest {
    /**
     * Every started controller, including a settings screen, so close() finishes them all, even
     * after a failed test.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(vararg standIn: String): C10VideoActivity {
        val controller = Screens.start(SelectDeviceEnum.C10, standIn.toList()).also { opened += it }
        val screen = controller.get() as C10VideoActivity
        // The payload path is chosen once the camera's version is read.
        if ("SILENT 1" !in standIn) awaitOnMain { StandIn.state().getJSONArray("received").toString().contains("12580 #TPUD2rVER") }
        awaitOnMain(1) { false }
        return screen
    }

    /**
     * Reversed so that a screen started from another is finished first; each goes through pause,
     * stop and destroy.
     */
    @After
    fun close() = opened.reversed().forEach { it.pause().stop().destroy() }


    /**
     * The whole received log as text, used with contains, including checks that something was not
     * sent.
     */
    private fun received() = StandIn.state().getJSONArray("received").toString()

    @Test
    fun streamStartsFromTheStoredPathTheVersionIsShownAndTheGimbalModelRead() {
        // A controller still linked from an earlier screen: its type goes to the player, and so
        // does the screen's YUV callback (phone-side tracking).
        RCSDKManager.deviceType = DeviceType.H16
        val screen = open()
        val video = screen.findViewById<FPVWidget>(R.id.video)
        val player = (0 until video.childCount).map(video::getChildAt).filterIsInstance<SkyFPVView2>().single()
        assertEquals(DeviceType.H16.value, player.rcType)
        assertSame(video.videoDecoderCallBack, player.videoDecoderCallBack)
        // Reset so that later tests start with no linked controller.
        RCSDKManager.deviceType = DeviceType.UNKNOWN
        // The player's onConnected sets the camera's clock.
        assertTrue(StandIn.received("9002 #TPUDFwTIM"))
        val version = screen.findViewById<TextView>(R.id.tvVersion)
        awaitOnMain { version.text.endsWith("0.2.8") }
        assertEquals(app.getString(R.string.version) + ":0.2.8", version.text.toString())
        pass(200)
        // The gimbal model is waited for after pass(200) and comes back as C10P.
        awaitOnMain { screen.gimbalModel != null }
        assertEquals("C10P", screen.gimbalModel)
    }

    @Test
    fun gimbalModelIsAskedAgainEvery500msUntilItIsAnswered() {
        val screen = open("SILENT 1")
        try {
            pass(200)
            awaitOnMain(5) { false }
            assertEquals(null, screen.gimbalModel)
        } finally {
            StandIn.command("SILENT 0")
        }
        pass(500)
        awaitOnMain { screen.gimbalModel != null }
        assertEquals("C10P", screen.gimbalModel)
    }

    @Test
    fun anotherCameraModelOffersTheSwitch() {
        val screen = open("MODEL C12")
        pass(2000)
        awaitOnMain { latestDialog()?.isShowing == true }
        latestDialog()!!.pressButton()
        // Its button starts the C12 screen and stores C12's code under SelectDevice.
        assertEquals(C12VideoActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertEquals(SelectDeviceEnum.C12.code, SPUtil.getInt(app, "SelectDevice", 0))
    }

    @Test
    fun ledGoesToTheGimbalBoardOverTcp5001AndToTheCamera() {
        val screen = open()
        screen.findViewById<View>(R.id.floating_action_led).performClick()
        assertTrue(StandIn.received("5001 AT+LED -e1"))
        val on = StandIn.until { it.getJSONObject("at").getJSONObject("LED").getString("-e") == "1" }
        assertEquals("1" to "1", on.getString("board_led") to on.getJSONObject("at").getJSONObject("LED").getString("-e"))
        screen.findViewById<View>(R.id.floating_action_led).performClick()
        val off = StandIn.until { it.getJSONObject("at").getJSONObject("LED").getString("-e") == "0" }
        assertEquals("0" to "0", off.getString("board_led") to off.getJSONObject("at").getJSONObject("LED").getString("-e"))
    }

    @Test
    fun photoRecordAndGimbalReachBothGimbalLinksFrom027() {
        val screen = open()
        screen.findViewById<View>(R.id.floating_action_photograph).performClick()
        assertEquals(2, StandIn.until { it.getInt("photos") == 2 }.getInt("photos"))
        screen.findViewById<View>(R.id.floating_action_video).performClick()
        assertEquals("01", StandIn.until { it.getJSONObject("camera").getString("REC") == "01" }.getJSONObject("camera").getString("REC"))
        screen.findViewById<View>(R.id.floating_action_mid).performClick()
        // The mid button's PTZ write to address UG appears under both 9002 and 5000, and on 0.2.8
        // no CAP frame appears under 12580.
        assertTrue(StandIn.received("9002 #TPUG2wPTZ05"))
        assertTrue(received().contains("5000 #TPUG2wPTZ05"))
        assertFalse(received().contains("12580 #TPUD2wCAP"))
    }

    @Test
    fun before027TheCameraCommandsGoToTheT31Camera() {
        // 0.2.6 is below 0.2.7, so the photo's CAP frame appears under 12580 and not under 5000.
        val screen = open("SET VER 0.2.6")
        screen.findViewById<View>(R.id.floating_action_photograph).performClick()
        assertTrue(StandIn.received("12580 #TPUD2wCAP"))
        assertFalse(received().contains("5000 #TPUD2wCAP"))
    }

    /**
     * Opens the adjust dialog, checks that the bit rate reads back as 4000, then sets flip and a
     * bit rate of 1500 and confirms.
     */
    private fun cameraConfig(screen: C10VideoActivity, flip: Boolean) {
        screen.menu(R.id.item_adjust)
        awaitOnMain { latestDialog()?.findViewById<View>(R.id.etBitRate) != null && latestDialog()!!.isShowing }
        val dialog = latestDialog()!!
        assertEquals("4000", dialog.findViewById<EditText>(R.id.etBitRate).text.toString())
        dialog.findViewById<CheckBox>(R.id.checkboxFlip).isChecked = flip
        dialog.findViewById<EditText>(R.id.etBitRate).setText("1500")
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
    }

    @Test
    fun cameraConfigIsReadAndWrittenOnThePro027Path() {
        val screen = open()
        cameraConfig(screen, true)
        assertEquals("111E1E05DC", StandIn.until { it.getJSONObject("camera").getString("VOM") == "111E1E05DC" }.getJSONObject("camera").getString("VOM"))
        assertTrue(StandIn.received("5000 #TPUDAwVOM111E1E05DC"))
    }

    @Test
    fun cameraConfigGoesThroughTheT31ConfigBefore027() {
        val screen = open("SET VER 0.2.6")
        cameraConfig(screen, false)
        // The same write on the older path, under 12580; here flip is cleared, and only the first
        // two digits differ from the 0.2.8 run.
        assertTrue(StandIn.received("12580 #TPUDAwVOM001E1E05DC"))
    }

    @Test
    fun effectsPidFilterAndTheRawCommandField() {
        val screen = open()
        screen.menu(R.id.item_video_cfg)
        awaitOnMain { latestDialog()?.findViewById<View>(R.id.seekBarTone) != null }
        // Closing the effects dialog writes IQE with twelve data digits, length C.
        latestDialog()!!.findViewById<View>(R.id.buttonClose).performClick()
        assertTrue(StandIn.received("5000 #TPUDCwIQE"))
        screen.findViewById<View>(R.id.floating_action_pid).performClick()
        pickMenuItem(R.id.item_y)
        latestDialog()!!.findViewById<View>(R.id.buttonSave).performClick()
        // Saving the Y axis in the PID dialog sends AT+PIDY -a00 under 9002.
        assertTrue(StandIn.received("9002 AT+PIDY -a00"))
        val raw = screen.findViewById<EditText>(R.id.etData)
        raw.setText("AT+VER -?")
        // The send action passes the field's text through as typed, and it appears under 5000.
        raw.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertTrue(StandIn.received("5000 AT+VER -?"))
    }

    @Test
    fun overlayAddressGoesToTheGimbalLinkAndIsKept() {
        val screen = open()
        screen.findViewById<View>(R.id.floating_action_address).performClick()
        val dialog = latestDialog()!!
        dialog.findViewById<EditText>(R.id.etIp).setText("192.168.77.2")
        dialog.findViewById<EditText>(R.id.etGateway).setText("192.168.77.1")
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        // Confirming sends an RST write and keeps the typed ip and gateway under VIDEO_IP and
        // VIDEO_GATEWAY.
        assertTrue(StandIn.received("5000 #TPUD2wRST01"))
        assertEquals("192.168.77.2" to "192.168.77.1", SPUtil.getData("VIDEO_IP") to SPUtil.getData("VIDEO_GATEWAY"))
    }

    @Test
    fun settingsAddressChangeSendsNetAndRestartOverTcp5001() {
        val screen = open()
        screen.findViewById<View>(R.id.floating_action_settings).performClick()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(screen).nextStartedActivity).setup().also { opened += it }.get()
        settings.findViewById<View>(R.id.view_set_ip).performClick()
        latestDialog()!!.findViewById<EditText>(R.id.et_passwd).setText("999999")
        latestDialog()!!.findViewById<View>(R.id.tv_confirm).performClick()
        val dialog = latestDialog()!!
        // Only the last part of each is typed; the NET command carries the rest as the dialog
        // already held it.
        dialog.findViewById<EditText>(R.id.et_ip_4).setText("6")
        dialog.findViewById<EditText>(R.id.et_gateway_4).setText("1")
        dialog.pressButton()
        assertTrue(StandIn.received("5001 AT+NET -a192.168.77.6 -g192.168.77.1"))
        pass(1000)
        assertTrue(StandIn.received("5001 AT+RSTNET -f1"))
        assertEquals("192.168.77.6", StandIn.until { it.getString("ip") == "192.168.77.6" }.getString("ip"))
        awaitOnMain { SPUtil.getData(app, "C10_PATH") == "rtsp://192.168.77.6:554/stream=0" }
        assertEquals("rtsp://192.168.77.6:554/stream=0", SPUtil.getData(app, "C10_PATH"))
    }

    @Test
    fun versionComparisonPicksThePayloadPath() {
        // Parts compare as numbers: 0.2.10 is at least 0.2.7 though it sorts lower as text, a
        // shorter 0.2 counts as older, and empty text never passes.
        assertTrue(AppUtils.versionComparison("0.2.7", "0.2.7"))
        assertTrue(AppUtils.versionComparison("0.2.10", "0.2.7"))
        assertTrue(AppUtils.versionComparison("0.3.0", "0.2.7"))
        assertTrue(AppUtils.versionComparison("1.0.0", "0.2.7"))
        assertFalse(AppUtils.versionComparison("0.2.6", "0.2.7"))
        assertFalse(AppUtils.versionComparison("0.1.9", "0.2.7"))
        assertFalse(AppUtils.versionComparison("0.2", "0.2.7"))
        assertFalse(AppUtils.versionComparison("", "0.2.7"))
    }

    @Test
    fun galbedexControlFramesCarryTheByteSumChecksum() {
        // The byte sum of #TPUD2rVER00 is 849; 849 mod 256 is 81, hex 51, so the frame ends in 51,
        // as TopCameraCore.frame builds it.
        assertEquals("#TPUD2rVER0051", String(GalbedexControl(false, true, true).getCrc("#TPUD2rVER00")))
        // The sum keeps only its low byte.
        val long = "#TPUDFwTIM235959.00311299"
        val sum = long.sumOf { it.code } and 0xFF
        assertEquals(long + "%02X".format(sum), String(GalbedexControl(false, true, true).getCrc(long)))
    }
}
