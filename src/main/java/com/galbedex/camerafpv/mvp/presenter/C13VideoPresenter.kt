/*
 * Connects the C13 gimbal camera screen to its model by forwarding view requests to the model's
 * c13 device object and pushing device results back to the view. initControl installs a connection
 * delegate, opens the control link, applies the stored speed settings and registers for AI-camera
 * target messages; closeControl undoes these. Recording state lives in the inherited isRecord
 * flag, which changes only on confirmed device replies. Most other methods pass their arguments
 * and callbacks straight to c13, so when the model or c13 is null nothing is sent and no callback
 * fires.
 */
package com.galbedex.camerafpv.mvp.presenter

import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.mvp.contract.C13VideoContract
import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.common.button.ButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.AITarget
import com.galbedex.rcsdk.common.payload.AKey
import com.galbedex.rcsdk.common.payload.GimbalAssemblyMode
import com.galbedex.rcsdk.common.payload.GimbalCalibration
import com.galbedex.rcsdk.common.payload.GimbalControlMode
import com.galbedex.rcsdk.common.payload.GimbalFineTuning
import com.galbedex.rcsdk.common.payload.SDCardCapacity
import com.galbedex.rcsdk.common.payload.SkyAiCamMsgListener
import com.galbedex.rcsdk.common.payload.ThermalPalette
import com.galbedex.rcsdk.common.payload.ThermalSceneMode
import com.galbedex.rcsdk.common.payload.TrackStatus
import com.galbedex.rcsdk.common.payload.VideoConfig
import com.galbedex.rcsdk.common.payload.VideoEffectConfig
import com.galbedex.rcsdk.common.payload.VideoStreamType

class C13VideoPresenter : VideoPresenter<C13VideoContract.Model, C13VideoContract.View>(), C13VideoContract.Presenter {

    /**
     * Hands the base presenter the C13VideoModel object itself, so every presenter created this
     * way shares one model instance.
     */
    override fun createModel(): C13VideoContract.Model {
        return C13VideoModel
    }

    /**
     * The c13 device is the only button handler offered; slot two stays empty.
     */
    override fun getButtonHandler1(): ButtonHandler? = mModel?.c13

    override fun getButtonHandler2(): ButtonHandler? = null

    /**
     * Order matters: the delegate is set before createControl so a connect event raised while the
     * link opens reaches it, and updateSpeedGear runs after it so the stored speed mode and gear
     * are sent to the opened control.
     */
    override fun initControl() {
        mModel?.setDelegate(object : GalbedexControl.Delegate {
            // A new connection clears the reset state shown on the view.
            override fun onConnect() {
                mView?.setResetView(false)
            }

            // Incoming raw bytes are ignored here.
            override fun onReceive(datas: ByteArray, size: Int) {

            }

        })
        mModel?.createControl()
        updateSpeedGear()
        initButtonHelper()
        mModel?.c12AI?.addOnSkyAiCamMsgListener(onSkyAiCamMsgListener)
    }

    /**
     * Mirrors initControl: closes the link, drops the same listener instance that was added, then
     * tears down the button helper.
     */
    override fun closeControl() {
        mModel?.closeControl()
        mModel?.c12AI?.removeOnSkyAiCamMsgListener(onSkyAiCamMsgListener)
        destroyButtonHelper()
    }

