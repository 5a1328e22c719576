package com.galbedex.rcsdk.common.airlink

/*
 * The values of the air-link keys (key/AirLinkKey.kt). Each is carried as the text of the key
 * rule (README, "Remote-controller keys"); value is that text.
 */
class BandValue(val value: String)
class Bandwidth(val value: String)
class ChanInfo(val value: String)
class GLinkSkyDevice(val value: String)
class GLinkSpeedMode(val value: String)
class GLinkThroughput(val value: String)
class GetBandInfo(val value: String)
class GetChanResult(val value: String)
class H20UartBaudRate(val value: String)
class H30Band(val value: String)
class H30UartBaudRate(val value: String)
class LostSBUSValues(val value: String)
class PairParam(val value: String)
class PowerDefValue(val value: String)
class PowerRange(val value: String)
class ReceiverOptions(val value: String)
class UartBaudRate(val value: String)

/** Whether a setting is on, and its duration; the text is "<1|0>,<duration>". */
data class SetAutoAndDuration(val enable: Boolean, val duration: Int)

data class SetFrameChangeDuration(val enable: Boolean, val duration: Int)
