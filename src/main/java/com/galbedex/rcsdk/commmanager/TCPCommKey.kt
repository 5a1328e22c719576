/*
 * Identifies a TCP comm by its server and ping settings.
 */
package com.galbedex.rcsdk.commmanager

data class TCPCommKey(
    val serverIp: String,
    val serverPort: Int,
    val sendPingToServer: Boolean,
    val connectInMillisecondsAfterSendPingToServer: Boolean,
)
