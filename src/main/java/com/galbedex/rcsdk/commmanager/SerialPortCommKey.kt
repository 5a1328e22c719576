/*
 * Identifies a serial comm by device path and baud rate.
 */
package com.galbedex.rcsdk.commmanager

data class SerialPortCommKey(val devPath: String, val baudrate: Int)
