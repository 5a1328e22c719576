/*
 * Upgrades the GR03 MCU over a UDP link with a stop-and-wait frame protocol. upgrade validates
 * args and connects; on connection the commListener sends an upgrade request, and handleResponse
 * drives the rest from the command byte of each reply. The file is read once per transfer, split
 * into 128-byte frames sent one at a time, and followed by its CRC. Each data or checksum packet
 * is kept in lastFrame and resent every two seconds until a reply clears the timer. Progress and
 * outcome go to the listener through updateState, which maps each state onto one overall
 * percentage.
 */
package com.galbedex.rcsdk.upgrade

import android.text.TextUtils
import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.commmanager.Connection
import com.galbedex.rcsdk.commmanager.UDPCommManager
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.upgrade.ComponentType
import com.galbedex.rcsdk.common.upgrade.UpgradeInfo
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState
import com.galbedex.rcsdk.log.Logger
import com.galbedex.rcsdk.runtime.AppSettings
import com.galbedex.rcsdk.runtime.ByteConverter
import com.galbedex.rcsdk.runtime.FrameCodec
import com.galbedex.rcsdk.runtime.Scheduler
import com.galbedex.rcsdk.util.CrcCalculator
import kotlin.math.ceil

internal class GR03McuUpgrade : UpgradeBase() {

    override val componentType: ComponentType
        get() = ComponentType.GR03_MCU

    private var linkType = 0
    private var remotePort = 0
    private var connection: Connection? = null
    /**
     * frameIndex is the next frame to send; it, frameCount, frameOffset, crc and fileData are
     * cleared by resetProgress at the start of each transfer and on cancel.
     */
    private var frameIndex = 0
    private var frameCount = 0
    private var frameOffset = 0
    private var crc = 0
    private var fileData: ByteArray? = null
    /**
     * Set once the final frame is sent, so the next acknowledgement triggers the CRC step instead
     * of another frame.
     */
    private var finalFrameSent = false
    /**
     * Packet that resendTask repeats; holds the latest data or checksum packet, never the upgrade
     * request.
     */
    private var lastFrame: ByteArray? = null
    private var filePath = ""
    private var remoteIp = ""
    private var state = UpgradeProgressState.IDLE
    private val lock = Any()

    private var frameSize = 128
    /**
     * Reused for every full frame; sendFrame copies its contents into a fresh packet before the
     * next frame overwrites it.
     */
    private var frameBuffer = ByteArray(frameSize)

    /**
     * Because sendUpgradeRequest reposts this task, the request repeats every 10 s until an
     * upgrade request response removes it.
     */
    private val timeoutTask = Runnable {
        sendUpgradeRequest()
    }

    private val commListener = object : CommListener {
        override fun onConnectSuccess() {
            sendStartCommand()
        }

        override fun onConnectFail(error: SkyException?) {
            // A failed connection reports INITIALIZ_FAILED, and disconnect then reports IDLE.
            updateState(UpgradeProgressState.INITIALIZ_FAILED)
            disconnect()
        }

        override fun onDisconnect() {
        }

        override fun onReadData(data: ByteArray?) {
            data?.let { handleResponse(it) }
        }
    }

    override fun upgrade(filePath: String, args: Array<String>?, callback: CompletionCallback) {
        if (TextUtils.isEmpty(filePath)) {
            notifyResult(callback, InvalidArgumentExecption("filePath"))
            return
        }
        // args must hold link type, remote IP and remote port in that order; an unparsable link
        // type falls back to 0, while a blank IP or a port that is unparsable or not positive is
        // rejected.
        if (args == null || args.size < 3) {
            notifyResult(callback, InvalidArgumentExecption("args"))
            return
        }
        val linkType = args[0].trim().toIntOrNull() ?: 0
        val remoteIp = args[1].trim()
        val remotePort = args[2].trim().toIntOrNull() ?: 0
        if (TextUtils.isEmpty(remoteIp) || remotePort <= 0) {
            notifyResult(callback, InvalidArgumentExecption("remoteIp or remotePort"))
            return
        }
        // From here the callback is no longer used; progress and outcome reach only the listener.
        updateState(UpgradeProgressState.INITIALIZING)
        this.filePath = filePath

        this.linkType = linkType
        this.remoteIp = remoteIp
        this.remotePort = remotePort

        // An earlier connection is closed first so the listener receives data from one session
        // only.
        connection?.let {
            UDPCommManager.disconnect(it, commListener)
        }
        val key = UDPCommManager.createCommKey(linkType, remoteIp, remotePort)
        connection = key
        UDPCommManager.connect(key, commListener)
    }

