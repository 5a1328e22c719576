package com.galbedex.rcsdk.commmanager

import android.content.Context
import com.galbedex.rcsdk.transport.USBSerialPortComm

/**
 * Singleton manager for USB serial links keyed by device name and baud rate; its comm is built
 * with the application context, and sends carry no extra arguments.
 */
object USBSerialPortCommManager : BaseCommManager<USBSerialPortCommKey, USBSerialPortComm>() {

    fun createCommKey(deviceName: String, baudrate: Int) =
        USBSerialPortCommKey(deviceName, baudrate)

    override fun createComm(appContext: Context) =
        USBSerialPortComm(appContext)

    override fun sendData(commKey: USBSerialPortCommKey, data: ByteArray) {
        val comm = getComm(commKey) ?: return
        comm.sendData(null, data)
    }

    override fun getKeyParts(commKey: USBSerialPortCommKey) = arrayOf(
        commKey.deviceName,
        commKey.baudrate.toString()
    )

    /**
     * Sets the timeout to 2000 ms instead of the base default.
     */
    override fun getTimeoutMillis() = 2000L

    override fun getName() = "USBSerialPortCommManager"
}
