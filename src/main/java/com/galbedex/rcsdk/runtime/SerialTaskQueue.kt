package com.galbedex.rcsdk.runtime

import java.util.concurrent.Executors

/** Runs its tasks one after another on a thread of its own. */
class SerialTaskQueue(name: String) {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, name).apply { isDaemon = true } }

    fun submit(task: Runnable) {
        executor.execute(task)
    }

    fun submit(task: () -> Unit) = submit(Runnable(task))
}
