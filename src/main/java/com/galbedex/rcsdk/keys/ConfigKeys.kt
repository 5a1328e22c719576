/*
 * Defines the string identifiers for settings and commands as compile-time constants, and holds no
 * state or logic. Every value follows the pattern Prefix_KeySuffix, using one of three prefixes:
 * InternalKey, AirLinkKey or RemoteControllerKey. Because each is a const val, Kotlin copies the
 * literal into any code that references it when that code is compiled. Editing a value therefore
 * takes effect only in callers that are recompiled. No two values here are equal, so each string
 * names exactly one key.
 */
package com.galbedex.rcsdk.keys

/**
 * Description: Parameter configuration
 */
object ConfigKeys {

    //Internal
     const val internalSerialNumber = "InternalKey_KeySerialNumber"
     /**
      * This shares its suffix with airLinkRequestPairingAtSetMac below, but the prefix makes the
      * two strings different keys, so neither can stand in for the other.
      */
     const val internalRequestPairingAtSetMac = "InternalKey_KeyRequestPairingAtSetMac"

     /**
      * These two sit under the Internal heading but their values carry the AirLinkKey prefix; the
      * string decides the key, not the grouping in this object.
      */
     const val airLinkRawSignalQuality = "AirLinkKey_KeyRawSignalQuality"
     const val airLinkRawSignalQuality2 = "AirLinkKey_KeyRawSignalQuality2"


     //remote controller
     const val remoteRequestPairing = "RemoteControllerKey_KeyRequestPairing"
     const val remoteRequestStopPair = "RemoteControllerKey_KeyRequestStopPair"

     const val remoteSerialNumber = "RemoteControllerKey_KeySerialNumber"
     /**
      * The plain and H16 variants are distinct strings, so a lookup under one never matches the
      * other.
      */
     const val remoteChannels = "RemoteControllerKey_KeyChannels"
     const val remoteH16Channels = "RemoteControllerKey_KeyH16Channels"
     const val remoteCoachMode = "RemoteControllerKey_KeyCoachMode"
     const val remoteCustomData = "RemoteControllerKey_KeyCustomData"
     const val remoteModel = "RemoteControllerKey_KeyModel"
     const val remoteVersion = "RemoteControllerKey_KeyVersion"
     const val remoteGpio = "RemoteControllerKey_KeyGPIO"
     const val remoteButtonTone = "RemoteControllerKey_KeyButtonTone"
     const val remoteButtonToneAndLongPress = "RemoteControllerKey_KeyButtonToneAndLongPress"
     const val remoteButtonSaveValue = "RemoteControllerKey_KeyButtonSaveValue"
     const val remoteRollerMode = "RemoteControllerKey_KeyRollerMode"
     /**
      * The literal is only wrapped onto the next line for width; the value is a single unbroken
      * string.
      */
     const val remoteMixedControlAndNoReturnCenter =
         "RemoteControllerKey_KeyMixedControlAndNoReturnCenter"
     const val remoteButtonLockMode = "RemoteControllerKey_KeyButtonLockMode"

     const val remoteControlMode = "RemoteControllerKey_KeyControlMode"

     const val remoteChannelSettings = "RemoteControllerKey_KeyChannelSettings"
     const val remoteH12ChannelSettings = "RemoteControllerKey_KeyH12ChannelSettings"


     // Air link
     const val airLinkSkyReboot = "AirLinkKey_KeySkyReboot"
     const val airLinkSkyModuleReboot = "AirLinkKey_KeySkyModuleReboot"
     const val airLinkRcReboot = "AirLinkKey_KeyRCReboot"
     const val airLinkRequestPairingAtSetMac = "AirLinkKey_KeyRequestPairingAtSetMac"
     /**
      * Values ending in SetBandSave differ from those ending in SetBand further down, so the two
      * pairs are four separate keys.
      */
     const val airLinkRcSetBandSave = "AirLinkKey_KeyRCSetBandSave"
     const val airLinkSkySetBandSave = "AirLinkKey_KeySkySetBandSave"
     const val airLinkRcGetBandInfo = "AirLinkKey_KeyRCGetBandInfo"
     const val airLinkSkyGetBandInfo = "AirLinkKey_KeySkyGetBandInfo"
     const val airLinkSignalQuality = "AirLinkKey_KeySignalQuality"
     /**
      * Kotlin names here use camel case while values keep upper-case runs, for example Sbus
      * becomes SBUS. A value cannot be rebuilt from its name by a simple rule, so copy the literal
      * exactly.
      */
     const val airLinkLostSbusValues = "AirLinkKey_KeyLostSBUSValues"
     const val airLinkUart0BaudRate = "AirLinkKey_KeyUart0BaudRate"
     const val airLinkUart1BaudRate = "AirLinkKey_KeyUart1BaudRate"
     const val airLinkH30SignalQuality = "AirLinkKey_KeyH30SignalQuality"   //airlink H30 signal quality
     const val airLinkH16SignalQuality = "AirLinkKey_KeyH16SignalQuality"   //airlink H16 signal quality
     const val airLinkH16RawSignalQuality = "AirLinkKey_KeyH16RawSignalQuality"   //airlink H16 raw signal quality
     const val airLinkH12SignalQuality = "AirLinkKey_KeyH12SignalQuality"   //airlink H12 signal quality
     const val airLinkG12RcConfig = "AirLinkKey_KeyG12RCConfig"
     const val airLinkG12SkyConfig = "AirLinkKey_KeyG12SkyConfig"
     const val airLinkH30Band = "AirLinkKey_KeyH30Band"
     const val airLinkH30Cfun = "AirLinkKey_KeyH30CFUN"
     const val airLinkGR03SOCTime = "AirLinkKey_KeyGR03SOCTime"
     const val airLinkH30UartBaudRate = "AirLinkKey_KeyH30UartBaudRate"
     const val airLinkReceiverOptions = "AirLinkKey_KeyReceiverOptions"
     const val airLinkH16Uart0BaudRate = "AirLinkKey_KeyH16Uart0BaudRate"
     const val airLinkH16Uart1BaudRate = "AirLinkKey_KeyH16Uart1BaudRate"
     const val airLinkH20Uart0BaudRate = "AirLinkKey_KeyH20Uart0BaudRate"
     const val airLinkH20Uart1BaudRate = "AirLinkKey_KeyH20Uart1BaudRate"
     const val airLinkH20Bandwidth = "AirLinkKey_KeyH20Bandwidth"
     const val airLinkSetBandwidthDuration = "AirLinkKey_KeySetBandwidthDuration"
     const val airLinkGLinkMac = "AirLinkKey_KeyGLinkMAC"


