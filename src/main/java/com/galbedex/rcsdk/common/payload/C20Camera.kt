/*
 * Drives the camera with three-letter codes: ZMC, FCC and ZMR go to LENS, and the rest go to
 * CAMERA. Setters pass tpSet a hex string. Getters parse the reply as hex, and enum settings
 * travel as the enum's ordinal. Reordering FlipMode, C20Resolution, C20EncodingFormat,
 * C20DayNightMode or C20SerialPortBaudRate therefore changes what goes on the wire. ECF packs five
 * encoding settings into one reply, which getEncodingConfig splits by position.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.TopCameraCore.Companion.CAMERA
import com.galbedex.rcsdk.internal.payload.TopCameraCore.Companion.LENS

/** The C20's camera on TCP 8100: zoom and focus, photo and recording, encoding and image settings. */
class C20Camera(pipeline: Pipeline, connectId: String) : BasePayload(PayloadIndexType.MAIN, pipeline, connectId) {
    override fun getPayloadType() = PayloadType.C20_CAMERA

    /** ZMC / FCC: 01 zoom in or focus near, 02 zoom out or focus far, 00 stop. */
    fun startZoomIn(callback: CompletionCallback?) = tpSet(LENS, "ZMC", "01", callback)

    fun startZoomOut(callback: CompletionCallback?) = tpSet(LENS, "ZMC", "02", callback)

    fun startFucusNear(callback: CompletionCallback?) = tpSet(LENS, "FCC", "01", callback)

    fun startFucusFar(callback: CompletionCallback?) = tpSet(LENS, "FCC", "02", callback)

    /**
     * Zoom is stopped first, then focus, one after the other. If ZMC fails, that error reaches the
     * callback and FCC is never sent. Otherwise the callback gets the result of FCC.
     */
    fun stopZoomOrFucus(callback: CompletionCallback?) = tpSet(LENS, "ZMC", "00") { error ->
        if (error != null) callback?.onResult(error) else tpSet(LENS, "FCC", "00", callback)
    }

    /** The zoom ratio step, as CommonPayload reads it. */
    fun getZoom(callback: CompletionCallbackWith<in Int>?) = tpGet(LENS, "ZMR", callback) { it.toInt(16) }

    fun takePicture(callback: CompletionCallback?) = tpSet(CAMERA, "CAP", "01", callback)

    fun startRecordVideo(callback: CompletionCallback?) = tpSet(CAMERA, "REC", "01", callback)

    fun stopRecordVideo(callback: CompletionCallback?) = tpSet(CAMERA, "REC", "00", callback)

    /**
     * The code is the ordinal: None 00, Horizontal 01, Vertical 02, Horizontal_And_Vertical 03.
     * UNKNOWN would go out as 04.
     */
    fun setFlip(flip: FlipMode, callback: CompletionCallback?) = tpSet(CAMERA, "FLP", hex2(flip.ordinal), callback)

    /**
     * getOrNull gives null for a code past the enum's end instead of throwing.
     */
    fun getFlip(callback: CompletionCallbackWith<in FlipMode>?) = tpGet(CAMERA, "FLP", callback) { FlipMode.values().getOrNull(it.toInt(16)) }

    fun setFrameRate(value: Int, callback: CompletionCallback?) = tpSet(CAMERA, "FPS", hex2(value), callback)

    fun getFrameRate(callback: CompletionCallbackWith<in Int>?) = tpGet(CAMERA, "FPS", callback) { it.toInt(16) }

    /** Bitrate in kbit/s, four hex digits. */
    fun setBitrate(value: Int, callback: CompletionCallback?) = tpSet(CAMERA, "BRT", hex4(value), callback)

    fun getBitrate(callback: CompletionCallbackWith<in Int>?) = tpGet(CAMERA, "BRT", callback) { it.toInt(16) }

    fun setGOP(value: Int, callback: CompletionCallback?) = tpSet(CAMERA, "GOP", hex2(value), callback)

    fun getGOP(callback: CompletionCallbackWith<in Int>?) = tpGet(CAMERA, "GOP", callback) { it.toInt(16) }

    /**
     * C20_720P is 00, C20_1080P 01, C20_960P 02, C20_3M 03.
     */
    fun setResolution(value: C20Resolution, callback: CompletionCallback?) = tpSet(CAMERA, "RES", hex2(value.ordinal), callback)

    fun getResolution(callback: CompletionCallbackWith<in C20Resolution>?) =
        tpGet(CAMERA, "RES", callback) { C20Resolution.values().getOrNull(it.toInt(16)) }

    fun setEncodingFormat(value: C20EncodingFormat, callback: CompletionCallback?) = tpSet(CAMERA, "ENC", hex2(value.ordinal), callback)

    fun getEncodingFormat(callback: CompletionCallbackWith<in C20EncodingFormat>?) =
        tpGet(CAMERA, "ENC", callback) { C20EncodingFormat.values().getOrNull(it.toInt(16)) }

    fun setDayNightMode(value: C20DayNightMode, callback: CompletionCallback?) = tpSet(CAMERA, "DNM", hex2(value.ordinal), callback)

    fun getDayNightMode(callback: CompletionCallbackWith<in C20DayNightMode>?) =
        tpGet(CAMERA, "DNM", callback) { C20DayNightMode.values().getOrNull(it.toInt(16)) }

    fun setTTBaudRate(value: C20SerialPortBaudRate, callback: CompletionCallback?) = tpSet(CAMERA, "TTB", hex2(value.ordinal), callback)

    fun getTTBaudRate(callback: CompletionCallbackWith<in C20SerialPortBaudRate>?) =
        tpGet(CAMERA, "TTB", callback) { C20SerialPortBaudRate.values().getOrNull(it.toInt(16)) }

    /** ECF: frame rate, GOP (two hex digits each), bitrate (four), resolution, format (two each). */
    fun setEncodingConfig(config: C20EncodingConfig, callback: CompletionCallback?) = tpSet(CAMERA, "ECF",
        hex2(config.frameRate) + hex2(config.gop) + hex4(config.bitrate) + hex2(config.resolution.ordinal) +
            hex2(config.encodingFormat.ordinal), callback)

    /**
     * The reply needs twelve characters. For example, "1E" "32" "0FA0" "01" "00" gives 30 fps, GOP
     * 50, bitrate 4000, C20_1080P and H264.
     */
    fun getEncodingConfig(callback: CompletionCallbackWith<in C20EncodingConfig>?) = tpGet(CAMERA, "ECF", callback) {
        C20EncodingConfig().apply {
            frameRate = it.substring(0, 2).toInt(16)
            gop = it.substring(2, 4).toInt(16)
            bitrate = it.substring(4, 8).toInt(16)
            // Plain indexing throws on an out-of-range code, unlike the getOrNull used by the
            // single-setting getters.
            resolution = C20Resolution.values()[it.substring(8, 10).toInt(16)]
            encodingFormat = C20EncodingFormat.values()[it.substring(10, 12).toInt(16)]
        }
    }

    /**
     * This reads the same FLP code as getFlip and wraps the mode. An unknown code gives null
     * rather than a config.
     */
    fun getImageConfig(callback: CompletionCallbackWith<in C20ImageConfig>?) =
        tpGet(CAMERA, "FLP", callback) { FlipMode.values().getOrNull(it.toInt(16))?.let { flip -> C20ImageConfig(flip) } }

    fun reboot(callback: CompletionCallback?) = tpSet(CAMERA, "RBT", "01", callback)
}
