/*
 * Camera operations as #TP reads and writes to the CAMERA address. Read replies go through
 * parsing, which turns a null or thrown parse into DataAbortException. Switch presses are turned
 * into photo, recording and LED toggles, and other actions fall through to the gimbal handling.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.TopCameraCore.Companion.CAMERA
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A gimbal camera: photo, recording, encoding, image effects, version, time, OSD and model on the camera link. */
abstract class BaseCameraPayload(pipeline: Pipeline, connectId: String) : BaseGimbalPayload(pipeline, connectId) {

    /**
     * "01" on CAP triggers one photo.
     */
    fun takePicture(callback: CompletionCallback?) = tpSet(CAMERA, "CAP", "01", callback)

    fun startRecordVideo(callback: CompletionCallback?) = tpSet(CAMERA, "REC", "01", callback)

    fun stopRecordVideo(callback: CompletionCallback?) = tpSet(CAMERA, "REC", "00", callback)

    /**
     * Only an exact "01" counts as recording.
     */
    fun getRecordVideoState(callback: CompletionCallbackWith<in Boolean>?) = tpGet(CAMERA, "REC", callback) { it == "01" }

    /**
     * An empty reply becomes null and so fails with DataAbortException.
     */
    fun getCameraVersion(callback: CompletionCallbackWith<in String>?) = tpGet(CAMERA, "VER", callback) { it.ifEmpty { null } }

    fun getCameraModel(callback: CompletionCallbackWith<in String>?) = tpGet(CAMERA, "MOD", callback) { it.ifEmpty { null } }

    /** VOM: H flip, V flip (one digit each), frame rate, GOP (two hex digits each), bitrate (four). */
    fun getVideoConfig(callback: CompletionCallbackWith<in VideoConfig>?) = tpGet(CAMERA, "VOM", callback) {
        // For example, "011E3C0FA0" gives hFlip false, vFlip true, frame rate 30, GOP 60 and
        // bitrate 4000. A shorter reply throws and is reported as DataAbortException.
        VideoConfig(it[0] == '1', it[1] == '1', it.substring(2, 4).toInt(16), it.substring(4, 6).toInt(16), it.substring(6, 10).toInt(16))
    }

    /**
     * hex2 keeps the low byte, so a frame rate of 300 is sent as "2C".
     */
    fun setVideoConfig(config: VideoConfig, callback: CompletionCallback?) = tpSet(CAMERA, "VOM",
        "${at(config.hFlip)}${at(config.vFlip)}${hex2(config.frameRate)}${hex2(config.gop)}${hex4(config.bitRate)}", callback)

    /** IQE: tone, brightness, saturation, contrast, sharpness and style, two hex digits each. */
    fun getVideoEffectConfig(callback: CompletionCallbackWith<in VideoEffectConfig>?) = tpGet(CAMERA, "IQE", callback) {
        // A reply with fewer than six pairs throws on indexing and fails with DataAbortException.
        val v = it.chunked(2).map { part -> part.toInt(16) }
        VideoEffectConfig().apply {
            tone = v[0]; brightness = v[1]; saturation = v[2]; contrastRatio = v[3]; sharpness = v[4]; style = v[5]
        }
    }

    fun setVideoEffectConfig(config: VideoEffectConfig, callback: CompletionCallback?) = tpSet(CAMERA, "IQE",
        listOf(config.tone, config.brightness, config.saturation, config.contrastRatio, config.sharpness, config.style)
            .joinToString("") { hex2(it) }, callback)

    /** TIM: HHmmss.00ddMMyy. */
    fun setTime(millis: Long, callback: CompletionCallback?) =
        tpSet(CAMERA, "TIM", SimpleDateFormat("HHmmss.00ddMMyy", Locale.US).format(Date(millis)), callback)

    /**
     * "01" shows the OSD and "00" hides it.
     */
    fun setOSD(show: Boolean, callback: CompletionCallback?) = tpSet(CAMERA, "OSD", flag(show), callback)

    /**
     * Toggle state known only from button presses. It flips only after a successful command.
     */
    @Volatile
    private var buttonRecording = false

    @Volatile
    private var buttonLed = false

    /** Photo, recording (started, then stopped) and LED (on, then off) on a switch pushed above 1700. */
    override fun onHandleButton(action: ButtonAction, oldValue: Int, newValue: Int, buttonValues: IntArray, callback: CompletionCallback) {
        // The value must cross 1700. 1500 to 1900 acts, while 1900 to 1950 does not.
        val pressed = newValue > 1700 && oldValue <= 1700
        when (action) {
            ButtonAction.CAMERA_TAKE_PICTURE -> if (pressed) takePicture(callback)
            ButtonAction.CAMERA_RECORDVIDEO -> if (pressed) {
                val start = !buttonRecording
                val done = CompletionCallback { error ->
                    if (error == null) buttonRecording = start
                    callback.onResult(error)
                }
                if (start) startRecordVideo(done) else stopRecordVideo(done)
            }
            ButtonAction.LED_ON_OR_OFF -> if (pressed) {
                val on = !buttonLed
                // Sends "AT+LED -e1" to switch the LED on or "-e0" to switch it off.
                atSet("AT+LED -e${at(on)}") { error ->
                    if (error == null) buttonLed = on
                    callback.onResult(error)
                }
            }
            else -> super.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        }
    }
}
