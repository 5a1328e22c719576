/*
 * Drives a camera pod with text commands sent over TCP and/or UDP, and passes whatever the pod
 * sends back to listeners. createConnect builds the transports chosen by the constructor flags and
 * hooks their callbacks, so every received buffer or connect event reaches delegate, childDelegate
 * and AppUtils.mMagongDelegate. It then opens the transports on a background executor. Most
 * control methods build a command string, pass it through getCrc to append a one-byte hex
 * checksum, and hand the bytes to sendData, which writes to every transport that exists. Calls
 * made before createConnect, or with all transports off, send nothing.
 */
package com.galbedex.camerafpv

import com.galbedex.camerafpv.bean.ChildDelegate
import com.galbedex.camerafpv.bean.VideoEffectCfg
import com.galbedex.camerafpv.enums.TempEnum
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.ExecutorsHelper
import com.galbedex.camerafpv.utils.ISO8601
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.String2ByteArrayUtils
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.PipelineManager
import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.pipeline.Pipeline
import kotlin.math.abs

/**
 * The three flags decide which transports createConnect builds: TCP, a UDP pipeline fixed to port
 * 9002, and a UDP pipeline on the caller's port. Any combination can be active at once.
 */
class GalbedexControl(private val isOpenTCP: Boolean = true, private val isUseUdp9002: Boolean = false, private val isUseUdp: Boolean = true) {

    /**
     * The JvmName on both accessors keeps the generated property setter from clashing with the
     * explicit setDelegate method below on the JVM; the same applies to childDelegate.
     */
    @get:JvmName("delegateValue") @set:JvmName("delegateValue") var delegate: Delegate? = null

    @get:JvmName("childDelegateValue") @set:JvmName("childDelegateValue") var childDelegate: ChildDelegate? = null

    /**
     * The three transports stay null until createConnect and are built only when their flag is
     * set. sendData and closeConnect skip any that are null.
     */
    private var mTCPClient: TCPClient? = null
    private var mUDPPipeline: Pipeline? = null
    private var mUDPPipeline9002: Pipeline? = null

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    fun setChildDelegate(delegate: ChildDelegate?) {
        childDelegate = delegate
    }

    enum class ReadTemperatureEnum {
        SINGLE, CONTINUITY, STOP
    }

    enum class ZOOM {
        STOP, IN, OUT
    }

    enum class FOCUS {
        STOP, ADD, REDUCE
    }

    enum class RecordVideo {
        STOP, START, FLIP
    }

    enum class PTZ {
        STOP, //停止
        UP, //向上看
        DOWN, //向下看
        LEFT, //向左转
        RIGHT,//向右转
        BACK_MID, //恢复中立位
        FOLLOW,
        LOCK_HEAD, //云台锁定
        FOLLOW_SWITCH, //云台跟随切换
        CALIBRATION,//陀螺校准
        INVERSION,
        HOISTING,//吊装
        H_CALIBRATION,//水平校准
        V_CALIBRATION,//垂直校准
        X_REDUCE,
        X_ADD,
        Y_REDUCE,
        Y_ADD,
        Z_REDUCE,
        Z_ADD,

        CLEAR_ADJUST,//清除调整值
        ZOOM_ADD,//变倍+
        ZOOM_REDUCE,//变倍-
        FOCUS_ADD,//焦距+
        FOCUS_REDUCE//焦距-
    }

    enum class Move {
        X_REDUCE,
        X_ADD,
        Y_REDUCE,
        Y_ADD
    }

    enum class AKey {
        MID,//中位
        TOP,//仰视
        DOWN//俯视
    }

    enum class AngleControl {
        YAW, PITCH, ROLL
    }