    /**
     * Kept in one field so the identical object can be both added and removed from c12AI.
     */
    private val onSkyAiCamMsgListener = object : SkyAiCamMsgListener {
        override fun onSkyAiCamTarget(
            flag: TrackStatus,
            videoType: VideoStreamType,
            qua: Int,
            x0: Int,
            y0: Int,
            x1: Int,
            y1: Int,
            gimbalRow: Int,
            gimbalPitch: Int,
            gimbalYaw: Int,
            rawX0: Int,
            rawY0: Int,
            rawX1: Int,
            rawY1: Int,
            telemeter: Int
        ) {
            // Only the processed box corners reach the view; the raw coordinates are not used.
            mView?.drawTarget(flag, videoType, x0, y0, x1, y1)
            // Arguments are reordered from the callback's roll, pitch, yaw order into pitch, yaw,
            // roll, followed by the quality value and the rangefinder reading.
            mView?.drawGimbalAngel(
                gimbalPitch,
                gimbalYaw,
                gimbalRow,
                qua,
                telemeter
            )
        }

        // Multi-target and precise-landing messages are accepted but do nothing.
        override fun onSkyAiCamMultiTarget(
            devid: Int,
            videoType: VideoStreamType,
            num: Int,
            target: Array<out AITarget>
        ) {

        }

        override fun onSkyAiCamPreciseLanding(
            dataCmd: Int,
            num: Int,
            area1_x: Int,
            area1_y: Int,
            yaw1: Int,
            area2_x: Int,
            area2_y: Int,
            yaw2: Int,
            area3_x: Int,
            area3_y: Int,
            yaw3: Int,
            area4_x: Int,
            area4_y: Int,
            yaw4: Int
        ) {

        }
    }

    override fun takePicture() {
        // The capture result is only written to the log.
        mModel?.c13?.takePicture {
            MyLogger.kLog().e("拍照结果:$it")
        }
    }

    override fun toggleLed() {
        // Only flips the inherited ledOpen flag.
        ledOpen = !ledOpen
    }

    /**
     * The branch is chosen from the local isRecord flag, so it must match the device;
     * syncRecordVideoState realigns it.
     */
    override fun startRecord() {
        if (!isRecord) {
            LogUtils.test("开始录像")
            mModel?.c13?.startRecordVideo() {
                // A null error means success; only then does isRecord flip and the view update, so
                // a failed start leaves the button state unchanged.
                if (it == null) {
                    isRecord = !isRecord
                    LogUtils.test("开始录像 OK $isRecord")
                    mView?.setRecordState(isRecord)
                }
                // Logged whether or not the start succeeded.
                LogUtils.test("开始录像 END")
            }
        } else {
            LogUtils.test("停止录像")
            mModel?.c13?.stopRecordVideo() {
                // As with start, a failed stop keeps isRecord true.
                if (it == null) {
                    isRecord = !isRecord
                    LogUtils.test("停止录像 OK $isRecord")
                    mView?.setRecordState(isRecord)
                }
            }
        }
    }

    override fun adjustment(ptz: GimbalFineTuning) {
        mModel?.c13?.setGimbalFineTuning(ptz)
    }

    override fun workPattern(ptz: GimbalAssemblyMode) {
        mModel?.c13?.setGimbalAssemblyMode(ptz)
    }

    override fun calibration(ptz: GimbalCalibration) {
        mModel?.c13?.setGimbalCalibration(ptz)
    }

    /**
     * The five values go into VideoConfig in the same order; no reply callback is given, so
     * success is never reported.
     */
    override fun setVideoCfg(flag1: Boolean, flag2: Boolean, frameRate: Byte, gop: Byte, bitRate: Int) {
        mModel?.c13?.setVideoConfig(
            VideoConfig(flag1, flag2, frameRate, gop, bitRate), null
        )
    }

    override fun setVideoEffectCfg(v: VideoEffectConfig) {
        mModel?.c13?.setVideoEffectConfig(v, null)
    }

    override fun moveYaw(speed: Float) {
        // Scaled by the inherited controlSpeedScale: a speed of 0.5 with a scale of 2 sends 1.0 to
        // the gimbal.
        mModel?.c13?.controlYaw(speed * controlSpeedScale)
    }

    override fun movePitch(speed: Float) {
        mModel?.c13?.controlPitch(speed * controlSpeedScale)
    }

    override fun gotoYaw(angle: Float) {
        mModel?.c13?.gotoYaw(angle)
    }

