/*
 * Opens two UDP payloads to one device: a common payload for commands and replies, and an AI
 * camera payload. The host for both is built from the stream URL that getPath returns. Bytes read
 * on the common payload fan out to up to three listeners: AppUtils.mMagongDelegate, the control
 * delegate and the child delegate. getPath and getPath2 choose a saved stream URL for the device
 * type in CacheHelper.settingsType and fall back to fixed defaults. All state lives in the
 * singleton: closeControl disconnects and nulls both payloads, and onDetach clears the listeners.
 */
package com.galbedex.camerafpv.mvp.model

import android.text.TextUtils

import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.mvp.BaseModel
import com.galbedex.camerafpv.bean.ChildDelegate
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.enums.TempEnum
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.mvp.contract.CXVideoContract
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.PayloadManager
import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.CommonAICamera
import com.galbedex.rcsdk.common.payload.CommonPayload
import com.galbedex.rcsdk.common.payload.PayloadType

import kotlin.text.Charsets

object CXVideoModel: BaseModel(), CXVideoContract.Model {


    /**
     * Public and writable from outside, and getCXCamera returns this same reference.
     */
    var cxCamera:CommonPayload? = null
    private var c12ai:CommonAICamera? = null

    /**
     * The control-level listener, set by setDelegate and told about connects and received bytes.
     */
    private var delegate: GalbedexControl.Delegate? = null
    private var cdelegate: ChildDelegate? = null

    /**
     * Holds the host built in createControl and is reused by both payloads.
     */
    private var mIp: String? = null

    override fun createControl(){
        var ip: String? = getPath()
        if (ip == null){
            ip = "rtsp://192.168.144.108:554/stream=1"
        }
        // The host is the fixed prefix followed by whatever AppUtils.getHostAddress returns for
        // the stream URL.
        mIp = "192.168." + AppUtils.getHostAddress(ip)
        if (TextUtils.isEmpty(mIp)){
            mIp = "192.168.144.108"
        }

        // Both payloads are created against the same host.
        mIp?.let {ip ->
            cxCamera = PayloadManager.createUDPPayload(
                PayloadType.COMMON,
                5000,
                ip,
                5000
            ) as CommonPayload

            // The hard cast above throws if the manager returns another payload type, instead of
            // leaving the field null.
            cxCamera?.let {
                it.setCommListener(object : CommListener {
                    // A successful connect notifies all three listeners, each only if it is set.
                    override fun onConnectSuccess() {
                        delegate?.onConnect()
                        cdelegate?.onConnect()
                        if (AppUtils.mMagongDelegate != null){
                            AppUtils.mMagongDelegate?.onConnect()
                        }
                    }

                    override fun onConnectFail(error: SkyException?) {

                    }

                    // All three listeners receive the same array instance in this order, so a
                    // listener that changes it alters what the later ones see.
                    override fun onReadData(data: ByteArray?) {
                        data?.let {
                            if (AppUtils.mMagongDelegate != null){
                                AppUtils.mMagongDelegate?.onReceive(it, it.size)
                            }
                            delegate?.onReceive(it, it.size)
                            cdelegate?.onReceive(it, it.size)
                        }
                    }

                    override fun onDisconnect() {

                    }
                })
                PayloadManager.connectPayload(it)
            }

            c12ai = PayloadManager.createUDPPayload(
                PayloadType.COMMONAI,
                1030,
                ip,
                1030
            ) as CommonAICamera

            // Failures on this payload are only logged and its data is not forwarded here. Callers
            // reach it through getC12AI.
            c12ai?.let {
                it.setCommListener(object : CommListener {
                    override fun onConnectSuccess() {

                    }

                    override fun onConnectFail(error: SkyException?) {
                        MyLogger.kLog().e("绑定1030端口 err$error")
                    }

                    override fun onReadData(data: ByteArray?) {

                    }

                    override fun onDisconnect() {

                    }
                })
                PayloadManager.connectPayload(it)
            }
        }


    }

    /**
     * Takes a non-null listener, so this delegate can only be cleared through onDetach.
     */
    override fun setDelegate(delegate: GalbedexControl.Delegate){
        this.delegate = delegate
    }

    /**
     * Accepts null, which clears the child listener.
     */
    override fun setChildDelegate(delegate: ChildDelegate?) {
        cdelegate = delegate
    }


