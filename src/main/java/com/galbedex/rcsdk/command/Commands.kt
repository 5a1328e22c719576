/*
 * Value codecs that turn each air-link key's value into its wire text and back. Each key class
 * extends Command, which passes encode and decode to the two functions it was built with. Most
 * classes reuse one of the shared private codecs declared above them. Wrapper-value keys instead
 * move the wrapper's text through unchanged in both directions.
 */
package com.galbedex.rcsdk.command

import com.galbedex.rcsdk.common.EmptyMsg
import com.galbedex.rcsdk.common.airlink.*
import com.galbedex.rcsdk.key.info.KeyCodec

/**
 * The value codecs of the air-link keys (key/AirLinkKey.kt), all to the key rule (README,
 * "Remote-controller keys"): the value as text without spaces. The constructor arguments name the
 * port or side a key is for; its key id already tells them apart.
 */
open class Command<T>(private val write: (T) -> String, private val read: (String) -> T) : KeyCodec<T> {
    /**
     * Both overrides only delegate, so a key's wire format lives entirely in the functions handed
     * to the constructor.
     */
    override fun encode(value: T) = write(value)
    override fun decode(text: String) = read(text)
}

/**
 * Decoding uses String.toInt, so text that is not an integer, such as "" or "1.5", throws
 * NumberFormatException.
 */
private val INT = Command<Int>({ it.toString() }, { it.toInt() })
private val LONG = Command<Long>({ it.toString() }, { it.toLong() })
/**
 * Any text but exactly "1" decodes to false, so "0", "true" and "" all read as false.
 */
private val BOOLEAN = Command<Boolean>({ if (it) "1" else "0" }, { it == "1" })
private val TEXT = Command<String>({ it }, { it })
/**
 * Writes empty text and ignores whatever text comes back, for keys that only trigger an action.
 */
private val EMPTY = Command<EmptyMsg>({ "" }, { EmptyMsg() })
/**
 * Encodes as "<1|0>,<duration>", so (true, 30) becomes "1,30" and decodes back to (true, 30). Text
 * without a comma is used whole on both sides, so "5" reads as (false, 5).
 */
private val FRAME_CHANGE = Command<SetFrameChangeDuration>({ "${if (it.enable) 1 else 0},${it.duration}" },
    { SetFrameChangeDuration(it.substringBefore(",") == "1", it.substringAfter(",").toInt()) })
private val AUTO_DURATION = Command<SetAutoAndDuration>({ "${if (it.enable) 1 else 0},${it.duration}" },
    { SetAutoAndDuration(it.substringBefore(",") == "1", it.substringAfter(",").toInt()) })
/**
 * Devices are joined with commas. Decoding drops empty pieces, so "" gives an empty array and
 * "a,,b" gives two devices.
 */
private val SKY_DEVICES = Command<Array<GLinkSkyDevice>>({ it.joinToString(",") { d -> d.value } },
    { it.split(",").filter { d -> d.isNotEmpty() }.map { d -> GLinkSkyDevice(d) }.toTypedArray() })

/**
 * The wrapper's text is written as is, and the read text is wrapped again without any parsing.
 */
class UartBaudRateSetter(index: Int) : Command<UartBaudRate>({ it.value }, ::UartBaudRate)
class Uart1BaudRateSetter(index: Int) : Command<UartBaudRate>({ it.value }, ::UartBaudRate)
class LostSbusSetter() : Command<LostSBUSValues>({ it.value }, ::LostSBUSValues)
/**
 * Bound references reuse the shared codec, so this key's format changes whenever INT's does.
 */
class SignalQualityQuery() : Command<Int>(INT::encode, INT::decode)
class H12SignalQualityQuery() : Command<Int>(INT::encode, INT::decode)
class ReceiverOptionsQuery() : Command<ReceiverOptions>({ it.value }, ::ReceiverOptions)
class H16UartBaudRateSetter(index: Int) : Command<UartBaudRate>({ it.value }, ::UartBaudRate)
class RawSignalQualityQuery() : Command<String>(TEXT::encode, TEXT::decode)
class H30UartBaudRateSetter() : Command<H30UartBaudRate>({ it.value }, ::H30UartBaudRate)
class H30BandSetter() : Command<H30Band>({ it.value }, ::H30Band)
class H30CfunSetter() : Command<Boolean>(BOOLEAN::encode, BOOLEAN::decode)
class H20UartBaudRateSetter(index: Int) : Command<H20UartBaudRate>({ it.value }, ::H20UartBaudRate)
class H20BandwidthSetter() : Command<Bandwidth>({ it.value }, ::Bandwidth)
class ScanChanInfoQuery(sky: Boolean) : Command<ChanInfo>({ it.value }, ::ChanInfo)
class GetChanQuery() : Command<GetChanResult>({ it.value }, ::GetChanResult)
class ChanModeSetter(rc: Boolean) : Command<Boolean>(BOOLEAN::encode, BOOLEAN::decode)
class ChanSetter(rc: Boolean) : Command<Int>(INT::encode, INT::decode)
class PowerAutoSetter(sky: Boolean) : Command<Boolean>(BOOLEAN::encode, BOOLEAN::decode)
class PowerSetter(sky: Boolean) : Command<Int>(INT::encode, INT::decode)
class PowerRangeQuery(sky: Boolean) : Command<PowerRange>({ it.value }, ::PowerRange)
class PowerDefValueQuery(sky: Boolean) : Command<PowerDefValue>({ it.value }, ::PowerDefValue)
class ReTxCountSetter(sky: Boolean) : Command<Int>(INT::encode, INT::decode)
class EqualBandwidthSetter(sky: Boolean) : Command<Boolean>(BOOLEAN::encode, BOOLEAN::decode)
class FrameChangeDurationSetter(sky: Boolean) : Command<SetFrameChangeDuration>(FRAME_CHANGE::encode, FRAME_CHANGE::decode)
class AutoMcsSetter() : Command<Boolean>(BOOLEAN::encode, BOOLEAN::decode)
class AutoMcsDurationSetter(sky: Boolean) : Command<SetAutoAndDuration>(AUTO_DURATION::encode, AUTO_DURATION::decode)
class BandAutoModeSetter(rc: Boolean) : Command<Boolean>(BOOLEAN::encode, BOOLEAN::decode)
/**
 * save defaults to false, so callers that omit it construct the same codec.
 */
class BandSetter(rc: Boolean, save: Boolean = false) : Command<BandValue>({ it.value }, ::BandValue)
class GetBandInfoQuery(rc: Boolean) : Command<GetBandInfo>({ it.value }, ::GetBandInfo)
class VersionQuery(index: Int) : Command<String>(TEXT::encode, TEXT::decode)
class GLinkSkyDeviceQuery() : Command<Array<GLinkSkyDevice>>(SKY_DEVICES::encode, SKY_DEVICES::decode)
/**
 * Reboot carries no value. Its reply text is discarded by EMPTY's decode.
 */
class RebootCommand(index: Int) : Command<EmptyMsg>(EMPTY::encode, EMPTY::decode)
class MacSetter() : Command<String>(TEXT::encode, TEXT::decode)
class RfEnableSetter(sky: Boolean) : Command<Boolean>(BOOLEAN::encode, BOOLEAN::decode)
class ThroughputQuery() : Command<GLinkThroughput>({ it.value }, ::GLinkThroughput)
class BandwidthDurationSetter() : Command<Long>(LONG::encode, LONG::decode)
class SpeedModeSetter() : Command<GLinkSpeedMode>({ it.value }, ::GLinkSpeedMode)
class SocTimeQuery() : Command<Long>(LONG::encode, LONG::decode)
