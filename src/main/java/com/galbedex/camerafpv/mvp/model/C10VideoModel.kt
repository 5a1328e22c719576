/*
 * Opens two GalbedexControl links, on ports 5000 and 5001, and three UDP payloads through
 * PayloadManager. All of them use an address built from the stored stream path. Delegates are
 * cached in fields, so one set before createControl is installed when the controls are built, and
 * onDetach clears them. Most commands go to the first control, while the LED and sendData2 use the
 * second and temperature modes use the payloads. closeControl closes both controls and disconnects
 * and drops the payloads.
 */
package com.galbedex.camerafpv.mvp.model

import android.text.TextUtils
import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.mvp.BaseModel
import com.galbedex.camerafpv.bean.ChildDelegate
import com.galbedex.camerafpv.bean.VideoEffectCfg
import com.galbedex.camerafpv.enums.TempEnum
import com.galbedex.camerafpv.mvp.contract.C10VideoContract
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.PayloadManager
import com.galbedex.rcsdk.common.payload.C10
import com.galbedex.rcsdk.common.payload.C10Pro
import com.galbedex.rcsdk.common.payload.C10ProCamera
import com.galbedex.rcsdk.common.payload.PayloadType

object C10VideoModel : BaseModel(), C10VideoContract.Model {

    private var mGalbedexControl: GalbedexControl? = null
    private var delegate1: GalbedexControl.Delegate? = null
    /**
     * Both accessors are renamed on the JVM because the default setter name would clash with the
     * setDelegate2 function below. The getter and setter can share one name because they differ in
     * parameters.
     */
    @get:JvmName("delegate2Value") @set:JvmName("delegate2Value") var delegate2: GalbedexControl.Delegate? = null
    private var mGalbedexControl2: GalbedexControl? = null
    private var cdelegate: ChildDelegate? = null

    /**
     * Callers can read this through the contract, but only createControl and closeControl assign
     * it.
     */
    override var c10Pro: C10Pro? = null
        private set
    override var c10: C10? = null
        private set
    override var c10ProCamera: C10ProCamera? = null
        private set
    private var mIp: String? = null


    override fun createControl() {
        mGalbedexControl = GalbedexControl(false, true, true)
        var str = path
        if (str == null) {
            str = "rtsp://192.168.144.108:554/stream=0"
        }
        // The address is "192.168." followed by whatever AppUtils.getHostAddress returns for the
        // stream path, and the payloads below reuse it.
        mIp = "192.168." + AppUtils.getHostAddress(str)
        MyLogger.kLog().e("控制IP：$mIp")
        if (TextUtils.isEmpty(mIp)) {//一般不会为空，为空也有默认
            mIp = "192.168.144.108"
        }
        mGalbedexControl?.createConnect(mIp, 5000)
        // A delegate set before this call was only cached, so it is applied here; a null one is
        // skipped and the new control gets none.
        if (delegate1 != null) {
            mGalbedexControl?.delegate = delegate1
        }
        if (cdelegate != null) {
            mGalbedexControl?.childDelegate = cdelegate
        }

        mGalbedexControl2 = GalbedexControl(true, false, false)
        mGalbedexControl2?.createConnect(mIp, 5001)
        if (delegate2 != null) {
            mGalbedexControl2?.delegate = delegate2
        }


        // Each payload gets the same number for both port arguments and is connected right after
        // it is created. The as casts throw if PayloadManager returns another type.
        mIp?.let { ip ->

            c10Pro = PayloadManager.createUDPPayload(PayloadType.C10PRO, 5000, ip, 5000) as C10Pro

            c10Pro?.let {
                PayloadManager.connectPayload(it)
            }
            c10 = PayloadManager.createUDPPayload(PayloadType.C10, 9002, ip, 9002) as C10
            c10?.let {
                PayloadManager.connectPayload(it)
            }
            c10ProCamera =
                PayloadManager.createUDPPayload(PayloadType.C10PRO_CAMERA, 12580, ip, 12580) as C10ProCamera
            c10ProCamera?.let {
                PayloadManager.connectPayload(it)
            }
        }
    }

