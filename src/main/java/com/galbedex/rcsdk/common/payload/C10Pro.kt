package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.pipeline.Pipeline

/** The C10 Pro camera on UDP 5000. */
class C10Pro(pipeline: Pipeline, connectId: String) : BaseCameraPayload(pipeline, connectId) {
    override fun getPayloadType() = PayloadType.C10PRO

    /** AT+LED -e1 / -e0, as ThreeBodyCamera sends it. */
    fun setLed(on: Boolean, callback: CompletionCallback?) = atSet("AT+LED -e${at(on)}", callback)

    fun getLed(callback: CompletionCallbackWith<in Boolean>?) = atGet("AT+LED", callback) { option(it, "-e")?.let { e -> e == "1" } }
}
