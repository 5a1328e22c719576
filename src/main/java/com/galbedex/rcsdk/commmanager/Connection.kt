package com.galbedex.rcsdk.commmanager

/**
 * A UDP link: the local port bound and the peer written to. Data read is handed on only if it
 * comes from remoteIp (when filterReadDataIp) and from remotePort (when filterReadDataPort).
 */
data class Connection(
    val bindPort: Int,
    val remoteIp: String,
    val remotePort: Int,
    val filterReadDataIp: Boolean,
    val filterReadDataPort: Boolean,
) {
    fun accepts(source: Array<String>?): Boolean {
        if (source == null) return true
        if (filterReadDataIp && source[0] != remoteIp) return false
        return !(filterReadDataPort && source[1] != remotePort.toString())
    }
}
