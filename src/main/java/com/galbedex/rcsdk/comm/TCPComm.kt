/*
 * Each open starts a thread that connects with the given timeout, then reads until the stream ends
 * or fails, reporting open, data and close to events. Both the live socket and one still
 * connecting sit in volatile fields, so close, called from another thread, can abort either.
 */
package com.galbedex.rcsdk.comm

import com.galbedex.rcsdk.common.error.SkyException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * A TCP connection to parts[0]:parts[1]. Everything read is reported; the end of the stream or an
 * error closes it.
 */
class TCPComm : BaseComm() {
    @Volatile
    private var socket: Socket? = null

    @Volatile
    private var pending: Socket? = null

    override fun open(parts: Array<String>, timeoutMillis: Long) {
        Thread({
            val opened = Socket()
            // Recorded before connecting so that close can cut short a connect in progress by
            // closing this socket.
            pending = opened
            try {
                opened.connect(InetSocketAddress(parts[0], parts[1].toInt()), timeoutMillis.toInt())
                opened.tcpNoDelay = true
            } catch (e: Exception) {
                events?.onOpenFail(SkyException(0, e))
                return@Thread
            }
            // If close ran, or another open replaced pending, while this socket was connecting, it
            // is discarded without reporting onOpened.
            if (pending !== opened) {
                try {
                    opened.close()
                } catch (e: Exception) {
                }
                return@Thread
            }
            socket = opened
            events?.onOpened()
            val buffer = ByteArray(16 * 1024)
            try {
                val input = opened.getInputStream()
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    events?.onData(buffer.copyOf(n), null)
                }
            } catch (e: Exception) {
                // closed
            }
            try {
                opened.close()
            } catch (e: Exception) {
            }
            // Cleared only if no later open has replaced it, so an old thread does not wipe out a
            // newer connection.
            if (socket === opened) socket = null
            events?.onClosed()
        }, "TCPComm-${parts[0]}:${parts[1]}").start()
    }

    override fun close() {
        val s = socket
        socket = null
        val p = pending
        pending = null
        try {
            s?.close()
            p?.close()
        } catch (e: Exception) {
        }
    }

    override fun isOpen() = socket?.isConnected == true && socket?.isClosed == false

    override fun sendData(args: Array<String>?, data: ByteArray) {
        // Writes run on the single writer thread. A failed write closes the socket, which ends the
        // read loop and leads to onClosed.
        val s = socket ?: return
        writer.execute {
            try {
                s.getOutputStream().write(data)
                s.getOutputStream().flush()
            } catch (e: Exception) {
                close()
            }
        }
    }
}
