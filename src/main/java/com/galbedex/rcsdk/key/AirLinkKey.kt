/*
 * Declares, once, a fixed set of typed key descriptors for an air-link radio link and its module
 * variants. Each descriptor is made the same way: a fresh Builder records which operations the key
 * supports (set, get, listen or action), then build() ties a unique "AirLinkKey_" string, a
 * command object, a device class and, on most keys, a string array and a KeyIdMode. Many keys come
 * in remote/airborne pairs that share one command class and differ only in its constructor
 * argument and the string. No state is shared and no call order is needed; callers just read the
 * finished values.
 */
package com.galbedex.rcsdk.key

import com.galbedex.rcsdk.common.EmptyMsg
import com.galbedex.rcsdk.common.airlink.BandValue
import com.galbedex.rcsdk.common.airlink.Bandwidth
import com.galbedex.rcsdk.common.airlink.ChanInfo
import com.galbedex.rcsdk.common.airlink.GLinkSkyDevice
import com.galbedex.rcsdk.common.airlink.GLinkSpeedMode
import com.galbedex.rcsdk.common.airlink.GLinkThroughput
import com.galbedex.rcsdk.common.airlink.GetBandInfo
import com.galbedex.rcsdk.common.airlink.GetChanResult
import com.galbedex.rcsdk.common.airlink.H20UartBaudRate
import com.galbedex.rcsdk.common.airlink.H30Band
import com.galbedex.rcsdk.common.airlink.H30UartBaudRate
import com.galbedex.rcsdk.common.airlink.LostSBUSValues
import com.galbedex.rcsdk.common.airlink.PairParam
import com.galbedex.rcsdk.common.airlink.PowerDefValue
import com.galbedex.rcsdk.common.airlink.PowerRange
import com.galbedex.rcsdk.common.airlink.ReceiverOptions
import com.galbedex.rcsdk.common.airlink.SetAutoAndDuration
import com.galbedex.rcsdk.common.airlink.SetFrameChangeDuration
import com.galbedex.rcsdk.common.airlink.UartBaudRate
import com.galbedex.rcsdk.key.info.KeyInfo
import com.galbedex.rcsdk.key.info.KeyInfo.Builder
import com.galbedex.rcsdk.key.info.KeyInfo.KeyIdMode
import com.galbedex.rcsdk.device.AirLinkDevice
import com.galbedex.rcsdk.device.H12Device
import com.galbedex.rcsdk.device.Uart16Device
import com.galbedex.rcsdk.device.H16Device
import com.galbedex.rcsdk.device.H30Device
import com.galbedex.rcsdk.device.H30UartDevice
import com.galbedex.rcsdk.device.SignalDevice
import com.galbedex.rcsdk.command.VersionQuery
import com.galbedex.rcsdk.command.RebootCommand
import com.galbedex.rcsdk.command.ScanChanInfoQuery
import com.galbedex.rcsdk.command.ReceiverOptionsQuery
import com.galbedex.rcsdk.command.AutoMcsSetter
import com.galbedex.rcsdk.command.MacSetter
import com.galbedex.rcsdk.command.AutoMcsDurationSetter
import com.galbedex.rcsdk.command.GetChanQuery
import com.galbedex.rcsdk.command.GetBandInfoQuery
import com.galbedex.rcsdk.command.PowerAutoSetter
import com.galbedex.rcsdk.command.BandAutoModeSetter
import com.galbedex.rcsdk.command.PowerSetter
import com.galbedex.rcsdk.command.BandSetter
import com.galbedex.rcsdk.command.PowerDefValueQuery
import com.galbedex.rcsdk.command.BandwidthDurationSetter
import com.galbedex.rcsdk.command.EqualBandwidthSetter
import com.galbedex.rcsdk.command.PowerRangeQuery
import com.galbedex.rcsdk.command.FrameChangeDurationSetter
import com.galbedex.rcsdk.command.RfEnableSetter
import com.galbedex.rcsdk.command.ReTxCountSetter
import com.galbedex.rcsdk.command.SignalQualityQuery
import com.galbedex.rcsdk.command.ChanModeSetter
import com.galbedex.rcsdk.command.RawSignalQualityQuery
import com.galbedex.rcsdk.command.ChanSetter
import com.galbedex.rcsdk.command.UartBaudRateSetter
import com.galbedex.rcsdk.command.ThroughputQuery
import com.galbedex.rcsdk.command.Uart1BaudRateSetter
import com.galbedex.rcsdk.command.GLinkSkyDeviceQuery
import com.galbedex.rcsdk.command.SpeedModeSetter
import com.galbedex.rcsdk.command.SocTimeQuery
import com.galbedex.rcsdk.command.H12SignalQualityQuery
import com.galbedex.rcsdk.command.H16UartBaudRateSetter
import com.galbedex.rcsdk.command.H20BandwidthSetter
import com.galbedex.rcsdk.command.H20UartBaudRateSetter
import com.galbedex.rcsdk.command.H30BandSetter
import com.galbedex.rcsdk.command.H30CfunSetter
import com.galbedex.rcsdk.command.H30UartBaudRateSetter
import com.galbedex.rcsdk.command.LostSbusSetter
import com.galbedex.rcsdk.pairing.PairingSetter

