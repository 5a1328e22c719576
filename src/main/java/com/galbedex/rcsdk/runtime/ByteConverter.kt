package com.galbedex.rcsdk.runtime

/** Hex text for the #TP frames: upper-case digits, negatives in two's complement. */
object ByteConverter {
    /** Two hex digits. */
    fun toHexString(value: Byte): String? = String.format("%02X", value.toInt() and 0xFF)

    /** Four hex digits. */
    fun shortToHexString(value: Short): String = String.format("%04X", value.toInt() and 0xFFFF)
}
