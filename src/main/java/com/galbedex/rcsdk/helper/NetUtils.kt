package com.galbedex.rcsdk.helper

import java.net.InetAddress

object NetUtils {
    /** Whether host answers within a second. */
    fun isReachable(host: String): Boolean = try {
        InetAddress.getByName(host).isReachable(1000)
    } catch (e: Exception) {
        false
    }
}
