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
    /** Whether the key id alone names the key on the device, or with its default value (the port or side). */
    enum class KeyIdMode { Default, OnlyKeyId }

    enum class KeyMode { Default, OnlyKeyId }

    class Builder<T> {
        private var canGet = false
        private var canSet = false
        private var canListen = false

        fun canGet(can: Boolean) = apply { canGet = can }
        fun canSet(can: Boolean) = apply { canSet = can }
        fun canListen(can: Boolean) = apply { canListen = can }

        /** An action key (a reboot) is set with an EmptyMsg. */
        fun canAction(can: Boolean) = apply { canSet = can }

        /** Listeners hear every push, equal or not (false), or only changes. */
        fun compareValue(compare: Boolean) = this

        fun arrayValue(array: Boolean) = this

        fun build(
            id: String,
            valueCodec: KeyCodec<T>,
            keyDeviceClass: Class<*>,
            defaultValue: Array<String>? = null,
            keyIdMode: KeyIdMode = KeyIdMode.Default,
            isLongStringType: Boolean = false,
            keyMode: KeyMode = KeyMode.Default,
            listenablePackages: Array<String>? = null,
        ): KeyInfo<T> = KeyInfo(id, valueCodec, keyDeviceClass, canGet, canSet, canListen)
    }
}
