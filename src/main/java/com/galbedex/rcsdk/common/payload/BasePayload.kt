package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.PipelineManager
import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.ButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.GalbedexGimbalControlCore
import com.galbedex.rcsdk.internal.payload.TopCameraCore

/**
 * A device on a pipeline. What the pipeline reads goes to the payload, to its AT core (gimbal
 * frames, AT requests) and to its camera core (#TP requests), then to the listener the app set.
 */
abstract class BasePayload(
    val payloadIndexType: PayloadIndexType,
    private val pipeline: Pipeline,
    val connectId: String,
) : ButtonHandler {
    @Volatile
    private var commListener: CommListener? = null

    internal val core = object : GalbedexGimbalControlCore() {
        override fun isConnected() = pipeline.isConnected()
        override fun writeData(cmd: String) = pipeline.writeData(cmd.toByteArray())
    }

    internal val camera = object : TopCameraCore() {
        override val isConnected: Boolean
            get() = pipeline.isConnected()

        override fun writeData(cmd: String) = pipeline.writeData(cmd.toByteArray())
    }

    init {
        pipeline.setOnCommListener(object : CommListener {
            override fun onConnectSuccess() {
                commListener?.onConnectSuccess()
            }

            override fun onConnectFail(error: SkyException) {
                commListener?.onConnectFail(error)
            }

            override fun onDisconnect() {
                commListener?.onDisconnect()
            }

            override fun onReadData(data: ByteArray) {
                this@BasePayload.onReadData(data)
                core.receiveData(data)
                camera.receiveData(String(data))
                commListener?.onReadData(data)
            }
        })
    }

    abstract fun getPayloadType(): PayloadType

    override fun onHandleButton(action: ButtonAction, oldValue: Int, newValue: Int, buttonValues: IntArray, callback: CompletionCallback) {}

    /** Everything the link reads, before the cores see it. */
    open fun onReadData(data: ByteArray) {}

    fun setCommListener(listener: CommListener?) {
        commListener = listener
    }

    fun writeData(data: ByteArray) = pipeline.writeData(data)

    internal fun connect() = PipelineManager.connectPipeline(pipeline)

    internal fun disconnect() {
        core.release()
        camera.release()
        PipelineManager.disconnectPipeline(pipeline)
    }

    /** An AT set: "AT+CMD -x1 ...", answered AT+OK. */
    internal fun atSet(cmd: String, callback: CompletionCallback?) =
        core.sendCmdData(cmd, object : CompletionCallbackWith<String> {
            override fun onSuccess(value: String) {
                callback?.onResult(null)
            }

            override fun onFailure(error: SkyException) {
                callback?.onResult(error)
            }
        })

    /** An AT get: "AT+CMD -?", answered "AT+OK -x<value>"; parse reads the options. */
    internal fun <T> atGet(cmd: String, callback: CompletionCallbackWith<in T>?, parse: (reply: String) -> T?) =
        core.sendCmdData("$cmd -?", parsing(callback, parse))

    /** Hands on what parse makes of a reply, or DataAbortException when it makes nothing of it. */
    private fun <T> parsing(callback: CompletionCallbackWith<in T>?, parse: (String) -> T?) = object : CompletionCallbackWith<String> {
        override fun onSuccess(value: String) {
            val result = try {
                parse(value)
            } catch (e: Exception) {
                null
            }
            if (result == null) callback?.onFailure(DataAbortException()) else callback?.onSuccess(result)
        }

        override fun onFailure(error: SkyException) {
            callback?.onFailure(error)
        }
    }

    /** The value of option opt ("-v") in an AT reply. */
    internal fun option(reply: String, opt: String): String? = core.getResultArgument(reply, opt)

    internal fun intOption(reply: String, opt: String): Int? = option(reply, opt)?.toIntOrNull()

    /** A #TP read on the camera link; parse reads the reply's data characters. */
    internal fun <T> tpGet(address: String, command: String, callback: CompletionCallbackWith<in T>?, parse: (data: String) -> T?) =
        camera.read(address, command, parsing(callback, parse))

    internal fun tpSet(address: String, command: String, data: String, callback: CompletionCallback?) =
        camera.write(address, command, data, callback)

    internal companion object {
        fun hex2(value: Int) = String.format("%02X", value and 0xFF)
        fun hex4(value: Int) = String.format("%04X", value and 0xFFFF)
        fun flag(on: Boolean) = if (on) "01" else "00"
        fun at(on: Boolean) = if (on) 1 else 0
    }
}
