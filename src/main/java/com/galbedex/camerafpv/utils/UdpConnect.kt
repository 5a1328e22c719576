/*
 * Exchanges UDP datagrams with one host and port. sendData queues byte arrays, ForwardThread takes
 * them and sends them through the shared socket and packet, and ReadThread receives datagrams of
 * up to 64 bytes and hands copies to both delegates. createConnect resolves the host and opens the
 * socket on a background thread. It swaps the new socket and threads in only if no later
 * createConnect or closeConnect has changed mConnectId. PTZControl builds fixed command strings
 * that getCrc ends with a hex byte-sum checksum.
 */
package com.galbedex.camerafpv.utils

import com.galbedex.camerafpv.GalbedexControl.PTZ
import com.galbedex.camerafpv.bean.ChildDelegate
import com.galbedex.camerafpv.enums.TempEnum
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue

class UdpConnect {
    private var datagramSocket: DatagramSocket? = null
    private var sendPacket: DatagramPacket? = null
    /**
     * An unbounded queue, so offer never blocks; closeConnect discards whatever is still pending.
     */
    private val mPacketsToSend = LinkedBlockingQueue<ByteArray>()
    private var mForwardThread: ForwardThread? = null
    private var mReadThread: ReadThread? = null
    private var mDelegate: Delegate? = null
    private var mDelegate2: ChildDelegate? = null
    /**
     * Generation counter raised by each createConnect and closeConnect, so that a setup finishing
     * late discards its socket.
     */
    private var mConnectId = 0

    interface Delegate {
        fun receive(bytes: ByteArray)
    }

    fun setDelegate(delegate: Delegate?) {
        mDelegate = delegate
    }

    fun setChildDelegate(delegate: ChildDelegate?) {
        mDelegate2 = delegate
    }

