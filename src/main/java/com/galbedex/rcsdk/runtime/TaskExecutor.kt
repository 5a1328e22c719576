package com.galbedex.rcsdk.runtime

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Runs SDK callbacks: on the main thread when RCSDKManager.setMainThreadCallBack(true) was
 * called, otherwise on one background thread, in the order they were posted.
 */
object TaskExecutor {
    @Volatile
    var mainThreadCallBack = false

    private val background = Executors.newSingleThreadExecutor { Thread(it, "TaskExecutor").apply { isDaemon = true } }
    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun post(task: () -> Unit) = execute(Runnable(task))

    fun execute(task: Runnable) {
        if (mainThreadCallBack) main.post(task) else background.execute(task)
    }
}
