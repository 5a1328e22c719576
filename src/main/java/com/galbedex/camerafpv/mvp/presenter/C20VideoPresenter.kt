/*
 * Connects the app to a C20 camera and its gimbal, and relays UI commands to them. createConnect
 * builds the host address from the saved RTSP path, opens the camera link on port 8100 and the
 * gimbal link on port 5000, then applies the speed settings and button helper. Each later command
 * goes through mModel's c20CameraPayload or c20GimbalPayload, so while either is null the call is
 * skipped and any callback passed along is never invoked. The recording and LED flags are flipped
 * locally without reading state back from the device, and closeControl closes both links and then
 * destroys the button helper.
 */
package com.galbedex.camerafpv.mvp.presenter

import android.text.TextUtils
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.enums.Control
import com.galbedex.camerafpv.mvp.contract.C20VideoContract
import com.galbedex.camerafpv.mvp.model.C20VideoModel
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.rcsdk.common.button.ButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.AKey
import com.galbedex.rcsdk.common.payload.C20DayNightMode
import com.galbedex.rcsdk.common.payload.C20EncodingFormat
import com.galbedex.rcsdk.common.payload.C20Resolution
import com.galbedex.rcsdk.common.payload.C20SerialPortBaudRate
import com.galbedex.rcsdk.common.payload.FlipMode
import com.galbedex.rcsdk.common.payload.GimbalAssemblyMode
import com.galbedex.rcsdk.common.payload.GimbalCalibration
import com.galbedex.rcsdk.common.payload.GimbalControlMode
import com.galbedex.rcsdk.common.payload.GimbalFineTuning
import com.galbedex.rcsdk.common.payload.VideoEffectConfig
import java.util.regex.Pattern

/**
 * C20 mvp设计的Presenter层
 */
class C20VideoPresenter : VideoPresenter<C20VideoContract.Model, C20VideoContract.View>(), C20VideoContract.Presenter {

    /**
     * C20VideoModel is a Kotlin object, so every presenter instance shares the same model and its
     * connections.
     */
    override fun createModel(): C20VideoContract.Model {
        return C20VideoModel
    }

    /**
     * Read from the model on each access, so this is null until the model holds a camera payload.
     */
    private val c20CameraButton: ButtonHandler?
        get() = mModel?.c20CameraPayload

    private val c20GimbalButton : ButtonHandler?
        get() = mModel?.c20GimbalPayload

    /**
     * Returns the part of an rtsp://192.168.x.y:port address between "192.168." and the port, or "0.0".
     */
    fun getHostAddress(path: String): String {
        val pattern = "rtsp://192.168.(.*).(.*):(.*)"
        return if (Pattern.compile(pattern).matcher(path).matches()) {
            val rtsp = path.substring(15)
            val index = rtsp.indexOf(":")
            rtsp.substring(0, index)
        } else {
            "0.0"
        }
    }


    override fun createConnect() {
        val cameraHost = "192.168.${getHostAddress(getPath())}"
        mModel?.createCameraConnect(cameraHost, 8100)
        val gimbalPort = 5000
        mModel?.createGimbalConnect(cameraHost, gimbalPort)
        // Runs after both connects, so the speed settings go to whatever gimbal payload the model
        // holds at that point.
        updateSpeedGear()
        initButtonHelper()
    }

    override fun closeControl() {
        mModel?.closeCameraConnect()
        mModel?.closeGimbalConnect()
        destroyButtonHelper()
    }