/**
 * A Kotlin object, so its properties are built during the JVM's one-time class initialisation, the
 * first time any member is touched. Each "AirLinkKey_" string here differs from every other, but
 * some do not match their property name, for example KeyMAC is "AirLinkKey_KeyGLinkMAC" and
 * KeyRCRFEnable is "AirLinkKey_KeyGetRFEnable". Any lookup by string must therefore use the string
 * passed to build(), not the property name. KeySkyMCUVersion and KeySkyModuleVersion both use
 * VersionQuery(2) with arrayOf("2"); they differ only in the string and the KeyIdMode.
 */
object AirLinkKey {
    /**
    -----------------------------------------------------------------
    SetterGetters
    -----------------------------------------------------------------
     */

    //串口波特率设置
    val KeyUart0BaudRate: KeyInfo<UartBaudRate> = Builder<UartBaudRate>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyUart0BaudRate", UartBaudRateSetter(index = 1), AirLinkDevice::class.java, arrayOf("1"), keyIdMode = KeyIdMode.Default)

    //串口波特率设置
    val KeyUart1BaudRate: KeyInfo<UartBaudRate> = Builder<UartBaudRate>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyUart1BaudRate", Uart1BaudRateSetter(index = 1), AirLinkDevice::class.java, arrayOf("1"), keyIdMode = KeyIdMode.Default)

    //链路丢失SBUS值设置
    val KeyLostSBUSValues: KeyInfo<LostSBUSValues> = Builder<LostSBUSValues>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyLostSBUSValues", LostSbusSetter(), AirLinkDevice::class.java, arrayOf("1"))

    /**
    -----------------------------------------------------------------
    Listener
    -----------------------------------------------------------------
     */
    //信号质量获取
    val KeySignalQuality: KeyInfo<Int> = Builder<Int>().canListen(true)
        .build("AirLinkKey_KeySignalQuality", SignalQualityQuery(), SignalDevice::class.java)

    //H12信号质量获取
    val KeyH12SignalQuality: KeyInfo<Int> = Builder<Int>().canGet(true)
        .build("AirLinkKey_KeyH12SignalQuality", H12SignalQualityQuery(), H12Device::class.java, keyIdMode = KeyIdMode.OnlyKeyId)
    //H12模组设置获取
    val KeyReceiverOptions: KeyInfo<ReceiverOptions> = Builder<ReceiverOptions>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyReceiverOptions", ReceiverOptionsQuery(), H12Device::class.java, keyIdMode = KeyIdMode.OnlyKeyId)

