/*
 * Shares one comm among every key whose key parts are equal, and counts its users. The first
 * connect creates the comm and opens it outside the lock. Later connects only join the user list,
 * and the last disconnect removes the entry and closes the comm. Each comm reports back through
 * its Entry, which hands callbacks and data to a snapshot of the users taken under the manager's
 * lock.
 */
package com.galbedex.rcsdk.commmanager

import android.content.Context
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.comm.BaseComm
import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.error.SkyException

/**
 * Opens one comm per set of key parts and shares it among the keys with equal parts (UDP: one
 * socket per bind port). connect/disconnect (and their other names addListener/removeListener)
 * count the users of a comm: the first opens it, the last closes it. What a comm reads goes to
 * the users whose key accepts its source.
 */
abstract class BaseCommManager<K : Any, C : BaseComm> {
    /**
     * The per-comm state. The manager's lock guards users, and open is volatile for the readers
     * outside that lock.
     */
    private inner class Entry(val comm: C) : BaseComm.Events {
        val users = ArrayList<Pair<K, CommListener>>()

        @Volatile
        var open = false

        fun all() = synchronized(this@BaseCommManager) { users.toList() }

        /**
         * The snapshot is taken under the lock, and the listeners are called outside it, so a
         * listener can call connect or disconnect without deadlocking.
         */
        override fun onOpened() {
            val snapshot = synchronized(this@BaseCommManager) {
                open = true
                users.toList()
            }
            snapshot.forEach { it.second.onConnectSuccess() }
        }

        /**
         * The entry is dropped before the users are told, so a retrying connect creates a fresh
         * comm instead of joining the failed one.
         */
        override fun onOpenFail(error: SkyException) {
            drop(this)
            all().forEach { it.second.onConnectFail(error) }
        }

        /**
         * Users hear onDisconnect only if the comm had opened. A close after a failed open or
         * after disconnect, where open was already false, stays silent.
         */
        override fun onClosed() {
            val wasOpen = open
            open = false
            drop(this)
            if (wasOpen) all().forEach { it.second.onDisconnect() }
        }

        /**
         * Keys that are not a Connection receive every read. A null source also passes the filter.
         */
        override fun onData(data: ByteArray, source: Array<String>?) {
            all().forEach { (key, listener) ->
                if (key !is Connection || key.accepts(source)) listener.onReadData(data)
            }
        }
    }

    /**
     * Keyed by the parts as a List, because arrays compare by identity while lists compare by
     * content.
     */
    private val entries = HashMap<List<String>, Entry>()

    abstract fun createComm(appContext: Context): C

    abstract fun sendData(commKey: K, data: ByteArray)

    abstract fun getKeyParts(commKey: K): Array<String>

    abstract fun getName(): String

    open fun getTimeoutMillis(): Long = 3000L

    @Synchronized
    private fun drop(entry: Entry) {
        // Removal is by identity, so a newer entry created for the same parts is not removed by a
        // stale comm's event.
        entries.entries.removeIf { it.value === entry }
    }

    /** The open comm of this key's parts, or null. */
    @Synchronized
    protected fun getComm(commKey: K): C? = entries[getKeyParts(commKey).toList()]?.takeIf { it.open }?.comm

    fun isConnected(commKey: K): Boolean = getComm(commKey) != null

    /**
     * Only the call that creates the entry opens the comm.
     */
    fun connect(commKey: K, listener: CommListener) {
        val parts = getKeyParts(commKey)
        var opened: Entry? = null
        var alreadyOpen = false
        synchronized(this) {
            val entry = entries[parts.toList()] ?: Entry(createComm(RCSDKManager.getAppContext())).also {
                it.comm.events = it
                entries[parts.toList()] = it
                opened = it
            }
            entry.users.add(commKey to listener)
            // If the comm is still opening, alreadyOpen is false and the listener is told later by
            // onOpened.
            alreadyOpen = entry.open
        }
        opened?.comm?.open(parts, getTimeoutMillis())
        if (alreadyOpen) listener.onConnectSuccess()
    }

    fun disconnect(commKey: K, listener: CommListener) {
        var toClose: Entry? = null
        synchronized(this) {
            val entry = entries[getKeyParts(commKey).toList()] ?: return
            // Removes every registration of this listener on these parts, compared by identity.
            entry.users.removeAll { it.second === listener }
            if (entry.users.isEmpty()) {
                entries.remove(getKeyParts(commKey).toList())
                toClose = entry
            }
        }
        // Setting open to false before close makes the comm's own onClosed see wasOpen as false,
        // so users are not told twice. Only this last listener hears onDisconnect.
        toClose?.let {
            val wasOpen = it.open
            it.open = false
            it.comm.close()
            if (wasOpen) listener.onDisconnect()
        }
    }

    fun addListener(commKey: K, listener: CommListener) = connect(commKey, listener)

    fun removeListener(commKey: K, listener: CommListener) = disconnect(commKey, listener)
}
