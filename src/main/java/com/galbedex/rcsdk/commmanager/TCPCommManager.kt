/*
 * Singleton manager for TCP client links keyed by server IP, port and two ping flags; sendData
 * forwards the bytes to the comm found for a key.
 */
package com.galbedex.rcsdk.commmanager

import android.content.Context
import com.galbedex.rcsdk.comm.TCPComm

object TCPCommManager : BaseCommManager<TCPCommKey, TCPComm>() {

    /**
     * Both ping flags default to false, so a plain key needs only the IP and port.
     */
    fun createCommKey(
        serverIp: String,
        serverPort: Int,
        ping: Boolean = false,
        connectInAfterPing: Boolean = false
    ) = TCPCommKey(serverIp, serverPort, ping, connectInAfterPing)

    override fun createComm(appContext: Context) =
        TCPComm()

    override fun sendData(commKey: TCPCommKey, data: ByteArray) {
        val comm = getComm(commKey) ?: return
        comm.sendData(null, data)
    }

    override fun getKeyParts(commKey: TCPCommKey) = arrayOf(
        commKey.serverIp,
        commKey.serverPort.toString(),
        (if (commKey.sendPingToServer) 1 else 0).toString(),
        (if (commKey.connectInMillisecondsAfterSendPingToServer) 1 else 0).toString()
    )

    override fun getName() = "TCPCommManager"
}