    override fun control(c: Control) {
        when (c) {
            // One stop call ends both zooming and focusing.
            Control.STOP -> {  mModel?.c20CameraPayload?.stopZoomOrFucus(null)}
            // Reads the current zoom first and starts zooming in only below 22. A null value or a
            // failed read still starts zooming, so the limit only applies when the camera reports
            // a value.
            Control.ZOOM_ADD -> { mModel?.c20CameraPayload?.let { (it.getZoom(object : CompletionCallbackWith<Int>{
                override fun onSuccess(p0: Int?) {
                    if (p0 == null) {
                        mModel?.c20CameraPayload?.startZoomIn(null)
                        return
                    }
                    // zoom in only while the current zoom is below 22
                    if (p0<22) {
                        mModel?.c20CameraPayload?.startZoomIn(null)
                    } else {
                        return
                    }
                }

                override fun onFailure(p0: SkyException) {
                    mModel?.c20CameraPayload?.startZoomIn(null)
                }

            }))  } }
            // Mirror of ZOOM_ADD with a lower bound. A reported zoom of 1 or less does nothing. A
            // null value or a failed read still starts zooming out.
            Control.ZOOM_REDUCE -> { mModel?.c20CameraPayload?.let { (it.getZoom(object : CompletionCallbackWith<Int>{
                override fun onSuccess(p0: Int?) {
                    if (p0 == null) {
                        mModel?.c20CameraPayload?.startZoomOut(null)
                        return
                    }
                    if (p0 > 1) {
                        mModel?.c20CameraPayload?.startZoomOut(null)
                    } else {
                        return
                    }
                }

                override fun onFailure(p0: SkyException) {
                    mModel?.c20CameraPayload?.startZoomOut(null)
                }

            }))  } }
            // FOCUS_ADD focuses near and FOCUS_REDUCE focuses far.
            Control.FOCUS_ADD -> {  mModel?.c20CameraPayload?.startFucusNear(null)}
            Control.FOCUS_REDUCE -> {  mModel?.c20CameraPayload?.startFucusFar(null) }
            else -> {}
        }
    }

    /**
     * 处理录像
     */
    override fun startRecord() {
        // The flag flips before the command is sent. Because the callback is null, the toast and
        // flag do not depend on whether the camera accepted the command.
        isRecord = !isRecord
        if (isRecord) {
            mModel?.c20CameraPayload?.startRecordVideo(null)
            ToastShow.showMsg("开始录制")
        } else {
            mModel?.c20CameraPayload?.stopRecordVideo(null)
            ToastShow.showMsg("录制结束")
        }
    }

    /**
     * 拍照
     */
    override fun takePicture() {
        // The message appears before the request is sent and does not wait for any result.
        ToastShow.showMsg("拍照成功")
        mModel?.c20CameraPayload?.takePicture(null)
    }

    /**
     * moveYaw and movePitch pass a speed, while the goto methods below pass a target angle.
     */
    override fun moveYaw(speed: Float) {
        mModel?.c20GimbalPayload?.controlYaw(speed)
    }

    override fun movePitch(speed: Float) {
        mModel?.c20GimbalPayload?.controlPitch(speed)
    }

    override fun gotoYaw(angle: Float) {
        mModel?.c20GimbalPayload?.gotoYaw(angle)
    }

    override fun gotoPitch(angle: Float) {
        mModel?.c20GimbalPayload?.gotoPitch(angle)
    }

    override fun gotoRoll(angle: Float) {
        mModel?.c20GimbalPayload?.gotoRoll(angle)
    }

    override fun akey(a: AKey) {
        mModel?.c20GimbalPayload?.akey(a)
    }

    override fun calibration(ptz: GimbalCalibration) {
        mModel?.c20GimbalPayload?.setGimbalCalibration(ptz)
    }

    override fun updateSpeedGear() {
        // The gear is scaled by 10 and used for both the maximum and the uniform button speed, so
        // gear 3 sends 30.0 to each.
        mMoveMode = SPUtil.speedMode
        mMoveGear = SPUtil.getSpeedGear(true)
        mModel?.c20GimbalPayload?.setRCButtonControlSpeedMode(mMoveMode)
        mModel?.c20GimbalPayload?.setRCButtonControlMaxSpeed(mMoveGear * 1.0F * 10F)
        mModel?.c20GimbalPayload?.setRCButtonControlUniformSpeed(mMoveGear * 1.0F * 10F)
    }
    override fun sendData(cmd: String) {

    }

    override fun setFlipMode(mode: FlipMode, callback: CompletionCallback?) {
        mModel?.c20CameraPayload?.setFlip(mode,callback)
    }

    /**
     * Every getter below hands its callback straight to the payload. With no payload, the callback
     * is never called, so callers should not block waiting on it.
     */
    override fun getFlipMode(callback: CompletionCallbackWith<FlipMode>) {
        mModel?.c20CameraPayload?.getFlip(callback)
    }

    override fun setFrameRate(frameRate: Int, callback: CompletionCallback?) {
        mModel?.c20CameraPayload?.setFrameRate(frameRate,callback)
    }

    override fun getFrameRate(callback: CompletionCallbackWith<Int>) {
        mModel?.c20CameraPayload?.getFrameRate(callback)
    }

