/*
 * Singleton manager for serial-port links keyed by device path and baud rate; sendData forwards
 * the bytes to the comm found for the key.
 */
package com.galbedex.rcsdk.commmanager

import android.content.Context
import com.galbedex.rcsdk.comm.SerialPortComm

object SerialPortCommManager : BaseCommManager<SerialPortCommKey, SerialPortComm>() {

    fun createCommKey(devPath: String, baudrate: Int) =
        SerialPortCommKey(devPath, baudrate)

    override fun createComm(appContext: Context) =
        SerialPortComm()

    override fun sendData(commKey: SerialPortCommKey, data: ByteArray) {
        val comm = getComm(commKey) ?: return
        comm.sendData(null, data)
    }

    /**
     * The baud rate is turned into text so both key parts are strings, e.g. 115200 becomes
     * "115200".
     */
    override fun getKeyParts(commKey: SerialPortCommKey) = arrayOf(
        commKey.devPath,
        commKey.baudrate.toString()
    )

    override fun getName() = "SerialPortCommManager"
}
