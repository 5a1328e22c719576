/*
 * Sends AT commands to the tracking camera and turns its AT+TRACK and AT+FCATT pushes into
 * listener calls. onReadData matches each incoming line by prefix and parses its options by
 * letter. It then posts the calls to TaskExecutor, so listeners are not run inline in the read.
 * Both listener lists can be changed from any thread while a dispatch is iterating them.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.SKYAIISPParameter
import com.galbedex.rcsdk.runtime.TaskExecutor
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The AI tracking camera on UDP 1030. It speaks AT lines (see the README): requests answered
 * AT+OK, and the pushes AT+TRACK (the tracked target) and AT+FCATT (flight-controller attitude).
 */
open class C12AI(pipeline: Pipeline, connectId: String) : BasePayload(PayloadIndexType.MAIN, pipeline, connectId) {
    /**
     * addIfAbsent ignores a second registration of the same listener. Copy-on-write lets add and
     * remove run during a forEach dispatch without error.
     */
    private val msgListeners = CopyOnWriteArrayList<SkyAiCamMsgListener>()
    private val attitudeListeners = CopyOnWriteArrayList<SkyAiCamFCAttitudeListener>()

    override fun getPayloadType() = PayloadType.C12AI

    fun addOnSkyAiCamMsgListener(listener: SkyAiCamMsgListener) {
        msgListeners.addIfAbsent(listener)
    }

    fun removeOnSkyAiCamMsgListener(listener: SkyAiCamMsgListener) {
        msgListeners.remove(listener)
    }

    fun addOnSkyAiCamFCAttitudeListener(listener: SkyAiCamFCAttitudeListener) {
        attitudeListeners.addIfAbsent(listener)
    }

    fun removeOnSkyAiCamFCAttitudeListener(listener: SkyAiCamFCAttitudeListener) {
        attitudeListeners.remove(listener)
    }

    /** AT+TARGET -t<0 visible, 1 thermal> -a<x0> -b<y0> -c<x1> -d<y1>, in 1280x720 coordinates. */
    fun setTarget(type: VideoStreamType, x0: Int, y0: Int, x1: Int, y1: Int, callback: CompletionCallback?) =
        atSet("AT+TARGET -t${at(type == VideoStreamType.Thermal)} -a$x0 -b$y0 -c$x1 -d$y1", callback)

    fun stopTracking(callback: CompletionCallback?) = atSet("AT+TARGET -s1", callback)

    fun setISPParameter(p: SKYAIISPParameter, callback: CompletionCallback?) = atSet(
        "AT+ISP -l${at(p.enableBLC)} -m${at(p.enableBMB)} -s${p.strengthBLC} -n${p.strengthBMB} -a${p.areaBLC}" +
            " -d${at(p.enableDC)} -e${p.strengthDC}", callback)

    fun setResetTargetFrame(frames: Int, callback: CompletionCallback?) = atSet("AT+RSTFRAME -f$frames", callback)

    fun getResetTargetFrame(callback: CompletionCallbackWith<in Int>?) = atGet("AT+RSTFRAME", callback) { intOption(it, "-f") }

    fun setFCAttitudeEnable(enable: Boolean, callback: CompletionCallback?) = atSet("AT+FCATT -e${at(enable)}", callback)

    /**
     * The bytes are decoded with the default charset and trimmed. Lines matching neither prefix,
     * such as AT+OK replies, are ignored.
     */
    override fun onReadData(data: ByteArray) {
        val line = String(data).trim()
        when {
            line.startsWith("AT+TRACK ") -> {
                // The letters map to indexes 0 to 14 in listener order: s flag, t type, q, a-d
                // box, r-p-y gimbal, e-h raw box, l telemeter. An option intOption cannot read
                // becomes 0.
                val v = "stqabcdrpyefghl".map { intOption(line, "-$it") ?: 0 }
                // For example, "-s0 -t1" gives TrackStatus(false) and Thermal. A missing -t gives
                // Visible.
                val type = if (v[1] == 1) VideoStreamType.Thermal else VideoStreamType.Visible
                TaskExecutor.post {
                    msgListeners.forEach {
                        it.onSkyAiCamTarget(TrackStatus(v[0] == 1), type, v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9],
                            v[10], v[11], v[12], v[13], v[14])
                    }
                }
            }
            // Lines carrying -e, such as the AT+FCATT -e form sent by setFCAttitudeEnable, are not
            // taken as attitude pushes.
            line.startsWith("AT+FCATT ") && !line.contains("-e") -> {
                // r, p, y and z fill row, pitch, yaw and reserved, in that order.
                val v = "rpyz".map { intOption(line, "-$it") ?: 0 }
                TaskExecutor.post { attitudeListeners.forEach { it.onSkyAiCamFCAttitude(v[0], v[1], v[2], v[3]) } }
            }
        }
    }
}