    override fun setBitRate(bitRate: Int, callback: CompletionCallback?) {
        mModel?.c20CameraPayload?.setBitrate(bitRate,callback)
    }

    override fun getBitRate(callback: CompletionCallbackWith<Int>) {
       mModel?.c20CameraPayload?.getBitrate(callback)
    }

    override fun setGOP(gop: Int, callback: CompletionCallback?) {
        mModel?.c20CameraPayload?.setGOP(gop,callback)
    }

    override fun getGOP(callback: CompletionCallbackWith<Int>) {
        mModel?.c20CameraPayload?.getGOP(callback)
    }

    override fun setResolution(c20Resolution: C20Resolution, callback: CompletionCallback?) {
        mModel?.c20CameraPayload?.setResolution(c20Resolution,callback)
    }

    override fun getResolution(callback: CompletionCallbackWith<C20Resolution>) {
        mModel?.c20CameraPayload?.getResolution(callback)
    }

    override fun setEncodingFormat(encodingFormat: C20EncodingFormat, callback: CompletionCallback?) {
        mModel?.c20CameraPayload?.setEncodingFormat(encodingFormat,callback)
    }

    override fun getEncodingFormat(callback: CompletionCallbackWith<C20EncodingFormat>) {
        mModel?.c20CameraPayload?.getEncodingFormat(callback)
    }

    override fun setDayNightMode(mode: C20DayNightMode, callback: CompletionCallback?) {
        mModel?.c20CameraPayload?.setDayNightMode(mode,callback)
    }

    override fun getDayNightMode(callback: CompletionCallbackWith<C20DayNightMode>) {
        mModel?.c20CameraPayload?.getDayNightMode(callback)
    }

    override fun setSerialPortBaudRate(baudRate: C20SerialPortBaudRate, callback: CompletionCallback?) {
        // The serial port baud rate maps to the payload's TT baud rate calls.
        mModel?.c20CameraPayload?.setTTBaudRate(baudRate,callback)
    }

    override fun getSerialPortBaudRate(callback: CompletionCallbackWith<C20SerialPortBaudRate>) {
        mModel?.c20CameraPayload?.getTTBaudRate(callback)
    }

    override fun getZoom(callback: CompletionCallbackWith<Int>) {
        mModel?.c20CameraPayload?.getZoom(callback)
    }

    override fun setVideoEffectCfg(v: VideoEffectConfig) {
    }

    override fun setIPAndGateway(ip: String, gateway:String) {

    }

    override fun workPattern(ptz: GimbalAssemblyMode) {

    }

    override fun getPath(): String {
        // The stored "C20_PATH" value is used when present. Null and empty both fall back to the
        // default RTSP address, so this never returns an empty string.
        var path = SPUtil.getData(LibKit.getContext(), "C20_PATH")
        if (path == null){
            path = ""
        }
        if(TextUtils.isEmpty(path)){
            path = "rtsp://192.168.144.108:554/main"
        }
        return path
    }
    override fun getPath2(): String? {
        // Only one stream path is provided, so callers always get null for a second one.
        return  null
    }

    override fun getMediacodec(): Boolean {
        // Returns true unless a value other than 1 is stored under "MEDIA_CODEC", since the
        // default is 1.
        return SPUtil.getInt(LibKit.getContext(), "MEDIA_CODEC", 1) == 1
    }

    override fun getRTSPModeTCP(): Boolean {
        // Reads the saved "RTSP_TCP" flag that selects TCP for the RTSP session.
        return SPUtil.getBoolean(LibKit.getContext(), "RTSP_TCP")
    }

    override fun setGimbalModel(v: GimbalControlMode) {
        mModel?.c20GimbalPayload?.setGimbalControlMode(v)
    }

    override fun toggleLed() {
        // Flips the local flag and sends its new value, so the LED state here is only as accurate
        // as the previous toggles.
        ledOpen = !ledOpen
        mModel?.c20GimbalPayload?.toggleLED(ledOpen)
    }

    override fun adjustment(ptz: GimbalFineTuning) {
        mModel?.c20GimbalPayload?.setGimbalFineTuning(ptz)
    }

    /**
     * Handler 1 is the camera payload and handler 2 is the gimbal payload. Either is null while
     * the model has no such payload.
     */
    override fun getButtonHandler1(): ButtonHandler? {
        return c20CameraButton
    }

    override fun getButtonHandler2(): ButtonHandler? {
        return c20GimbalButton
    }
}
