/*
 * Flashes remote-controller firmware over an on-board serial port. upgrade checks the file, picks
 * the port device and baud rate from the detected device type, starts a SerialTransfer on the file
 * and then connects the port. listener2 passes port events and received bytes to the transfer, and
 * the transfer callback writes outgoing bytes to the port and reports progress. A single state
 * field, guarded by lock, moves from IDLE through INITIALIZING, TRANSFERRING and the success
 * states. closePort returns it to IDLE, which is the only state in which upgrade accepts a new
 * request.
 */
package com.galbedex.rcsdk.upgrade

import android.os.Build
import android.text.TextUtils
import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.commmanager.SerialPortCommKey
import com.galbedex.rcsdk.commmanager.SerialPortCommManager
import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.error.BusyException
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.upgrade.ComponentType
import com.galbedex.rcsdk.common.upgrade.UpgradeInfo
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState
import com.galbedex.rcsdk.log.Logger
import com.galbedex.rcsdk.runtime.AppSettings
import com.galbedex.rcsdk.runtime.DeviceDetector
import com.galbedex.rcsdk.serialtransfer.SerialTransfer
import java.io.File

internal class RcSerialUpgrader : UpgradeBase() {
    /**
     * Created on each upgrade call; cancel sets it to null, so later port bytes are no longer fed
     * to it.
     */
    private var transfer: SerialTransfer? = null
    private var port: SerialPortCommKey? = null

    private var portName: String? = null
    private var baudRate: Int? = null
    private var connectTime: Long = 0
    private var firmwarePath: String = ""
    /**
     * Holds the last state passed to reportState; getPercent reads it, and upgrade rejects new
     * requests unless it is IDLE.
     */
    private var state: UpgradeProgressState = UpgradeProgressState.IDLE
    private val lock = Any()

    /**
     * The same listener instance is passed to both connect and disconnect, so the manager can
     * match it when the port is released.
     */
    private val listener2 = object : CommListener {
        override fun onConnectFail(e: SkyException?) {
            Logger.get().e("串口连接失败")
            reportState(UpgradeProgressState.INITIALIZ_FAILED, SkyException(5001, e))
            closePort()
        }

        override fun onConnectSuccess() {
            Logger.get().i("串口已连接")
            connectTime = System.currentTimeMillis()
            // The transfer is opened only after the port connects, and port is already assigned by
            // then, so writes made through onWrite can reach the port.
            transfer?.open()
        }

        override fun onDisconnect() {
            Logger.get().i("串口断开连接")
            // Reads state under lock and tears down only while an upgrade is active, so a
            // disconnect seen in IDLE reports nothing further.
            val current = synchronized(lock) { state }
            if (current != UpgradeProgressState.IDLE) {
                closePort()
            }
        }

        override fun onReadData(data: ByteArray?) {
            data?.let {
                Logger.get().i("串口读到数据:${String(data)}")
                transfer?.receive(it)
            }
        }
    }

    override fun cancel(): SkyException? {
        transfer = null
        closePort()
        return null
    }

    override val componentType: ComponentType
        get() = ComponentType.RC

    /**
     * Reports IDLE first, even when no port is open, so listeners see the end of every attempt;
     * clearing port makes onWrite skip any further bytes.
     */
    private fun closePort() {
        synchronized(lock) {
            reportState(UpgradeProgressState.IDLE)
            port?.also {
                SerialPortCommManager.disconnect(it, listener2)
            }
            port = null
        }
    }

