/*
 * Defines the contract for a C13 screen with two stream paths and thermal and tracking features.
 * The Model holds the connection lifecycle and exposes nullable CommonPayload and C12AI handles.
 * The View draws tracking targets and gimbal angle readouts. The Presenter wraps zoom, thermal
 * tuning, SD card, ranging and version queries as callback calls. Most thermal settings come as
 * get/set pairs that use the same value type, so a screen can read a value, let the user change it
 * and write it back.
 */
package com.galbedex.camerafpv.mvp.contract

import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.mvp.IPresenter
import com.galbedex.camerafpv.base.mvp.IVideoView
import com.galbedex.camerafpv.bean.ChildModel
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.payload.C12AI
import com.galbedex.rcsdk.common.payload.CommonPayload
import com.galbedex.rcsdk.common.payload.SDCardCapacity
import com.galbedex.rcsdk.common.payload.ThermalPalette
import com.galbedex.rcsdk.common.payload.ThermalSceneMode
import com.galbedex.rcsdk.common.payload.TrackStatus
import com.galbedex.rcsdk.common.payload.VideoEffectConfig
import com.galbedex.rcsdk.common.payload.VideoStreamType

interface C13VideoContract {
    interface Model : ChildModel {
        /**
         * path and path2 are independent and both nullable, so each has to be null-checked on its
         * own.
         */
        val path: String?
        val path2: String?
        fun createControl()
        val mediacodec: Boolean
        fun sendData(cmd: String)
        fun closeControl()
        fun setDelegate(delegate: GalbedexControl.Delegate)
        val c13: CommonPayload?
        val c12AI: C12AI?
    }

    interface View : IVideoView {
        fun setVideoCfg(effectCfg: VideoEffectConfig)
        fun setResetView(isShow: Boolean)
        /**
         * The target box arrives as two integer coordinate pairs, tagged with the tracking status
         * and the stream type they belong to.
         */
        fun drawTarget(
            status: TrackStatus,
            videoType: VideoStreamType,
            x0: Int,
            y0: Int,
            x1: Int,
            y1: Int
        )

        /**
         * All five readings are plain Ints; no scaling is applied at this boundary.
         */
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

        /**
         * The callback is nullable, so a caller can trigger the sync without asking for the
         * result.
         */
        fun syncRecordVideoState(callback: CompletionCallbackWith<Boolean>?)
        fun getGimbalModel(callback: CompletionCallbackWith<String>)
        fun setTime(time: Long)
        fun getRanging(callback: CompletionCallbackWith<Int>)
        fun getZoomRatios(callBack: CompletionCallbackWith<Int>)
        /**
         * Here the callback is non-null, unlike addZoomRatios and subtractZoomRatios and unlike
         * CXVideoContract's setZoomRatios, so callers moving between these contracts must adjust.
         */
        fun setZoomRatios(z: Int, callBack: CompletionCallback)
        fun addZoomRatios(callBack: CompletionCallback?)
        fun subtractZoomRatios(callBack: CompletionCallback?)
        fun calibrationThermal(callBack: CompletionCallback?)
        /**
         * From here through setThermalTimeDomainDenoising, each setter takes a non-null
         * CompletionCallback, and each getter returns its value of the same type through
         * CompletionCallbackWith.
         */
        fun getThermalBrightness(callBack: CompletionCallbackWith<Int>)
        fun setThermalBrightness(value: Int, callBack: CompletionCallback)
        fun getThermalContrastRatio(callBack: CompletionCallbackWith<Int>)
        fun setThermalContrastRatio(value: Int, callBack: CompletionCallback)
        fun getThermalDetailEnhancement(callBack: CompletionCallbackWith<Int>)
        fun setThermalDetailEnhancement(value: Int, callBack: CompletionCallback)
        fun getThermalGamma(callBack: CompletionCallbackWith<Int>)
        fun setThermalGamma(value: Int, callBack: CompletionCallback)
        /**
         * Scene mode is the only setting in this group that uses the ThermalSceneMode enum instead
         * of an Int.
         */
        fun getThermalSceneMode(callBack: CompletionCallbackWith<ThermalSceneMode>)
        fun setThermalSceneMode(mode: ThermalSceneMode, callBack: CompletionCallback)
        fun getThermalShutter(callBack: CompletionCallbackWith<Int>)
        fun setThermalShutter(time: Int, callBack: CompletionCallback)
        fun getThermalAirspaceNoiseReduction(callBack: CompletionCallbackWith<Int>)
        fun setThermalAirspaceNoiseReduction(value: Int, callBack: CompletionCallback)
        fun getThermalTimeDomainDenoising(callBack: CompletionCallbackWith<Int>)
        fun setThermalTimeDomainDenoising(value: Int, callBack: CompletionCallback)
        fun getSDCardCapacity(callback: CompletionCallbackWith<SDCardCapacity>)
        /**
         * The nullable callback lets a caller request the version without handling a reply.
         */
        fun getCameraVersion(callback: CompletionCallbackWith<String>?)
        fun requestVideoEffectCfg()
        /**
         * Unlike the other thermal setters, this one accepts a null callback.
         */
        fun setThermalPalette(palette: ThermalPalette, callback: CompletionCallback?)
    }
}
