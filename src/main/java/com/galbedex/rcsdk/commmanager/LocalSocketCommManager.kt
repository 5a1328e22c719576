/*
 * Singleton manager for local-socket links: createCommKey builds a key from bind and connect
 * addresses, createComm makes a LocalSocketComm, and sendData finds the comm for a key and
 * forwards the bytes with no extra arguments.
 */
package com.galbedex.rcsdk.commmanager

import android.content.Context
import com.galbedex.rcsdk.transport.LocalSocketComm

object LocalSocketCommManager : BaseCommManager<LocalSocketCommKey, LocalSocketComm>() {

    fun createCommKey(bindAddress: String, connectAddress: String) =
        LocalSocketCommKey(bindAddress, connectAddress)

    override fun createComm(appContext: Context) =
        LocalSocketComm()

    override fun sendData(commKey: LocalSocketCommKey, data: ByteArray) {
        // With no comm for this key the data is dropped without any error.
        val comm = getComm(commKey) ?: return
        comm.sendData(null, data)
    }

    override fun getKeyParts(commKey: LocalSocketCommKey) = arrayOf(
        commKey.bindAddress,
        commKey.connectAddress
    )

    override fun getName() = "LocalSocketCommManager"
}
