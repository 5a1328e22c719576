package com.galbedex.rcsdk.comm

import com.galbedex.rcsdk.common.error.SkyException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One open transport (a socket, a port). A comm manager opens it with the key's parts and hears
 * what happens on it through [events]. Writes go out on one thread of their own, in order.
 */
abstract class BaseComm {
    interface Events {
        fun onOpened()
        fun onOpenFail(error: SkyException)
        fun onClosed()

        /** source names where the data came from (UDP: address and port); null if the link has one peer. */
        fun onData(data: ByteArray, source: Array<String>?)
    }

    var events: Events? = null

    protected val writer: ExecutorService = Executors.newSingleThreadExecutor()

    /** Opens the transport in the background and reports through [events]. */
    abstract fun open(parts: Array<String>, timeoutMillis: Long)

    abstract fun close()

    abstract fun isOpen(): Boolean

    abstract fun sendData(args: Array<String>?, data: ByteArray)
}
