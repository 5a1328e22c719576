/*
 * Singleton manager for USB serial links of this device family; its comm is built with the
 * application context, and each send passes the key's stream type label as an argument.
 */
package com.galbedex.rcsdk.commmanager

import android.content.Context
import com.galbedex.rcsdk.transport.T10T12USBSerialPortComm

object T10T12USBSerialPortCommManager : BaseCommManager<T10T12USBSerialPortCommKey, T10T12USBSerialPortComm>() {

    fun createCommKey(
        deviceName: String,
        baudrate: Int,
        streamType: T10T12USBSerialPortCommKey.StreamType
    ) = T10T12USBSerialPortCommKey(deviceName, baudrate, streamType)

    override fun createComm(appContext: Context) =
        T10T12USBSerialPortComm(appContext)

    override fun sendData(commKey: T10T12USBSerialPortCommKey, data: ByteArray) {
        val comm = getComm(commKey) ?: return
        // If no comm exists for the key, nothing is sent.
        comm.sendData(arrayOf(commKey.streamType.label()), data)
    }

    /**
     * The stream type is left out, so keys that differ only in stream type give the same parts; it
     * reaches the comm only through sendData.
     */
    override fun getKeyParts(commKey: T10T12USBSerialPortCommKey) = arrayOf(
        commKey.deviceName,
        commKey.baudrate.toString()
    )

    override fun getTimeoutMillis() = 2000L

    override fun getName() = "T10T12USBSerialPortCommManager"
}
