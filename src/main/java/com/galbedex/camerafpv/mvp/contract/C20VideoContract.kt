/*
 * Defines the contract for a C20 screen, which uses two separate connections: one for the camera
 * and one for the gimbal. Each connection is opened with a host and port and closed on its own,
 * and the Model exposes a nullable payload handle for each. The Presenter offers get/set pairs for
 * flip, day/night, resolution, bitrate, frame rate, GOP, encoding and serial baud rate. The View
 * adds nothing beyond IVideoView.
 */
package com.galbedex.camerafpv.mvp.contract

import com.galbedex.camerafpv.base.mvp.IPresenter
import com.galbedex.camerafpv.base.mvp.IVideoView
import com.galbedex.camerafpv.bean.ChildModel
import com.galbedex.camerafpv.enums.Control
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.payload.C20Camera
import com.galbedex.rcsdk.common.payload.C20DayNightMode
import com.galbedex.rcsdk.common.payload.C20EncodingFormat
import com.galbedex.rcsdk.common.payload.C20Gimbal
import com.galbedex.rcsdk.common.payload.C20Resolution
import com.galbedex.rcsdk.common.payload.C20SerialPortBaudRate
import com.galbedex.rcsdk.common.payload.FlipMode

interface C20VideoContract {
    interface Model : ChildModel {
        /**
         * host is nullable and port is a raw Int, so these declarations do no checks on either.
         */
        fun createCameraConnect(host: String?, port: Int)
        fun createGimbalConnect(host: String?, port: Int)
        fun closeGimbalConnect()
        fun closeCameraConnect()
        /**
         * Both payload handles are nullable, so callers check each one before use.
         */
        val c20GimbalPayload: C20Gimbal?
        val c20CameraPayload: C20Camera?
    }

    interface View : IVideoView {}

    interface Presenter : IPresenter<View> {
        fun closeControl()
        fun createConnect()
        /**
         * Takes a value from the app's Control enum rather than a raw command.
         */
        fun control(c: Control)
        fun getZoom(callback: CompletionCallbackWith<Int>)
        fun getFlipMode(callback: CompletionCallbackWith<FlipMode>)
        fun getDayNightMode(callback: CompletionCallbackWith<C20DayNightMode>)
        fun getResolution(callback: CompletionCallbackWith<C20Resolution>)
        fun getBitRate(callback: CompletionCallbackWith<Int>)
        fun getFrameRate(callback: CompletionCallbackWith<Int>)
        fun getGOP(callback: CompletionCallbackWith<Int>)
        fun getEncodingFormat(callback: CompletionCallbackWith<C20EncodingFormat>)
        fun getSerialPortBaudRate(callback: CompletionCallbackWith<C20SerialPortBaudRate>)
        /**
         * This is the only getter here that returns its value directly instead of through a
         * callback.
         */
        fun getRTSPModeTCP(): Boolean
        /**
         * Every setter in this contract accepts a null callback, so a caller can issue a change
         * and ignore the result.
         */
        fun setFlipMode(mode: FlipMode, callback: CompletionCallback?)
        fun setDayNightMode(mode: C20DayNightMode, callback: CompletionCallback?)
        fun setResolution(c20Resolution: C20Resolution, callback: CompletionCallback?)
        fun setBitRate(bitRate: Int, callback: CompletionCallback?)
        fun setFrameRate(frameRate: Int, callback: CompletionCallback?)
        fun setGOP(gop: Int, callback: CompletionCallback?)
        fun setEncodingFormat(encodingFormat: C20EncodingFormat, callback: CompletionCallback?)
        fun setSerialPortBaudRate(baudRate: C20SerialPortBaudRate, callback: CompletionCallback?)
    }
}
