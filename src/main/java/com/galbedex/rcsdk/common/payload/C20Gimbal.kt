package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.pipeline.Pipeline

/** The C20's gimbal on TCP 5000. */
class C20Gimbal(pipeline: Pipeline, connectId: String) : BaseGimbalPayload(pipeline, connectId) {
    override fun getPayloadType() = PayloadType.C20_GIMBAL

    /** AT+LED -e1 / -e0; no reply is waited for. */
    fun toggleLED(on: Boolean) = writeData("AT+LED -e${at(on)}\r\n".toByteArray())
}
