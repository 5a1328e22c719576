/*
 * Runs a firmware upgrade of a control module over an AT-style text protocol, with a
 * caller-supplied Delegate doing the actual transmitting and reporting. startUpdate sends the
 * first command. Each reply given to parseCmd then moves controlMode through UPDATE_VER1,
 * UPDATE_BOOT, UPDATE_KEY, UPDATE_WAIT, UPDATE_VER2 and UPDATE_SEND. In UPDATE_SEND the file named
 * by setFile goes out in 256-byte frames, one frame per answered reply. Every outgoing message
 * passes through delegateSend, which repeats it every two seconds until a later reply cancels it,
 * and controlModeLock keeps reply handling and the delayed mode switch from interleaving.
 */
package com.galbedex.camerafpv.bean

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.ControlMode
import com.galbedex.camerafpv.helper.ATParseHelper
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.utils.BusinessUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.String2ByteArrayUtils
import com.galbedex.fpvplayer.MyLogger
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import org.greenrobot.eventbus.EventBus

/**
 * @Description:    升级控制模块
 */
class UpdateControlFirmware {

    /**
     * Current protocol step; parseCmd picks its branch from it, and the ack check for a reply is
     * made against it.
     */
    private var controlMode: ControlMode? = null
    private var delegate: Delegate? = null

    private val FRAME_SIZE = 256
    private val FRAME_MAX_INDEX = FRAME_SIZE - 1
    /**
     * 256 data bytes plus a two-byte checksum and "\r\n".
     */
    private val FRAME_CRC_SIZE = FRAME_SIZE + 4
    /**
     * The sample header is 26 bytes long, so a full frame comes to 286 bytes.
     */
    private val FRAME_ALL_SIZE = FRAME_CRC_SIZE + "AT+UPDATA -f12345 -n000 -d".toByteArray().size //帧头 数据内容 CRC

    private var filePath: String? = null//文件路径
    private var total = 0//总文件帧数
    private var totalArray: ByteArray? = null//文件字节数组
    private var fileLength = 0
    /**
     * Index of the next frame to send; sendFirmwareData increments it after each send, and an
     * error reply can move it back.
     */
    private var frame = 0//记录当前发送帧
    /**
     * Reused buffer that each frame fills with its data, its checksum and its line ending before
     * the buffer is copied behind the header.
     */
    private var currentArray = ByteArray(FRAME_CRC_SIZE)// 当前需要发送的字节数组 标志帧头 CRC变量

    private val parseHelper = ATParseHelper()

    interface Delegate {
        fun progress(progress: Int)//发送升级命令进度
        fun enterGuide()//进入升级模式
        fun updateSuccess()
        fun error(msg: String)
        fun readVersion(name: String, ver: Int)
        fun send(datas: ByteArray, flag: Int)//0命令  1文件
    }

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    private var retrySendRunnable: Runnable? = null
    private val controlModeLock = Any()//数据锁，避免处理数据和发送数据在同一时间图谋操作，发送后后续数据可能走的是上一条数据的分析。

    /**
     * Cancels the previous message's resends, then posts a runnable that sends at once and
     * reschedules itself every 2000 ms, so only the newest message keeps repeating until something
     * removes the callback.
     */
    private fun delegateSend(byteArray: ByteArray, flag: Int) {
        retrySendRunnable?.let { LibKit.handler?.removeCallbacks(it) }
        retrySendRunnable = object : Runnable {
            override fun run() {
                delegate?.send(byteArray, flag)
                LibKit.handler?.postDelayed(this, 2 * 1000)
            }
        }
        LibKit.handler?.post(retrySendRunnable!!)
    }

