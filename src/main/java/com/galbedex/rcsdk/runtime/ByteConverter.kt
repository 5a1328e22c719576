package com.galbedex.rcsdk.runtime

/** Hex text for the #TP frames: upper-case digits, negatives in two's complement. */
object ByteConverter {
    val instance: ByteConverter
        get() = this

    /** A hex number's value: "0A" -> 10. */
    fun parseHex(hex: String): Int = hex.trim().toInt(16)

    /** Two hex digits. */
    fun toHexString(value: Byte): String? = String.format("%02X", value.toInt() and 0xFF)

    /** Four hex digits. */
    fun shortToHexString(value: Short): String = String.format("%04X", value.toInt() and 0xFFFF)
}
