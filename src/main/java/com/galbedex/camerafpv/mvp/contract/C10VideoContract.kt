/*
 * Defines the Model, View and Presenter roles for a C10-family camera screen. The Presenter takes
 * user actions such as video settings, OSD, time sync and version requests. The Model owns the
 * control connection and exposes nullable C10, C10Pro and C10ProCamera payload handles. The View
 * receives effect configuration, camera configuration, reset state and version text. Many Model
 * command methods are deprecated in favour of the RCSDK interfaces, so new device behaviour
 * belongs on the payload handles.
 */
package com.galbedex.camerafpv.mvp.contract

import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.mvp.IPresenter
import com.galbedex.camerafpv.base.mvp.IVideoView
import com.galbedex.camerafpv.bean.ChildModel
import com.galbedex.camerafpv.bean.VideoEffectCfg
import com.galbedex.camerafpv.bean.VideoVomCfg
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.payload.C10
import com.galbedex.rcsdk.common.payload.C10Pro
import com.galbedex.rcsdk.common.payload.C10ProCamera
import com.galbedex.rcsdk.common.payload.VideoEffectConfig

interface C10VideoContract {
    interface Model : ChildModel {
        fun createControl()
        /**
         * The Model exposes this as a Boolean, while SettingContract.Model.setMediacodec takes an
         * Int, so any code that carries the setting between them has to convert.
         */
        val mediacodec: Boolean
        /**
         * Nullable, so callers must handle a missing path before opening anything with it.
         */
        val path: String?

        @Deprecated(message = "C10使用TCP5001端口发送AT指令，C10Pro分为2条协议，使用RCSDK的接口")
        fun setIPAndGateway(ip: String, gateway: String)
        fun sendData(cmd: String)

        @Deprecated(message = "使用RCSDK的接口")
        fun startRecord(isRecord: Boolean)

        @Deprecated(message = "使用RCSDK的接口")
        fun takePicture()
        fun closeControl()
        fun setDelegate(delegate: GalbedexControl.Delegate)

        @Deprecated(message = "使用RCSDK的接口")
        fun setVideoCfg(
            sound: Boolean,
            mirror: Boolean,
            frameRate: Byte,
            gop: Byte,
            bitRate: Int
        )

        @Deprecated(message = "使用RCSDK的接口")
        fun readVideoCfg()
        fun ledAtTcp5001(open: Boolean)

        @Deprecated(message = "使用RCSDK的接口")
        fun setTime(time: Long)

        @Deprecated(message = "使用RCSDK的接口")
        fun setVideoEffectCfg(effectCfg: VideoEffectCfg)

        @Deprecated(message = "使用RCSDK的接口")
        fun requestVideoEffectCfg()

        @Deprecated(message = "使用RCSDK的接口")
        fun requestVersion()

        /**
         * Each payload handle is nullable and checked on its own, since any of the three may be
         * absent.
         */
        val c10: C10?
        val c10Pro: C10Pro?
        val c10ProCamera: C10ProCamera?
    }

    interface View : IVideoView {
        /**
         * Takes the SDK's VideoEffectConfig, while the deprecated Model.setVideoEffectCfg takes
         * the app's VideoEffectCfg bean, so values may need mapping between the two types.
         */
        fun setVideoCfg(effectCfg: VideoEffectConfig)
        fun setResetView(isShow: Boolean)
        fun setCameraCfg(videoVomCfg: VideoVomCfg)
        fun setVersion(version: String)
    }

    interface Presenter : IPresenter<View> {
        fun closeControl()
        fun initControl()
        /**
         * frameRate and gop are Kotlin Bytes, limited to -128..127; for example, 200.toByte()
         * becomes -56, so larger UI values must be checked before conversion.
         */
        fun setVideoCfg(
            sound: Boolean,
            mirror: Boolean,
            frameRate: Byte,
            gop: Byte,
            bitRate: Int
        )

        fun readVideoCfg()
        fun showOSD(isShow: Boolean)
        fun setTime(time: Long)
        fun syncState()
        fun requestVideoEffectCfg()
        fun requestVersion()
        /**
         * The gimbal model comes back through the callback rather than as a return value.
         */
        fun getGimbalModel(callback: CompletionCallbackWith<String>)
    }
}
