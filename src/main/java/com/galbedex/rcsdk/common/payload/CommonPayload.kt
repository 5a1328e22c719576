/*
 * Extends the base camera with lens zoom steps, SD card and range readings, network settings and
 * thermal imaging. Each call sends tpSet or tpGet with a three-letter code to LENS or CAMERA.
 * Getters parse the hex reply text by fixed positions. The seven thermal settings share a private
 * pair of helpers that carry one hex2 value per code, so they all have the same wire shape.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.TopCameraCore.Companion.CAMERA
import com.galbedex.rcsdk.internal.payload.TopCameraCore.Companion.LENS

/**
 * The gimbal camera of the C11, C12, C13, C14 and EPTZ on UDP 5000: besides the camera, zoom,
 * thermal imaging, SD card, laser ranging and network settings.
 */
class CommonPayload(pipeline: Pipeline, connectId: String) : BaseCameraPayload(pipeline, connectId) {
    override fun getPayloadType() = PayloadType.COMMON

    /**
     * Only the exact reply "01" counts as on. Any other text gives false.
     */
    fun getOSD(callback: CompletionCallbackWith<in Boolean>?) = tpGet(CAMERA, "OSD", callback) { it == "01" }

    /** Zoom ratio steps 0..67 on the lens: ZMR reads or sets it, ZMS 01/02 steps it up or down. */
    fun addZoomRatios(callback: CompletionCallback?) = tpSet(LENS, "ZMS", "01", callback)

    fun subtractZoomRatios(callback: CompletionCallback?) = tpSet(LENS, "ZMS", "02", callback)

    /**
     * The step is read back through toInt(16), so step 67 returns as "43".
     */
    fun setZoomRatios(zoom: Int, callback: CompletionCallback?) = tpSet(LENS, "ZMR", hex2(zoom), callback)

    fun getZoomRatios(callback: CompletionCallbackWith<in Int>?) = tpGet(LENS, "ZMR", callback) { it.toInt(16) }

    /** SDC: total and remaining MB, six hex digits each. */
    fun getSDCardCapacity(callback: CompletionCallbackWith<in SDCardCapacity>?) = tpGet(CAMERA, "SDC", callback) {
        // For example, "003A98" "000FA0" gives a total of 15000 and 4000 remaining. A reply
        // shorter than twelve characters throws.
        SDCardCapacity(it.substring(0, 6).toInt(16), it.substring(6, 12).toInt(16))
    }

    /** RNG: the laser range in decimetres, four hex digits. */
    fun getRanging(callback: CompletionCallbackWith<in Int>?) = tpGet(CAMERA, "RNG", callback) { it.toInt(16) }

    fun setIP(ip: String, callback: CompletionCallback?) = tpSet(CAMERA, "IPV", ip, callback)

    fun setGateway(gateway: String, callback: CompletionCallback?) = tpSet(CAMERA, "GTW", gateway, callback)

    /**
     * An empty reply gives null rather than "".
     */
    fun getGateway(callback: CompletionCallbackWith<in String>?) = tpGet(CAMERA, "GTW", callback) { it.ifEmpty { null } }

    /**
     * The ordinal is the TPL code: WHITE_HOT is 00 and GLORY_HOT is 0A.
     */
    fun setThermalPalette(palette: ThermalPalette, callback: CompletionCallback?) = tpSet(CAMERA, "TPL", hex2(palette.ordinal), callback)

    fun setCorrectionOfPotLidEffect(callback: CompletionCallback?) = tpSet(CAMERA, "TPC", "01", callback)

    fun setThermalSceneMode(mode: ThermalSceneMode, callback: CompletionCallback?) = tpSet(CAMERA, "TSM", hex2(mode.ordinal), callback)

    fun getThermalSceneMode(callback: CompletionCallbackWith<in ThermalSceneMode>?) =
        tpGet(CAMERA, "TSM", callback) { ThermalSceneMode.values().getOrNull(it.toInt(16)) }

    /**
     * Each pair below differs only in its code. Its value goes out through hex2 and comes back
     * parsed as hex.
     */
    fun setThermalShutter(value: Int, callback: CompletionCallback?) = setThermal("TSH", value, callback)
    fun getThermalShutter(callback: CompletionCallbackWith<in Int>?) = getThermal("TSH", callback)
    fun setThermalDetailEnhancement(value: Int, callback: CompletionCallback?) = setThermal("TDE", value, callback)
    fun getThermalDetailEnhancement(callback: CompletionCallbackWith<in Int>?) = getThermal("TDE", callback)
    fun setThermalBrightness(value: Int, callback: CompletionCallback?) = setThermal("TBR", value, callback)
    fun getThermalBrightness(callback: CompletionCallbackWith<in Int>?) = getThermal("TBR", callback)
    fun setThermalContrastRatio(value: Int, callback: CompletionCallback?) = setThermal("TCR", value, callback)
    fun getThermalContrastRatio(callback: CompletionCallbackWith<in Int>?) = getThermal("TCR", callback)
    fun setThermalAirspaceNoiseReduction(value: Int, callback: CompletionCallback?) = setThermal("TAN", value, callback)
    fun getThermalAirspaceNoiseReduction(callback: CompletionCallbackWith<in Int>?) = getThermal("TAN", callback)
    fun setThermalTimeDomainDenoising(value: Int, callback: CompletionCallback?) = setThermal("TTN", value, callback)
    fun getThermalTimeDomainDenoising(callback: CompletionCallbackWith<in Int>?) = getThermal("TTN", callback)
    fun setThermalGamma(value: Int, callback: CompletionCallback?) = setThermal("TGM", value, callback)
    fun getThermalGamma(callback: CompletionCallbackWith<in Int>?) = getThermal("TGM", callback)

    /**
     * Shared by every thermal setter, so a change here alters all seven codes at once.
     */
    private fun setThermal(command: String, value: Int, callback: CompletionCallback?) = tpSet(CAMERA, command, hex2(value), callback)

    private fun getThermal(command: String, callback: CompletionCallbackWith<in Int>?) = tpGet(CAMERA, command, callback) { it.toInt(16) }
}
