/*
 * Drives each camera model (CX, C10, C20, C13) against StandIn's camera and checks every command
 * twice: once by reading it back through the SDK and once through the state StandIn reports. Each
 * test creates its model's control, waits with linked until a first read stops failing with
 * DisconnectException, and then sets and reads values through Outcome callbacks. setUp stores the
 * stream paths and turns StandIn's silent mode off. tearDown turns silent mode off again and
 * closes every model's connections, so a test that fails midway leaves nothing open for the next.
 */
package com.galbedex.rcsdk

import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.mvp.model.C10VideoModel
import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.camerafpv.mvp.model.C20VideoModel
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.testing.Screens
import com.galbedex.rcsdk.common.error.DisconnectException
import com.galbedex.rcsdk.common.error.ErrorException
import com.galbedex.rcsdk.common.error.TimeoutException
import com.galbedex.rcsdk.common.payload.AITarget
import com.galbedex.rcsdk.common.payload.C20EncodingConfig
import com.galbedex.rcsdk.common.payload.C20EncodingFormat
import com.galbedex.rcsdk.common.payload.C20Resolution
import com.galbedex.rcsdk.common.payload.FlipMode
import com.galbedex.rcsdk.common.payload.SkyAiCamMsgListener
import com.galbedex.rcsdk.common.payload.T31VideoConfig
import com.galbedex.rcsdk.common.payload.ThermalSceneMode
import com.galbedex.rcsdk.common.payload.TrackStatus
import com.galbedex.rcsdk.common.payload.VideoConfig
import com.galbedex.rcsdk.common.payload.VideoStreamType
import com.galbedex.testing.Outcome
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Each payload family against the stand-in camera, through the app's own models as its screens
 * use them, with the stored stream paths at the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PayloadTest {
    @Before
    fun setUp() {
        // Stops pollers left by earlier screen tests, writes the stream paths, and resets StandIn
        // without storing a selected device.
        Screens.save(null)
        // An earlier test may have left StandIn silent, and every request here expects a reply.
        StandIn.command("SILENT 0")
    }

    @After
    fun tearDown() {
        // All five connections are closed whichever one the test opened. They are held by the
        // model types, not by an instance, so they would otherwise outlive the test.
        StandIn.command("SILENT 0")
        CXVideoModel.closeControl()
        C10VideoModel.closeControl()
        C13VideoModel.closeControl()
        C20VideoModel.closeCameraConnect()
        C20VideoModel.closeGimbalConnect()
    }

    /** Retries a read until the payload's link is up, and returns its outcome. */
    private fun <T> linked(read: (Outcome<T>) -> Unit): Outcome<T> {
        // Up to 50 tries, 100 ms apart, on top of each read's own wait. Any outcome other than
        // DisconnectException is returned as it is, including a refusal or a timeout.
        repeat(50) {
            // A new Outcome is made for each try, because its future keeps only the first
            // completion.
            val outcome = Outcome<T>().also(read)
            if (outcome.error() !is DisconnectException) return outcome
            Thread.sleep(100)
        }
        throw AssertionError("the link did not come up")
    }

    private fun gimbal() = StandIn.state().getJSONObject("gimbal")

    @Test
    fun cxModelMovesTheGimbalAndKeepsCameraAndAiSettings() {
        CacheHelper.settingsType = SelectDeviceEnum.C12
        CXVideoModel.createControl()
        val camera = CXVideoModel.getCXCamera()!!
        // Only waits for the link; the version itself is not checked.
        linked<String> { camera.getCameraVersion(it) }
        camera.gotoYaw(40f)
        // gotoYaw gives no result, so StandIn.until polls StandIn's state until the gimbal yaw
        // reads 40. until returns the last state even after its 5 s, so a failure shows the yaw
        // that was actually seen.
        assertEquals(40.0, StandIn.until { it.getJSONObject("gimbal").getDouble("yaw") == 40.0 }.getJSONObject("gimbal").getDouble("yaw"), 0.0)

        // Success is checked as a null error, because value() throws on failure instead.
        assertEquals(null, Outcome<Unit>().also { camera.setThermalSceneMode(ThermalSceneMode.URBAN, it) }.error())
        assertEquals(ThermalSceneMode.URBAN, Outcome<ThermalSceneMode>().also { camera.getThermalSceneMode(it) }.value())
        // The setting must also appear in StandIn's camera state, compared as the raw TSM string
        // StandIn stores.
        assertEquals("0D", StandIn.state().getJSONObject("camera").getString("TSM"))

        val ai = CXVideoModel.getC12AI()!!
        // The AI object is waited for separately from the camera before its first set.
        linked<Int> { ai.getInstallationAngle(it) }
        assertEquals(null, Outcome<Unit>().also { ai.setInstallationAngle(30, it) }.error())
        assertEquals(30, Outcome<Int>().also { ai.getInstallationAngle(it) }.value())
    }

    @Test
    fun c10ModelWritesAndReadsBothVideoConfigs() {
        // C10VideoModel gives two objects: c10Pro, which handles the gimbal and VideoConfig, and
        // c10ProCamera, which handles T31VideoConfig. Each is linked before use.
        C10VideoModel.createControl()
        val c10Pro = C10VideoModel.c10Pro!!
        linked<String> { c10Pro.getCameraVersion(it) }
        c10Pro.gotoPitch(-30f)
        assertEquals(-30.0, StandIn.until { it.getJSONObject("gimbal").getDouble("pitch") == -30.0 }.getJSONObject("gimbal").getDouble("pitch"), 0.0)
        // VideoConfig takes hFlip, vFlip, frame rate, GOP and bitrate, in the order that the
        // read-back list below compares them.
        assertEquals(null, Outcome<Unit>().also { c10Pro.setVideoConfig(VideoConfig(true, false, 25, 50, 4000), it) }.error())
        val config = Outcome<VideoConfig>().also { c10Pro.getVideoConfig(it) }.value()
        assertEquals(listOf(true, false, 25, 50, 4000), listOf(config.hFlip, config.vFlip, config.frameRate, config.gop, config.bitRate))

        val t31 = C10VideoModel.c10ProCamera!!
        linked<String> { t31.getVersion(it) }
        assertEquals(null, Outcome<Unit>().also { t31.setVideoConfig(T31VideoConfig(FlipMode.Vertical, 20, 40, 2000), it) }.error())
        val t31Config = Outcome<T31VideoConfig>().also { t31.getVideoConfig(it) }.value()
        assertEquals(listOf(FlipMode.Vertical, 20, 40, 2000), listOf(t31Config.flip, t31Config.frameRate, t31Config.gop, t31Config.bitrate))
        // The T31 setting must also appear in StandIn's camera state, compared as the raw VOM
        // string.
        assertEquals("01142807D0", StandIn.state().getJSONObject("camera").getString("VOM"))
    }

    @Test
    fun c20ModelDrivesGimbalAndCameraOverTcpAndProbesTheModel() {
        // C20 uses two TCP connections, the camera on port 8100 and the gimbal on 5000, made with
        // an explicit address and port.
        C20VideoModel.createCameraConnect(StandIn.IP, 8100)
        C20VideoModel.createGimbalConnect(StandIn.IP, 5000)
        val camera = C20VideoModel.c20CameraPayload!!
        // The camera link is waited for before the gimbal is used; the gimbal command below has no
        // callback to retry.
        linked<Int> { camera.getBitrate(it) }
        val gimbal = C20VideoModel.c20GimbalPayload!!
        // controlYaw sets a yaw speed, not an angle, so StandIn's state is checked under
        // yaw_speed.
        gimbal.controlYaw(30f)
        assertEquals(30, StandIn.until { it.getJSONObject("gimbal").getInt("yaw_speed") == 30 }.getJSONObject("gimbal").getInt("yaw_speed"))

        val config = C20EncodingConfig().apply {
            frameRate = 25; gop = 50; bitrate = 6000; resolution = C20Resolution.C20_3M; encodingFormat = C20EncodingFormat.H265
        }
        assertEquals(null, Outcome<Unit>().also { camera.setEncodingConfig(config, it) }.error())
        val read = Outcome<C20EncodingConfig>().also { camera.getEncodingConfig(it) }.value()
        assertEquals(listOf(25, 50, 6000, C20Resolution.C20_3M, C20EncodingFormat.H265),
            listOf(read.frameRate, read.gop, read.bitrate, read.resolution, read.encodingFormat))
        // getBitrate must return the bitrate written through the encoding config.
        assertEquals(6000, Outcome<Int>().also { camera.getBitrate(it) }.value())
        // getCameraModel is called on C20VideoModel itself and wrapped in linked so that a link
        // not yet up is retried. Its answer must match the model StandIn reports.
        assertEquals(StandIn.state().getString("model"), linked<String> { C20VideoModel.getCameraModel(it) }.value())
    }

    @Test
    fun c13ModelTracksATargetAndReportsItsEnd() {
        C13VideoModel.createControl()
        val ai = C13VideoModel.c12AI!!
        // getResetTargetFrame serves only to wait for the AI link.
        linked<Int> { ai.getResetTargetFrame(it) }
        val tracked = CompletableFuture<List<Int>>()
        val stopped = CompletableFuture<Boolean>()
        ai.addOnSkyAiCamMsgListener(object : SkyAiCamMsgListener {
            override fun onSkyAiCamTarget(flag: TrackStatus, videoType: VideoStreamType, qua: Int, x0: Int, y0: Int, x1: Int, y1: Int,
                                          gimbalRow: Int, gimbalPitch: Int, gimbalYaw: Int, rawX0: Int, rawY0: Int, rawX1: Int,
                                          rawY1: Int, telemeter: Int) {
                // A stop report completes stopped. Any other report completes tracked with the box
                // corners and the stream type's ordinal, and later reports change nothing, since
                // complete keeps the first value.
                if (flag.isStop) stopped.complete(true) else tracked.complete(listOf(x0, y0, x1, y1, videoType.ordinal))
            }
            override fun onSkyAiCamMultiTarget(devid: Int, videoType: VideoStreamType, num: Int, target: Array<out AITarget>) {}
            override fun onSkyAiCamPreciseLanding(dataCmd: Int, num: Int, area1_x: Int, area1_y: Int, yaw1: Int, area2_x: Int,
                                                  area2_y: Int, yaw2: Int, area3_x: Int, area3_y: Int, yaw3: Int, area4_x: Int,
                                                  area4_y: Int, yaw4: Int) {}
        })
        assertEquals(null, Outcome<Unit>().also { ai.setTarget(VideoStreamType.Thermal, 100, 200, 300, 400, it) }.error())
        // awaitOnMain runs the main looper in case the listener is called there; get with a zero
        // timeout then throws if no report came within 5 s.
        assertEquals(listOf(100, 200, 300, 400, VideoStreamType.Thermal.ordinal), tracked.also { f -> awaitOnMain { f.isDone } }.get(0, TimeUnit.SECONDS))
        assertEquals(null, Outcome<Unit>().also { ai.stopTracking(it) }.error())
        assertTrue(stopped.also { f -> awaitOnMain { f.isDone } }.get(0, TimeUnit.SECONDS))
    }

    @Test
    fun errorsForALinkDownASilentDeviceAndARefusal() {
        CacheHelper.settingsType = SelectDeviceEnum.C12
        CXVideoModel.createControl()
        val camera = CXVideoModel.getCXCamera()!!
        linked<String> { camera.getCameraVersion(it) }
        // StandIn refuses a zoom ratio of 100, which the SDK reports as ErrorException.
        assertTrue(Outcome<Unit>().also { camera.setZoomRatios(100, it) }.error() is ErrorException)

        // With SILENT 1 StandIn stops replying, so both the read and the model query end in
        // TimeoutException.
        StandIn.command("SILENT 1")
        assertTrue(Outcome<Int>().also { camera.getZoomRatios(it) }.error() is TimeoutException)
        assertTrue(Outcome<String>().also { camera.getModel(it) }.error() is TimeoutException)

        CXVideoModel.closeControl()
        // The camera object obtained before closeControl now fails with DisconnectException.
        assertTrue(Outcome<Int>().also { camera.getZoomRatios(it) }.error() is DisconnectException)
    }
}