    override fun cancel(): SkyException? {
        // Both retry timers are stopped before disconnecting so no request or packet is resent
        // afterwards; disconnect also reports IDLE.
        Scheduler.getInstance().removeCallbacks(timeoutTask)
        Scheduler.getInstance().removeCallbacks(resendTask)
        disconnect()
        resetProgress()
        finalFrameSent = false
        return null

    }

    private fun sendStartCommand() {
        Logger.getInstance().log("GR03MCUUpgrade -> doUpgrade")
        sendUpgradeRequest()
    }

    private fun sendUpgradeRequest() {
        Scheduler.getInstance().postDelayed(timeoutTask, 10000)
        val request1 = AppSettings.getFrameHeader()
        val request2 = "UPGRADE".toByteArray()
        // Layout: header, command byte, payload length 7 (the length of "UPGRADE"), payload, then
        // one checksum byte computed over the whole array while its last slot is still zero.
        val upgradeRequest = ByteArray(request1.size + request2.size + 2 + 1)
        var currentIndex = 0
        System.arraycopy(request1, 0, upgradeRequest, currentIndex, request1.size)
        currentIndex += request1.size
        upgradeRequest[currentIndex++] = -31
        upgradeRequest[currentIndex++] = 0x07
        System.arraycopy(request2, 0, upgradeRequest, currentIndex, request2.size)
        currentIndex += request2.size
        upgradeRequest[currentIndex] = FrameCodec.checksum(upgradeRequest)

        sendData2(upgradeRequest)
    }

    private fun sendChecksum(checksum: Int) {
        val request1 = AppSettings.getFrameHeader()
        // Layout: header, command byte, length 2, the low 16 bits of the CRC high byte first
        // (0x1234 goes out as 0x12 0x34), then the checksum.
        val result = ByteArray(request1.size + 5)
        var currentIndex = 0
        System.arraycopy(request1, 0, result, currentIndex, request1.size)
        currentIndex += request1.size
        result[currentIndex++] = -29
        result[currentIndex++] = 0x02
        result[currentIndex++] = (checksum ushr 8).toByte()
        result[currentIndex++] = (checksum and 0xFF).toByte()
        result[currentIndex] = FrameCodec.checksum(result)
        lastFrame = result

        Scheduler.getInstance().postDelayed(resendTask, 2000)
        sendData2(result)
    }

    private fun sendFrame(frameIndex: Int, data: ByteArray) {
        // The four extra length bytes count the frame index; a full 128-byte frame gives 132,
        // which fits the single length byte when read unsigned.
        val packageLength = data.size + 4
        val request1 = AppSettings.getFrameHeader()
        // Sized for header, command byte, length byte, the index and data counted in
        // packageLength, and the checksum; it fits exactly when intToBytes returns four bytes.
        val upgrade = ByteArray(request1.size + packageLength + 3)
        var currentIndex = 0
        System.arraycopy(request1, 0, upgrade, currentIndex, request1.size)
        currentIndex += request1.size
        upgrade[currentIndex++] = -30
        upgrade[currentIndex++] = packageLength.toByte()
        val frameIndexArray = ByteConverter.intToBytes(frameIndex)
        System.arraycopy(frameIndexArray, 0, upgrade, currentIndex, frameIndexArray.size)
        currentIndex += frameIndexArray.size
        System.arraycopy(data, 0, upgrade, currentIndex, data.size)
        currentIndex += data.size
        upgrade[currentIndex] = FrameCodec.checksum(upgrade)
        lastFrame = upgrade

        Scheduler.getInstance().postDelayed(resendTask, 2000)
        sendData2(upgrade)
    }

