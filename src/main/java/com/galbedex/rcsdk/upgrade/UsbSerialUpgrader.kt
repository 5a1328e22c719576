/*
 * Flashes S10 component firmware over a USB serial port named by the caller. upgrade takes the
 * port name from args[0] and the baud rate from args[1], starts a UsbTransfer on the file and
 * connects the port. listener3 passes connection events and received bytes to the transfer, and
 * the transfer callback writes to the port and reports progress. The state field, guarded by lock,
 * must be IDLE for a new upgrade to start. closePort returns it there after success, failure,
 * cancel or disconnect.
 */
package com.galbedex.rcsdk.upgrade

import android.text.TextUtils
import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.commmanager.USBSerialPortCommKey
import com.galbedex.rcsdk.commmanager.USBSerialPortCommManager
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.error.BusyException
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.upgrade.ComponentType
import com.galbedex.rcsdk.common.upgrade.UpgradeInfo
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState
import com.galbedex.rcsdk.log.Logger
import com.galbedex.rcsdk.usbtransfer.UsbTransfer
import java.io.File

internal class UsbSerialUpgrader : UpgradeBase() {
    /**
     * Replaced on each upgrade call; cancel closes it and sets it to null.
     */
    private var transfer: UsbTransfer? = null
    private var port: USBSerialPortCommKey? = null

    private var portName: String? = null
    private var baudRate: Int? = null
    private var connectTime: Long = 0
    private var firmwarePath: String = ""
    private var state: UpgradeProgressState = UpgradeProgressState.IDLE
    private val lock = Any()

    private val listener3 = object : CommListener {
        override fun onConnectFail(e: SkyException?) {
            Logger.get().e("USB串口连接失败")
            reportState(UpgradeProgressState.INITIALIZ_FAILED, SkyException(5001, e))
            closePort()
        }

        override fun onConnectSuccess() {
            Logger.get().i("USB串口已连接")
            connectTime = System.currentTimeMillis()
            transfer?.open()
        }

        override fun onDisconnect() {
            Logger.get().i("USB串口断开连接")
            // Tears down only while an upgrade is active; in IDLE the disconnect is only logged.
            val current = synchronized(lock) { state }
            if (current != UpgradeProgressState.IDLE) {
                closePort()
            }
        }

        override fun onReadData(data: ByteArray?) {
            data?.let {
                Logger.get().i("USB串口读到数据:${String(data)}")
                transfer?.receive(it)
            }
        }
    }

    /**
     * Closes the transfer before releasing the port, then reports IDLE through closePort; returns
     * null in every case.
     */
    override fun cancel(): SkyException? {
        transfer?.close()
        transfer = null
        closePort()
        return null
    }

    override val componentType: ComponentType
        get() = ComponentType.S10

    private fun closePort() {
        synchronized(lock) {
            reportState(UpgradeProgressState.IDLE)
            port?.also {
                USBSerialPortCommManager.disconnect(it, listener3)
            }
            port = null
        }
    }

    override fun upgrade(filePath: String, args: Array<String>?, callback: CompletionCallback) {
        Logger.get().i("路径:$filePath")
        val file = File(filePath)
        if (!file.exists() || !file.isFile) {
            notifyResult(callback, InvalidArgumentExecption())
            return
        }
        var portName: String? = null
        var rate: Int? = null
        // With fewer than two arguments, or a rate that is not an integer such as "abc", rate
        // stays null and the request is rejected as an invalid argument.
        if (args != null && args.size >= 2) {
            portName = args[0]
            rate = args[1].toIntOrNull()
        }
        if (rate == null || TextUtils.isEmpty(portName)) {
            notifyResult(callback, InvalidArgumentExecption())
            return
        }

        // Checking for IDLE and moving to INITIALIZING under the same lock keeps a second
        // concurrent call from starting a parallel transfer.
        synchronized(lock) {
            if (state != UpgradeProgressState.IDLE) {
                notifyResult(callback, BusyException())
                return
            }

            this.portName = portName
            baudRate = rate
            firmwarePath = filePath

            reportState(UpgradeProgressState.INITIALIZING)

            transfer = UsbTransfer()
            transfer?.setCallback(object : UsbTransfer.UsbTransferCallback {
                // Version reports from the transfer are ignored.
                override fun onVersion(
                    model: String,
                    version: Int
                ) {

                }


                override fun onStart() {
                    synchronized(lock) {
                        reportState(UpgradeProgressState.TRANSFERRING)
                    }
                }

                override fun onSuccess() {
                    synchronized(lock) {
                        reportState(UpgradeProgressState.TRANSFER_SUCCESS)
                        reportState(UpgradeProgressState.UPGRADING)
                        reportState(UpgradeProgressState.UPGRADE_SUCCESS)
                    }
                    closePort()
                }

                // The transfer's message text becomes the reason of error 5002 before the port is
                // released.
                override fun onFailure(msg: String) {
                    reportState(UpgradeProgressState.TRANSFER_FAILED, SkyException(5002, msg))
                    closePort()
                }

                // len is not used: the whole array is sent, and only while a port key exists.
                override fun onWrite(datas: ByteArray, len: Int) {
                    port?.also {
                        USBSerialPortCommManager.sendData(it, datas)
                        Logger.get().i("USB串口发送数据:${String(datas)}")
                    }
                }

                override fun onProgress(progress: Int) {
                    synchronized(lock) {
                        reportState(UpgradeProgressState.TRANSFERRING, process = progress)
                    }
                }
            })
            transfer?.start(filePath)

            // portName and rate were checked above as non-empty and non-null, and baudRate was
            // just assigned from rate.
            port = USBSerialPortCommManager.createCommKey(portName, baudRate!!)

            port?.also {
                USBSerialPortCommManager.connect(it, listener3)
            }

            notifyResult(callback, null)
        }
    }

    private fun reportState(state: UpgradeProgressState, error: SkyException? = null, process: Int = 0) {
        this.state = state
        val percent = getPercent(process)
        val upgradeInfo = UpgradeInfo(percent, state, error)
        notifyUpgradeInfo(upgradeInfo)
    }

    /**
     * Uses the same mapping as RcSerialUpgrader. For example, progress 25 while TRANSFERRING gives
     * 2 + 0.25 × 96 = 26, while failure and IDLE states give 0.
     */
    private fun getPercent(process: Int): Int {
        var current = 0
        when (state) {
            UpgradeProgressState.INITIALIZING -> {
                current = 1
            }

            UpgradeProgressState.TRANSFERRING -> {
                current = (2 + (process / 100f) * 96).toInt()
            }

            UpgradeProgressState.TRANSFER_SUCCESS -> {
                current = 98
            }

            UpgradeProgressState.UPGRADING -> {
                current = 99
            }

            UpgradeProgressState.UPGRADE_SUCCESS -> {
                current = 100
            }

            else -> {}
        }
        return current
    }


}
