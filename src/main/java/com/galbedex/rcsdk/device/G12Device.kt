package com.galbedex.rcsdk.device

/**
 * Stand-in for the G12 controller's air-link module (a device, not rebuilt here): it keeps
 * whether its log is saved and reports that it is not pairing.
 */
class G12Device {
    class Link {
        @Volatile
        var logSave = false
            private set

        fun setLogSave(save: Boolean, callback: Any?) {
            logSave = save
        }

        fun isPairing() = false
    }

    private val link = Link()

    fun g12Link(): Link? = link
}