    /**
     * Resends lastFrame every 2 s until an acknowledgement or result removes it; it stops by
     * itself only while lastFrame is null.
     */
    private val resendTask = object : Runnable {
        override fun run() {
            lastFrame?.let {
                sendData2(it)
                Scheduler.getInstance().postDelayed(this, 2000)
            }
        }
    }

    private fun transferNextFrame(isFirst: Boolean = false) {
        if (isFirst) {
            resetProgress()
        }

        if (fileData == null) {
            Logger.getInstance().log("GR03MCUUpgrade path：$filePath")
            fileData = FrameCodec.readFile(filePath)
            // The file is loaded once per transfer; 300 bytes gives frameCount ceil(300 / 128) =
            // 3, and the CRC covers the whole file.
            frameCount = ceil(fileData!!.size.toDouble() / frameSize).toInt()
            crc = CrcCalculator.calculate(fileData!!)
            Logger.getInstance().log("CRC：$crc")
        }

        Logger.getInstance().log("GR03MCUUpgrade -> frame：$frameIndex,total:$frameCount,currentIndex$frameOffset")

        // For 300 bytes, offsets 0 and 128 send full frames and advance frameIndex; at offset 256,
        // 256 + 128 >= 300, so the last 44 bytes go as the final frame. A file of exactly 256
        // bytes ends with a full-size final frame at offset 128.
        frameOffset = frameIndex * frameSize
        // Progress before this frame, e.g. frame 1 of 3 gives 33; an empty file gives 0.0 / 0,
        // which is NaN and becomes 0.
        val progress = (frameIndex.toDouble() / frameCount * 100).toInt()
        if (frameOffset + frameSize >= fileData!!.size) {
            val size = fileData!!.size - frameOffset
            val lastIndex = ByteArray(size)
            System.arraycopy(fileData!!, frameOffset, lastIndex, 0, lastIndex.size)
            sendFrame(frameIndex, lastIndex)
            // This flag, not frameIndex, decides that the next acknowledgement moves on to the
            // CRC.
            finalFrameSent = true
            updateState(UpgradeProgressState.TRANSFERRING, progress = 100)
        } else {
            System.arraycopy(fileData!!, frameOffset, frameBuffer, 0, frameBuffer.size)
            sendFrame(frameIndex, frameBuffer)
            frameIndex++
            updateState(UpgradeProgressState.TRANSFERRING, progress = progress)
        }
    }

