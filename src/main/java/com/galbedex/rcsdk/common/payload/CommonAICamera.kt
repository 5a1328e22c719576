package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.SKYAIMeteringParameter

/** The AI camera of the C11, C12, C14 and EPTZ: C12AI's calls plus metering, AI, HDR and installation angle. */
class CommonAICamera(pipeline: Pipeline, connectId: String) : C12AI(pipeline, connectId) {
    override fun getPayloadType() = PayloadType.COMMONAI

    /** AT+METER -m<mode> -a<start x> -b<start y> -c<end x> -d<end y> -w<centre> -x<neighbour 0> -y<neighbour 1>. */
    fun setMeteringParameter(p: SKYAIMeteringParameter, callback: CompletionCallback?) = atSet(
        "AT+METER -m${p.mode} -a${p.start_x} -b${p.start_y} -c${p.end_x} -d${p.end_y} -w${p.roi_center_w}" +
            " -x${p.roi_neighbor_w0} -y${p.roi_neighbor_w1}", callback)

    fun getMeteringParameter(callback: CompletionCallbackWith<in SKYAIMeteringParameter>?) = atGet("AT+METER", callback) { reply ->
        val v = "mabcdwxy".map { intOption(reply, "-$it") ?: return@atGet null }
        SKYAIMeteringParameter().apply {
            mode = v[0]; start_x = v[1]; start_y = v[2]; end_x = v[3]; end_y = v[4]
            roi_center_w = v[5]; roi_neighbor_w0 = v[6]; roi_neighbor_w1 = v[7]
        }
    }

    fun setAIEnable(enable: Boolean, callback: CompletionCallback?) = atSet("AT+AI -e${at(enable)}", callback)

    fun getAIEnable(callback: CompletionCallbackWith<in Boolean>?) = atGet("AT+AI", callback) { option(it, "-e")?.let { e -> e == "1" } }

    fun setHDREnable(enable: Boolean, callback: CompletionCallback?) = atSet("AT+HDR -e${at(enable)}", callback)

    fun getHDREnable(callback: CompletionCallbackWith<in Boolean>?) = atGet("AT+HDR", callback) { option(it, "-e")?.let { e -> e == "1" } }

    /** The camera's mounting angle in degrees. */
    fun setInstallationAngle(angle: Int, callback: CompletionCallback?) = atSet("AT+INSTALL -a$angle", callback)

    fun getInstallationAngle(callback: CompletionCallbackWith<in Int>?) = atGet("AT+INSTALL", callback) { intOption(it, "-a") }

    /** The AI software's version: the -v option of the AT+VER -? reply. */
    fun getVersion(callback: CompletionCallbackWith<in AIVersion>?) = atGet("AT+VER", callback) { option(it, "-v")?.let { v -> AIVersion(v) } }
}