     // G key
     const val airLinkG12GetChan = "AirLinkKey_KeyG12GetChan"

     const val airLinkG12RcScanChanInfo = "AirLinkKey_KeyG12RCScanChanInfo"
     const val airLinkG12SetRcChanMode = "AirLinkKey_KeyG12SetRCChanMode"
     const val airLinkG12SetRcChan = "AirLinkKey_KeyG12SetRCChan"

     /**
      * G12 keys spell the side as SKY, for example KeyG12SKYScanChanInfo, while others use Sky, as
      * in KeySkySetBandSave. Matching on the string is case-sensitive, so the casing has to be
      * kept as written.
      */
     const val airLinkG12SkyScanChanInfo = "AirLinkKey_KeyG12SKYScanChanInfo"
     const val airLinkG12SetSkyChanMode = "AirLinkKey_KeyG12SetSKYChanMode"
     const val airLinkG12SetSkyChan = "AirLinkKey_KeyG12SetSKYChan"

     /**
      * Power keys come in RC and SKY pairs for the auto flag, value, mode, range and default
      * value, ten strings in all.
      */
     const val airLinkG12RcPowerAuto = "AirLinkKey_KeyG12RCPowerAuto"
     const val airLinkG12SkyPowerAuto = "AirLinkKey_KeyG12SKYPowerAuto"
     const val airLinkG12RcPower = "AirLinkKey_KeyG12RCPower"
     const val airLinkG12SkyPower = "AirLinkKey_KeyG12SKYPower"
     const val airLinkG12RcPowerMode = "AirLinkKey_KeyG12RCPowerMode"
     const val airLinkG12SkyPowerMode = "AirLinkKey_KeyG12SKYPowerMode"
     const val airLinkG12RcPowerRange = "AirLinkKey_KeyG12RCPowerRange"
     const val airLinkG12SkyPowerRange = "AirLinkKey_KeyG12SKYPowerRange"
     const val airLinkG12RcPowerDefValue = "AirLinkKey_KeyG12RCPowerDefValue"
     const val airLinkG12SkyPowerDefValue = "AirLinkKey_KeyG12SKYPowerDefValue"

     /**
      * The RC and Sky pairs continue from here through the version keys, each side with its own
      * string.
      */
     const val airLinkRcSetReTxCount = "AirLinkKey_KeyRCSetReTxCount"
     const val airLinkSkySetReTxCount = "AirLinkKey_KeySkySetReTxCount"
     const val airLinkRcSetEqualBandwidthMode = "AirLinkKey_KeyRCSetEqualBandwidthMode"
     const val airLinkSkySetEqualBandwidthMode = "AirLinkKey_KeySkySetEqualBandwidthMode"
     const val airLinkSetFrameChangeDuration = "AirLinkKey_KeySetFrameChangeDuration"
     const val airLinkSetAutoMcs = "AirLinkKey_KeySetAutoMCS"
     const val airLinkSetAutoMcsDuration = "AirLinkKey_KeySetAutoMCSDuration"
     const val airLinkRcSetBandAutoMode = "AirLinkKey_KeyRCSetBandAutoMode"
     const val airLinkSkySetBandAutoMode = "AirLinkKey_KeySkySetBandAutoMode"
     const val airLinkRcSetBand = "AirLinkKey_KeyRCSetBand"
     const val airLinkSkySetBand = "AirLinkKey_KeySkySetBand"
     const val airLinkRcVersion = "AirLinkKey_KeyRCVersion"
     const val airLinkSkyVersion = "AirLinkKey_KeySkyVersion"
     const val airLinkRcModuleVersion = "AirLinkKey_KeyRCModuleVersion"
     const val airLinkSkyModuleVersion = "AirLinkKey_KeySkyModuleVersion"
     const val airLinkSkyMcuVersion = "AirLinkKey_KeySkyMCUVersion"
     /**
      * The last four keys have no RC or Sky counterpart in this object.
      */
     const val airLinkGetRfEnable = "AirLinkKey_KeyGetRFEnable"
     const val airLinkGLinkSkyDevice = "AirLinkKey_KeyGLinkSkyDevice"
     const val airLinkGLinkSpeedMode = "AirLinkKey_KeyGLinkSpeedMode"
     const val airLinkGLinkThroughput = "AirLinkKey_KeyGLinkThroughput"


}
