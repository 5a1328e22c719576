/*
 * Baud rates. C20Camera sends the ordinal as TTB, so B115200 is 00.
 */
package com.galbedex.rcsdk.common.payload

enum class C20SerialPortBaudRate { B115200, UNKNOWN }