    private fun handleResponse(data: ByteArray) {
        // Replies must be longer than the frame header; dispatch looks only at the command byte
        // right after it.
        if (data.size <= AppSettings.getFrameHeader().size) return

        Logger.getInstance().log("GR03MCUUpgrade -> readData:(Hex)${ByteConverter.toHex(data)}")
        Logger.getInstance().log("GR03MCUUpgrade -> readData:(TxT)${String(data)}")

        when (data[AppSettings.getFrameHeader().size]) {
            0xE1.toByte() -> { // upgrade request response
                // Needs header plus command, length and two result bytes; the result sits after
                // the command and length bytes.
                if (data.size < AppSettings.getFrameHeader().size + 4) return
                Scheduler.getInstance().removeCallbacks(timeoutTask)
                val resultResponse = ByteArray(2)
                System.arraycopy(data, AppSettings.getFrameHeader().size + 2, resultResponse, 0, resultResponse.size)
                // An accepted request starts the transfer from frame 0, a refusal ends the
                // session, and any other pair changes nothing further.
                if (resultResponse[0].toInt() == 0x4F && resultResponse[1].toInt() == 0x4B) { // ok
                    updateState(UpgradeProgressState.TRANSFERRING)
                    transferNextFrame(true)
                } else if (resultResponse[0].toInt() == 0x4E && resultResponse[1].toInt() == 0x4F) { // no
                    updateState(UpgradeProgressState.INITIALIZ_FAILED)
                    disconnect()
                }
            }

            0xE2.toByte() -> { // frame sequence response
                // Each acknowledgement clears the resend timer, then either sends the next frame
                // or, after the final frame, reports transfer success, moves to UPGRADING and
                // sends the CRC.
                Scheduler.getInstance().removeCallbacks(resendTask)
                if (finalFrameSent) {
                    updateState(UpgradeProgressState.TRANSFER_SUCCESS)
                    updateState(UpgradeProgressState.UPGRADING)
                    sendChecksum(crc)
                } else transferNextFrame()
            }

            0xE3.toByte() -> { // upgrade result
                if (data.size < AppSettings.getFrameHeader().size + 4) return
                Scheduler.getInstance().removeCallbacks(resendTask)
                val resultResponse = ByteArray(2)
                System.arraycopy(data, AppSettings.getFrameHeader().size + 2, resultResponse, 0, resultResponse.size)
                if (resultResponse[0].toInt() == 0x4F && resultResponse[1].toInt() == 0x4B) { // ok
                    updateState(UpgradeProgressState.UPGRADE_SUCCESS)
                } else if (resultResponse[0].toInt() == 0x4E && resultResponse[1].toInt() == 0x4F) { // no
                    updateState(UpgradeProgressState.UPGRADE_FAILED)
                }
                // The result ends the session whatever its value: the flag is cleared and
                // disconnect reports IDLE.
                finalFrameSent = false
                disconnect()
            }
        }
    }

    private fun updateState(
        state: UpgradeProgressState,
        e: SkyException? = null,
        progress: Int = 0
    ) {
        this.state = state
        // Maps each state to one overall percentage: 1 initializing, 2 to 98 transferring, 98
        // transferred, 99 upgrading, 100 success, 0 for failures and idle. As an expression the
        // when must cover every enum entry, so a new state needs a branch here.
        val finalProgress = when (this.state) {
            UpgradeProgressState.INITIALIZING -> 1
            UpgradeProgressState.INITIALIZ_FAILED,
            UpgradeProgressState.TRANSFER_FAILED -> 0

            // Scales frame progress into 2..98, e.g. 50 gives 2 + 0.5 * 96 = 50 and 100 gives 98.
            UpgradeProgressState.TRANSFERRING -> (2 + progress.toFloat() / 100 * 96).toInt()
            UpgradeProgressState.UPGRADING -> 99
            UpgradeProgressState.UPGRADE_FAILED,
            UpgradeProgressState.IDLE -> 0

            UpgradeProgressState.UPGRADE_SUCCESS -> 100
            UpgradeProgressState.TRANSFER_SUCCESS -> 98
        }
        val upgradeInfo = UpgradeInfo(finalProgress, state, e)
        notifyUpgradeInfo(upgradeInfo)
    }

    private fun resetProgress() {
        frameIndex = 0
        frameCount = 0
        frameOffset = 0
        crc = 0
        // A null fileData makes the next transferNextFrame reload the file and recompute
        // frameCount and crc.
        fileData = null
    }

    private fun sendData2(request: ByteArray) {
        // Packets are dropped without notice once disconnect has cleared connection.
        connection?.let {
            Logger.getInstance().log("GR03MCUUpgrade -> sendData(Hex):" + ByteConverter.toHex(request))
            Logger.getInstance().log("GR03MCUUpgrade -> sendData(TxT):" + String(request))
            UDPCommManager.sendData(it, request)
        }
    }

    private fun disconnect() {
        synchronized(lock) {
            // IDLE is reported on every call: after a failed connection, a refused request, a
            // final result and cancel.
            updateState(UpgradeProgressState.IDLE)
            connection?.let {
                UDPCommManager.disconnect(it, commListener)
            }
            connection = null
        }
    }
}
