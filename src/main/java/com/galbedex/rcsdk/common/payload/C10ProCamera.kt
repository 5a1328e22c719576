/*
 * Drives a camera with two kinds of request. Three-letter codes go through tpSet and tpGet
 * addressed to CAMERA, and AT lines go through atSet and atGet. Each getter turns the reply text
 * into its result inside a lambda. The video settings travel as one VOM string, so getVideoConfig
 * and setVideoConfig must agree on its layout: two flag characters, then frame rate, GOP and
 * bitrate in hex.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.TopCameraCore.Companion.CAMERA
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The C10's T31 camera on UDP 12580. */
class C10ProCamera(pipeline: Pipeline, connectId: String) : BasePayload(PayloadIndexType.MAIN, pipeline, connectId) {
    override fun getPayloadType() = PayloadType.C10PRO_CAMERA

    fun takePicture(callback: CompletionCallback?) = tpSet(CAMERA, "CAP", "01", callback)

    fun startRecordVideo(callback: CompletionCallback?) = tpSet(CAMERA, "REC", "01", callback)

    fun stopRecordVideo(callback: CompletionCallback?) = tpSet(CAMERA, "REC", "00", callback)

    fun getVersion(callback: CompletionCallbackWith<in String>?) = tpGet(CAMERA, "VER", callback) { it.ifEmpty { null } }

    fun setLED(on: Boolean, callback: CompletionCallback?) = atSet("AT+LED -e${at(on)}", callback)

    fun getLED(callback: CompletionCallbackWith<in Boolean>?) = atGet("AT+LED", callback) { option(it, "-e")?.let { e -> e == "1" } }

    /** The same VOM frame as VideoConfig: the flip mode goes as its H and V flags. */
    fun getVideoConfig(callback: CompletionCallbackWith<in T31VideoConfig>?) = tpGet(CAMERA, "VOM", callback) {
        // The first two characters are the H and V flags, with "1" meaning set. Any pair other
        // than these three, "00" included, gives None. The reply must hold at least ten
        // characters, or substring throws.
        val flip = when (it.substring(0, 2)) {
            "11" -> FlipMode.Horizontal_And_Vertical
            "10" -> FlipMode.Horizontal
            "01" -> FlipMode.Vertical
            else -> FlipMode.None
        }
        // For example, "10" "1E" "32" "0FA0" gives Horizontal, 30 fps, GOP 50 and bitrate 4000.
        T31VideoConfig(flip, it.substring(2, 4).toInt(16), it.substring(4, 6).toInt(16), it.substring(6, 10).toInt(16))
    }

    fun setVideoConfig(config: T31VideoConfig, callback: CompletionCallback?) {
        // UNKNOWN, like None, sets neither flag, so it goes out as "00".
        val h = config.flip == FlipMode.Horizontal || config.flip == FlipMode.Horizontal_And_Vertical
        val v = config.flip == FlipMode.Vertical || config.flip == FlipMode.Horizontal_And_Vertical
        tpSet(CAMERA, "VOM", "${at(h)}${at(v)}${hex2(config.frameRate)}${hex2(config.gop)}${hex4(config.bitrate)}", callback)
    }

    /**
     * The time is formatted in the default time zone. 14:05:09 becomes "140509", then ".00", then
     * day, month and two-digit year.
     */
    fun setTime(millis: Long, callback: CompletionCallback?) =
        tpSet(CAMERA, "TIM", SimpleDateFormat("HHmmss.00ddMMyy", Locale.US).format(Date(millis)), callback)

    /** AT+NET -a<ip> -g<gateway>, as the app sends it to the C10 itself. */
    fun setNetConfig(config: T31NetConfig, callback: CompletionCallback?) = atSet("AT+NET -a${config.ip} -g${config.gateway}", callback)

    /** AT+RSTNET -f1: the camera restarts with its new network settings. */
    fun restart(callback: CompletionCallback?) = atSet("AT+RSTNET -f1", callback)
}