    /**
    -----------------------------------------------------------------
    H16
    -----------------------------------------------------------------
     */
    //串口波特率设置
    val KeyH16Uart0BaudRate:KeyInfo<UartBaudRate> = Builder<UartBaudRate>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyH16Uart0BaudRate", H16UartBaudRateSetter(index = 1), Uart16Device::class.java, keyIdMode = KeyIdMode.OnlyKeyId)
    //串口波特率设置
    val KeyH16Uart1BaudRate:KeyInfo<UartBaudRate> = Builder<UartBaudRate>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyH16Uart1BaudRate", H16UartBaudRateSetter(index = 2), Uart16Device::class.java, keyIdMode = KeyIdMode.OnlyKeyId)
    //信号质量获取
    @Deprecated("使用KeySignalQuality代替")
    val KeyH16SignalQuality: KeyInfo<Int> = Builder<Int>().canListen(true)
        .build("AirLinkKey_KeyH16SignalQuality",
            SignalQualityQuery(), H16Device::class.java, arrayOf("0"), isLongStringType = true)
    //信号质量获取
    @Deprecated("使用KeyRawSignalQuality代替")
    val KeyH16RawSignalQuality: KeyInfo<String> = Builder<String>().canListen(true)
        .build("AirLinkKey_KeyH16RawSignalQuality", RawSignalQualityQuery(), H16Device::class.java, arrayOf("1"))

    /**
    -----------------------------------------------------------------
    H30
    -----------------------------------------------------------------
     */

    //信号质量获取
    @Deprecated("使用KeySignalQuality代替")
    val KeyH30SignalQuality: KeyInfo<Int> = Builder<Int>().canListen(true)
        .build("AirLinkKey_KeyH30SignalQuality", SignalQualityQuery(), H30Device::class.java)
    //串口波特率设置
    val KeyH30UartBaudRate:KeyInfo<H30UartBaudRate> = Builder<H30UartBaudRate>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyH30UartBaudRate", H30UartBaudRateSetter(), H30UartDevice::class.java)
    //频点
    val KeyH30Band: KeyInfo<H30Band> = Builder<H30Band>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyH30Band", H30BandSetter(), AirLinkDevice::class.java,arrayOf("0"))
    //联网开关
    val KeyH30CFUN: KeyInfo<Boolean> = Builder<Boolean>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyH30CFUN", H30CfunSetter(), AirLinkDevice::class.java,arrayOf("0"))
    /**
    -----------------------------------------------------------------
    H20
    -----------------------------------------------------------------
     */
    val KeyH20Uart0BaudRate: KeyInfo<H20UartBaudRate> = Builder<H20UartBaudRate>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyH20Uart0BaudRate", H20UartBaudRateSetter(1), AirLinkDevice::class.java,arrayOf("1"))
    /**
     * Pairs with KeyH20Uart0BaudRate. Both use the same device class, value type and arrayOf("1"),
     * and both allow set and get. They differ only in the string and in the argument to
     * H20UartBaudRateSetter: 0 here, 1 for the Uart0 key. Keep that argument matched to this key
     * when editing either entry.
     */
    val KeyH20Uart1BaudRate: KeyInfo<H20UartBaudRate> = Builder<H20UartBaudRate>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyH20Uart1BaudRate", H20UartBaudRateSetter(0), AirLinkDevice::class.java,arrayOf("1"))

    /**
     * 设置频点带宽
     */
    val KeyH20Bandwidth: KeyInfo<Bandwidth> = Builder<Bandwidth>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyH20Bandwidth", H20BandwidthSetter(), AirLinkDevice::class.java,arrayOf("0"))
    //信号质量获取
    val KeyRawSignalQuality: KeyInfo<String> = Builder<String>().canListen(true)
        .build("AirLinkKey_KeyRawSignalQuality", RawSignalQualityQuery(), SignalDevice::class.java, arrayOf("1"))

    /**
     * Same query class, device class and listen-only flags as KeyRawSignalQuality; only the string
     * and the array entry ("2" instead of "1") differ. No keyIdMode is given, so the Builder's
     * default applies, as it does for KeyRawSignalQuality.
     */
    val KeyRawSignalQuality2: KeyInfo<String> = Builder<String>().canListen(true)
        .build("AirLinkKey_KeyRawSignalQuality2", RawSignalQualityQuery(), SignalDevice::class.java, arrayOf("2"))

