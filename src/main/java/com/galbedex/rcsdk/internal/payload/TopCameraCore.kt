package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DisconnectException
import com.galbedex.rcsdk.common.error.ErrorException
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.error.TimeoutException
import com.galbedex.rcsdk.frame.FrameParser2
import com.galbedex.rcsdk.runtime.RequestHandler
import com.galbedex.rcsdk.runtime.TaskExecutor

/**
 * The camera link's #TP frames (see the README): a read sends control 'r' with data "00", a write
 * sends 'w' with the value. The device answers with the same address and command, control 'w'
 * and the value now in force, or control 'e' (data "00") when it refuses. Subclasses supply the transport.
 */
abstract class TopCameraCore {
    abstract val isConnected: Boolean

    abstract fun writeData(cmd: String)

    private val parser = FrameParser2()
    private val requests = RequestHandler<String>()

    fun receiveData(data: String) {
        for (c in data) {
            val frame = parser.feed(c) ?: continue
            if (frame.length >= 12 && checksum(frame.dropLast(2)) == frame.takeLast(2).uppercase()) requests.deliver(frame)
        }
    }

    /** The camera's model name, e.g. "C20". */
    fun getCameraModel(callBack: CompletionCallbackWith<String>) = read(CAMERA, "MOD", callBack)

    internal fun read(address: String, command: String, callback: CompletionCallbackWith<String>?) =
        request(address, 'r', command, "00", callback)

    internal fun write(address: String, command: String, data: String, callback: CompletionCallback?) =
        request(address, 'w', command, data, object : CompletionCallbackWith<String> {
            override fun onSuccess(value: String) {
                callback?.onResult(null)
            }

            override fun onFailure(error: SkyException) {
                callback?.onResult(error)
            }
        })

    internal fun release() = requests.clear()

    private fun request(address: String, control: Char, command: String, data: String, callback: CompletionCallbackWith<String>?) {
        if (!isConnected) {
            TaskExecutor.post { callback?.onFailure(DisconnectException()) }
            return
        }
        val frame = frame(address, control, command, data)
        requests.send(RequestHandler.Request(command, { writeData(frame) },
            { it.substring(3, 5) == address && it.substring(7, 10) == command },
            object : RequestHandler.ResponseListener<String> {
                override fun onResponse(request: RequestHandler.Request<String>, data: String) {
                    if (data[6] == 'w') {
                        TaskExecutor.post { callback?.onSuccess(data.substring(10, data.length - 2)) }
                    } else {
                        TaskExecutor.post { callback?.onFailure(ErrorException(Exception(data))) }
                    }
                }

                override fun onResponseTimeout(request: RequestHandler.Request<String>) {
                    TaskExecutor.post { callback?.onFailure(TimeoutException()) }
                }
            }))
    }

    companion object {
        const val CAMERA = "UD"
        const val LENS = "UM"

        /** "#TP" + address + data length (one hex digit) + control + command + data + checksum. */
        fun frame(address: String, control: Char, command: String, data: String): String =
            "#TP$address${Integer.toHexString(data.length).uppercase()}$control$command$data".let { it + checksum(it) }

        /** The byte sum of the frame so far, mod 256, as two hex digits. */
        fun checksum(text: String) = String.format("%02X", text.toByteArray().sumOf { it.toInt() and 0xFF } and 0xFF)
    }
}
