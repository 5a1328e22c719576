package com.galbedex.rcsdk

import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.DisconnectException
import com.galbedex.rcsdk.common.error.ErrorException
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.error.TimeoutException
import com.galbedex.rcsdk.common.payload.AITarget
import com.galbedex.rcsdk.common.payload.BasePayload
import com.galbedex.rcsdk.common.payload.C10Pro
import com.galbedex.rcsdk.common.payload.C10ProCamera
import com.galbedex.rcsdk.common.payload.C12AI
import com.galbedex.rcsdk.common.payload.C20Camera
import com.galbedex.rcsdk.common.payload.C20EncodingConfig
import com.galbedex.rcsdk.common.payload.C20EncodingFormat
import com.galbedex.rcsdk.common.payload.C20Gimbal
import com.galbedex.rcsdk.common.payload.C20Resolution
import com.galbedex.rcsdk.common.payload.CommonAICamera
import com.galbedex.rcsdk.common.payload.CommonPayload
import com.galbedex.rcsdk.common.payload.FlipMode
import com.galbedex.rcsdk.common.payload.PayloadType
import com.galbedex.rcsdk.common.payload.SkyAiCamMsgListener
import com.galbedex.rcsdk.common.payload.T31VideoConfig
import com.galbedex.rcsdk.common.payload.ThermalSceneMode
import com.galbedex.rcsdk.common.payload.TrackStatus
import com.galbedex.rcsdk.common.payload.VideoConfig
import com.galbedex.rcsdk.common.payload.VideoStreamType
import com.galbedex.rcsdk.internal.payload.TopCameraCore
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import android.app.Application
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Each payload family against the stand-in camera, with the ports and types its model uses. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayloadTest {
    private val opened = ArrayList<BasePayload>()

    @Before
    fun setUp() {
        RCSDKManager.initSDK(RuntimeEnvironment.getApplication(), object : SDKManagerCallBack {
            override fun onRcConnected() {}
            override fun onRcDisconnect() {}
            override fun onRcConnectFail(error: SkyException?) {}
        })
        StandIn.command("SILENT 0")
    }

    @After
    fun tearDown() {
        opened.forEach { PayloadManager.disconnectPayload(it) }
        StandIn.command("SILENT 0")
    }

    private fun <T : BasePayload> connect(payload: BasePayload?): T {
        val connected = CompletableFuture<Unit>()
        payload!!.setCommListener(object : CommListener {
            override fun onConnectSuccess() { connected.complete(Unit) }
            override fun onConnectFail(error: SkyException) { connected.completeExceptionally(error) }
            override fun onDisconnect() {}
            override fun onReadData(data: ByteArray) {}
        })
        PayloadManager.connectPayload(payload)
        connected.also { f -> awaitOnMain { f.isDone } }.get(0, TimeUnit.SECONDS)
        opened.add(payload)
        @Suppress("UNCHECKED_CAST")
        return payload as T
    }

    private fun udp(type: PayloadType, port: Int): BasePayload? = PayloadManager.createUDPPayload(type, port, StandIn.IP, port)

    @Test
    fun commonPayloadAndAiCameraMoveTheGimbalAndKeepSettings() {
        val camera: CommonPayload = connect(udp(PayloadType.COMMON, 5000))
        camera.gotoYaw(40f)
        assertEquals(40.0, StandIn.await { it.getJSONObject("gimbal").getDouble("yaw") == 40.0 }
            .getJSONObject("gimbal").getDouble("yaw"), 0.0)

        assertEquals(null, Outcome<Unit>().also { camera.setThermalSceneMode(ThermalSceneMode.URBAN, it) }.error())
        assertEquals(ThermalSceneMode.URBAN, Outcome<ThermalSceneMode>().also { camera.getThermalSceneMode(it) }.value())
        assertEquals("0D", StandIn.state().getJSONObject("camera").getString("TSM"))

        val ai: CommonAICamera = connect(udp(PayloadType.COMMONAI, 1030))
        assertEquals(null, Outcome<Unit>().also { ai.setInstallationAngle(30, it) }.error())
        assertEquals(30, Outcome<Int>().also { ai.getInstallationAngle(it) }.value())
    }

    @Test
    fun c10FamilyWritesAndReadsBothVideoConfigs() {
        val c10Pro: C10Pro = connect(udp(PayloadType.C10PRO, 5000))
        c10Pro.gotoPitch(-30f)
        assertEquals(-30.0, StandIn.await { it.getJSONObject("gimbal").getDouble("pitch") == -30.0 }
            .getJSONObject("gimbal").getDouble("pitch"), 0.0)
        assertEquals(null, Outcome<Unit>().also { c10Pro.setVideoConfig(VideoConfig(true, false, 25, 50, 4000), it) }.error())
        val config = Outcome<VideoConfig>().also { c10Pro.getVideoConfig(it) }.value()
        assertEquals(listOf(true, false, 25, 50, 4000), listOf(config.hFlip, config.vFlip, config.frameRate, config.gop, config.bitRate))

        val t31: C10ProCamera = connect(udp(PayloadType.C10PRO_CAMERA, 12580))
        assertEquals(null, Outcome<Unit>().also { t31.setVideoConfig(T31VideoConfig(FlipMode.Vertical, 20, 40, 2000), it) }.error())
        val t31Config = Outcome<T31VideoConfig>().also { t31.getVideoConfig(it) }.value()
        assertEquals(listOf(FlipMode.Vertical, 20, 40, 2000), listOf(t31Config.flip, t31Config.frameRate, t31Config.gop, t31Config.bitrate))
        assertEquals("01142807D0", StandIn.state().getJSONObject("camera").getString("VOM"))
    }

    @Test
    fun c20GimbalCameraAndModelProbeOverTcpAndUdp() {
        val gimbal: C20Gimbal = connect(PayloadManager.createTCPPayload(PayloadType.C20_GIMBAL, StandIn.IP, 5000))
        gimbal.controlYaw(30f)
        assertEquals(30, StandIn.await { it.getJSONObject("gimbal").getInt("yaw_speed") == 30 }
            .getJSONObject("gimbal").getInt("yaw_speed"))

        val camera: C20Camera = connect(PayloadManager.createTCPPayload(PayloadType.C20_CAMERA, StandIn.IP, 8100))
        val config = C20EncodingConfig().apply {
            frameRate = 25; gop = 50; bitrate = 6000; resolution = C20Resolution.C20_3M; encodingFormat = C20EncodingFormat.H265
        }
        assertEquals(null, Outcome<Unit>().also { camera.setEncodingConfig(config, it) }.error())
        val read = Outcome<C20EncodingConfig>().also { camera.getEncodingConfig(it) }.value()
        assertEquals(listOf(25, 50, 6000, C20Resolution.C20_3M, C20EncodingFormat.H265),
            listOf(read.frameRate, read.gop, read.bitrate, read.resolution, read.encodingFormat))
        assertEquals(6000, Outcome<Int>().also { camera.getBitrate(it) }.value())

        val pipeline = PipelineManager.createUDPPipeline(5000, StandIn.IP, 5000)
        val core = object : TopCameraCore() {
            override val isConnected get() = pipeline.isConnected()
            override fun writeData(cmd: String) = pipeline.writeData(cmd.toByteArray())
        }
        val connected = CompletableFuture<Unit>()
        pipeline.setOnCommListener(object : CommListener {
            override fun onConnectSuccess() { connected.complete(Unit) }
            override fun onConnectFail(error: SkyException) {}
            override fun onDisconnect() {}
            override fun onReadData(data: ByteArray) = core.receiveData(String(data))
        })
        PipelineManager.connectPipeline(pipeline)
        connected.also { f -> awaitOnMain { f.isDone } }.get(0, TimeUnit.SECONDS)
        try {
            assertEquals(StandIn.state().getString("model"), Outcome<String>().also { core.getCameraModel(it) }.value())
        } finally {
            PipelineManager.disconnectPipeline(pipeline)
        }
    }

    @Test
    fun c12AiTracksATargetAndReportsItsEnd() {
        val ai: C12AI = connect(udp(PayloadType.C12AI, 1030))
        val tracked = CompletableFuture<List<Int>>()
        val stopped = CompletableFuture<Boolean>()
        ai.addOnSkyAiCamMsgListener(object : SkyAiCamMsgListener {
            override fun onSkyAiCamTarget(flag: TrackStatus, videoType: VideoStreamType, qua: Int, x0: Int, y0: Int, x1: Int, y1: Int,
                                          gimbalRow: Int, gimbalPitch: Int, gimbalYaw: Int, rawX0: Int, rawY0: Int, rawX1: Int,
                                          rawY1: Int, telemeter: Int) {
                if (flag.isStop) stopped.complete(true) else tracked.complete(listOf(x0, y0, x1, y1, videoType.ordinal))
            }
            override fun onSkyAiCamMultiTarget(devid: Int, videoType: VideoStreamType, num: Int, target: Array<out AITarget>) {}
            override fun onSkyAiCamPreciseLanding(dataCmd: Int, num: Int, area1_x: Int, area1_y: Int, yaw1: Int, area2_x: Int,
                                                  area2_y: Int, yaw2: Int, area3_x: Int, area3_y: Int, yaw3: Int, area4_x: Int,
                                                  area4_y: Int, yaw4: Int) {}
        })
        assertEquals(null, Outcome<Unit>().also { ai.setTarget(VideoStreamType.Thermal, 100, 200, 300, 400, it) }.error())
        assertEquals(listOf(100, 200, 300, 400, VideoStreamType.Thermal.ordinal), tracked.also { f -> awaitOnMain { f.isDone } }.get(0, TimeUnit.SECONDS))
        assertEquals(null, Outcome<Unit>().also { ai.stopTracking(it) }.error())
        assertTrue(stopped.also { f -> awaitOnMain { f.isDone } }.get(0, TimeUnit.SECONDS))
    }

    @Test
    fun errorsForALinkDownASilentDeviceAndARefusal() {
        val notConnected = udp(PayloadType.COMMON, 5000) as CommonPayload
        assertTrue(Outcome<Int>().also { notConnected.getZoomRatios(it) }.error() is DisconnectException)

        val camera: CommonPayload = connect(udp(PayloadType.COMMON, 5000))
        assertTrue(Outcome<Unit>().also { camera.setZoomRatios(100, it) }.error() is ErrorException)
        assertTrue(Outcome<Boolean>().also { camera.getOSD(it) }.get().second == null)

        StandIn.command("SILENT 1")
        assertTrue(Outcome<Int>().also { camera.getZoomRatios(it) }.error() is TimeoutException)
        assertTrue(Outcome<String>().also { camera.getModel(it) }.error() is TimeoutException)
    }
}
