/*
 * Defines a generic camera screen contract that closely follows C13VideoContract. The Model uses
 * getter functions instead of properties for paths, the decoder flag and the payload handles. The
 * View adds multi-target drawing and version display. The Presenter keeps the zoom, thermal
 * calibration, palette, SD card and time calls but leaves out most thermal tuning getters and
 * setters. Result values flow back either through callbacks or through View methods such as
 * setVersion and setVideoCfg.
 */
package com.galbedex.camerafpv.mvp.contract

import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.mvp.IPresenter
import com.galbedex.camerafpv.base.mvp.IVideoView
import com.galbedex.camerafpv.bean.ChildModel
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.payload.AITarget
import com.galbedex.rcsdk.common.payload.CommonAICamera
import com.galbedex.rcsdk.common.payload.CommonPayload
import com.galbedex.rcsdk.common.payload.SDCardCapacity
import com.galbedex.rcsdk.common.payload.ThermalPalette
import com.galbedex.rcsdk.common.payload.TrackStatus
import com.galbedex.rcsdk.common.payload.VideoEffectConfig
import com.galbedex.rcsdk.common.payload.VideoStreamType

interface CXVideoContract {
    interface Model : ChildModel {
        /**
         * These are plain functions instead of the path and path2 properties used by the C13
         * Model, so the two Models cannot share call sites unchanged.
         */
        fun getPath(): String?
        fun getPath2(): String?
        fun createControl()
        fun getMediacodec(): Boolean
        fun sendData(cmd: String)
        fun closeControl()
        fun setDelegate(delegate: GalbedexControl.Delegate)
        fun getCXCamera(): CommonPayload?
        fun getC12AI(): CommonAICamera?
    }

    interface View : IVideoView {
        fun setVideoCfg(effectCfg: VideoEffectConfig)
        fun setResetView(isShow: Boolean)
        fun drawTarget(
            status: TrackStatus,
            videoType: VideoStreamType,
            x0: Int,
            y0: Int,
            x1: Int,
            y1: Int
        )

        /**
         * num is passed separately from target, so the two can disagree; any loop over num entries
         * must also stay within target.size.
         */
        fun drawMultiTarget(
            devid: Int,
            videoType: VideoStreamType,
            num: Int,
            target: Array<out AITarget>
        )

        /**
         * setVersion is the View's only sink for version text in this contract.
         */
        fun setVersion(version: String)
        fun drawGimbalAngel(
            pitch: Int,
            yaw: Int,
            roll: Int,
            qua: Int,
            telemeter: Int
        )
    }

    interface Presenter : IPresenter<View> {
        fun closeControl()
        fun initControl()
        fun setVideoCfg(
            sound: Boolean,
            mirror: Boolean,
            frameRate: Byte,
            gop: Byte,
            bitRate: Int
        )

        fun syncRecordVideoState(callback: CompletionCallbackWith<Boolean>?)
        fun getGimbalModel(callback: CompletionCallbackWith<String>)
        fun setTime(time: Long)
        fun getZoomRatios(callBack: CompletionCallbackWith<Int>)
        /**
         * The callback is nullable here, unlike C13VideoContract's setZoomRatios.
         */
        fun setZoomRatios(z: Int, callBack: CompletionCallback?)
        fun addZoomRatios(callBack: CompletionCallback?)
        fun subtractZoomRatios(callBack: CompletionCallback?)
        fun calibrationThermal(callBack: CompletionCallback?)
        fun getSDCardCapacity(callback: CompletionCallbackWith<SDCardCapacity>)
        /**
         * Returns nothing and takes no callback; among this contract's View methods, setVersion is
         * the only one that takes version text.
         */
        fun requestVersion()
        fun requestVideoEffectCfg()
        fun setThermalPalette(palette: ThermalPalette, callback: CompletionCallback?)
    }
}
