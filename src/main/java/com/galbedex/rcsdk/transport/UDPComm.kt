/*
 * Binds a UDP socket on a thread of its own and reports through events: onOpened or onOpenFail,
 * then onData for each datagram, then onClosed once the socket closes. sendData hands each send to
 * writer, and close ends the receive loop.
 */
package com.galbedex.rcsdk.transport

import com.galbedex.rcsdk.comm.BaseComm
import com.galbedex.rcsdk.common.error.SkyException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * A UDP socket bound to the port in parts[0]. sendData sends to args[0]:args[1]; each datagram
 * read is reported with its source address and port.
 */
class UDPComm : BaseComm() {
    @Volatile
    private var socket: DatagramSocket? = null

    override fun open(parts: Array<String>, timeoutMillis: Long) {
        val port = parts[0].toInt()
        Thread({
            val opened = try {
                // Created unbound so reuseAddress is set before bind; a bind failure reports code
                // 0 and ends the thread without onClosed.
                DatagramSocket(null).apply {
                    reuseAddress = true
                    bind(InetSocketAddress(port))
                }
            } catch (e: Exception) {
                events?.onOpenFail(SkyException(0, e))
                return@Thread
            }
            socket = opened
            events?.onOpened()
            // One 64 KiB buffer is reused; copyOf gives each onData its own array holding just
            // that datagram's bytes.
            val buffer = ByteArray(64 * 1024)
            while (!opened.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    opened.receive(packet)
                } catch (e: Exception) {
                    // close() makes the blocked receive throw, which ends the loop.
                    break
                }
                events?.onData(packet.data.copyOf(packet.length),
                    arrayOf(packet.address.hostAddress ?: "", packet.port.toString()))
            }
            events?.onClosed()
        }, "UDPComm-$port").start()
    }

    override fun close() {
        socket?.close()
        socket = null
    }

    override fun isOpen() = socket?.isClosed == false

    override fun sendData(args: Array<String>?, data: ByteArray) {
        // With no target the data is dropped.
        val target = args ?: return
        writer.execute {
            try {
                socket?.send(DatagramPacket(data, data.size, InetAddress.getByName(target[0]), target[1].toInt()))
            } catch (e: Exception) {
                // A datagram that cannot be sent is lost, as UDP loses it.
            }
        }
    }
}
