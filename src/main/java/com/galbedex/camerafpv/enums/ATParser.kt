/*
 * Byte values of 'A', 'T', '+' and '\r' used when parsing AT replies.
 */
package com.galbedex.camerafpv.enums

/**
 * AT指令本地解析的关键字
 */
enum class ATParser(val code: Byte){
    A('A'.code.toByte()),
    T('T'.code.toByte()),
    ADD('+'.code.toByte()),
    R('\r'.code.toByte()),
}
