/*
 * Runs one request at a time per handler: send queues, next starts the head and arms its timeout
 * on one daemon timer shared by all handlers, and a matching deliver or the timeout ends it and
 * starts the next. Listeners run outside the lock, so they may call send.
 */
package com.galbedex.rcsdk.runtime

import java.util.ArrayDeque
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Sends requests one at a time: the next one goes out when the current one is answered or times
 * out. deliver() hands a reply to the current request if its matcher accepts it.
 */
class RequestHandler<T>(private val timeoutMillis: Long = 2000L) {
    interface ResponseListener<T> {
        fun onResponse(request: Request<T>, data: T)
        fun onResponseTimeout(request: Request<T>)
    }

    class Request<T>(
        val tag: String,
        val send: () -> Unit,
        val matcher: ((T) -> Boolean)? = null,
        val responseListener: ResponseListener<T>,
    )

    private val queue = ArrayDeque<Request<T>>()
    private var current: Request<T>? = null
    private var timeout: ScheduledFuture<*>? = null

    @Synchronized
    fun send(request: Request<T>) {
        queue.add(request)
        if (current == null) next()
    }

    fun deliver(data: T) {
        val answered = synchronized(this) {
            val request = current ?: return
            // A null matcher accepts any reply, since null == false is false.
            if (request.matcher?.invoke(data) == false) return
            timeout?.cancel(false)
            current = null
            request
        }
        answered.responseListener.onResponse(answered, data)
        // Only if the listener did not already start a request by calling send.
        synchronized(this) { if (current == null) next() }
    }

    /**
     * Replies or timeouts that arrive later find no current request and are dropped.
     */
    @Synchronized
    fun clear() {
        timeout?.cancel(false)
        queue.clear()
        current = null
    }

    private fun next() {
        val request = queue.poll() ?: return
        current = request
        timeout = timer.schedule({
            val expired = synchronized(this) {
                // Identity check: a timeout that fires after its request was answered or cleared
                // finds another or no current request and does nothing.
                if (current !== request) return@schedule
                current = null
                request
            }
            expired.responseListener.onResponseTimeout(expired)
            synchronized(this) { if (current == null) next() }
        }, timeoutMillis, TimeUnit.MILLISECONDS)
        // Runs with the handler's lock held, after the timeout is armed.
        request.send()
    }

    private companion object {
        val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "RequestHandler").apply { isDaemon = true } }
    }
}
