/*
 * Reads, writes and watches the remote controller's keys over one serial link. Requests go through
 * a core that writes to the link and matches replies. Incoming bytes are split into lines ending
 * in a carriage return: unsolicited AT+KEY pushes go to the registered listeners, and every other
 * line goes back to the core. Listener callbacks are posted through TaskExecutor.
 */
package com.galbedex.rcsdk

import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.commmanager.SerialPortCommManager
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.callback.KeyListener
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.internal.payload.GalbedexGimbalControlCore
import com.galbedex.rcsdk.key.info.KeyInfo
import com.galbedex.rcsdk.runtime.AppSettings
import com.galbedex.rcsdk.runtime.TaskExecutor
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keys of the remote controller, on its serial link (README, "Remote-controller keys"):
 * get "AT+KEY -k<id> -?" -> "AT+OK -k<id> -v<value>"; set "AT+KEY -k<id> -v<value>" -> AT+OK;
 * listen "AT+KEY -k<id> -l1" (-l0 stops), after which the controller pushes "AT+KEY -k<id> -v<value>"
 * on each change.
 */
object KeyManager {
    /**
     * Pairs a listener with its key and remembers the last decoded value, so each change reports
     * the value before and after it. The first push reports null as the old value.
     */
    private class Listening<T>(val key: KeyInfo<T>, val listener: KeyListener<T>) {
        var last: T? = null
        fun push(text: String) {
            val value = try {
                key.codec.decode(text)
            } catch (e: Exception) {
                // A value the codec cannot decode is dropped, with last left unchanged and the
                // listener not called.
                return
            }
            val old = last
            last = value
            TaskExecutor.post { listener.onValueChange(old, value) }
        }
    }

    /**
     * Copy-on-write, so the read thread can iterate while listen and cancelListen change the list
     * from other threads.
     */
    private val listeners = CopyOnWriteArrayList<Listening<*>>()
    private val link = SerialPortCommManager.createCommKey(AppSettings.rcSerialPath, AppSettings.rcBaudrate)

    private val core = object : GalbedexGimbalControlCore() {
        override fun isConnected() = SerialPortCommManager.isConnected(link)
        override fun writeData(cmd: String) = SerialPortCommManager.sendData(link, cmd.toByteArray())
    }

    private val events = object : CommListener {
        override fun onConnectSuccess() = RCSDKManager.onRcLinkUp()
        override fun onConnectFail(error: SkyException) = RCSDKManager.onRcLinkFail(error)
        override fun onDisconnect() = RCSDKManager.onRcLinkDown()
        private val pending = StringBuilder()

        /** Whole lines only: a push goes to its listeners, anything else to the request core. */
        override fun onReadData(data: ByteArray) {
            pending.append(String(data))
            while (true) {
                // Stops when no complete line is buffered, and a partial line waits in pending
                // until its carriage return arrives. With chunks "AT+OK -k3" and " -v1\r", the
                // first chunk yields nothing and the second yields one line.
                val end = pending.indexOf("\r").takeIf { it >= 0 } ?: return
                val line = pending.substring(0, end).trim()
                pending.delete(0, end + 1)
                if (line.startsWith("AT+KEY ")) {
                    // A push that lacks a -k or -v argument is skipped, and the loop moves on to
                    // the next line.
                    val id = core.getResultArgument(line, "-k") ?: continue
                    val value = core.getResultArgument(line, "-v") ?: continue
                    listeners.filter { it.key.id == id }.forEach { it.push(value) }
                } else {
                    // The carriage return removed by the split is put back before the core sees
                    // the line.
                    core.receiveData("$line\r".toByteArray())
                }
            }
        }
    }

    @JvmName("connectLink")
    internal fun connect() = SerialPortCommManager.connect(link, events)

    @JvmName("isLinkConnected")
    internal fun isConnected() = SerialPortCommManager.isConnected(link)

    @JvmName("disconnectLink")
    internal fun disconnect() {
        core.release()
        SerialPortCommManager.disconnect(link, events)
    }

    fun <T> get(key: KeyInfo<T>, callback: CompletionCallbackWith<T>) =
        core.sendCmdData("AT+KEY -k${key.id} -?", object : CompletionCallbackWith<String> {
            override fun onSuccess(value: String) {
                val result = try {
                    // A reply without a -v argument fails the !!, lands in the catch and is
                    // reported as DataAbortException, the same as a decode failure.
                    key.codec.decode(core.getResultArgument(value, "-v")!!)
                } catch (e: Exception) {
                    callback.onFailure(DataAbortException())
                    return
                }
                callback.onSuccess(result)
            }

            override fun onFailure(error: SkyException) = callback.onFailure(error)
        })

    fun <T> set(key: KeyInfo<T>, value: T, callback: CompletionCallback) =
        core.sendCmdData("AT+KEY -k${key.id} -v${key.codec.encode(value)}", object : CompletionCallbackWith<String> {
            override fun onSuccess(value: String) = callback.onResult(null)
            override fun onFailure(error: SkyException) = callback.onResult(error)
        })

    fun <T> listen(key: KeyInfo<T>, listener: KeyListener<T>) {
        listeners.add(Listening(key, listener))
        // Each call adds a new entry, even for a listener already registered, and sends the enable
        // command with no callback for its reply.
        core.sendCmdData("AT+KEY -k${key.id} -l1", null)
    }

    fun cancelListen(listener: KeyListener<*>) {
        val gone = listeners.filter { it.listener === listener }
        listeners.removeAll(gone)
        // Listening is turned off only for keys that no remaining entry still watches. Cancelling
        // one of two listeners on the same key therefore keeps the pushes coming.
        gone.map { it.key.id }.distinct().filter { id -> listeners.none { it.key.id == id } }
            .forEach { core.sendCmdData("AT+KEY -k$it -l0", null) }
    }
}
