/*
 * Defines the contract for a settings screen covering IP, gateway, decoder choice, two stream
 * paths and RTSP transport mode. The Presenter passes edits to the Model, and readInfo fills the
 * View through its per-field setters. The IP and gateway are set individually, then applied in a
 * separate step that reports its result through a callback.
 */
package com.galbedex.camerafpv.mvp.contract

import com.galbedex.camerafpv.base.mvp.IModel
import com.galbedex.camerafpv.base.mvp.IPresenter
import com.galbedex.camerafpv.base.mvp.IView
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith

interface SettingContract {
    interface Model : IModel {
        /**
         * The gateway is read asynchronously through the callback.
         */
        fun getGateway(callbackWith: CompletionCallbackWith<String>)
        fun setIP(ip: String)
        fun setGateway(gateway: String)
        fun applyIPAndGateway(callback:CompletionCallback)
        /**
         * The Model takes an Int while the Presenter's setMediacodec takes a Boolean, so the
         * Presenter has to convert before passing the value on.
         */
        fun setMediacodec(mediacodec: Int)
        fun setPath(path: String)
        fun setPath2(path: String)
        fun setRTSPModeTcp(tcp: Boolean)
    }

    interface View : IView {
        fun setIPView(ipLast: String)
        fun setPathView(path: String)
        fun setPath2View(path: String)
        /**
         * Both switch views take an Int instead of a Boolean.
         */
        fun setImageSwitchView(isPull: Int)
        fun setVideoSwitchView(isPull: Int)
        fun setMediacodecView(mediacodec: Int)
        fun setRTSPModeTcpView(tcp: Boolean)
    }

    interface Presenter : IPresenter<View> {
        fun setIP(ip: String)
        fun setGateway(gateway: String)
        fun applyIPAndGateway()
        fun setMediacodec(mediacodec: Boolean)
        fun setPath(path: String)
        fun setPath2(path: String)
        fun readInfo()
        fun setRTSPModeTcp(tcp: Boolean)
    }
}
