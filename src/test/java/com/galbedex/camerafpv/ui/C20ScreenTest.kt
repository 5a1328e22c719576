package com.galbedex.camerafpv.ui

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.bean.NotifyReplayVideo
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.mvp.model.C20VideoModel
import com.galbedex.camerafpv.ui.activity.C13VideoActivity
import com.galbedex.camerafpv.ui.activity.C20VideoActivity
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.fpvplayer.FPVWidget
import com.galbedex.fpvplayer.RtspTransport
import com.galbedex.rcsdk.common.error.DisconnectException
import com.galbedex.rcsdk.common.payload.C20EncodingConfig
import com.galbedex.rcsdk.common.payload.C20EncodingFormat
import com.galbedex.rcsdk.common.payload.C20Resolution
import com.galbedex.testing.Outcome
import com.galbedex.testing.Screens
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import com.galbedex.testing.latestDialog
import com.galbedex.testing.latestToast
import com.galbedex.testing.pass
import com.galbedex.testing.menu
import com.galbedex.testing.pickMenuItem
import com.galbedex.testing.unlockCalibration
import com.galbedex.testing.pressButton
import com.galbedex.testing.touch
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The C20 screen as the app opens it (saved device C20), against the stand-in camera with model C20. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class C20ScreenTest {
    private lateinit var controller: ActivityController<*>
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(vararg standIn: String): C20VideoActivity {
        controller = Screens.start(SelectDeviceEnum.C20, standIn.toList())
        val screen = controller.get() as C20VideoActivity
        // Both TCP links are up once the camera answers.
        awaitOnMain { C20VideoModel.c20CameraPayload?.let { Outcome<Int>().also { o -> it.getZoom(o) }.error() } == null }
        return screen
    }

    @After
    fun close() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }


    private fun camera(key: String) = StandIn.state().getJSONObject("camera").getString(key)

    @Test
    fun streamUsesTheRtspTransportSettingShowsTheBitrateAndReplaysOnTheEvent() {
        // The saved RTSP_TCP flag selects TCP, and the URL is the main path on port 554.
        SPUtil.setBoolean(app, "RTSP_TCP", true)
        val screen = open()
        val video = screen.findViewById<FPVWidget>(R.id.video)
        assertEquals("rtsp://${StandIn.IP}:554/main", video.url)
        assertEquals(RtspTransport.TCP, video.rtspTranstype)
        val info = screen.findViewById<TextView>(R.id.tvInfo)
        // Once frames arrive, the info line ends with the bitrate in kbps.
        awaitOnMain { info.text.endsWith("kbps") }
        assertTrue(info.text.endsWith("kbps"))
        // The new transport flag and C20_PATH are applied when NotifyReplayVideo is posted. The
        // asserts follow the post with no wait.
        SPUtil.setBoolean(app, "RTSP_TCP", false)
        SPUtil.setData(app, "C20_PATH", "rtsp://${StandIn.IP}:555/main")
        EventBus.getDefault().post(NotifyReplayVideo())
        assertEquals(RtspTransport.UDP, video.rtspTranstype)
        assertEquals("rtsp://${StandIn.IP}:555/main", video.url)
        awaitOnMain { StandIn.state().getJSONObject("video_clients").optInt("555") > 0 }
        assertTrue(StandIn.state().getJSONObject("video_clients").optInt("555") > 0)
    }

    @Test
    fun anotherModelReadOnTheProbeOffersTheSwitch() {
        // Model C13, read on the probe, brings the same switch dialog as on C12; accepting starts
        // the C13 screen.
        val screen = open("MODEL C13")
        awaitOnMain { latestDialog()?.isShowing == true }
        latestDialog()!!.pressButton()
        assertEquals(C13VideoActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun zoomAndFocusRunWhilePressedAndStopOnRelease() {
        val screen = open()
        val zoomIn = screen.findViewById<View>(R.id.btnZoomAdd)
        // Pressing zoom-in sets ZMC 01, holding it for a second keeps it running, and release sets
        // ZMC 00.
        touch(zoomIn, MotionEvent.ACTION_DOWN)
        assertEquals("01", StandIn.until { it.getJSONObject("camera").getString("ZMC") == "01" }.getJSONObject("camera").getString("ZMC"))
        awaitOnMain(1) { false }
        touch(zoomIn, MotionEvent.ACTION_UP)
        assertEquals("00", StandIn.until { it.getJSONObject("camera").getString("ZMC") == "00" }.getJSONObject("camera").getString("ZMC"))
        val zoom = camera("ZMR").toInt(16)
        assertTrue(zoom > 0)
        awaitOnMain(1) { false }
        assertEquals(zoom, camera("ZMR").toInt(16))
        assertEquals(zoom, Outcome<Int>().also { C20VideoModel.c20CameraPayload!!.getZoom(it) }.value())
        val focus = screen.findViewById<View>(R.id.btnFocusReduce)
        // Focus-reduce sets FCC 02, and ACTION_CANCEL stops it like a release, sending the FCC00
        // write.
        touch(focus, MotionEvent.ACTION_DOWN)
        assertEquals("02", StandIn.until { it.getJSONObject("camera").getString("FCC") == "02" }.getJSONObject("camera").getString("FCC"))
        touch(focus, MotionEvent.ACTION_CANCEL)
        assertTrue(StandIn.received("8100 #TPUM2wFCC00"))
        val zoomOut = screen.findViewById<View>(R.id.btnZoomReduce)
        // Zoom-out drives ZMC 02, and a cancel returns it to 00.
        touch(zoomOut, MotionEvent.ACTION_DOWN)
        assertEquals("02", StandIn.until { it.getJSONObject("camera").getString("ZMC") == "02" }.getJSONObject("camera").getString("ZMC"))
        touch(zoomOut, MotionEvent.ACTION_CANCEL)
        assertEquals("00", StandIn.until { it.getJSONObject("camera").getString("ZMC") == "00" }.getJSONObject("camera").getString("ZMC"))
    }

    @Test
    fun photoRecordGimbalCalibrationAndLed() {
        val screen = open()
        // One tap takes the photo count from 0 to 1, and one tap on record sets REC to 01.
        screen.findViewById<View>(R.id.floating_action_photograph).performClick()
        assertEquals(1, StandIn.until { it.getInt("photos") == 1 }.getInt("photos"))
        screen.findViewById<View>(R.id.floating_action_video).performClick()
        assertEquals("01", StandIn.until { it.getJSONObject("camera").getString("REC") == "01" }.getJSONObject("camera").getString("REC"))
        screen.findViewById<View>(R.id.floating_action_down).performClick()
        // Each received entry is checked whole, leading number included: the down button sends
        // PTZ02 and the LED button AT+LED -e1.
        assertTrue(StandIn.received("5000 #TPUG2wPTZ02"))
        screen.findViewById<View>(R.id.floating_action_led).performClick()
        assertTrue(StandIn.received("5000 AT+LED -e1"))
        // Horizontal calibration, once confirmed, writes PTZ0C.
        screen.unlockCalibration()
        pickMenuItem(R.id.item_horizontal)
        latestDialog()!!.pressButton()
        assertTrue(StandIn.received("5000 #TPUG2wPTZ0C"))
    }

    @Test
    fun cameraParametersAreReadAndWritten() {
        val screen = open()
        screen.menu(R.id.item_camera_para)
        awaitOnMain { latestDialog()?.findViewById<View>(R.id.etGOP) != null && latestDialog()!!.isShowing }
        val dialog = latestDialog()!!
        // The dialog opens with frame rate 30 and bitrate 4000 read from the camera.
        assertEquals("30", dialog.findViewById<EditText>(R.id.etFrameRate).text.toString())
        assertEquals("4000", dialog.findViewById<EditText>(R.id.etBitRate).text.toString())
        dialog.findViewById<EditText>(R.id.etFrameRate).setText("25")
        dialog.findViewById<EditText>(R.id.etBitRate).setText("2048")
        dialog.findViewById<View>(R.id.tvResolution).performClick()
        pickMenuItem(R.id.item_resolution_720p)
        dialog.findViewById<View>(R.id.tvFlip).performClick()
        pickMenuItem(R.id.item_flip_vertical)
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("02", StandIn.until { it.getJSONObject("camera").getString("FLP") == "02" }.getJSONObject("camera").getString("FLP"))
        // fps 25, GOP 30, 2048 kbit/s, 720p, H.264
        assertEquals(listOf("19", "1E", "0800", "00", "00"), listOf("FPS", "GOP", "BRT", "RES", "ENC").map { camera(it) })
        awaitOnMain { latestToast() == app.getString(R.string.message_tip_operation_succeed) }
        assertEquals(app.getString(R.string.message_tip_operation_succeed), latestToast())
    }

    @Test
    fun encodingConfigRoundTrip() {
        open()
        // Bitrate 0x1F40 is 8000. The config is written and must return no error, then it is read
        // back and every field must match.
        val config = C20EncodingConfig().apply {
            frameRate = 60; gop = 120; bitrate = 0x1F40; resolution = C20Resolution.C20_3M; encodingFormat = C20EncodingFormat.H265
        }
        assertEquals(null, Outcome<Unit>().also { C20VideoModel.c20CameraPayload!!.setEncodingConfig(config, it) }.error())
        val back = Outcome<C20EncodingConfig>().also { C20VideoModel.c20CameraPayload!!.getEncodingConfig(it) }.value()
        assertEquals(listOf(60, 120, 0x1F40, C20Resolution.C20_3M, C20EncodingFormat.H265),
            listOf(back.frameRate, back.gop, back.bitrate, back.resolution, back.encodingFormat))
    }

    @Test
    fun dayNightModeIsShownAndSet() {
        // With DNM 01, the Day button must show checked once the dialog has read the mode.
        // Choosing night and closing writes 02.
        val screen = open("SET DNM 01")
        screen.menu(R.id.item_day_night_mode)
        val dialog = latestDialog()!!
        awaitOnMain { dialog.findViewById<RadioButton>(R.id.rb_day).isChecked }
        assertTrue(dialog.findViewById<RadioButton>(R.id.rb_day).isChecked)
        dialog.findViewById<RadioButton>(R.id.rb_night).isChecked = true
        dialog.findViewById<View>(R.id.buttonClose).performClick()
        assertEquals("02", StandIn.until { it.getJSONObject("camera").getString("DNM") == "02" }.getJSONObject("camera").getString("DNM"))
    }

    @Test
    fun aLostCameraLinkFailsRequestsWithDisconnect() {
        open()
        StandIn.command("DROP 8100")
        awaitOnMain(1) { false }
        val error = Outcome<Int>().also { C20VideoModel.c20CameraPayload!!.getZoom(it) }.error()
        assertTrue("$error", error is DisconnectException)
    }
}
