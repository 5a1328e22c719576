package com.galbedex.camerafpv.utils

/**
 * Hex text for the #TP frames: upper-case digits, negative values in two's complement.
 */
object String2ByteArrayUtils {
    /** Two hex digits, e.g. 0x3E -> "3E". */
    fun byte2Hex(b: Byte): String? = String.format("%02X", b.toInt() and 0xFF)

    fun bytes2Hex(bytes: ByteArray): String? = bytes.joinToString("") { byte2Hex(it)!! }

    /** The low byte as two hex digits: 16 -> "10", -16 -> "F0". */
    fun int2Hex(value: Int): String? = byte2Hex(value.toByte())

    /** Eight hex digits. */
    fun numToHex8(value: Int): String = String.format("%08X", value)

    /** Four hex digits. */
    fun short2Hex(value: Short): String = String.format("%04X", value.toInt() and 0xFFFF)

    /** The unsigned value of a byte. */
    fun byteToInt(b: Byte): Int = b.toInt() and 0xFF
}