    override fun upgrade(filePath: String, args: Array<String>?, callback: CompletionCallback) {
        Logger.get().i("固件路径:$filePath")
        val file = File(filePath)
        if (!file.exists() || !file.isFile) {
            notifyResult(callback, InvalidArgumentExecption())
            return
        }
        val deviceType = DeviceDetector.getDeviceType()
        val portName = getPortName(deviceType)
        val rate = getBaudRate(deviceType)
        if (TextUtils.isEmpty(portName)) {
            notifyResult(callback, InvalidArgumentExecption())
            return
        }
        // The busy check and the move to INITIALIZING happen under one lock, so two concurrent
        // calls cannot both pass the IDLE test.
        synchronized(lock) {
            if (state != UpgradeProgressState.IDLE) {
                notifyResult(callback, BusyException())
                return
            }
            this.portName = portName
            baudRate = rate
            firmwarePath = filePath

            reportState(UpgradeProgressState.INITIALIZING)

            transfer = SerialTransfer(
                AppSettings.transferMode(),
                isRc = true,
                isH12 = deviceType == DeviceType.H12
            )
            transfer?.setCallback(object : SerialTransfer.SerialTransferCallback {
                override fun onStart() {
                    synchronized(lock) {
                        reportState(UpgradeProgressState.TRANSFERRING)
                    }
                }

                override fun onSuccess() {
                    synchronized(lock) {
                        reportState(UpgradeProgressState.TRANSFER_SUCCESS)
                        // The three closing states are emitted back to back, so the percent goes
                        // 98, 99, 100 before closePort reports IDLE.
                        reportState(UpgradeProgressState.UPGRADING)
                        reportState(UpgradeProgressState.UPGRADE_SUCCESS)
                    }
                    closePort()
                }

                // Codes are matched as signed bytes: -95 and -96 both give check_mode_failed, -22
                // gives failed_to_enter_upgrade_mode, and any other code gives failed, all wrapped
                // in error 5002.
                override fun onFailure(msgId: Byte) {
                    // map the failing message id to an error reason
                    val reason = when (msgId) {
                        (-95).toByte() -> {
                            "check_mode_failed"
                        }

                        (-96).toByte() -> {
                            "check_mode_failed"
                        }

                        (-22).toByte() -> {
                            "failed_to_enter_upgrade_mode"
                        }

                        else -> {
                            "failed"
                        }
                    }
                    reportState(UpgradeProgressState.TRANSFER_FAILED,SkyException(5002,reason))
                    closePort()
                }

                // Bytes are sent only while a port key exists; once closePort clears it, writes
                // are skipped.
                override fun onWrite(datas: ByteArray) {
                    port?.also {
                        SerialPortCommManager.sendData(it, datas)
                        Logger.get().i("串口发送数据:${String(datas)}")
                    }
                }

                override fun onUnhandled(msgId: Byte, datas: ByteArray) {}

                override fun onProgress(progress: Int) {
                    synchronized(lock) {
                        reportState(UpgradeProgressState.TRANSFERRING, process = progress)
                    }
                }
            })
            // The transfer is started on the file before the port key is created and connected;
            // its open call comes later, in onConnectSuccess.
            transfer?.start(filePath)

            // baudRate was assigned from rate a few lines above, so the non-null assertion holds
            // here.
            port = SerialPortCommManager.createCommKey(portName, baudRate!!)

            port?.also {
                SerialPortCommManager.connect(it, listener2)
            }

            // The callback only confirms that the upgrade was launched; progress and the final
            // outcome arrive through notifyUpgradeInfo.
            notifyResult(callback, null)
        }
    }

    /**
     * Unknown or null device types fall back to /dev/ttyHS2; G12 uses /dev/ttyHS0 only on API
     * level 27.
     */
    private fun getPortName(deviceType: DeviceType?): String {
        var portName = "/dev/ttyHS2"
        if (deviceType == DeviceType.G12) {
            portName = if (Build.VERSION.SDK_INT == 27) "/dev/ttyHS0" else "/dev/ttyHS2"
        } else if (deviceType == DeviceType.H12Pro) {
            portName = "/dev/ttyHS0"
        } else if (deviceType == DeviceType.H12) {
            portName = "/dev/ttyHS1"
        }
        return portName
    }

    /**
     * Stores the state before computing the percent, because getPercent reads the field rather
     * than this parameter.
     */
    private fun reportState(state: UpgradeProgressState, error: SkyException? = null, process: Int = 0) {
        this.state = state
        val percent = getPercent(process)
        val upgradeInfo = UpgradeInfo(percent, state, error)
        notifyUpgradeInfo(upgradeInfo)
    }

    /**
     * Maps the state to a percent: INITIALIZING is 1, TRANSFERRING spans 2 to 98, then 98, 99 and
     * 100 follow; IDLE and failure states give 0. For example, progress 50 gives 2 + 0.5 × 96 =
     * 50, and progress 100 gives 98.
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


    /**
     * H12 uses 921600, TC3 and G30 use 57600, and every other type uses 115200.
     */
    fun getBaudRate(deviceType: DeviceType): Int {
        var baudRate = 115200
        if (deviceType == DeviceType.H12) {
            baudRate = 921600
        } else if (deviceType == DeviceType.TC3 || deviceType == DeviceType.G30) {
            baudRate = 57600
        }
        return baudRate
    }
}