    override fun gotoPitch(angle: Float) {
        mModel?.c13?.gotoPitch(angle)
    }

    override fun gotoRoll(angle: Float) {
        mModel?.c13?.gotoRoll(angle)
    }

    /**
     * Reads the saved mode and gear into the inherited fields, then sets the remote-control speed;
     * the gear times ten is used for both maximum and uniform speed, so gear 3 sends 30.
     */
    override fun updateSpeedGear() {
        mMoveMode = SPUtil.speedMode
        mMoveGear = SPUtil.getSpeedGear(true)
        mModel?.c13?.setRCButtonControlSpeedMode(mMoveMode)
        mModel?.c13?.setRCButtonControlMaxSpeed(mMoveGear * 10f)
        mModel?.c13?.setRCButtonControlUniformSpeed(mMoveGear * 10f)
    }

    override fun getGimbalModel(callback: CompletionCallbackWith<String>) {
        // Adapts the caller's callback to the nullable String type c13.getModel expects,
        // forwarding both outcomes unchanged.
        mModel?.c13?.getModel(object : CompletionCallbackWith<String?> {
            override fun onSuccess(p0: String?) = callback.onSuccess(p0)

            override fun onFailure(p0: SkyException?) = callback.onFailure(p0)

        })
    }

    override fun setGimbalModel(v: GimbalControlMode) {
        mModel?.c13?.setGimbalControlMode(v)
    }

    override fun setThermalPalette(palette: ThermalPalette, callback: CompletionCallback?) {
        mModel?.c13?.setThermalPalette(palette, callback)
    }

    override fun addZoomRatios(callBack: CompletionCallback?) {
        mModel?.c13?.addZoomRatios(callBack)
    }

    override fun subtractZoomRatios(callBack: CompletionCallback?) {
        mModel?.c13?.subtractZoomRatios(callBack)
    }

    override fun setZoomRatios(z: Int, callBack: CompletionCallback) {
        mModel?.c13?.setZoomRatios(z, callBack)
    }

    override fun getZoomRatios(callBack: CompletionCallbackWith<Int>) {
        mModel?.c13?.getZoomRatios(callBack)
    }

    override fun calibrationThermal(callBack: CompletionCallback?) {
        // Thermal calibration maps to the device's pot-lid-effect correction command.
        mModel?.c13?.setCorrectionOfPotLidEffect(callBack)
    }

    override fun getSDCardCapacity(callback: CompletionCallbackWith<SDCardCapacity>) {
        mModel?.c13?.getSDCardCapacity(callback)
    }

    /**
     * Pulls the device's real recording state to correct isRecord after it may have drifted, for
     * example after a failed toggle.
     */
    override fun syncRecordVideoState(callback: CompletionCallbackWith<Boolean>?) {
        mModel?.c13?.getRecordVideoState(object : CompletionCallbackWith<Boolean> {
            override fun onSuccess(p0: Boolean?) {
                // A null reply returns early, so the caller's callback is never called in that
                // case.
                if (p0 == null) return
                // The view is redrawn only when the device state differs from the local flag; the
                // caller is told the state either way.
                if (p0 != isRecord) {
                    isRecord = p0
                    mView?.setRecordState(p0)
                }
                callback?.onSuccess(p0)
            }

            override fun onFailure(p0: SkyException?) {
                callback?.onFailure(p0)
            }

        })
    }

    override fun getCameraVersion(callback: CompletionCallbackWith<String>?) {
        // With no callback the request is not sent at all.
        mModel?.c13?.getCameraVersion(callback ?: return)
    }

    override fun getRanging(callback: CompletionCallbackWith<Int>) {
        mModel?.c13?.getRanging(callback)
    }

    /**
     * Each thermal setter and getter below is a direct pass-through; the device's reply goes
     * straight to the given callback.
     */
    override fun setThermalSceneMode(mode: ThermalSceneMode, callBack: CompletionCallback) {
        mModel?.c13?.setThermalSceneMode(mode, callBack)
    }

