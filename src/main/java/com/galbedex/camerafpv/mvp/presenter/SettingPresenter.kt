/*
 * Connects the device settings screen to a SettingModel built for the chosen device type, and
 * reads saved settings back into the view. Each setter stores the value through the model, and
 * most of them then post NotifyReplayVideo on the default EventBus so that subscribers learn
 * playback settings changed. readInfo fills the view from SPUtil in a fixed order: main stream
 * path, codec flag, TCP flag, video and image switches, and then device-specific IP and
 * second-path fields. IP and gateway changes are only staged in the model until applyIPAndGateway
 * is called.
 */
package com.galbedex.camerafpv.mvp.presenter

import android.text.TextUtils
import com.galbedex.camerafpv.base.mvp.BasePresenter
import com.galbedex.camerafpv.bean.NotifyReplayVideo
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.mvp.contract.SettingContract
import com.galbedex.camerafpv.mvp.model.C10VideoModel
import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.camerafpv.mvp.model.SettingModel
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.SPUtil
import org.greenrobot.eventbus.EventBus

/**
 * settingType picks the model variant and which saved keys and default URLs readInfo uses.
 */
class SettingPresenter(private val settingType: SelectDeviceEnum) :
    BasePresenter<SettingContract.Model, SettingContract.View>(), SettingContract.Presenter {

    override fun createModel(): SettingContract.Model {
        return SettingModel(settingType)
    }

    /**
     * The view is updated before the event is posted, so the screen already shows the new path
     * when subscribers react.
     */
    override fun setPath(path: String) {
        mModel?.setPath(path)
        mView?.setPathView(path)

        EventBus.getDefault().post(NotifyReplayVideo())

    }

    /**
     * Second stream path; readInfo only loads one for C12, C13 and C14.
     */
    override fun setPath2(path: String) {
        mModel?.setPath2(path)
        mView?.setPath2View(path)

        EventBus.getDefault().post(NotifyReplayVideo())

    }

    override fun setMediacodec(mediacodec: Boolean) {
        // The model takes an int flag, so true is stored as 1 and false as 0; readInfo reads
        // MEDIA_CODEC back as an int with default 1.
        if (mediacodec) mModel?.setMediacodec(1) else mModel?.setMediacodec(0)

        EventBus.getDefault().post(NotifyReplayVideo())

    }

    override fun setRTSPModeTcp(tcp: Boolean) {
        mModel?.setRTSPModeTcp(tcp)

        EventBus.getDefault().post(NotifyReplayVideo())

    }

    /**
     * Pushes stored values into the view; a null or empty stored path falls back to a built-in
     * RTSP URL for the device.
     */
    override fun readInfo() {
        // 视频设置
        val pathKey = when (settingType) {
            // C12, C13 and C14 use a PATH1 key because they also have a PATH2 entry, which is read
            // in the IP section below; device types not listed share the C10 key.
            SelectDeviceEnum.C10 -> "C10_PATH"
            SelectDeviceEnum.C11 -> "C11_PATH"
            SelectDeviceEnum.C12 -> "C12_PATH1"
            SelectDeviceEnum.C13 -> "C13_PATH1"
            SelectDeviceEnum.C14 -> "C14_PATH1"
            SelectDeviceEnum.C20 -> "C20_PATH"
            SelectDeviceEnum.EPTZ -> "EPTZ_PATH"
            else -> "C10_PATH"
        }
        var realPath = SPUtil.getData(LibKit.context, pathKey) ?: ""
        // getData may return null, which becomes "" here, so null and empty both take the default:
        // stream=1 for C12 to C14, "main" for C20 and stream=0 otherwise.
        if (TextUtils.isEmpty(realPath)) {
            realPath = when (settingType) {
                SelectDeviceEnum.C11 -> "rtsp://192.168.144.108:554/stream=0"
                SelectDeviceEnum.C12 -> "rtsp://192.168.144.108:554/stream=1"
                SelectDeviceEnum.C13 -> "rtsp://192.168.144.108:554/stream=1"
                SelectDeviceEnum.C14 -> "rtsp://192.168.144.108:554/stream=1"
                SelectDeviceEnum.C20 -> "rtsp://192.168.144.108:554/main"
                else -> {
                    "rtsp://192.168.144.108:554/stream=0"
                }
            }
        }
        mView?.setPathView(realPath)

        // mediacodec、mTcp
        val mediaCodec =
            SPUtil.getInt(LibKit.context, "MEDIA_CODEC", 1)
        mView?.setMediacodecView(mediaCodec)

        // No default is passed, so the fallback is whatever SPUtil.getBoolean uses.
        val rtspModeTcp = SPUtil.getBoolean(LibKit.context, "RTSP_TCP")
        mView?.setRTSPModeTcpView(rtspModeTcp)

        val videoSwitch =
            SPUtil.getInt(LibKit.context, "VIDEO_SWITCH", 1)
        mView?.setVideoSwitchView(videoSwitch)

        val imageSwitch =
            SPUtil.getInt(LibKit.context, "IMAGE_SWITCH", 0)
        mView?.setImageSwitchView(imageSwitch)

        // IP、网关
        when (settingType) {

            // The IP comes from the host of the model's current path; C10 and C13 have their own
            // models, while the other types use CXVideoModel.
            SelectDeviceEnum.C10 -> {
                try {
                    // Leaves readInfo early when the view is detached.
                    this.mView ?: return
                    // If the path is null, the !! throws, the empty catch swallows it and the IP
                    // field is left unchanged.
                    mView?.setIPView(AppUtils.getHostAddress(C10VideoModel.path!!))
                } catch (e: Exception) {
                }

            }
            SelectDeviceEnum.C11 -> {
                try {
                    this.mView ?: return
                    mView?.setIPView(AppUtils.getHostAddress(CXVideoModel.getPath()!!))
                } catch (e: Exception) {
                }
            }
            SelectDeviceEnum.EPTZ -> {
                try {
                    this.mView ?: return
                    mView?.setIPView(AppUtils.getHostAddress(CXVideoModel.getPath()!!))
                } catch (e: Exception) {
                }
            }

            // The IP is set before the detached-view check, so only the second path is skipped
            // when the view is gone.
            SelectDeviceEnum.C12 -> {
                try {
                    mView?.setIPView(AppUtils.getHostAddress(CXVideoModel.getPath()!!))
                    var path2 = SPUtil.getData(LibKit.context, "C12_PATH2") ?: ""
                    if (TextUtils.isEmpty(path2)) {
                        // Same default second-stream URL is used for C12, C13 and C14.
                        path2 = "rtsp://192.168.144.108:555/stream=2"
                    }
                    this.mView ?: return
                    mView?.setPath2View(path2)
                } catch (e: Exception) {
                }

            }

            SelectDeviceEnum.C14 -> {
                try {
                    mView?.setIPView(AppUtils.getHostAddress(CXVideoModel.getPath()!!))
                    var path2 = SPUtil.getData(LibKit.context, "C14_PATH2") ?: ""
                    if (TextUtils.isEmpty(path2)) {
                        path2 = "rtsp://192.168.144.108:555/stream=2"
                    }
                    this.mView ?: return
                    mView?.setPath2View(path2)
                } catch (e: Exception) {
                }

            }

            SelectDeviceEnum.C13 -> {
                try {
                    mView?.setIPView(AppUtils.getHostAddress(C13VideoModel.path!!))
                    var path2 = SPUtil.getData(LibKit.context, "C13_PATH2") ?: ""
                    if (TextUtils.isEmpty(path2)) {
                        path2 = "rtsp://192.168.144.108:555/stream=2"
                    }
                    this.mView ?: return
                    mView?.setPath2View(path2)
                } catch (e: Exception) {
                }

            }

            else -> {}
        }

    }

    /**
     * Only stages the value; nothing is applied until applyIPAndGateway.
     */
    override fun setIP(ip: String) {
        mModel?.setIP(ip)
    }

    override fun setGateway(gateway: String) {
        mModel?.setGateway(gateway)
    }

    override fun applyIPAndGateway() {
        // The completion callback is empty, so the result of applying is not reported to the view.
        mModel?.applyIPAndGateway {}

    }

}
