/*
 * Delivers remote-controller stick channel arrays to rcChannelValueListener about every INTERVAL
 * ms. For H16, start() registers a KeyManager listener on keyH16Channels and thins out the pushed
 * updates by time. For other device types, start() runs a LopperThread that polls keyChannels each
 * interval and forwards every successful result. close() undoes both paths. The isRunLopperThread
 * flag is shared between the caller's thread and the poller, and writes from start(), interrupt()
 * and close() decide when the loop ends.
 */
package com.galbedex.camerafpv.helper

import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.rcsdk.KeyManager
import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.callback.KeyListener
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.key.RemoteControllerKey

/**
 * 监听器使用H16遥控器监听
 */
class VirtualRockerHelper(private val selectDeviceEnum: DeviceType) {
    companion object {
        /**
         * Serves both as the minimum gap between forwarded H16 updates and as the sleep between
         * polls.
         */
        const val INTERVAL = 45L//定时器45ms查询一次
    }

    private var mLopperThread: LopperThread? = null
    private var isRunLopperThread = false

    /**
     * 摇杆监听
     */
    var rcChannelValueListener: ((IntArray) -> Unit)? = null

    //上次H16回调RC摇杆的时间
    private var lastH16CallRcChannelValueListenerTime = 0L

    /**
     * H16遥控器的摇杆监听
     */
    private val channelKeyListener: KeyListener<IntArray> = object : KeyListener<IntArray> {
        override fun onValueChange(oldValue: IntArray?, newValue: IntArray?) {
            val currentTime = System.currentTimeMillis()
            // Updates at 0, 20 and 50 ms forward the ones at 0 and 50; 20 is dropped because 20 <
            // 45.
            if (currentTime - lastH16CallRcChannelValueListenerTime >= INTERVAL) {
                rcChannelValueListener?.run {
                    // A null value returns from onValueChange before the timestamp moves, so the
                    // next non-null value is not held back.
                    invoke(newValue ?: return)
                }
                lastH16CallRcChannelValueListenerTime = currentTime
            }
        }
    }

    /**
     * 启动查询摇杆线程
     */
    fun start() {
        when (selectDeviceEnum) {
            DeviceType.H16 -> {
                // Cancelling first keeps repeated start() calls from registering the same listener
                // twice.
                KeyManager.cancelListen(channelKeyListener)
                KeyManager.listen(RemoteControllerKey.keyH16Channels, channelKeyListener)
            }
            else -> {
                // This sets the shared flag false and wakes a sleeping poller before it is
                // replaced. The new thread's start() then sets the flag true again.
                mLopperThread?.interrupt()
                mLopperThread = LopperThread()
                mLopperThread?.start()
            }
        }
    }

    /**
     * 销毁线程
     */
    fun close() {
        isRunLopperThread = false
        mLopperThread?.interrupt()
        mLopperThread = null
        KeyManager.cancelListen(channelKeyListener)
    }

    /**
     * 获取查询的遥控器(注意：摇杆监听仅H16遥控器支持其他查询遥控器需要其他方式监听)
     */
    fun getDeviceType(): DeviceType {
        return selectDeviceEnum
    }

    inner class LopperThread : Thread() {
        override fun start() {
            LogUtils.test("${currentThread().name} 开始查询摇杆线程")
            isRunLopperThread = true
            super.start()
        }

        override fun interrupt() {
            isRunLopperThread = false
            super.interrupt()
        }

        override fun run() {
            super.run()
            LogUtils.test("${currentThread().name} 开始查询摇杆线程 run")
            try {
                while (isRunLopperThread) {
                    // For H16 or UNKNOWN the loop only sleeps and forwards nothing.
                    if (selectDeviceEnum != DeviceType.H16 && selectDeviceEnum != DeviceType.UNKNOWN) {
                        KeyManager.get(RemoteControllerKey.keyChannels, object : CompletionCallbackWith<IntArray> {
                            // A failed read is dropped, and the next poll tries again.
                            override fun onFailure(ex: SkyException?) {
                            }

                            override fun onSuccess(result: IntArray?) {
                                rcChannelValueListener?.run {
                                    result?.let {
                                        invoke(it)
                                    }
                                }
                            }
                        })
                    }
                    // Interrupting during this sleep throws InterruptedException, which leaves the
                    // loop through the catch below.
                    sleep(INTERVAL)
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
                LogUtils.test("${currentThread().name} 查询摇杆线程err:${e.toString()}")
            }
        }
    }

}
