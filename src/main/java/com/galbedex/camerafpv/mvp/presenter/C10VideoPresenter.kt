/*
 * Presents a camera and gimbal screen by forwarding view actions to three handles on one shared
 * model: c10, c10Pro and c10ProCamera. initControl attaches a connection delegate, creates the
 * control, applies the saved speed settings and starts the button helper. It then schedules a
 * version probe that sets isCameraVer027AndAbove. Photo, record, time, LED and video-config calls
 * send to c10, then pick c10Pro when the flag is true and c10ProCamera when it is false. Gimbal
 * motion and tuning go to c10 and c10Pro with no branch. Camera replies come back through
 * callbacks that update mView, and when several cameras answer, the last reply is what stays on
 * screen.
 */
package com.galbedex.camerafpv.mvp.presenter

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.bean.VideoVomCfg
import com.galbedex.camerafpv.mvp.contract.C10VideoContract
import com.galbedex.camerafpv.mvp.model.C10VideoModel
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.AKey
import com.galbedex.rcsdk.common.payload.FlipMode
import com.galbedex.rcsdk.common.payload.GimbalAssemblyMode
import com.galbedex.rcsdk.common.payload.GimbalCalibration
import com.galbedex.rcsdk.common.payload.GimbalControlMode
import com.galbedex.rcsdk.common.payload.GimbalFineTuning
import com.galbedex.rcsdk.common.payload.T31VideoConfig
import com.galbedex.rcsdk.common.payload.VideoConfig
import com.galbedex.rcsdk.common.payload.VideoEffectConfig

