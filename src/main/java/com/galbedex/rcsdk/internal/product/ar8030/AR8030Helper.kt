package com.galbedex.rcsdk.internal.product.ar8030

/** Stand-in for the AR8030 air-link module's helper (a device, not rebuilt): keeps where its log goes. */
object AR8030Helper {
    @Volatile
    var logPath: String? = null
        private set

    fun setLogSave(path: String?) {
        logPath = path
    }
}