    fun createConnect(host: String?, port: Int) {
        // Example: a call gets id 3, then closeConnect raises the counter to 4 before the host
        // resolves, so the new socket is closed and no threads start.
        val id = synchronized(this) { ++mConnectId }
        Thread {
            var socket: DatagramSocket? = null
            var packet: DatagramPacket? = null
            try {
                val address = InetAddress.getByName(host) // 目标主机
                socket = DatagramSocket() // 创建一个UDP客户端连接
                // The packet fixes the address and port, and ForwardThread replaces only its data
                // for each message.
                packet = DatagramPacket(ByteArray(1024), 1024, address, port)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            synchronized(this@UdpConnect) {
                if (id != mConnectId) {
                    socket?.close()
                } else {
                    // Closing the old socket makes a receive that is blocked in the old ReadThread
                    // throw, which ends that thread.
                    mForwardThread?.interrupt()
                    mReadThread?.interrupt()
                    datagramSocket?.close()
                    datagramSocket = socket
                    sendPacket = packet
                    mReadThread = ReadThread()
                    mForwardThread = ForwardThread()
                    // If setup threw, the forward thread still runs and drains the queue, but nothing is
                    // sent while the socket or packet is null, and nothing is read.
                    mForwardThread!!.start()
                    if (socket != null) mReadThread!!.start()
                }
            }
        }.start()
    }

    @Synchronized
    fun closeConnect() {
        // Raising the id makes any createConnect still in flight close its socket instead of
        // installing it.
        mConnectId++
        if (mForwardThread != null) {
            mForwardThread!!.interrupt()
        }
        if (mReadThread != null) {
            mReadThread!!.interrupt()
        }
        mPacketsToSend.clear()
        try {
            if (datagramSocket != null) datagramSocket!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendData(data: ByteArray) {
        mPacketsToSend.offer(data)
    }

    inner class ForwardThread: Thread() {
        override fun run() {
            try {
                var dataToSend: ByteArray
                while (!interrupted()) {
                    // take() throws InterruptedException after interrupt(), which the outer catch
                    // receives, so the thread ends.
                    dataToSend = mPacketsToSend.take()
                    LogUtils.test("sendData2Sky:" + String(dataToSend))
                    LogUtils.test("sendData2Sky:" + String2ByteArrayUtils.bytes2Hex(dataToSend))
                    if (sendPacket != null) sendPacket!!.setData(dataToSend, 0, dataToSend.size)
                    try {
                        if (datagramSocket != null) datagramSocket!!.send(sendPacket)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class ReadThread: Thread() {
        override fun run() {
            // A datagram longer than 64 bytes is truncated to this buffer.
            val inputLength = 64
            val lineBuffer = ByteArray(inputLength)
            val readPacket = DatagramPacket(lineBuffer, lineBuffer.size)
            try {
                while (!isInterrupted) {
                    if (datagramSocket != null) datagramSocket!!.receive(readPacket)
                    // The bytes are copied because lineBuffer is reused by the next receive.
                    val bytes = ByteArray(readPacket.length)
                    System.arraycopy(readPacket.data, 0, bytes, 0, readPacket.length)
                    LogUtils.test("ReadThread:" + String2ByteArrayUtils.bytes2Hex(bytes))
                    if (mDelegate != null) mDelegate!!.receive(bytes)
                    if (mDelegate2 != null) mDelegate2!!.onReceive(bytes, bytes.size)
                    LogUtils.test(String2ByteArrayUtils.bytes2Hex(bytes)!!)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    fun setTempMode(temp: TempEnum) {
        // This command is sent as-is, without the checksum that PTZControl appends.
        sendData(temp.cmd.toByteArray())
    }

    fun PTZControl(ptz: PTZ) {
        var head = ""
        when (ptz) {
            PTZ.STOP -> head = "#TPUG2wPTZ00"
            PTZ.UP -> head = "#TPUG2wPTZ01"
            PTZ.DOWN -> head = "#TPUG2wPTZ02"
            PTZ.LEFT -> head = "#TPUG2wPTZ03"
            PTZ.RIGHT -> head = "#TPUG2wPTZ04"
            PTZ.BACK_MID -> head = "#TPUG2wPTZ05"
            PTZ.FOLLOW -> head = "#TPUG2wPTZ06"
            PTZ.LOCK_HEAD -> head = "#TPUG2wPTZ07"
            PTZ.FOLLOW_SWITCH -> head = "#TPUG2wPTZ08"
            PTZ.CALIBRATION -> head = "#TPUG2wPTZ09"
            PTZ.HOISTING -> head = "#TPUG2wPTZ0A"
            PTZ.INVERSION -> head = "#TPUG2wPTZ0B"
            PTZ.H_CALIBRATION -> head = "#TPUG2wPTZ0C"
            PTZ.V_CALIBRATION -> head = "#TPUG2wPTZ0D"
            PTZ.X_ADD -> head = "#TPUG2wPTZ0E"
            PTZ.X_REDUCE -> head = "#TPUG2wPTZ0F"
            PTZ.Y_ADD -> head = "#TPUG2wPTZ10"
            PTZ.Y_REDUCE -> head = "#TPUG2wPTZ11"
            PTZ.Z_ADD -> head = "#TPUG2wPTZ12"
            PTZ.Z_REDUCE -> head = "#TPUG2wPTZ13"
            PTZ.CLEAR_ADJUST -> head = "#TPUG2wPTZ14"
            else -> head = ""
        }
        sendData(getCrc(head))
    }

    fun getCrc(cmd: String): ByteArray {
        var bytes = cmd.toByteArray()
        // The sum wraps at 8 bits, for example 0x80 plus 0x90 gives 0x10.
        var sum: Byte = 0
        for (aByte in bytes) {
            sum = (sum + aByte).toByte()
        }
        val crc: String = String2ByteArrayUtils.byte2Hex(sum)!!
        // The hex text of the sum is appended to the command, and the whole string is encoded as
        // UTF-8.
        bytes = (cmd + crc).also { LogUtils.test("cmd:" + it) }.toByteArray()
        return bytes
    }
}
