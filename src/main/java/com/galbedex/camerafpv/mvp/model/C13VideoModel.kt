/*
 * Opens two UDP payloads through PayloadManager, both on an address built from the stored first
 * stream path. The common payload on port 5000 carries commands and relays its connect and read
 * events to the cached delegates. The C12AI payload on port 1030 is exposed through c12AI.
 * closeControl disconnects and drops both, after which the send methods do nothing until
 * createControl runs again.
 */
package com.galbedex.camerafpv.mvp.model

import android.text.TextUtils
import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.mvp.BaseModel
import com.galbedex.camerafpv.bean.ChildDelegate
import com.galbedex.camerafpv.enums.TempEnum
import com.galbedex.camerafpv.mvp.contract.C13VideoContract
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.PayloadManager
import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.C12AI
import com.galbedex.rcsdk.common.payload.CommonPayload
import com.galbedex.rcsdk.common.payload.PayloadType

/**
 * There is no GalbedexControl here. The common payload on UDP 5000 stands in for it and forwards
 * its events to the delegates.
 */
object C13VideoModel : BaseModel(), C13VideoContract.Model {

    override var c13: CommonPayload? = null
        private set
    private var c12ai: C12AI? = null
    private var mIp: String? = null


    private var delegate1: GalbedexControl.Delegate? = null
    private var cdelegate: ChildDelegate? = null


    override fun createControl() {
        var str = path
        if (str == null) {
            str = "rtsp://192.168.144.108:554/stream=1"
        }
        // mIp is "192.168." followed by whatever AppUtils.getHostAddress returns for the path.
        mIp = "192.168." + AppUtils.getHostAddress(str)
        if (TextUtils.isEmpty(mIp)) {
            mIp = "192.168.144.108"
        }

        mIp?.let { ip ->
            c13 = PayloadManager.createUDPPayload(
                PayloadType.COMMON,
                5000,
                ip,
                5000
            ) as CommonPayload
            c13?.let {
                // The listener reads delegate1 and cdelegate when each event arrives. Delegates
                // set after createControl therefore still receive events, and ones cleared by
                // onDetach stop receiving them.
                it.setCommListener(object : CommListener {
                    override fun onConnectSuccess() {
                        delegate1?.onConnect()
                        cdelegate?.onConnect()
                    }

                    // Connect failures and disconnects on this payload are not reported to the
                    // delegates.
                    override fun onConnectFail(error: SkyException?) {
                    }

                    override fun onReadData(data: ByteArray?) {
                        // A null read is dropped; otherwise the whole array and its length go to
                        // both delegates.
                        if (data == null) {
                            return
                        }
                        delegate1?.onReceive(data, data.size)
                        cdelegate?.onReceive(data, data.size)
                    }
                    override fun onDisconnect() {
                    }
                })
                PayloadManager.connectPayload(it)
            }

            c12ai = PayloadManager.createUDPPayload(PayloadType.C12AI, 1030, ip, 1030) as C12AI
            c12ai?.let {
                // On this payload only connect failures are logged; successful connects, reads and
                // disconnects are ignored.
                it.setCommListener(object : CommListener{
                    override fun onConnectSuccess() {
                    }

                    override fun onConnectFail(error: SkyException?) {
                        MyLogger.kLog().e("绑定1030端口 err${error}")
                    }

                    override fun onDisconnect() {

                    }

                    override fun onReadData(data: ByteArray?) {

                    }

                })
                PayloadManager.connectPayload(it)
            }
        }
    }

    /**
     * This only caches the delegate, since there is no control to install it on; the listener
     * picks it up at the next event.
     */
    override fun setDelegate(delegate: GalbedexControl.Delegate) {
        delegate1 = delegate
    }

    override fun setChildDelegate(delegate: ChildDelegate?) {
        cdelegate = delegate
    }

    override fun closeControl() {
        c13?.let {
            PayloadManager.disconnectPayload(it)
        }
        // With c13 set to null, sendData and setTempMode do nothing until createControl builds a
        // new payload.
        c13 = null

        c12ai?.let {
            PayloadManager.disconnectPayload(it)
        }
        c12ai = null
    }

    override fun sendData(cmd: String) {
        c13?.let { c13 ->
            c13.writeData(cmd.toByteArray())
        }
    }

    override fun sendData(datas: ByteArray) {
        // The bytes are logged, decoded as UTF-8 text, before they are written.
        MyLogger.kLog().e(String(datas))
        c13?.writeData(datas)
    }

    override fun setTempMode(temp: TempEnum) {
        val commend = temp.cmd
        c13?.writeData(commend.toByteArray())
    }


    override val c12AI: C12AI? get() {
        return c12ai
    }

    /**
     * A null or empty stored value falls back to the default first stream address. path2 does the
     * same for the second stream under its own key.
     */
    override val path: String? get() {
        val d = SPUtil.getData("C13_PATH1")
        return if (TextUtils.isEmpty(d)) {
            "rtsp://192.168.144.108:554/stream=1"
        } else {
            d
        }
    }

    override val path2: String? get() {
        val d = SPUtil.getData("C13_PATH2")
        return if (TextUtils.isEmpty(d)) {
            "rtsp://192.168.144.108:555/stream=2"
        } else {
            d
        }
    }

    /**
     * This reads true when nothing is stored, because the default is 1; any other stored number
     * reads false.
     */
    override val mediacodec: Boolean get() {
        return (SPUtil.getInt(
            LibKit.context,
            "MEDIA_CODEC", 1)) == 1
    }

    /**
     * Only the cached delegates are cleared. The payloads stay connected, and their listeners then
     * forward events to nobody.
     */
    override fun onDetach() {
        delegate1 = null
        cdelegate = null
    }
}
