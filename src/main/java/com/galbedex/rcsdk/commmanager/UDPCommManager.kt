/*
 * Singleton manager for UDP links: the key holds a local bind port, a remote endpoint and two read
 * filter flags, and sendData passes the remote IP and port along with every send.
 */
package com.galbedex.rcsdk.commmanager

import android.content.Context
import com.galbedex.rcsdk.transport.UDPComm

object UDPCommManager : BaseCommManager<Connection, UDPComm>() {

    fun createCommKey(
        bindPort: Int,
        remoteIp: String,
        remotePort: Int,
        filterReadDataIp: Boolean = true,
        filterReadDataPort: Boolean = false,
    ) = Connection(bindPort, remoteIp, remotePort, filterReadDataIp, filterReadDataPort)

    override fun createComm(appContext: Context) =
        UDPComm()

    override fun sendData(commKey: Connection, data: ByteArray) {
        val comm = getComm(commKey) ?: return
        comm.sendData(arrayOf(commKey.remoteIp, commKey.remotePort.toString()), data)
    }

    /**
     * Only the bind port forms the key parts, so keys that differ in remote endpoint or filters
     * give the same parts.
     */
    override fun getKeyParts(commKey: Connection) = arrayOf(
        commKey.bindPort.toString()
    )

    override fun getName() = "UDPCommManager"
}