    override fun getThermalSceneMode(callBack: CompletionCallbackWith<ThermalSceneMode>) {
        mModel?.c13?.getThermalSceneMode(callBack)
    }

    override fun setThermalShutter(time: Int, callBack: CompletionCallback) {
        mModel?.c13?.setThermalShutter(time, callBack)
    }

    override fun getThermalShutter(callBack: CompletionCallbackWith<Int>) {
        mModel?.c13?.getThermalShutter(callBack)
    }

    override fun setThermalDetailEnhancement(value: Int, callBack: CompletionCallback) {
        mModel?.c13?.setThermalDetailEnhancement(value, callBack)
    }

    override fun getThermalDetailEnhancement(callBack: CompletionCallbackWith<Int>) {
        mModel?.c13?.getThermalDetailEnhancement(callBack)
    }

    override fun setThermalBrightness(value: Int, callBack: CompletionCallback) {
        mModel?.c13?.setThermalBrightness(value, callBack)
    }

    override fun getThermalBrightness(callBack: CompletionCallbackWith<Int>) {
        mModel?.c13?.getThermalBrightness(callBack)
    }

    override fun setThermalContrastRatio(value: Int, callBack: CompletionCallback) {
        mModel?.c13?.setThermalContrastRatio(value, callBack)
    }

    override fun getThermalContrastRatio(callBack: CompletionCallbackWith<Int>) {
        mModel?.c13?.getThermalContrastRatio(callBack)
    }

    override fun setThermalAirspaceNoiseReduction(value: Int, callBack: CompletionCallback) {
        mModel?.c13?.setThermalAirspaceNoiseReduction(value, callBack)
    }

    override fun getThermalAirspaceNoiseReduction(callBack: CompletionCallbackWith<Int>) {
        mModel?.c13?.getThermalAirspaceNoiseReduction(callBack)
    }

    override fun setThermalTimeDomainDenoising(value: Int, callBack: CompletionCallback) {
        mModel?.c13?.setThermalTimeDomainDenoising(value, callBack)
    }

    override fun getThermalTimeDomainDenoising(callBack: CompletionCallbackWith<Int>) {
        mModel?.c13?.getThermalTimeDomainDenoising(callBack)
    }

    override fun setThermalGamma(value: Int, callBack: CompletionCallback) {
        mModel?.c13?.setThermalGamma(value, callBack)
    }

    override fun getThermalGamma(callBack: CompletionCallbackWith<Int>) {
        mModel?.c13?.getThermalGamma(callBack)
    }

    override fun setIPAndGateway(ip: String, gateway: String) {


    }

    override fun akey(a: AKey) {
        mModel?.c13?.akey(a)
    }

    /**
     * Both paths and the decoder flag come from the model; without a model the paths are null.
     */
    override fun getPath(): String? = mModel?.path

    override fun getPath2(): String? = mModel?.path2

    /**
     * Defaults to true when no model is present.
     */
    override fun getMediacodec(): Boolean = mModel?.mediacodec ?: true

    override fun requestVideoEffectCfg() {
        mModel?.c13?.getVideoEffectConfig(object : CompletionCallbackWith<VideoEffectConfig> {
            // A null config is dropped without touching the view.
            override fun onSuccess(p0: VideoEffectConfig?) {
                if (p0 == null) return
                mView?.setVideoCfg(p0)
            }

            override fun onFailure(p0: SkyException?) {
                // Shows the exception message, or the fixed text ERROR when there is none.
                ToastShow.showMsg(p0?.message ?: "ERROR")
            }

        })
    }

    override fun setTime(time: Long) {
        // Sent without a callback, so the result is not observed.
        mModel?.c13?.setTime(time, null)
    }

    override fun sendData(cmd: String) {
        // Goes through the model rather than c13, as raw command text.
        mModel?.sendData(cmd)
    }

}