    /**
     * Only text containing "AT+" is handled, and all of it runs under controlModeLock so a reply
     * never sees a half-changed mode.
     */
    fun parseCmd(datas: ByteArray) {
        parseHelper.parser(datas) { txt ->
            MyLogger.kLog().d("收到($controlMode)：$txt")
            synchronized(controlModeLock) {
                if (txt.contains("AT+")) {
                    when (controlMode) {
                        ControlMode.UPDATE_VER1 -> {
                            if (controlMode?.isAckOk(txt) == true) {
                                // The reply confirms the current step, so its resends stop and the
                                // next step's command is sent, which starts a new retry loop.
                                retrySendRunnable?.let { LibKit.handler?.removeCallbacks(it) }

                                controlMode = ControlMode.UPDATE_BOOT
                                delegateSend(controlMode?.cmd!!.toByteArray(), 0)

                            }
                        }
                        ControlMode.UPDATE_BOOT -> {
                            if (controlMode?.isAckOk(txt) == true) {
                                retrySendRunnable?.let { LibKit.handler?.removeCallbacks(it) }
                                controlMode = ControlMode.UPDATE_KEY
                                delegateSend(controlMode?.cmd!!.toByteArray(), 0)
                            }
                        }
                        ControlMode.UPDATE_KEY -> {
                            if (controlMode?.isAckOk(txt) == true) {
                                retrySendRunnable?.let { LibKit.handler?.removeCallbacks(it) }
                                // UPDATE_WAIT covers the one-second pause, and replies that arrive
                                // meanwhile fall to the else branch.
                                controlMode = ControlMode.UPDATE_WAIT
                                //稍微延迟下再发送
                                LibKit.handler?.postDelayed({
                                    synchronized(controlModeLock) {
                                        // If stopUpdate or another call changed the mode during
                                        // the pause, the switch to VER2 is dropped.
                                        if (controlMode != ControlMode.UPDATE_WAIT) return@postDelayed
                                        controlMode = ControlMode.UPDATE_VER2
                                    }
                                    delegateSend(controlMode?.cmd!!.toByteArray(), 0)
                                }, 1000)
                            }
                        }
                        ControlMode.UPDATE_VER2 -> {
                            // Resends stop on any reply here, so a reply that is neither ack nor
                            // error leaves the upgrade waiting with nothing repeating.
                            retrySendRunnable?.let { LibKit.handler?.removeCallbacks(it) }
                            if (controlMode?.isAckOk(txt) == true) {
                                initFirmwareInfo(true)//读取固件相关信息 包含：计算总字节长度 分包帧数量 发包当前帧
                                // initFirmwareInfo sets the mode back to NO when the file can't be
                                // read or is empty, so only a loaded file gets its first frame
                                // sent.
                                if (controlMode == ControlMode.UPDATE_SEND) {
                                    sendFirmwareData()//进入升级模式时，此时也需要发送数据
                                    // True means a frame is out and its reply has not been handled
                                    // yet.
                                    waitSendFirmwareFrame.set(true)
                                }
                            } else if (controlMode?.isAckErr(txt) == true) {
                                controlMode = ControlMode.NO
                                delegate?.error(LibKit.context.getString(R.string.failed_to_enter_upgrade_mode))
                            }
                        }
                        ControlMode.UPDATE_SEND -> {
                            MyLogger.kLog().e("UPDATE_SEND")
                            var isGoOn = false//是否进行下一次帧的请求
                            var upDataFrame = -1
                            MyLogger.kLog().e("UPDATE_SEND 11")
                            try {
                                // Reads the frame number from the second space-separated token; a
                                // token "-n077" gives 77, and a missing or malformed token leaves
                                // -1.
                                upDataFrame = txt.trim().split(" ")[1]
                                    .replace("-n", "")
                                    .replace("\r", "")
                                    .replace("\n", "").toInt()
                            } catch (ex: Exception) {

                            }
                            if (controlMode?.isAckOk(txt) == true) {
                                // compareAndSet lets only one reply per sent frame trigger the
                                // next frame, so a duplicate ack is ignored.
                                isGoOn = waitSendFirmwareFrame.compareAndSet(true, false)//等待回复状态 && 当前不发送文件帧 才可以进行下一条数据的调用
                                if (isGoOn) {
                                    retrySendRunnable?.let { LibKit.handler?.removeCallbacks(it) }
                                    sendFirmwareData()
                                }
                            } else if (controlMode?.isAckErr(txt) == true) {
                                // Resends the frame the device names; otherwise it steps back one,
                                // because frame was already incremented after sending. After
                                // sending frame 5, frame is 6 and frame-- resends 5.
                                if (upDataFrame != -1) {
                                    frame = upDataFrame
                                } else {
                                    frame--
                                }
                                if (frame < 0) {
                                    frame = 0
                                }
                                isGoOn = waitSendFirmwareFrame.compareAndSet(true, false)//等待回复状态 && 当前不发送文件帧 才可以进行下一条数据的调用
                                if (isGoOn) {
                                    retrySendRunnable?.let { LibKit.handler?.removeCallbacks(it) }
                                    sendFirmwareData()
                                }
                            }
                            //如果一次都没运行到【isGoOn】变量赋值操作，自然就没运行到【文件调用】操作
                            if (isGoOn) {
                                MyLogger.kLog().e("UPDATE_SEND 22")
                                // Re-armed after each send, so the reply to this frame is the only
                                // one that can advance.
                                waitSendFirmwareFrame.set(true)//更改状态
                            }
                            MyLogger.kLog().e("UPDATE_SEND 33")
                        }
                        else -> {
                            // Handles replies when no upgrade step matches, including NO,
                            // UPDATE_WAIT and the state after readVersion.
                            retrySendRunnable?.let { LibKit.handler?.removeCallbacks(it) }
                            if (ControlMode.VER.isAckOk(txt)) {
                                var name: String? = null
                                var ver = -1
                                try {
                                    val indexH = txt.indexOf("-h")
                                    val indexV = txt.indexOf("-v")
                                    // The name runs from after "-h" to the character before "-v",
                                    // and the version runs from after "-v" to "\r"; "-hABC -v12\r"
                                    // gives "ABC" and 12. Without "-v" the substring throws and
                                    // nothing is reported, and a bad number is reported as -1.
                                    name = txt.substring(indexH + 2, indexV - 1)
                                    try {
                                        val indexVer = txt.indexOf("\r")
                                        ver = txt.substring(indexV + 2, indexVer).toInt()
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                                if (name != null) {
                                    delegate?.readVersion(name, ver)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the mode before sending so the first reply is checked against UPDATE_VER1.
     */
    fun startUpdate() {
        controlMode = ControlMode.UPDATE_VER1
        delegateSend(controlMode?.cmd!!.toByteArray(), 0)
        delegate?.enterGuide()
    }

    /**
     * Switching to NO sends later replies to the version branch, and removing the callback ends
     * the repeating sends; frame and file data are left as they are.
     */
    fun stopUpdate() {
        controlMode = ControlMode.NO
        if (retrySendRunnable != null) {
            LibKit.handler?.removeCallbacks(retrySendRunnable!!)
        }
    }

    /**
     * The mode is NO, so the version reply is parsed by the else branch of parseCmd.
     */
    fun readVersion() {
        controlMode = ControlMode.NO
        delegateSend(ControlMode.VER.cmd!!.toByteArray(), 0)
    }

    /**
     * With true it loads the file and enters UPDATE_SEND, and with false it clears everything
     * after a finished upgrade. Both paths restart at frame 0 with a fresh buffer.
     */
    private fun initFirmwareInfo(isStart: Boolean) {// 初始化文件信息
        if (isStart) {
            controlMode = ControlMode.UPDATE_SEND
            try {
                val length = File(filePath).length()
                // A 5508-byte file gives 5508/256 = 21.5, which rounds up to 22 frames; an empty
                // file gives 0 and ends in the error below.
                total = ceil(length / FRAME_SIZE.toDouble()).toInt() // 总帧数 向上取整
                totalArray = BusinessUtils.file2Bytes(filePath!!)
                fileLength = length.toInt()
                //============================================= 测试用
                if (CacheHelper.developerTest) {
                    EventBus.getDefault().post(
                        TestEvent(
                            System.currentTimeMillis().toString(),
                            "文件长度:$fileLength 分包:$total "
                        )
                    )
                }
                //=============================================
            } catch (e: Exception) {
                e.printStackTrace()
                total = 0
            }
            // Any read failure or empty file ends the upgrade here with the mode set to NO.
            if (total == 0) {
                controlMode = ControlMode.NO
                delegate?.error(LibKit.context.getString(R.string.failed_to_enter_upgrade_mode))
            }
        } else {
            controlMode = ControlMode.NO
            total = 0
            totalArray = null
            fileLength = 0
        }
        frame = 0
        currentArray = ByteArray(FRAME_CRC_SIZE)
        var bytesArrSize = 0
        if (totalArray != null) {
            bytesArrSize = totalArray!!.size
        }
        LogUtils.test(
            String.format(
                "999 initFirmwareInfo total = %d= %d= %d",
                total,
                fileLength,
                bytesArrSize
            )
        )
    }

    //发送文件
    private fun sendFirmwareData() {
        // Once frame reaches total, every frame has been acked, so it reports 100 %, signals
        // success and resets.
        if (frame > total - 1) {
            delegate?.progress(100)//进度为100
            delegate?.updateSuccess()//输出升级消息
            initFirmwareInfo(false)
            return
        }
        // Progress counts frames already sent; frame 11 of 22 gives 50.
        delegate?.progress((frame.toDouble() / total * 100).toInt())//设置进度
        // Widths are minimums only, so a file length above 99999 or a frame above 999 makes the
        // header longer.
        val line = String.format(
            Locale.US,
            "AT+UPDATA -f%05d -n%03d -d",
            fileLength,
            frame
        ) //AT+UPDATA -f05508 -n077 -d  f后面的数字代表文件长度 n后面的是帧数
        val lineBytes = line.toByteArray()//转换为数组
        val bytes = ByteArray(lineBytes.size + FRAME_CRC_SIZE)
        System.arraycopy(lineBytes, 0, bytes, 0, lineBytes.size) //将line为起始的数组 复制到bytes中
        //-----------------------------------------------------------------------计算校验和
        var count = 0
        if (totalArray != null) {
            // Byte offset of this frame in the file; on the last frame, positions past the end are
            // filled with 0xFF and each adds 255 to the checksum.
            val t = frame * FRAME_SIZE // 帧序列 *256  frame递增每次累加256（框架大小）
            for (i in 0..FRAME_MAX_INDEX) {// 256 个固定长度
                if (i + t > totalArray!!.size - 1) {
                    currentArray[i] = -1 // 超出越界了，填充 -1
                    count += 0xff  // -1
                } else {
                    currentArray[i] = totalArray!![i + t]
                    count += currentArray[i].toInt() and 0xff // 累加校验字节 byte无符号
                }
            }
        }
        //设置校验和与结束符
        currentArray[FRAME_SIZE] = (count shr 8 and //高位
                0xff).toByte()
        // The checksum is stored high byte first. The sum of 256 unsigned bytes is at most 65280,
        // so two bytes always hold it without loss.
        currentArray[FRAME_SIZE + 1] = (count and 0xff).toByte() // 低位
        currentArray[FRAME_SIZE + 2] = '\r'.toByte()
        currentArray[FRAME_SIZE + 3] = '\n'.toByte()
        //设置内容+校验和
        System.arraycopy(currentArray, 0, bytes, lineBytes.size, FRAME_CRC_SIZE)
        //发送
        delegateSend(bytes, 1)
        //============================================= 测试用
        if (CacheHelper.developerTest) {
            // Debug event showing the header and the frame buffer in hex.
            EventBus.getDefault().post(
                TestEvent(
                    System.currentTimeMillis().toString(),
                    "发送文件:${
                        String.format(
                            Locale.US,
                            "AT+UPDATA -f%05d -n%03d -d",
                            fileLength,
                            frame
                        )
                    } 十六进制:${String2ByteArrayUtils.bytes2Hex(currentArray)!!}"
                )
            )
        }
        //=============================================
        frame++
    }

    /**
     * Set after each frame is sent and cleared by the first reply that moves the transfer on.
     */
    private val waitSendFirmwareFrame = AtomicBoolean(false)

    /**
     * Must be set before the VER2 ack arrives; with a missing path the load fails and the upgrade
     * ends with an error.
     */
    fun setFile(filePath: String) {
        this.filePath = filePath
    }

}