    /**
     * Must run before any command is sent. Every transport built here forwards the same connect
     * and receive events to the same three listeners, so a listener can get duplicate events when
     * several transports are on.
     */
    fun createConnect(host: String?, port: Int?) {
        //TCP
        if (isOpenTCP) {
            mTCPClient = TCPClient(host, port)
            mTCPClient?.setDelegate(object : TCPClient.Delegate {
                // Forwards the length of the whole array to the listeners rather than the size
                // argument.
                override fun receive(datas: ByteArray, size: Int) {
                    delegate?.onReceive(datas, datas.size)
                    childDelegate?.onReceive(datas, datas.size)

                    AppUtils.mMagongDelegate?.onReceive(datas, datas.size)

                }

                override fun onConnect() {
                    delegate?.onConnect()
                    childDelegate?.onConnect()
                    AppUtils.mMagongDelegate?.onConnect()
                }
            })
        }

        // This pipeline uses port 9002 on both ends whatever port is passed. host!! throws when
        // host is null and this flag is set.
        if (isUseUdp9002) {
            //UDP
            mUDPPipeline9002 =
                PipelineManager.createUDPPipeline(9002, host!!, 9002)
            mUDPPipeline9002?.setOnCommListener(object : CommListener {
                override fun onConnectFail(e: SkyException?) {
                }

                override fun onConnectSuccess() {
                    delegate?.onConnect()
                    childDelegate?.onConnect()
                    AppUtils.mMagongDelegate?.onConnect()
                }

                override fun onDisconnect() {

                }

                override fun onReadData(msg: ByteArray?) {
                    if (msg == null) return

                    MyLogger.kLog().e("cxc1-收到数据:${String(msg)}")

                    delegate?.onReceive(msg, msg.size)
                    childDelegate?.onReceive(msg, msg.size)

                    AppUtils.mMagongDelegate?.onReceive(msg, msg.size)
                }
            })
        }

        // Uses the caller's port as both local and remote port. Both host and port must be
        // non-null when isUseUdp is set, or the !! throws before anything connects.
        if (isUseUdp) {
            //UDP
            mUDPPipeline = PipelineManager.createUDPPipeline(port!!, host!!, port)
            mUDPPipeline?.setOnCommListener(object : CommListener {
                override fun onConnectFail(e: SkyException?) {
                }

                override fun onConnectSuccess() {
                    delegate?.onConnect()
                    childDelegate?.onConnect()
                    AppUtils.mMagongDelegate?.onConnect()
                }

                override fun onDisconnect() {

                }

                override fun onReadData(msg: ByteArray?) {
                    if (msg == null) return

                    MyLogger.kLog().e("cxc-收到数据:${String(msg)}")

                    delegate?.onReceive(msg, msg.size)
                    childDelegate?.onReceive(msg, msg.size)

                    AppUtils.mMagongDelegate?.onReceive(msg, msg.size)
                }
            })
        }

        // Connecting runs on the executor so createConnect returns at once. The transports exist
        // before this task runs, so sendData can reach them while they are still connecting.
        ExecutorsHelper.getInstance().execute {
            mTCPClient?.connectSocket()

            mUDPPipeline?.run { PipelineManager.connectPipeline(this) }
            mUDPPipeline9002?.run { PipelineManager.connectPipeline(this) }
        }
    }

    /**
     * Does not clear the fields, so a later createConnect simply replaces them.
     */
    fun closeConnect() {
        mTCPClient?.closeConnect()
        mUDPPipeline?.run { PipelineManager.disconnectPipeline(this) }
        mUDPPipeline9002?.run { PipelineManager.disconnectPipeline(this) }
    }

    /**
     * Time of the last accepted PTZControlSpeed call, in milliseconds. Only that method reads or
     * writes it.
     */
    private var lastControlTime = 0L

    /**
     * 变倍控制
     */
    fun zoom(z: ZOOM) {
        // Each button state maps to one fixed command. The checksum is added by getCrc, not
        // written here.
        val s = when (z) {
            ZOOM.STOP -> "#TPUM2wZMC00"

            ZOOM.IN -> "#TPUM2wZMC01"

            ZOOM.OUT -> "#TPUM2wZMC02"

            else -> ""
        }

        sendData(getCrc(s))
    }

    /**
     * 焦点控制
     */
    fun focus(f: FOCUS) {
        val s = when (f) {
            FOCUS.STOP -> "#TPUM2wFCC00"

            FOCUS.ADD -> "#TPUM2wFCC01"

            FOCUS.REDUCE -> "#TPUM2wFCC02"

            else -> ""
        }

        sendData(getCrc(s))
    }

    /**
     * 录像控制
     */
    fun recordVideo(r: RecordVideo) {
        val s = when (r) {
            RecordVideo.STOP -> "#TPUD2wREC00"

            RecordVideo.START -> "#TPUD2wREC01"

            RecordVideo.FLIP -> "#TPUD2wREC0A"

            else -> ""
        }

        sendData(getCrc(s))
    }

