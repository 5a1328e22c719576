package com.galbedex.rcsdk.comm

import com.galbedex.rcsdk.common.error.SkyException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * A serial port opened as the device file in parts[0] (parts[1], the baud rate, is the port's
 * business: a terminal device keeps the rate it was set to). The end of the file or an error
 * closes it.
 */
class SerialPortComm : BaseComm() {
    @Volatile
    private var output: FileOutputStream? = null

    @Volatile
    private var input: FileInputStream? = null

    override fun open(parts: Array<String>, timeoutMillis: Long) {
        Thread({
            val file = File(parts[0])
            var inStream: FileInputStream? = null
            val opened = try {
                FileInputStream(file).also { inStream = it } to FileOutputStream(file)
            } catch (e: Exception) {
                try {
                    inStream?.close()
                } catch (ignored: Exception) {
                }
                events?.onOpenFail(SkyException(0, e))
                return@Thread
            }
            input = opened.first
            output = opened.second
            events?.onOpened()
            val buffer = ByteArray(4096)
            try {
                while (true) {
                    val n = opened.first.read(buffer)
                    if (n < 0) break
                    events?.onData(buffer.copyOf(n), null)
                }
            } catch (e: Exception) {
                // closed, or the other end went away
            }
            close()
            events?.onClosed()
        }, "SerialPortComm-${parts[0]}").start()
    }

    override fun close() {
        try {
            input?.close()
            output?.close()
        } catch (e: Exception) {
        }
        input = null
        output = null
    }

    override fun isOpen() = output != null

    override fun sendData(args: Array<String>?, data: ByteArray) {
        val out = output ?: return
        writer.execute {
            try {
                out.write(data)
                out.flush()
            } catch (e: Exception) {
                close()
            }
        }
    }
}