class C10VideoPresenter :
    VideoPresenter<C10VideoContract.Model, C10VideoContract.View>(),
    C10VideoContract.Presenter {
    /**
     * Stays false until getCameraVerTask gets a version and AppUtils.versionComparison against
     * "0.2.7" returns true, so every branching call uses the c10ProCamera path until then.
     */
    var isCameraVer027AndAbove: Boolean = false    // 相机版本是否0.2.7及以上

    override fun createModel(): C10VideoContract.Model {
        // Returns C10VideoModel itself rather than building a new model, so every presenter of
        // this class shares the same model and its state.
        return C10VideoModel
    }

    /**
     * Both handlers are null whenever mModel is null.
     */
    override fun getButtonHandler1() = mModel?.c10
    override fun getButtonHandler2() = mModel?.c10Pro
    /**
     * The delegate is set first. Then come createControl, the saved speed gear and the button
     * helper, and last the version probe is posted 10 ms later. If LibKit.handler is null, the
     * probe never runs and the flag stays false.
     */
    override fun initControl() {
        mModel?.let { model ->
            model.setDelegate(object : GalbedexControl.Delegate {
                override fun onConnect() {
                    // Versions are fetched on connect only when the SHOW_VERSION preference is
                    // true. Both cameras are asked, and whichever answers second overwrites the
                    // version text.
                    if (SPUtil.getBoolean(
                            LibKit.context,
                            "SHOW_VERSION"
                        )
                    ) {  //获取相机版本号
                        mModel?.c10?.getCameraVersion(object : CompletionCallbackWith<String> {
                            override fun onSuccess(t: String?) {
                                mView?.setVersion(
                                    LibKit.context.getString(
                                        R.string.version
                                    ) + ":" + t
                                )
                            }

                            // A failure here is ignored, so the version text keeps its previous
                            // value.
                            override fun onFailure(error: SkyException?) {

                            }
                        })

                        mModel?.c10Pro?.getCameraVersion(object : CompletionCallbackWith<String> {
                            override fun onSuccess(version: String?) {
                                mView?.setVersion(
                                    LibKit.context.getString(
                                        R.string.version
                                    ) + ":" + version
                                )
                            }

                            override fun onFailure(error: SkyException?) {

                            }

                        })
                    }

                    // Runs on every connect, whatever the SHOW_VERSION preference says.
                    mView?.setResetView(false)
                }

                // Raw data from the connection is dropped here.
                override fun onReceive(datas: ByteArray, size: Int) {

                }
            })
        }
        mModel?.createControl()
        updateSpeedGear()
        initButtonHelper()
        // The probe decides which camera handle later commands use, so it is started as soon as
        // control exists.
        LibKit.handler?.postDelayed(getCameraVerTask, 10L)
    }

    override fun closeControl() {
        mModel?.closeControl()
        destroyButtonHelper()
    }

    override fun showOSD(isShow: Boolean) {
        // OSD is only sent to c10Pro.
        mModel?.c10Pro?.setOSD(isShow, null)
    }

    /**
     * Pushes the current wall-clock time in milliseconds first. Only the newer path can read back
     * the record state. A null reply keeps the local state, and on the older path the local state
     * is never resynced here.
     */
    override fun syncState() {
        setTime(time = System.currentTimeMillis())
        if (isCameraVer027AndAbove) {
            mModel?.c10Pro?.getRecordVideoState(object : CompletionCallbackWith<Boolean> {
                override fun onSuccess(value: Boolean?) {
                    value ?: return
                    setRecord(value)
                    mView?.setRecordState(isRecord())
                }

                override fun onFailure(error: SkyException?) {

                }
            })
        }
    }

    /**
     * c10 always takes a picture; the second picture goes to c10Pro or c10ProCamera depending on
     * the version flag.
     */
    override fun takePicture() {
        mModel?.c10?.takePicture(null)
        if (isCameraVer027AndAbove) {
            mModel?.c10Pro?.takePicture(null)
        } else {
            mModel?.c10ProCamera?.takePicture(null)
        }
    }

    /**
     * The local flag is flipped and sent over ledAtTcp5001 first. The camera's own LED state is
     * then read and inverted, and a null reply counts as false. For example, if the local state is
     * false, true is sent over TCP; if the camera then reports true, false is written and stored.
     * On a read failure, the already flipped local value is written instead.
     */
    override fun toggleLed() {
        setLedOpen(!getLedOpen())
        mModel?.ledAtTcp5001(getLedOpen())
        if (isCameraVer027AndAbove) {
            mModel?.c10Pro?.getLed(object : CompletionCallbackWith<Boolean> {
                override fun onSuccess(t: Boolean?) {
                    setLedOpen(t ?: false)
                    setLedOpen(!getLedOpen())
                    mModel?.c10Pro?.setLed(getLedOpen(), null)
                }

                override fun onFailure(error: SkyException?) {
                    mModel?.c10Pro?.setLed(getLedOpen(), null)
                }
            })
        } else {
            mModel?.c10ProCamera?.getLED(object : CompletionCallbackWith<Boolean> {
                override fun onSuccess(value: Boolean?) {
                    setLedOpen(value ?: false)
                    setLedOpen(!getLedOpen())
                    mModel?.c10ProCamera?.setLED(getLedOpen(), null)
                }

                override fun onFailure(error: SkyException?) {
                    mModel?.c10ProCamera?.setLED(getLedOpen(), null)
                }
            })
        }
    }

    /**
     * The local isRecord() decides between start and stop, and all commands pass null callbacks.
     * The local state is flipped without waiting for a reply, so a failed command leaves it out of
     * step until syncState reads it back on the newer path.
     */
    override fun startRecord() {
        if (!isRecord()) {
            mModel?.c10?.startRecordVideo(null)
            if (isCameraVer027AndAbove) {
                mModel?.c10Pro?.startRecordVideo(null)
            } else {
                mModel?.c10ProCamera?.startRecordVideo(null)
            }
        } else {
            mModel?.c10?.stopRecordVideo(null)
            if (isCameraVer027AndAbove) {
                mModel?.c10Pro?.stopRecordVideo(null)
            } else {
                mModel?.c10ProCamera?.stopRecordVideo(null)
            }
        }
        setRecord(!isRecord())
        mView?.setRecordState(isRecord())
    }

    /**
     * The model applies the address change; this presenter keeps no copy of it.
     */
    override fun setIPAndGateway(ip: String, gateway: String) {
        mModel?.setIPAndGateway(ip, gateway)
    }

    /**
     * Gimbal tuning, mode and calibration go to c10 and c10Pro only, with no version branch and
     * nothing to c10ProCamera.
     */
    override fun adjustment(ptz: GimbalFineTuning) {
        mModel?.c10?.setGimbalFineTuning(ptz)
        mModel?.c10Pro?.setGimbalFineTuning(ptz)
    }

    override fun workPattern(ptz: GimbalAssemblyMode) {
        mModel?.c10?.setGimbalAssemblyMode(ptz)
        mModel?.c10Pro?.setGimbalAssemblyMode(ptz)
    }

    override fun calibration(ptz: GimbalCalibration) {
        mModel?.c10?.setGimbalCalibration(ptz)
        mModel?.c10Pro?.setGimbalCalibration(ptz)
    }

    /**
     * Each camera gets a read-modify-write, so any config fields not passed in keep the camera's
     * current values. Byte.toInt keeps the sign, so only frameRate and gop values from 0 to 127
     * arrive as positive ints.
     */
    override fun setVideoCfg(
        hFlip: Boolean,
        vFlip: Boolean,
        frameRate: Byte,
        gop: Byte,
        bitRate: Int
    ) {
        mModel?.c10?.let { c10 ->
            c10.getVideoConfig(object : CompletionCallbackWith<VideoConfig> {
                override fun onSuccess(value: VideoConfig?) {
                    value ?: return
                    value.vFlip = vFlip
                    value.hFlip = hFlip
                    value.frameRate = frameRate.toInt()
                    value.gop = gop.toInt()
                    value.bitRate = bitRate
                    c10.setVideoConfig(value, null)
                }

                override fun onFailure(error: SkyException?) {
                }
            })
        }

        // The newer path uses VideoConfig with separate flip booleans, while the older path uses
        // T31VideoConfig with a single FlipMode.
        if (isCameraVer027AndAbove) {
            mModel?.c10Pro?.let { c10Pro ->
                c10Pro.getVideoConfig(object : CompletionCallbackWith<VideoConfig> {
                    override fun onSuccess(value: VideoConfig?) {
                        value ?: return
                        value.vFlip = vFlip
                        value.hFlip = hFlip
                        value.frameRate = frameRate.toInt()
                        value.gop = gop.toInt()
                        value.bitRate = bitRate
                        c10Pro.setVideoConfig(value, null)
                    }

                    override fun onFailure(error: SkyException?) {
                    }
                })
            }
        } else {
            mModel?.c10ProCamera?.let { c10Pro ->
                c10Pro.getVideoConfig(object : CompletionCallbackWith<T31VideoConfig> {
                    override fun onSuccess(value: T31VideoConfig?) {
                        value ?: return
                        value.frameRate = frameRate.toInt()
                        value.gop = gop.toInt()
                        value.bitrate = bitRate
                        // Maps the two booleans onto one mode. For example, vFlip true and hFlip
                        // false gives FlipMode.Vertical, and both false gives FlipMode.None.
                        value.flip =
                            if (vFlip && hFlip) {
                                FlipMode.Horizontal_And_Vertical
                            } else if (vFlip) {
                                FlipMode.Vertical
                            } else if (hFlip) {
                                FlipMode.Horizontal
                            } else {
                                FlipMode.None
                            }
                        c10Pro.setVideoConfig(value, null)
                    }

                    override fun onFailure(error: SkyException?) {
                    }
                })
            }
        }
    }

    /**
     * Effect settings go to c10 and c10Pro without reading first, so the whole config object
     * replaces what those cameras had.
     */
    override fun setVideoEffectCfg(config: VideoEffectConfig) {
        mModel?.c10?.setVideoEffectConfig(config, null)
        mModel?.c10Pro?.setVideoEffectConfig(config, null)
    }

    /**
     * Speeds and angles are passed through unchanged to both gimbals; no range is checked here.
     */
    override fun moveYaw(speed: Float) {
        mModel?.c10?.controlYaw(speed)
        mModel?.c10Pro?.controlYaw(speed)
    }

    override fun movePitch(speed: Float) {
        mModel?.c10?.controlPitch(speed)
        mModel?.c10Pro?.controlPitch(speed)
    }

    override fun gotoYaw(angle: Float) {
        mModel?.c10?.gotoYaw(angle)
        mModel?.c10Pro?.gotoYaw(angle)
    }

    override fun gotoPitch(angle: Float) {
        mModel?.c10?.gotoPitch(angle)
        mModel?.c10Pro?.gotoPitch(angle)
    }

    override fun gotoRoll(angle: Float) {
        mModel?.c10?.gotoRoll(angle)
        mModel?.c10Pro?.gotoRoll(angle)
    }

    /**
     * The same key goes to both gimbals.
     */
    override fun akey(key: AKey) {
        mModel?.c10?.akey(key)
        mModel?.c10Pro?.akey(key)
    }

    /**
     * mMoveMode and mMoveGear are refreshed from preferences, then the gear is scaled by 10 for
     * both the maximum and the uniform speed. For example, gear 3 sends 30f. Both gimbals get the
     * same values.
     */
    override fun updateSpeedGear() {
        mMoveMode = SPUtil.getSpeedMode()
        mMoveGear = SPUtil.getSpeedGear(true)
        mModel?.c10?.setRCButtonControlSpeedMode(mMoveMode)
        mModel?.c10?.setRCButtonControlMaxSpeed(mMoveGear * 10f)
        mModel?.c10?.setRCButtonControlUniformSpeed(mMoveGear * 10f)
        mModel?.c10Pro?.setRCButtonControlSpeedMode(mMoveMode)
        mModel?.c10Pro?.setRCButtonControlMaxSpeed(mMoveGear * 10f)
        mModel?.c10Pro?.setRCButtonControlUniformSpeed(mMoveGear * 10f)
        LogUtils.test("updateSpeedGear MoveMode $mMoveMode,,MoveGear $mMoveGear ")
    }

    /**
     * Asks c10 first and only falls back to c10Pro when c10 fails, so a final failure reports
     * c10Pro's error. If mModel or c10 is null, or c10 fails while c10Pro is null, the callback is
     * never called.
     */
    override fun getGimbalModel(callback: CompletionCallbackWith<String>) {
        mModel?.c10?.getModel(object : CompletionCallbackWith<String> {
            override fun onSuccess(value: String?) {
                callback.onSuccess(value)
            }

            override fun onFailure(error: SkyException?) {
                mModel?.c10Pro?.getModel(object : CompletionCallbackWith<String> {
                    override fun onSuccess(value: String?) {
                        callback.onSuccess(value)
                    }

                    override fun onFailure(error: SkyException?) {
                        callback.onFailure(error)
                    }
                })
            }
        })
    }

    override fun getPath(): String? {
        return mModel?.path
    }

    override fun getMediacodec(): Boolean {
        // Defaults to true when there is no model.
        return mModel?.mediacodec ?: true
    }

    override fun getPath2(): String? {
        // This presenter has no second stream path.
        return null
    }

    /**
     * Both cameras are asked, and each success replaces the view's values, so the later reply
     * wins. A null config or a missing view leaves the view unchanged, and failures are only
     * logged.
     */
    override fun requestVideoEffectCfg() {
        mModel?.c10?.getVideoEffectConfig(object : CompletionCallbackWith<VideoEffectConfig> {
            override fun onSuccess(value: VideoEffectConfig?) {
                mView?.let { view ->
                    value ?: return
                    view.setVideoCfg(value)
                }
            }

            override fun onFailure(error: SkyException?) {
                MyLogger.kLog().e("获取C10相机亮度/对比度参数err：$error")
            }

        })

        mModel?.c10Pro?.getVideoEffectConfig(object : CompletionCallbackWith<VideoEffectConfig> {
            override fun onSuccess(value: VideoEffectConfig?) {
                mView?.let { view ->
                    value ?: return
                    view.setVideoCfg(value)
                }
            }

            override fun onFailure(error: SkyException?) {
                MyLogger.kLog().e("获取C10Pro相机亮度/对比度参数err：$error")
            }
        })
    }

    /**
     * Unlike the onConnect fetch, this fetch follows the version flag and logs failures. It always
     * asks c10 and one of the other two handles.
     */
    override fun requestVersion() {
        mModel?.c10?.getCameraVersion(object : CompletionCallbackWith<String> {
            override fun onSuccess(value: String?) {
                mView?.setVersion(
                    LibKit.context.getString(R.string.version) + ":" + value
                )
            }

            override fun onFailure(error: SkyException?) {
                MyLogger.kLog().e("获取C10相机版本err：$error")
            }

        })
        if (isCameraVer027AndAbove) {
            mModel?.c10Pro?.getCameraVersion(object : CompletionCallbackWith<String> {
                override fun onSuccess(value: String?) {
                    mView?.setVersion(
                        LibKit.context.getString(R.string.version) + ":" + value
                    )
                }

                override fun onFailure(error: SkyException?) {
                    MyLogger.kLog().e("获取C10Pro相机版本err：$error")
                }

            })
        } else {
            mModel?.c10ProCamera?.getVersion(object : CompletionCallbackWith<String> {
                override fun onSuccess(value: String?) {
                    mView?.setVersion(
                        LibKit.context.getString(R.string.version) + ":" + value
                    )
                }

                override fun onFailure(error: SkyException?) {
                    MyLogger.kLog().e("获取C10Pro相机版本err：$error")
                }

            })
        }
    }

    /**
     * The time goes to c10 and to whichever second handle the version flag selects; no result is
     * awaited.
     */
    override fun setTime(time: Long) {
        mModel?.c10?.setTime(time, null)
        if (isCameraVer027AndAbove) {
            mModel?.c10Pro?.setTime(time, null)
        } else {
            mModel?.c10ProCamera?.setTime(time, null)
        }
    }

    /**
     * Both config types are wrapped into VideoVomCfg for the view. With two cameras replying, the
     * later reply is what the view shows.
     */
    override fun readVideoCfg() {
        mModel?.c10?.let { c10 ->
            c10.getVideoConfig(object : CompletionCallbackWith<VideoConfig> {
                override fun onSuccess(value: VideoConfig?) {
                    value ?: return
                    mView?.setCameraCfg(VideoVomCfg(value))
                }

                override fun onFailure(error: SkyException?) {
                    MyLogger.kLog().e("获取C10相机参数err：$error")
                }
            })
        }
        if (isCameraVer027AndAbove) {
            mModel?.c10Pro?.let { c10Pro ->
                c10Pro.getVideoConfig(object : CompletionCallbackWith<VideoConfig> {
                    override fun onSuccess(value: VideoConfig?) {
                        value ?: return
                        mView?.setCameraCfg(VideoVomCfg(value))
                    }

                    override fun onFailure(error: SkyException?) {
                        MyLogger.kLog().e("获取C10Pro相机参数err：$error")
                    }
                })
            }
        } else {
            mModel?.c10ProCamera?.let { c10Pro ->
                c10Pro.getVideoConfig(object : CompletionCallbackWith<T31VideoConfig> {
                    override fun onSuccess(value: T31VideoConfig?) {
                        value ?: return
                        mView?.setCameraCfg(VideoVomCfg(value))
                    }

                    override fun onFailure(error: SkyException?) {
                        MyLogger.kLog().e("获取C10Pro相机参数err：$error")
                    }
                })
            }
        }
    }

    /**
     * Kotlin's toByteArray encodes as UTF-8, and the string is encoded separately for each camera.
     */
    override fun sendData(cmd: String) {
        mModel?.c10?.writeData(cmd.toByteArray())
        mModel?.c10Pro?.writeData(cmd.toByteArray())
    }

    /**
     * The same mode goes to both gimbals.
     */
    override fun setGimbalModel(v: GimbalControlMode) {
        mModel?.c10?.setGimbalControlMode(v)
        mModel?.c10Pro?.setGimbalControlMode(v)
    }

    // 读取相机版本，失败时500ms后重试
    private val getCameraVerTask =
        object : Runnable {
            // task keeps a reference to this Runnable, because inside the callback object this
            // means the callback. A failure reposts the task 500 ms later with no retry limit. A
            // null version makes version!! throw, which the catch swallows, so the flag stays
            // false and no retry follows. If c10ProCamera is null, nothing runs and nothing is
            // retried.
            override fun run() {
                val task = this
                mModel?.c10ProCamera?.let {
                    it.getVersion(object : CompletionCallbackWith<String> {
                        override fun onSuccess(version: String?) {
                            MyLogger.kLog().d("获取到型相机版本号:$version")
                            try {
                                isCameraVer027AndAbove =
                                    AppUtils.versionComparison(
                                        version!!,
                                        "0.2.7"
                                    )
                            } catch (_: Exception) {
                            }
                        }

                        override fun onFailure(error: SkyException?) {
                            LibKit.handler?.postDelayed(task, 500)
                        }
                    })
                }
            }
        }
}
