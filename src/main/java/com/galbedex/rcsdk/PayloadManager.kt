/*
 * Builds the payload object for a PayloadType on a newly made UDP or TCP pipeline. Each payload is
 * tagged with a connection id made from the transport and its addressing, such as "tcp:" followed
 * by host and port. Creating a payload does not open its link; connectPayload and
 * disconnectPayload hand the work to the payload itself.
 */
package com.galbedex.rcsdk

import com.galbedex.rcsdk.common.payload.BasePayload
import com.galbedex.rcsdk.common.payload.C10
import com.galbedex.rcsdk.common.payload.C10Pro
import com.galbedex.rcsdk.common.payload.C10ProCamera
import com.galbedex.rcsdk.common.payload.C12AI
import com.galbedex.rcsdk.common.payload.C20Camera
import com.galbedex.rcsdk.common.payload.C20Gimbal
import com.galbedex.rcsdk.common.payload.CommonAICamera
import com.galbedex.rcsdk.common.payload.CommonPayload
import com.galbedex.rcsdk.common.payload.PayloadType
import com.galbedex.rcsdk.common.pipeline.Pipeline

/** Makes the payload object of a PayloadType on a new UDP or TCP pipeline, and connects it. */
object PayloadManager {
    fun createUDPPayload(type: PayloadType, bindPort: Int, remoteIp: String, remotePort: Int): BasePayload? =
        create(type, PipelineManager.createUDPPipeline(bindPort, remoteIp, remotePort), "udp:$bindPort:$remoteIp:$remotePort")

    /** Null when host is null. */
    fun createTCPPayload(type: PayloadType, host: String?, port: Int): BasePayload? {
        // A null pipeline from the factory also yields null, and no payload is made.
        val pipeline = PipelineManager.createTCPPipeline(host ?: return null, port) ?: return null
        return create(type, pipeline, "tcp:$host:$port")
    }

    fun connectPayload(payload: BasePayload) = payload.connect()

    fun disconnectPayload(payload: BasePayload) = payload.disconnect()

    /**
     * A type with no branch here yields null. For UDP this happens after the pipeline has already
     * been built.
     */
    private fun create(type: PayloadType, pipeline: Pipeline, connectId: String): BasePayload? = when (type) {
        PayloadType.C10 -> C10(pipeline, connectId)
        PayloadType.C10PRO -> C10Pro(pipeline, connectId)
        PayloadType.C10PRO_CAMERA -> C10ProCamera(pipeline, connectId)
        PayloadType.COMMON -> CommonPayload(pipeline, connectId)
        PayloadType.C12AI -> C12AI(pipeline, connectId)
        PayloadType.COMMONAI -> CommonAICamera(pipeline, connectId)
        PayloadType.C20_CAMERA -> C20Camera(pipeline, connectId)
        PayloadType.C20_GIMBAL -> C20Gimbal(pipeline, connectId)
        else -> null
    }
}
