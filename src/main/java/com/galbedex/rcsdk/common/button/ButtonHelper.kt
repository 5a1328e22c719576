/*
 * Compares each channel reading with the previous one and runs the configured actions on the
 * handler. A listener hears each result. start clears the stored reading, and stop makes readings
 * be ignored. setConfig must supply a handler before any action runs.
 */
package com.galbedex.rcsdk.common.button

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Turns the remote controller's channel readings into the actions of a ButtonConfig list, run on
 * a ButtonHandler (a payload), while started. Each listener hears each action's result.
 */
class ButtonHelper {
    private val listeners = CopyOnWriteArrayList<ButtonHandlerListener>()

    @Volatile
    private var configs: List<ButtonConfig> = emptyList()
    private var handler: ButtonHandler? = null
    /**
     * The previous reading. It is only touched inside the synchronized receiveButtonData and in
     * start.
     */
    private var last: IntArray? = null

    @Volatile
    private var started = false

    fun addListener(listener: ButtonHandlerListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: ButtonHandlerListener) {
        listeners.remove(listener)
    }

    fun setConfig(configs: List<ButtonConfig>, handler: ButtonHandler) {
        this.configs = configs.toList()
        this.handler = handler
    }

    fun start() {
        // Forgetting the old reading means CHANGE actions skip the first reading after a start.
        last = null
        started = true
    }

    fun stop() {
        started = false
    }

    @Synchronized
    fun receiveButtonData(values: IntArray) {
        val target = handler
        if (!started || target == null) return
        val previous = last
        // The reading is copied, so a caller reusing its array cannot change the baseline.
        last = values.copyOf()
        for (config in configs) {
            val index = config.button
            // Config indexes beyond this reading are skipped, not failed.
            if (index !in values.indices) continue
            // Without a previous value, old equals new. For example, ALWAYS on a first reading of
            // 1500 passes (1500, 1500).
            val old = previous?.getOrNull(index) ?: values[index]
            // CHANGE runs only on a real change. With previous[4]=1000 and values[4]=2000, it runs
            // with old 1000 and new 2000.
            if (config.mode == HandleButtonMode.CHANGE && (previous == null || old == values[index])) continue
            target.onHandleButton(config.action, old, values[index], values) { error ->
                listeners.forEach { it.onButtonActionResult(config.action, error == null) }
            }
        }
    }

    companion object {
        /** Channels 1 and 2 move the gimbal, 5 takes a photo, 6 starts or stops recording, 7 switches the LED. */
        fun createDefaultConfig(): MutableList<ButtonConfig> = mutableListOf(
            ButtonConfig(0, ButtonAction.GIMBAL_YAW, HandleButtonMode.ALWAYS),
            ButtonConfig(1, ButtonAction.GIMBAL_PITCH, HandleButtonMode.ALWAYS),
            ButtonConfig(4, ButtonAction.CAMERA_TAKE_PICTURE, HandleButtonMode.CHANGE),
            ButtonConfig(5, ButtonAction.CAMERA_RECORDVIDEO, HandleButtonMode.CHANGE),
            ButtonConfig(6, ButtonAction.LED_ON_OR_OFF, HandleButtonMode.CHANGE),
        )
    }
}
