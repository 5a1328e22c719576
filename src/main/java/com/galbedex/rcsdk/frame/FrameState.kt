package com.galbedex.rcsdk.frame

/** The states of FrameParser and the byte each waits for: 'A', 'T', '+', then '\r' ending the frame. */
enum class FrameState(val marker: Byte) {
    A('A'.code.toByte()),
    T('T'.code.toByte()),
    ADD('+'.code.toByte()),
    R('\r'.code.toByte()),
}
