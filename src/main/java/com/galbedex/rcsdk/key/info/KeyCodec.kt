package com.galbedex.rcsdk.key.info

/** Turns a key's value into the text of the key rule (README, "Remote-controller keys") and back. */
interface KeyCodec<T> {
    fun encode(value: T): String
    fun decode(text: String): T
}