    override fun setDelegate(delegate: GalbedexControl.Delegate) {
        delegate1 = delegate
        mGalbedexControl?.delegate = delegate
    }

    override fun setChildDelegate(delegate: ChildDelegate?) {
        cdelegate = delegate
        mGalbedexControl?.childDelegate = delegate
    }

    fun setDelegate2(delegate: GalbedexControl.Delegate?) {
        delegate2 = delegate
        mGalbedexControl2?.delegate = delegate
    }

    override fun closeControl() {
        mGalbedexControl?.closeConnect()
        mGalbedexControl2?.closeConnect()

        // Each payload is disconnected and then set to null, so setTempMode and the public getters
        // see null until createControl runs again.
        c10Pro?.let {
            PayloadManager.disconnectPayload(it)
        }
        c10Pro = null
        c10?.let {
            PayloadManager.disconnectPayload(it)
        }
        c10 = null
        c10ProCamera?.let {
            PayloadManager.disconnectPayload(it)
        }
        c10ProCamera = null
    }

    override fun takePicture() {
        mGalbedexControl?.takePicture()

    }

    /**
     * The flag selects the opposite action: false sends START and true sends STOP.
     */
    override fun startRecord(isRecord: Boolean) {
        if (!isRecord) {
            mGalbedexControl?.recordVideo(GalbedexControl.RecordVideo.START)
        } else {
            mGalbedexControl?.recordVideo(GalbedexControl.RecordVideo.STOP)
        }
    }

    override fun requestVersion() {
        mGalbedexControl?.readVersion()
    }

    /**
     * The payloads already created keep their old address. The next createControl derives mIp from
     * the path again rather than from this value.
     */
    override fun setIPAndGateway(ip: String, gateway: String) {
        mIp = ip
        mGalbedexControl?.resetIpAndGateway(ip, gateway)
        SPUtil.setData(LibKit.context, "VIDEO_IP", ip)
        SPUtil.setData(LibKit.context, "VIDEO_GATEWAY", gateway)
    }

    override fun setVideoCfg(
        main: Boolean,
        sub: Boolean,
        frameRate: Byte,
        gop: Byte,
        bitRate: Int
    ) {
        mGalbedexControl?.setVideoCfg(main, sub, frameRate, gop, bitRate)
    }

    override fun setVideoEffectCfg(v: VideoEffectCfg) {
        mGalbedexControl?.setVideoEffectCfg(v)
    }

    override fun setTime(time: Long) {
        mGalbedexControl?.setTime(time)
    }

    override fun readVideoCfg() {
        mGalbedexControl?.readVideoCfg()
    }

    /**
     * Kotlin's toByteArray encodes the string as UTF-8.
     */
    override fun sendData(cmd: String) {
        mGalbedexControl?.sendData(cmd.toByteArray())
    }

    fun sendData2(datas: String) {
        mGalbedexControl2?.sendData(datas.toByteArray())
    }

    override fun sendData(datas: ByteArray) {
        mGalbedexControl?.sendData(datas)
    }

    override fun ledAtTcp5001(open: Boolean) {
        mGalbedexControl2?.led(open)
    }


    /**
     * The same command goes to both the C10 and C10Pro payloads, and a null one is skipped.
     */
    override fun setTempMode(temp: TempEnum) {
        c10?.writeData(temp.cmd.toByteArray())
        c10Pro?.writeData(temp.cmd.toByteArray())
    }

    /**
     * A null or empty stored value falls back to the default stream address.
     */
    override val path: String? get() {
        val d = SPUtil.getData("C10_PATH")
        return if (TextUtils.isEmpty(d)) {
            "rtsp://192.168.144.108:554/stream=0"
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
            "MEDIA_CODEC",
            1
        )) == 1
    }




    override fun requestVideoEffectCfg() {
        mGalbedexControl?.requestVideoCfg()
    }

    /**
     * The cached copies and the live controls' delegates are cleared, so the next createControl
     * installs no delegates.
     */
    override fun onDetach() {
        delegate1 = null
        delegate2 = null
        cdelegate = null
        mGalbedexControl?.delegate = null
        mGalbedexControl?.childDelegate = null
        mGalbedexControl2?.delegate = null
    }
}
