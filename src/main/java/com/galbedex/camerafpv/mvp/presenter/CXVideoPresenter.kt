/*
 * Connects the camera and gimbal screen to the CXVideoModel singleton. View actions such as photo,
 * recording, zoom, gimbal moves and video settings go to the camera handle from getCXCamera().
 * Callbacks and AI tracking messages come back as view updates. initControl must run before the
 * camera is used, and closeControl undoes its registrations. Each call uses safe calls, so nothing
 * happens while mModel or the camera handle is null.
 */
package com.galbedex.camerafpv.mvp.presenter

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.mvp.contract.CXVideoContract
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.camerafpv.utils.LibKit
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
import com.galbedex.rcsdk.common.payload.TrackStatus
import com.galbedex.rcsdk.common.payload.VideoConfig
import com.galbedex.rcsdk.common.payload.VideoEffectConfig
import com.galbedex.rcsdk.common.payload.VideoStreamType

class CXVideoPresenter : VideoPresenter<CXVideoContract.Model, CXVideoContract.View>(),
    CXVideoContract.Presenter {
    /**
     * Returns the CXVideoModel object itself and does not construct one, so each presenter uses
     * that single instance.
     */
    override fun createModel() = CXVideoModel

    /**
     * The camera handle is the only button handler. getButtonHandler2 always returns null.
     */
    override fun getButtonHandler1(): ButtonHandler? {
        return mModel?.getCXCamera()
    }

    override fun getButtonHandler2(): ButtonHandler? {
        return null
    }

    /**
     * Sets the delegate before createControl. The speed gear is pushed to the camera after the
     * control exists, and the AI listener is added last.
     */
    override fun initControl() {
        mModel?.setDelegate(object : GalbedexControl.Delegate {
            override fun onConnect() {
                // The camera version is fetched on connect only when the SHOW_VERSION preference
                // is true. A failed request leaves the view unchanged.
                if (SPUtil.getBoolean(LibKit.getContext(), "SHOW_VERSION")) {
                    mModel?.getCXCamera()?.getCameraVersion(object : CompletionCallbackWith<String> {
                        override fun onSuccess(t: String?) {
                            mView?.setVersion(LibKit.getContext().getString(R.string.version) + ":" + t)
                        }

                        override fun onFailure(rcException: SkyException?) {

                        }
                    })
                }
                // Runs on every connect, whatever the SHOW_VERSION preference says.
                mView?.setResetView(false)
            }

            // Incoming raw bytes are ignored here.
            override fun onReceive(datas: ByteArray, size: Int) {

            }
        })
        mModel?.createControl()
        updateSpeedGear()
        initButtonHelper()
        // The same listener instance is passed to removeOnSkyAiCamMsgListener in closeControl, so
        // the field must not be replaced between the two calls.
        mModel?.getC12AI()?.addOnSkyAiCamMsgListener(onSkyAiCamMsgListener)
    }

    /**
     * Reverses initControl: closes the control, detaches the AI listener, then destroys the button
     * helper.
     */
    override fun closeControl() {
        mModel?.closeControl()
        mModel?.getC12AI()?.removeOnSkyAiCamMsgListener(onSkyAiCamMsgListener)
        destroyButtonHelper()
    }

    // Forwards AI camera tracking results to the view
    private val onSkyAiCamMsgListener = object : SkyAiCamMsgListener {
        // Passes every multi-target argument to the view unchanged.
        override fun onSkyAiCamMultiTarget(
            devid: Int,
            videoType: VideoStreamType,
            num: Int,
            target: Array<out AITarget>
        ) {
            mView?.run {
                drawMultiTarget(devid, videoType, num, target)
            }
        }

        // Only the display box x0..x1 and y0..y1 is drawn. The raw coordinates are dropped. The
        // gimbal angles arrive as roll, pitch, yaw but go to drawGimbalAngel as pitch, yaw, roll,
        // followed by the quality value and the telemeter reading.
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
            mView?.run {
                drawTarget(flag, videoType, x0, y0, x1, y1)
            }
            mView?.run {
                drawGimbalAngel(
                    gimbalPitch, gimbalYaw.toInt(), gimbalRow.toInt(), qua, telemeter
                )
            }
        }

        // Precise landing messages are accepted and ignored.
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

    /**
     * The capture result is only logged. The view gets no success or error state.
     */
    override fun takePicture() {
        mModel?.getCXCamera()?.takePicture { error ->
            MyLogger.kLog().e("拍照结果:" + error)
        }
    }

    /**
     * Flips the LED flag kept by the base presenter. No camera call is made here.
     */
    override fun toggleLed() {
        setLedOpen(!getLedOpen())
    }

    /**
     * Chooses start or stop from the current record flag. The flag and the view change only when
     * the callback's error is null. Example: with isRecord() false and a successful start,
     * setRecord(true) runs and the view shows recording. After a failed start the flag stays
     * false.
     */
    override fun startRecord() {
        if (!isRecord()) {
            LogUtils.test("开始录像")
            mModel?.getCXCamera()?.startRecordVideo { error ->
                if (error == null) {
                    setRecord(!isRecord())
                    LogUtils.test("开始录像 OK " + isRecord())
                    mView?.setRecordState(isRecord())
                }
                LogUtils.test("开始录像 END")
            }
        } else {
            LogUtils.test("停止录像")
            mModel?.getCXCamera()?.stopRecordVideo { error ->
                if (error == null) {
                    setRecord(!isRecord())
                    LogUtils.test("停止录像 OK " + isRecord())
                    mView?.setRecordState(isRecord())
                }
            }
        }
    }

    override fun adjustment(ptz: GimbalFineTuning) {
        mModel?.getCXCamera()?.setGimbalFineTuning(ptz)
    }

    override fun workPattern(ptz: GimbalAssemblyMode) {
        mModel?.getCXCamera()?.setGimbalAssemblyMode(ptz)
    }

    override fun calibration(ptz: GimbalCalibration) {
        mModel?.getCXCamera()?.setGimbalCalibration(ptz)
    }

    /**
     * Packs the arguments into a VideoConfig and sends it with a null callback, so the caller
     * never learns the outcome.
     */
    override fun setVideoCfg(flag1: Boolean, flag2: Boolean, frameRate: Byte, gop: Byte, bitRate: Int) {
        val v = VideoConfig(flag1, flag2, frameRate, gop, bitRate)
        mModel?.getCXCamera()?.setVideoConfig(v, null)
    }

    override fun setVideoEffectCfg(v: VideoEffectConfig) {
        mModel?.getCXCamera()?.setVideoEffectConfig(v, null)
    }

    /**
     * Scales the raw speed by the base presenter's control speed scale. Example: 0.5 with a scale
     * of 2 sends 1.0.
     */
    override fun moveYaw(speed: Float) {
        mModel?.getCXCamera()?.controlYaw(speed * getControlSpeedScale())
    }

    override fun movePitch(speed: Float) {
        mModel?.getCXCamera()?.controlPitch(speed * getControlSpeedScale())
    }

    /**
     * The goto methods send absolute angles without scaling, unlike moveYaw and movePitch.
     */
    override fun gotoYaw(angle: Float) {
        mModel?.getCXCamera()?.gotoYaw(angle)
    }

    override fun gotoPitch(angle: Float) {
        mModel?.getCXCamera()?.gotoPitch(angle)
    }

    override fun gotoRoll(angle: Float) {
        mModel?.getCXCamera()?.gotoRoll(angle)
    }

    /**
     * Reloads the speed mode and gear from preferences into the base presenter before pushing
     * them, so the camera gets the latest saved values. The gear times ten is used as both the
     * uniform speed and the maximum speed. Example: gear 3 gives 30 for each.
     */
    override fun updateSpeedGear() {
        setMMoveMode(SPUtil.getSpeedMode())
        setMMoveGear(SPUtil.getSpeedGear(true))
        mModel?.getCXCamera()?.setRCButtonControlSpeedMode(getMMoveMode())
        mModel?.getCXCamera()?.setRCButtonControlUniformSpeed(getMMoveGear() * 10F)
        mModel?.getCXCamera()?.setRCButtonControlMaxSpeed(getMMoveGear() * 10F)
    }

    /**
     * Wraps the caller's callback and relays success and failure unchanged.
     */
    override fun getGimbalModel(callback: CompletionCallbackWith<String>) {
        mModel?.getCXCamera()?.getModel(object : CompletionCallbackWith<String> {
            override fun onSuccess(t: String?) {
                callback.onSuccess(t)
            }

            override fun onFailure(rcException: SkyException?) {
                callback.onFailure(rcException)
            }
        })
    }

    override fun setThermalPalette(palette: ThermalPalette, callback: CompletionCallback?) {
        mModel?.getCXCamera()?.setThermalPalette(palette, callback)
    }

    override fun addZoomRatios(callBack: CompletionCallback?) {
        mModel?.getCXCamera()?.addZoomRatios(callBack)
    }

    override fun subtractZoomRatios(callBack: CompletionCallback?) {
        mModel?.getCXCamera()?.subtractZoomRatios(callBack)
    }

    override fun setZoomRatios(zoom: Int, callBack: CompletionCallback?) {
        mModel?.getCXCamera()?.setZoomRatios(zoom, callBack)
    }

    override fun getZoomRatios(callBack: CompletionCallbackWith<Int>) {
        mModel?.getCXCamera()?.getZoomRatios(callBack)
    }

    /**
     * Thermal calibration is carried out by the camera's setCorrectionOfPotLidEffect request.
     */
    override fun calibrationThermal(callBack: CompletionCallback?) {
        mModel?.getCXCamera()?.setCorrectionOfPotLidEffect(callBack)
    }

    override fun getSDCardCapacity(callback: CompletionCallbackWith<SDCardCapacity>) {
        mModel?.getCXCamera()?.getSDCardCapacity(callback)
    }

    /**
     * Brings the local record flag in line with the camera's reported state.
     */
    override fun syncRecordVideoState(callback: CompletionCallbackWith<Boolean>?) {
        mModel?.getCXCamera()?.getRecordVideoState(object : CompletionCallbackWith<Boolean> {
            override fun onSuccess(t: Boolean?) {
                // A null state returns early, so the caller's callback is never invoked in that
                // case.
                if(t == null){
                    return
                }
                // The flag and the view are updated only when the reported state differs. The
                // caller is told the state either way.
                if (t != isRecord()) {
                    setRecord(t)
                    mView?.setRecordState(t)
                }
                callback?.onSuccess(t)
            }

            override fun onFailure(rcException: SkyException?) {
                callback?.onFailure(rcException)
            }
        })
    }

    override fun akey(key: AKey) {
        mModel?.getCXCamera()?.akey(key)
    }

    override fun setIPAndGateway(ip: String, gateway: String) {


    }

    override fun getPath(): String? {
        return mModel?.getPath()
    }

    override fun getPath2(): String? {
        return mModel?.getPath2()
    }

    /**
     * Defaults to true when no model is attached.
     */
    override fun getMediacodec(): Boolean {
        return mModel?.getMediacodec() ?: true
    }

    /**
     * Reads the camera's effect settings into the view. A null result is dropped silently.
     */
    override fun requestVideoEffectCfg() {
        mModel?.getCXCamera()?.getVideoEffectConfig(object : CompletionCallbackWith<VideoEffectConfig> {
            override fun onSuccess(v: VideoEffectConfig?) {
                if(v == null){
                    return
                }
                mView?.setVideoCfg(v)
            }

            override fun onFailure(error: SkyException?) {
                // Shows the exception message in a toast, or "ERROR" when there is none.
                ToastShow.showMsg(error?.message ?: "ERROR")
            }
        })
    }

    /**
     * Same as the connect-time version fetch, but not gated by SHOW_VERSION. Failures are ignored.
     */
    override fun requestVersion() {
        mModel?.getCXCamera()?.getCameraVersion(object : CompletionCallbackWith<String> {
            override fun onSuccess(v: String?) {
                if(v == null){
                    return
                }
                mView?.setVersion(LibKit.getContext().getString(R.string.version) + ":" + v)
            }

            override fun onFailure(error: SkyException?) {

            }
        })
    }

    /**
     * Sends the time with a null callback, so the result is not reported.
     */
    override fun setTime(time: Long) {
        mModel?.getCXCamera()?.setTime(time,null)
    }

    /**
     * Goes through the model directly, not through the camera handle.
     */
    override fun sendData(cmd: String) {
        mModel?.sendData(cmd)
    }

    override fun setGimbalModel(v: GimbalControlMode) {
        mModel?.getCXCamera()?.setGimbalControlMode(v)
    }
}
