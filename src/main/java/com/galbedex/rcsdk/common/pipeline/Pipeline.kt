package com.galbedex.rcsdk.common.pipeline

import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.commmanager.BaseCommManager
import com.galbedex.rcsdk.common.error.SkyException

/**
 * One link to a device through a comm manager's key. Its listener hears the link's events and the
 * data read; connecting and disconnecting go through PipelineManager.
 */
class Pipeline internal constructor(private val link: Link<*>) {
    internal class Link<K : Any>(val manager: BaseCommManager<K, *>, val key: K) {
        fun connect(listener: CommListener) = manager.connect(key, listener)
        fun disconnect(listener: CommListener) = manager.disconnect(key, listener)
        fun send(data: ByteArray) = manager.sendData(key, data)
        fun isConnected() = manager.isConnected(key)
    }

    @Volatile
    private var listener: CommListener? = null

    private val events = object : CommListener {
        override fun onConnectSuccess() {
            listener?.onConnectSuccess()
        }

        override fun onConnectFail(error: SkyException) {
            listener?.onConnectFail(error)
        }

        override fun onDisconnect() {
            listener?.onDisconnect()
        }

        override fun onReadData(data: ByteArray) {
            listener?.onReadData(data)
        }
    }

    fun setOnCommListener(listener: CommListener?) {
        this.listener = listener
    }

    /** Whether this pipeline was connected (the socket it shares may be open for another). */
    @Volatile
    private var joined = false

    /** Dropped while the link is not connected. */
    fun writeData(data: ByteArray) {
        if (joined) link.send(data)
    }

    fun isConnected(): Boolean = joined && link.isConnected()

    internal fun connect() {
        joined = true
        link.connect(events)
    }

    internal fun disconnect() {
        joined = false
        link.disconnect(events)
    }
}
