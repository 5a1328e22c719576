package com.galbedex.rcsdk

import com.galbedex.rcsdk.commmanager.TCPCommManager
import com.galbedex.rcsdk.commmanager.UDPCommManager
import com.galbedex.rcsdk.common.pipeline.Pipeline

object PipelineManager {
    /** A UDP link bound to bindPort that writes to remoteIp:remotePort and reads what remoteIp sends. */
    fun createUDPPipeline(bindPort: Int, remoteIp: String, remotePort: Int): Pipeline =
        Pipeline(Pipeline.Link(UDPCommManager, UDPCommManager.createCommKey(bindPort, remoteIp, remotePort)))

    fun createTCPPipeline(host: String, port: Int): Pipeline? =
        Pipeline(Pipeline.Link(TCPCommManager, TCPCommManager.createCommKey(host, port)))

    fun connectPipeline(pipeline: Pipeline) = pipeline.connect()

    fun disconnectPipeline(pipeline: Pipeline) = pipeline.disconnect()
}
