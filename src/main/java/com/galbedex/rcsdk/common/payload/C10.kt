package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.pipeline.Pipeline

/** The C10 camera on UDP 9002. */
class C10(pipeline: Pipeline, connectId: String) : BaseCameraPayload(pipeline, connectId) {
    override fun getPayloadType() = PayloadType.C10
}
