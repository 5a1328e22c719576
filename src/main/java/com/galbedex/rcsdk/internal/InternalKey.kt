/*
 * Holds SDK-internal settings and key descriptors for the serial number, the G12 sky and RC
 * configuration, configuration reset and pairing, plus a query for whether the AR8030 link is
 * pairing. onlyConnect and ar8030LogPath are mutable process-wide state on this object. Setting
 * ar8030LogPath pushes the change to the current G12 device's link, when there is one, and always
 * to AR8030Helper. Each key is built through KeyInfo.Builder and limits listening to the package
 * names it lists.
 */
package com.galbedex.rcsdk.internal

import com.galbedex.rcsdk.common.EmptyMsg
import com.galbedex.rcsdk.common.airlink.PairParam
import com.galbedex.rcsdk.common.error.ErrorException
import com.galbedex.rcsdk.device.G12Device
import com.galbedex.rcsdk.internal.product.ar8030.AR8030Helper
import com.galbedex.rcsdk.key.info.KeyInfo
import com.galbedex.rcsdk.devicetype.AirLinkDevice
import com.galbedex.rcsdk.devicetype.SerialDevice
import com.galbedex.rcsdk.configcodec.ConfigReset
import com.galbedex.rcsdk.configcodec.ConfigValue
import com.galbedex.rcsdk.keycodec.PairingSetter
import com.galbedex.rcsdk.keycodec.SerialNumberCodec
import com.galbedex.rcsdk.runtime.DeviceDetector
import kotlin.Throws

internal object InternalKey {

    /** 自动连接类型 **/
    const val ONLY_CONNECT_NONE = 0
    /**
     * Possible values of onlyConnect; ONLY_CONNECT_NONE is the default.
     */
    const val ONLY_CONNECT_AIRLINK = 1
    const val ONLY_CONNECT_RC = 2


    var isRCApAtAr8030 = true

    /** 仅连接 AR8030 空中端还是地面端 **/
    var onlyConnect = ONLY_CONNECT_NONE

    /** AR8030 日志保存路径，为 null 时不保存 **/
    var ar8030LogPath: String? = null
        set(value) {
            // The backing field is stored first, so the field already holds the new path while the
            // device link and AR8030Helper are updated.
            field = value
            // Only a G12Device has a link to update; for any other device, or for no device, this
            // step is skipped but AR8030Helper is still told.
            val d = DeviceDetector.currentDevice() as? G12Device
            d?.g12Link()?.let {
                // The link receives only whether saving is on (path non-null), not the path
                // itself; the path goes to AR8030Helper below.
                it.setLogSave(value != null, null)
            }
            AR8030Helper.setLogSave(value)
        }


    /**
     * Get/set key bound to SerialDevice; unlike the AirLink keys, it sets no default value or key
     * mode.
     */
    val keySerialNumber: KeyInfo<String> = KeyInfo.Builder<String>().canGet(true)
        .canSet(true)
        .build("InternalKey_KeySerialNumber",
            valueCodec = SerialNumberCodec(),
            keyDeviceClass = SerialDevice::class.java,
            listenablePackages = arrayOf("com.galbedex.rctool", "com.galbedex.rctool.debug"))


    /**
     * The RC and sky config keys differ only in their id and the flag given to ConfigValue (false
     * here, true for sky).
     */
    val keyG12RCConfig: KeyInfo<String> = KeyInfo.Builder<String>()
        .canSet(true)
        .canGet(true)
        .build("AirLinkKey_KeyG12RCConfig",
            valueCodec = ConfigValue(false),
            keyDeviceClass = AirLinkDevice::class.java,
            defaultValue = arrayOf("0"),
            keyMode = KeyInfo.KeyMode.OnlyKeyId,
            listenablePackages = arrayOf("com.galbedex.rctool",
                "com.galbedex.rctool.debug",
                "com.galbedex.devicetool",
                "com.galbedex.devicetool.debug"))


    val keyG12SkyConfig: KeyInfo<String> = KeyInfo.Builder<String>()
        .canSet(true)
        .canGet(true)
        .build("AirLinkKey_KeyG12SkyConfig",
            valueCodec = ConfigValue(true),
            keyDeviceClass = AirLinkDevice::class.java,
            defaultValue = arrayOf("0"),
            keyMode = KeyInfo.KeyMode.OnlyKeyId,
            listenablePackages = arrayOf("com.galbedex.rctool",
                "com.galbedex.rctool.debug",
                "com.galbedex.devicetool",
                "com.galbedex.devicetool.debug"))


    /**
     * Action-only key that reuses the id string of keyG12RCConfig; it is told apart by its
     * ConfigReset codec and its action capability.
     */
    val keyG12RCResetConfig: KeyInfo<EmptyMsg> = KeyInfo.Builder<EmptyMsg>()
        .canAction(true)
        .build("AirLinkKey_KeyG12RCConfig",
            valueCodec = ConfigReset(false),
            keyDeviceClass = AirLinkDevice::class.java,
            defaultValue = arrayOf("0"),
            keyMode = KeyInfo.KeyMode.OnlyKeyId,
            listenablePackages = arrayOf("com.galbedex.rctool",
                "com.galbedex.rctool.debug",
                "com.galbedex.devicetool",
                "com.galbedex.devicetool.debug"))


    /**
     * Action-only counterpart of keyG12SkyConfig, with the same id string and ConfigReset(true) as
     * codec.
     */
    val keyG12SkyResetConfig: KeyInfo<EmptyMsg> = KeyInfo.Builder<EmptyMsg>()
        .canAction(true)
        .build("AirLinkKey_KeyG12SkyConfig",
            valueCodec = ConfigReset(true),
            keyDeviceClass = AirLinkDevice::class.java,
            defaultValue = arrayOf("0"),
            keyMode = KeyInfo.KeyMode.OnlyKeyId,
            listenablePackages = arrayOf("com.galbedex.rctool",
                "com.galbedex.rctool.debug",
                "com.galbedex.devicetool",
                "com.galbedex.devicetool.debug"))


    /** 用于配置对频 **/
    val keyRequestPairingAtSetMac: KeyInfo<PairParam> = KeyInfo.Builder<PairParam>()
        .canSet(true)
        .build("InternalKey_KeyRequestPairingAtSetMac",
            valueCodec = PairingSetter(1),
            keyDeviceClass = AirLinkDevice::class.java,
            defaultValue = arrayOf("0"),
            keyMode = KeyInfo.KeyMode.OnlyKeyId,
            listenablePackages = arrayOf("com.galbedex.rctool",
                "com.galbedex.rctool.debug",
                "com.galbedex.devicetool",
                "com.galbedex.devicetool.debug"))


    /**
     * Returns false when the current device is not a G12Device or it has no link; otherwise it
     * returns the link's own pairing state.
     */
    @Throws(ErrorException::class)
    fun isAr8030Pairing(): Boolean {
        val device = DeviceDetector.currentDevice()
        val d = device as? G12Device
        return d?.g12Link()?.isPairing() ?: false
    }


}