    /**
     * 拍照
     */
    fun takePicture() {
        sendData(getCrc("#TPUD2wCAP01"))
    }

    /**
     * PTZ控制
     */
    fun PTZControl(ptz: PTZ) {
        // The mapping is one to one with fixed codes. The X, Y and Z adjust pairs each get their
        // own code, listed REDUCE first.
        val s = when (ptz) {
            PTZ.STOP -> "#TPUG2wPTZ00"

            PTZ.UP -> "#TPUG2wPTZ01"

            PTZ.DOWN -> "#TPUG2wPTZ02"

            PTZ.LEFT -> "#TPUG2wPTZ03"

            PTZ.RIGHT -> "#TPUG2wPTZ04"

            PTZ.BACK_MID -> "#TPUG2wPTZ05"

            PTZ.FOLLOW -> "#TPUG2wPTZ06"

            PTZ.LOCK_HEAD -> "#TPUG2wPTZ07"

            PTZ.FOLLOW_SWITCH ->
                "#TPUG2wPTZ08"

            PTZ.CALIBRATION ->
                "#TPUG2wPTZ09"

            PTZ.HOISTING ->
                "#TPUG2wPTZ0A"

            PTZ.INVERSION ->
                "#TPUG2wPTZ0B"

            PTZ.H_CALIBRATION ->
                "#TPUG2wPTZ0C"

            PTZ.V_CALIBRATION ->
                "#TPUG2wPTZ0D"

            PTZ.X_REDUCE ->
                "#TPUG2wPTZ0F"

            PTZ.X_ADD ->
                "#TPUG2wPTZ0E"

            PTZ.Y_REDUCE ->
                "#TPUG2wPTZ11"

            PTZ.Y_ADD ->
                "#TPUG2wPTZ10"

            PTZ.Z_REDUCE ->
                "#TPUG2wPTZ13"

            PTZ.Z_ADD ->
                "#TPUG2wPTZ12"

            PTZ.CLEAR_ADJUST ->
                "#TPUG2wPTZ14"

            else -> ""
        }

        sendData(getCrc(s))
    }

    /**
     * 平移控制
     */
    fun move(m: Move) {
        // Fixed-speed pan and tilt nudges. The speed part is built into each string, unlike the
        // overload below that takes a caller-supplied speed.
        val s = when (m) {
            Move.X_REDUCE -> "#TPUG2wGSPF0"

            Move.X_ADD -> "#TPUG2wGSP10"

            Move.Y_REDUCE -> "#TPUG2wGSYF0"

            Move.Y_ADD -> "#TPUG2wGSY10"

            else -> ""
        }

        sendData(getCrc(s))
    }

    /**
     * 自动控制
     */
    fun akey(a: AKey) {
        // DOWN and MID reuse the same strings as PTZ.DOWN and PTZ.BACK_MID in PTZControl. TOP is a
        // longer command with its own length field.
        val s = when (a) {
            AKey.DOWN -> "#TPUG2wPTZ02"

            AKey.MID -> "#TPUG2wPTZ05"

            AKey.TOP -> "#TPUG6wGAY000063"

            else -> ""
        }

        sendData(getCrc(s))
    }

    /**
     * 图像参数查询
     */
    fun requestVideoCfg() {
        sendData(getCrc("#TPUD2rIQE00"))
    }

    /**
     * led控制
     */
    fun led(open: Boolean) {
        // The LED command is plain AT text ending in CRLF and sent without getCrc, unlike the pod
        // commands.
        if (open) {
            sendData("AT+LED -e1\r\n".toByteArray())
        } else {
            sendData("AT+LED -e0\r\n".toByteArray())
        }
    }

    /**
     * 大角度转动
     */
    fun move(m: AngleControl, speed: String) {
        // speed is appended verbatim, so the caller must already supply it in the pod's hex form.
        // ROLL has no branch here.
        val s = when (m) {
            AngleControl.YAW -> "#TPUG2wGSY$speed"

            AngleControl.PITCH -> "#TPUG2wGSP$speed"

            else -> ""
        }
        sendData(getCrc(s))
    }