    //外置遥控信道扫描
    val KeyG12RCScanChanInfo: KeyInfo<ChanInfo> = Builder<ChanInfo>().canGet(true)
        .build("AirLinkKey_KeyG12RCScanChanInfo",
            ScanChanInfoQuery(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //机载信道扫描
    val KeyG12SkyScanChanInfo: KeyInfo<ChanInfo> = Builder<ChanInfo>().canGet(true)
        .build("AirLinkKey_KeyG12SKYScanChanInfo",
            ScanChanInfoQuery(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //获取信道信息
    val KeyG12GetChan: KeyInfo<GetChanResult> = Builder<GetChanResult>().canGet(true)
        .build("AirLinkKey_KeyG12GetChan",
            GetChanQuery(), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //设置外置信道模式
    val KeyG12RCSetChanAutoMode: KeyInfo<Boolean> = Builder<Boolean>().canSet(true)
        .build("AirLinkKey_KeyG12SetRCChanMode",
            ChanModeSetter(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //设置机载信道模式
    val KeyG12SkySetChanAutoMode: KeyInfo<Boolean> = Builder<Boolean>().canSet(true)
        .build("AirLinkKey_KeyG12SetSKYChanMode",
            ChanModeSetter(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //外置设置频点
    val KeyG12RCSetChan: KeyInfo<Int> = Builder<Int>().canSet(true)
        .build("AirLinkKey_KeyG12SetRCChan",
            ChanSetter(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //机载设置频点
    val KeyG12SkySetChan: KeyInfo<Int> = Builder<Int>().canSet(true)
        .build("AirLinkKey_KeyG12SetSKYChan",
            ChanSetter(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //外置自动功率设置
    val KeyG12RCPowerAuto: KeyInfo<Boolean> = Builder<Boolean>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyG12RCPowerAuto", PowerAutoSetter(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //机载自动功率设置
    val KeyG12SkyPowerAuto: KeyInfo<Boolean> = Builder<Boolean>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyG12SKYPowerAuto", PowerAutoSetter(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //外置功率设置
    val KeyG12RCPower: KeyInfo<Int> = Builder<Int>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyG12RCPower", PowerSetter(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //机载功率设置
    val KeyG12SkyPower: KeyInfo<Int> = Builder<Int>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyG12SKYPower", PowerSetter(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //外置功率范围
    val KeyG12RCPowerRange: KeyInfo<PowerRange> = Builder<PowerRange>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyG12RCPowerRange", PowerRangeQuery(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //机载功率范围
    val KeyG12SkyPowerRange: KeyInfo<PowerRange> = Builder<PowerRange>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyG12SKYPowerRange", PowerRangeQuery(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //外置默认功率
    val KeyG12RCPowerDefValue: KeyInfo<PowerDefValue> = Builder<PowerDefValue>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyG12RCPowerDefValue", PowerDefValueQuery(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //机载默认功率
    val KeyG12SkyPowerDefValue: KeyInfo<PowerDefValue> = Builder<PowerDefValue>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyG12SKYPowerDefValue", PowerDefValueQuery(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //外置设置重传数量
    val KeyRCSetReTxCount: KeyInfo<Int> = Builder<Int>().canSet(true)
        .build("AirLinkKey_KeyRCSetReTxCount", ReTxCountSetter(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //机载设置重传数量
    val KeySkySetReTxCount: KeyInfo<Int> = Builder<Int>().canSet(true)
        .build("AirLinkKey_KeySkySetReTxCount", ReTxCountSetter(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //外置等带模式
    val KeyRCSetEqualBandwidthMode: KeyInfo<Boolean> = Builder<Boolean>().canSet(true)
        .build("AirLinkKey_KeyRCSetEqualBandwidthMode", EqualBandwidthSetter(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //机载等带模式
    val KeySkySetEqualBandwidthMode: KeyInfo<Boolean> = Builder<Boolean>().canSet(true)
        .build("AirLinkKey_KeySkySetEqualBandwidthMode", EqualBandwidthSetter(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    //设置帧自适应与持续时间
    val KeySetFrameChangeDuration: KeyInfo<SetFrameChangeDuration> = Builder<SetFrameChangeDuration>().canSet(true)
        .build("AirLinkKey_KeySetFrameChangeDuration", FrameChangeDurationSetter(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //设置是否自动mcs切换
    @Deprecated("使用KeyGLinkSpeedMode代替")
    val KeySetAutoMCS: KeyInfo<Boolean> = Builder<Boolean>().canSet(true).canGet(true)
        .build("AirLinkKey_KeySetAutoMCS", AutoMcsSetter(), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    //设置自动mcs持续时间
    @Deprecated("使用KeyGLinkSpeedMode代替")
    val KeySkySetAutoMCSDuration: KeyInfo<SetAutoAndDuration> = Builder<SetAutoAndDuration>().canSet(true)
        .build("AirLinkKey_KeySetAutoMCSDuration", AutoMcsDurationSetter(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     *  外置设置频点模式
     */
    val KeyRCSetBandAutoMode: KeyInfo<Boolean> = Builder<Boolean>().canSet(true)
        .build("AirLinkKey_KeyRCSetBandAutoMode",
            BandAutoModeSetter(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)


    /**
     *  机载设置频点模式
     */
    val KeySkySetBandAutoMode: KeyInfo<Boolean> = Builder<Boolean>().canSet(true)
        .build("AirLinkKey_KeySkySetBandAutoMode",
            BandAutoModeSetter(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     *  外置设置频点
     */
    val KeyRCSetBand: KeyInfo<BandValue> = Builder<BandValue>().canSet(true)
        .build("AirLinkKey_KeyRCSetBand",
            BandSetter(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     *  外置设置频点并保存
     */
    val KeyRCSetBandSave: KeyInfo<BandValue> = Builder<BandValue>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyRCSetBandSave",
            BandSetter(true,true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     *  机载设置频点
     */
    val KeySkySetBand: KeyInfo<BandValue> = Builder<BandValue>().canSet(true)
        .build("AirLinkKey_KeySkySetBand",
            BandSetter(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     *  机载设置频点并保存
     */
    val KeySkySetBandSave: KeyInfo<BandValue> = Builder<BandValue>().canSet(true).canGet(true)
        .build("AirLinkKey_KeySkySetBandSave",
            BandSetter(false,true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     *  外置获取频点信息
     */
    val KeyRCGetBandInfo: KeyInfo<GetBandInfo> = Builder<GetBandInfo>().canGet(true)
        .build("AirLinkKey_KeyRCGetBandInfo",
            GetBandInfoQuery(true), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     *  机载获取频点信息
     */
    val KeySkyGetBandInfo: KeyInfo<GetBandInfo> = Builder<GetBandInfo>().canGet(true)
        .build("AirLinkKey_KeySkyGetBandInfo",
            GetBandInfoQuery(false), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     * 获取外置版本
     */
    val KeyRCVersion: KeyInfo<String> = Builder<String>().canGet(true)
        .build("AirLinkKey_KeyRCVersion",
            VersionQuery(0), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.Default)

    /**
     * 获取机载版本
     */
    val KeySkyVersion: KeyInfo<String> = Builder<String>().canGet(true)
        .build("AirLinkKey_KeySkyVersion",
            VersionQuery(1), AirLinkDevice::class.java, arrayOf("1"), keyIdMode = KeyIdMode.Default)

    /**
     * 获取机载模块版本
     */
    val KeySkyModuleVersion: KeyInfo<String> = Builder<String>().canGet(true)
        .build("AirLinkKey_KeySkyModuleVersion",
            VersionQuery(2), AirLinkDevice::class.java, arrayOf("2"), keyIdMode = KeyIdMode.Default)

    /**
     * 获取外置模块版本
     */
    val KeyRCModuleVersion: KeyInfo<String> = Builder<String>().canGet(true)
        .build("AirLinkKey_KeyRCModuleVersion",
            VersionQuery(3), AirLinkDevice::class.java, arrayOf("3"), keyIdMode = KeyIdMode.Default)
    /**
     * 获取机载设备信息
     */
    val KeyGLinkSkyDevice: KeyInfo<Array<GLinkSkyDevice>> = Builder<Array<GLinkSkyDevice>>().canListen(true).compareValue(false).arrayValue(true)
        .build("AirLinkKey_KeyGLinkSkyDevice",
            GLinkSkyDeviceQuery(), AirLinkDevice::class.java,arrayOf("0"), keyIdMode = KeyIdMode.Default)



    /**
     * 获取机载MCU版本
     */
    @Deprecated("使用KeySkyModuleVersion代替")
    val KeySkyMCUVersion: KeyInfo<String> = Builder<String>().canGet(true)
        .build("AirLinkKey_KeySkyMCUVersion",
            VersionQuery(2), AirLinkDevice::class.java, arrayOf("2"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     * 外置重启
     */
    val KeyRCReboot: KeyInfo<EmptyMsg> = Builder<EmptyMsg>().canAction(true)
        .build("AirLinkKey_KeyRCReboot",
            RebootCommand(0), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)
    /**
     * 机载重启
     */
    val KeySkyReboot: KeyInfo<EmptyMsg> = Builder<EmptyMsg>().canAction(true)
        .build("AirLinkKey_KeySkyReboot",
            RebootCommand(1), AirLinkDevice::class.java, arrayOf("1"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     * 机载模组重启
     */
    val KeySkyModuleReboot: KeyInfo<EmptyMsg> = Builder<EmptyMsg>().canAction(true)
        .build("AirLinkKey_KeySkyModuleReboot",
            RebootCommand(2), AirLinkDevice::class.java, arrayOf("2"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     * 设置或获取 MAC
     */
    val KeyMAC: KeyInfo<String> = Builder<String>().canGet(true).canSet(true)
        .build("AirLinkKey_KeyGLinkMAC", MacSetter(), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     * 获取发射使能
     */
    val KeyRCRFEnable: KeyInfo<Boolean> = Builder<Boolean>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyGetRFEnable", RfEnableSetter(false), AirLinkDevice::class.java, arrayOf("2"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     * 对频
     */
    val KeyRequestPairingAtSetMac: KeyInfo<PairParam> = Builder<PairParam>().canSet(true)
        .build("AirLinkKey_KeyRequestPairingAtSetMac", PairingSetter(1), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     * 查询吞吐量
     */
    val KeyGLinkThroughput: KeyInfo<GLinkThroughput> = Builder<GLinkThroughput>().canGet(true)
        .build("AirLinkKey_KeyGLinkThroughput", ThroughputQuery(), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     * 设置带宽持续时间
     */

    @Deprecated("使用KeyGLinkSpeedMode代替")
    val KeySetBandwidthDuration: KeyInfo<Long> = Builder<Long>().canSet(true)
        .build("AirLinkKey_KeySetBandwidthDuration", BandwidthDurationSetter(), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     * 获取及设置链接速率模式
     */
    val KeyGLinkSpeedMode: KeyInfo<GLinkSpeedMode> = Builder<GLinkSpeedMode>().canSet(true).canGet(true)
        .build("AirLinkKey_KeyGLinkSpeedMode", SpeedModeSetter(), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

    /**
     *  GR03模组SOC时间
     */
    val KeyGR03SOCTime:KeyInfo<Long> = Builder<Long>().canSet(true)
        .build("AirLinkKey_KeyGR03SOCTime", SocTimeQuery(), AirLinkDevice::class.java, arrayOf("0"), keyIdMode = KeyIdMode.OnlyKeyId)

}
