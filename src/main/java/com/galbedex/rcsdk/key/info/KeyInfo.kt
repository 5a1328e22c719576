package com.galbedex.rcsdk.key.info

/**
 * One key of a device: its id, how its value is written (the codec), and what may be done with
 * it. Made with Builder.
 */
class KeyInfo<T> private constructor(
    val id: String,
    val codec: KeyCodec<T>,
    val keyDeviceClass: Class<*>,
    val canGet: Boolean,
    val canSet: Boolean,
    val canListen: Boolean,
) {
    class Builder<T> {
        private var canGet = false
        private var canSet = false
        private var canListen = false

        fun canGet(can: Boolean) = apply { canGet = can }
        fun canSet(can: Boolean) = apply { canSet = can }
        fun canListen(can: Boolean) = apply { canListen = can }

        fun build(id: String, valueCodec: KeyCodec<T>, keyDeviceClass: Class<*>): KeyInfo<T> =
            KeyInfo(id, valueCodec, keyDeviceClass, canGet, canSet, canListen)
    }
}