    /**
     * The angle is scaled by 100 and cut to a Short before hex conversion, e.g. 45 gives 4500.
     * Values beyond ±327 degrees overflow the Short range and wrap.
     */
    fun angleControl(angleControl: AngleControl, angle: Int) {
        //将角度int 动态装换为 4位的值
        val hexValue = String2ByteArrayUtils.short2Hex((angle * 100).toShort())

        val s = when (angleControl) {
            AngleControl.YAW -> "#TPUG6wGAY${hexValue}10"
            AngleControl.PITCH -> "#TPUG6wGAP${hexValue}10"
            AngleControl.ROLL -> "#TPUG6wGAR${hexValue}10"
            else -> "#TPUG6w"
        }
        sendData(getCrc(s))
    }

    /**
     * 读pod版本号
     */
    fun readVersion() {
        sendData(getCrc("#TPUD2rVER00"))
    }

    /**
     * 录像状态读取
     */
    fun readVideoState() {
        sendData(getCrc("#TPUD2rREC00"))
    }

    /**
     * Field order matters: h-flip digit, v-flip digit, fps and gop as hex bytes, bitRate through
     * numToHex8, then the video-on digit. The pod reads them by position.
     */
    fun videoCfg(
        hFlip: Boolean, vFlip: Boolean, fps: Byte, gop: Byte, bitRate: Int, videoOn: Boolean
    ) {
        val cmd = StringBuilder()
        cmd.append("#TPUDBwVOM")
        cmd.append(if (hFlip) "1" else "0")
        cmd.append(if (vFlip) "1" else "0")
        cmd.append(String2ByteArrayUtils.byte2Hex(fps))
        cmd.append(String2ByteArrayUtils.byte2Hex(gop))
        cmd.append(String2ByteArrayUtils.numToHex8(bitRate))
        cmd.append(if (!videoOn) "0" else "1")

        sendData(getCrc(cmd.toString()))
    }

    /**
     * 恢复出厂设置
     */
    fun reset() {
        sendData(getCrc("#TPUD2wRTF01"))
    }

    /**
     * 设置IP
     */
    fun setIp(ip: String) {
        // The length field is byte2Hex of the IP string's length with its first character dropped.
        // If byte2Hex returns two digits, only the low one is kept, and a null result falls back
        // to F.
        val hex = String2ByteArrayUtils.byte2Hex(ip.length.toByte())
        val r =
            if (hex == null) "F" else hex.substring(1, hex.length)
        val cmd = "#TPUD${r}wIPV${ip}"
        sendData(getCrc(cmd))
    }

    /**
     * 设置网关
     */
    fun setGateway(gateway: String) {
        // The gateway is appended verbatim behind a fixed length field, unlike setIp, which
        // computes the length.
        val cmd = "#TPUDCwGTW$gateway"
        sendData(getCrc(cmd))
    }

    /**
     * 重置Ip&网关
     */
    @Deprecated("这个协议无效了，C10使用TCP5001端口发送AT指令，C10Pro分为2条协议")
    fun resetIpAndGateway(
        ip: String?, gateway: String,
    ) {
        // The IP and gateway are joined as labelled text inside one command. A null ip is appended
        // as the text "null".
        val cmd = StringBuilder()
        cmd.append("#TPUD2wRST0163ip:")
        cmd.append(ip)

        cmd.append("gateway:$gateway")

        sendData(getCrc(cmd.toString()))
    }

    /**
     * 设置时间
     */
    fun setTime(time: Long) {
        // Time and date are formatted separately by the ISO8601 helper and joined with a fixed
        // ".00" between them, giving hhmmss.00ddMMyy order.
        val hourMinSecond = ISO8601.fromMilliSecondToPattern(time, "HHmmss")

        val daySecondYear = ISO8601.fromMilliSecondToPattern(time, "ddMMyy")

        val cmd = "#TPUDFwTIM$hourMinSecond.00$daySecondYear"

        sendData(getCrc(cmd))
    }

    /**
     * 图像参数查询
     */
    fun readVideoCfg() {
        sendData(getCrc("#TPUD2rVOM00"))
    }