    /**
     * Each payload is guarded before it is disconnected, so repeated calls do nothing, and both
     * fields end up null.
     */
    override fun closeControl(){
        cxCamera?.let {
            PayloadManager.disconnectPayload(it)
        }
        cxCamera = null
        c12ai?.let {
            PayloadManager.disconnectPayload(it)
        }
        c12ai = null
    }

    /**
     * Encodes the string as UTF-8 for the common payload and drops it when no payload exists.
     */
    override fun sendData(cmd: String) {
        cxCamera?.let {
            val datas = cmd.toByteArray(Charsets.UTF_8)
            it.writeData(datas)
        }
    }

    /**
     * Takes the same route as sendData(String), using the command text carried by the enum value.
     */
    override fun setTempMode(temp: TempEnum){
        val cmd = temp.cmd
        cxCamera?.let {
            it.writeData(cmd.toByteArray(Charsets.UTF_8))
        }
    }


    override fun getCXCamera(): CommonPayload? {
        return  cxCamera
    }

    override fun getC12AI(): CommonAICamera? {
        return c12ai
    }

    /**
     * Reads the saved URL for the current device type and uses a default when the stored value is
     * empty or null. C11, EPTZ and every unlisted type share one default, and C12, C13 and C14
     * share another.
     */
    override fun getPath(): String? {
        return when(CacheHelper.settingsType){
            SelectDeviceEnum.C11 -> {
                val path = SPUtil.getData("C11_PATH")
                if (TextUtils.isEmpty(path)){
                    "rtsp://192.168.144.108:554/stream=0"
                }else{
                    path
                }
            }
            SelectDeviceEnum.C12 -> {
                val path = SPUtil.getData("C12_PATH1")
                if (TextUtils.isEmpty(path)){
                    "rtsp://192.168.144.108:554/stream=1"
                }else{
                    path
                }
            }
            SelectDeviceEnum.C13 -> {
                val path = SPUtil.getData("C13_PATH1")
                if (TextUtils.isEmpty(path)){
                    "rtsp://192.168.144.108:554/stream=1"
                }else{
                    path
                }
            }
            SelectDeviceEnum.C14 -> {
                val path = SPUtil.getData("C14_PATH1")
                if (TextUtils.isEmpty(path)){
                    "rtsp://192.168.144.108:554/stream=1"
                }else{
                    path
                }
            }
            SelectDeviceEnum.EPTZ -> {
                val path = SPUtil.getData("EPTZ_PATH")
                if (TextUtils.isEmpty(path)){
                    "rtsp://192.168.144.108:554/stream=0"
                }else{
                    path
                }
            }
            else -> {
                val path = SPUtil.getData("C10_PATH")
                if (TextUtils.isEmpty(path)){
                    "rtsp://192.168.144.108:554/stream=0"
                }else{
                    path
                }
            }
        }
    }

    /**
     * Only C12, C13 and C14 have a second stream. For example, with settingsType C11 the result is
     * an empty string.
     */
    override fun getPath2(): String? {
        return when(CacheHelper.settingsType){
            SelectDeviceEnum.C12 -> {
                val path = SPUtil.getData("C12_PATH2")
                if (TextUtils.isEmpty(path)){
                    "rtsp://192.168.144.108:555/stream=2"
                }else{
                    path
                }
            }
            SelectDeviceEnum.C13 -> {
                val path = SPUtil.getData("C13_PATH2")
                if (TextUtils.isEmpty(path)){
                    "rtsp://192.168.144.108:555/stream=2"
                }else{
                    path
                }
            }
            SelectDeviceEnum.C14 -> {
                val path = SPUtil.getData("C14_PATH2")
                if (TextUtils.isEmpty(path)){
                    "rtsp://192.168.144.108:555/stream=2"
                }else{
                    path
                }
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Returns true when the stored MEDIA_CODEC value is 1 or absent, since the default is 1. A
     * stored 0 or any other value gives false.
     */
    override fun getMediacodec(): Boolean {
        return SPUtil.getInt(LibKit.getContext(), "MEDIA_CODEC", 1) == 1
    }

    /**
     * Clears all three listeners, including the global AppUtils.mMagongDelegate, while the
     * payloads stay connected until closeControl.
     */
    override fun onDetach() {
        delegate = null
        cdelegate = null
        AppUtils.mMagongDelegate = null
    }

    /**
     * Logs every outgoing buffer decoded as UTF-8, then sends the raw bytes unchanged.
     */
    override fun sendData(datas: ByteArray) {
        MyLogger.kLog().e(String(datas, Charsets.UTF_8))
        cxCamera?.writeData(datas)
    }
}