    /**
     * 图像参数配置
     */
    fun setVideoCfg(hFlip: Boolean, vFlip: Boolean, frameRate: Byte, gop: Byte, bitRate: Int) {
        // Uses the same layout as videoCfg, but always ends with 1, so video stays on.
        val cmd = StringBuilder()
        cmd.append("#TPUDBwVOM")
        cmd.append(if (hFlip) "1" else "0")
        cmd.append(if (vFlip) "1" else "0")
        cmd.append(String2ByteArrayUtils.byte2Hex(frameRate))
        cmd.append(String2ByteArrayUtils.byte2Hex(gop))
        cmd.append(String2ByteArrayUtils.numToHex8(bitRate))
        cmd.append("1")
        sendData(getCrc(cmd.toString()))
    }

    /**
     * 图像参数设置
     */
    fun setVideoEffectCfg(v: VideoEffectCfg) {
        // Each numeric field goes through int2Hex in a fixed order. style is appended as its
        // string form last.
        val cmd = StringBuilder()
        cmd.append("#TPUDBwIQE")
        cmd.append(String2ByteArrayUtils.int2Hex(v.tone))
        cmd.append(String2ByteArrayUtils.int2Hex(v.brightness))
        cmd.append(String2ByteArrayUtils.int2Hex(v.saturation))
        cmd.append(String2ByteArrayUtils.int2Hex(v.contrastRatio))
        cmd.append(String2ByteArrayUtils.int2Hex(v.sharpness))
        cmd.append(v.style)
        sendData(getCrc(cmd.toString()))
    }

    /**
     * PTZControlSpeed
     */
    fun PTZControlSpeed(xSpeed: Int, ySpeed: Int) {
        //判断操作时间间隔是否小于40ms
        var timeMillis = System.currentTimeMillis()
        // Drops any call within 40 ms of the last accepted one, e.g. calls at 1000 and 1030 ms
        // send only the first. The timestamp updates before the range check, so a call that the
        // range check rejects still starts a new 40 ms window.
        val interval = timeMillis - lastControlTime
        if (interval < 40) {
            return
        }
        lastControlTime = timeMillis

        // Both speeds must lie in -99..99, or nothing is sent.
        if (!(-99 <= xSpeed && (99 >= xSpeed) && (-99 <= ySpeed) && (99 >= ySpeed))) {
            return
        }

        val xs = String2ByteArrayUtils.int2Hex(xSpeed)!!
        val s1 = "#TPUG2wGSY$xs"

        // The vertical speed is negated before encoding, so a positive ySpeed produces a negative
        // pitch value.
        val ys = String2ByteArrayUtils.int2Hex(-ySpeed)!!
        val s2 = "#TPUG2wGSP$ys"

        LogUtils.test("HX-----" + "xSpeed:" + String2ByteArrayUtils.int2Hex(xSpeed)!! + ",ySpeed:" + String2ByteArrayUtils.int2Hex(ySpeed)!!)
        // Only the axis with the larger magnitude is sent. Ties go to yaw, e.g. x=10, y=-30 sends
        // pitch with 30, and x=20, y=20 sends yaw with 20.
        if (abs(xSpeed) < abs(ySpeed)) {
            sendData(getCrc(s2))
        } else {
            sendData(getCrc(s1))
        }

    }

    fun setTempMode(temp: TempEnum) {
        // The enum's cmd text is sent raw, without getCrc.
        sendData(temp.cmd.toByteArray())
    }

    /**
     * Sums the command's bytes as Ints and keeps the low 8 bits through toByte, e.g. "AB" gives
     * 65+66=131, which becomes byte 0x83. That byte's hex form from byte2Hex is appended to the
     * text.
     */
    fun getCrc(cmd: String): ByteArray {
        val bs = cmd.toByteArray()
        var crc = 0
        for (s in bs) {
            crc += s
        }
        val crcStr = String2ByteArrayUtils.byte2Hex(crc.toByte())!!

        val cmdCrc = cmd + crcStr

        LogUtils.test("cmd:$cmdCrc")

        return cmdCrc.toByteArray()
    }

    /**
     * Writes the same bytes to every transport that exists, so with both TCP and UDP on, the pod
     * gets each command more than once.
     */
    fun sendData(data: ByteArray) {
        mTCPClient?.sendData(data)

        mUDPPipeline?.writeData(data)

        mUDPPipeline9002?.writeData(data)
    }

    /**
     * Listener for connect events and raw received bytes from any active transport. Set it through
     * setDelegate.
     */
    interface Delegate {
        fun onConnect()

        fun onReceive(datas: ByteArray, size: Int)
    }
}
