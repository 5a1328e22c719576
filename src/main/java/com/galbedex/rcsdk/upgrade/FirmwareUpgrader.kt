/*
 * Runs a firmware upgrade for one component by uploading a local firmware file to the device over
 * FTP, then driving a UDP text-command exchange until a reply confirms the new version. upgrade()
 * checks the arguments, opens the UDP control link (plus optional version links), reports
 * acceptance and starts a watchdog thread. The control link's connect callback either queues the
 * FTP task directly or first requests the sky version, depending on the device type. After the
 * upload, runUpgradeTask sends AT+UPGRADE, and replies move from the listeners onto the same
 * serial queue, stepping atState through WAIT_AT_UPGRADE and WAIT_AT_INFO to success or failure.
 * Every terminal path reports through updateState and then calls resetUpgrade, which tears the
 * session down and returns it to IDLE; lastUpgradeLock guards the state shared by the caller, the
 * watchdog, the listeners and the queue.
 */
package com.galbedex.rcsdk.upgrade

import android.text.TextUtils
import com.galbedex.rcsdk.KeyManager
import com.galbedex.rcsdk.comm.CommListener
import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.rcsdk.common.airlink.SetAutoAndDuration
import com.galbedex.rcsdk.common.airlink.SetFrameChangeDuration
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.BusyException
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.upgrade.ComponentType
import com.galbedex.rcsdk.common.upgrade.UpgradeInfo
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState
import com.galbedex.rcsdk.commmanager.Connection
import com.galbedex.rcsdk.commmanager.UDPCommManager
import com.galbedex.rcsdk.key.AirLinkKey
import com.galbedex.rcsdk.helper.FileHasher
import com.galbedex.rcsdk.helper.FileUtils
import com.galbedex.rcsdk.helper.Logger
import com.galbedex.rcsdk.helper.NetUtils
import com.galbedex.rcsdk.runtime.AppSettings
import com.galbedex.rcsdk.runtime.ByteConverter
import com.galbedex.rcsdk.runtime.DeviceDetector
import com.galbedex.rcsdk.runtime.SerialTaskQueue
import com.galbedex.rcsdk.utils.RCSDKUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPClientConfig
import org.apache.commons.net.ftp.FTPReply

internal class FirmwareUpgrader(componentType: ComponentType) : UpgradeBase() {
    /**
     * Tracks the command exchange that follows a finished transfer. IDLE makes both reply handlers
     * return at once, WAIT_AT_UPGRADE is set when AT+UPGRADE is sent, and WAIT_AT_INFO is set once
     * an OK reply arrives.
     */
    enum class UpgradeState {
        IDLE,
        WAIT_AT_UPGRADE,
        WAIT_AT_INFO,
    }

    override var componentType: ComponentType = componentType

    /**
     * Set from the device detector when the control link connects, and set back to UNKNOWN at the
     * end of resetUpgrade. Only G12, G20 and G30 make a reset touch the auto-MCS setting or the
     * duration thread.
     */
    var deviceType: DeviceType = DeviceType.UNKNOWN

    /**
     * When false, a reset of a G12/G20/G30 session writes false to KeySetAutoMCS. When true, the
     * reset stops the duration thread instead.
     */
    var skipAutoMcs: Boolean = false


    /**
     * Caps how many times the watchdog may resend AT+UPGRADE (or fake an OK reply) after a
     * timeout. It is counted in the field retryCount, which is zeroed just before the command is
     * first sent.
     */
    private val maxRetries = 3
    private val targetDirectory = "/mnt/mtd/upgrade"
    /**
     * Caps the upload loop in runUpgradeTask. Each attempt may try passive mode and then active
     * mode, so up to six uploads can run.
     */
    private val maxRetryAttempts = 3
    /**
     * Replaced on every upgrade() call: the optional seventh argument is used when it is
     * non-empty, otherwise AppSettings' default name. It is the remote FTP name and also the last
     * field of the AT+UPGRADE command.
     */
    private var targetFileName: String = AppSettings.instance.initialUpgradeFileName()
    /**
     * Name of the entry inside the firmware file whose content becomes upgradeVersion, the text
     * that version replies must contain.
     */
    private val infoFileName = "version"
    /**
     * Guards upgradeState reads, atState, lastUpgradeTime and upgradeVersion, which the caller
     * thread, the watchdog, the listeners and the serial queue all touch.
     */
    private val lastUpgradeLock = Any()
    /**
     * Time AT+UPGRADE was last sent. The watchdog measures its 18 s timeout from here.
     */
    private var lastUpgradeTime: Long = 0
    private var lastInfoTime: Long = 0
    private var port: Int = 0
    /**
     * Taken from the optional eighth argument, 0 when it is missing or not a number. A value above
     * 0 is used as both the port and the third argument when the version links are created.
     */
    private var eptzVer = 0
    private var retryTimes = 0
    private var ftpPort: Int = 0
    private var userName: String = ""
    private var password: String = ""
    /**
     * Holds the device IP from args[1]. It is the host for both FTP connect calls.
     */
    private var path: String = ""
    private var upgradeFile: String = ""
    private var controlLink: Connection? = null
    private var upgradeVersion: String = ""
    /**
     * True from upgrade() until resetUpgrade. The watchdog loop, the upload retry loop,
     * reconnectFtp and the copy loop in uploadFile all stop when it turns false.
     */
    private var upgrading = false
    /**
     * True only for EPTZ components. It lets the watchdog resend or fake the AT+UPGRADE reply
     * instead of failing on the first timeout.
     */
    private var available = false
    /**
     * The FTP data stream of the upload in progress. It is kept in a field so resetUpgrade can
     * close it and cut a blocked write short.
     */
    private var outputStream: OutputStream? = null
    private var atState = UpgradeState.IDLE

    /**
     * Single serial queue for the FTP task, reply handling and asynchronous resets. Work submitted
     * here runs one task at a time, in order.
     */
    private val threadPool: SerialTaskQueue = SerialTaskQueue("SkyUpgrade")

    /**
     * Progress state sent to listeners. upgrade() accepts a new session only while it is IDLE, and
     * only doReset sets it back to IDLE.
     */
    private var upgradeState = UpgradeProgressState.IDLE

    /**
     * The last AT+UPGRADE line sent, kept so the watchdog can resend it unchanged.
     */
    private var upgradeCmd: String? = null
    private var retryCount = 0
    /**
     * The watchdog started by upgrade(). scheduleReset interrupts it to cut its 500 ms sleep
     * short.
     */
    private var thread: Thread? = null
    /**
     * Returns null in every case. When a session is active, the teardown is queued asynchronously,
     * so the state may still be non-IDLE when this returns.
     */
    override fun cancel(): SkyException? {
        val state = synchronized(lastUpgradeLock) { upgradeState }
        if (state == UpgradeProgressState.IDLE) {
            return null
        }
        Logger.getInstance().info("主动停止升级")
        resetUpgrade(sync = false, tag = "do reset 主动停止升级")
        return null
    }

    /**
     * Takes args as port, IP, retry count, FTP port, user, password, then optional remote file
     * name and version port. The callback reports only whether the session was accepted; progress
     * and the final result arrive through notifyUpgradeInfo.
     */
    override fun upgrade(
        filePath: String,
        args: Array<String>?,
        callback: CompletionCallback
    ) {
        Logger.getInstance().info("路径:$filePath")

        val fileObj = File(filePath)
        // A missing file, or fewer than six arguments, is rejected before any state changes.
        if (!fileObj.exists() || !fileObj.isFile || args == null || args.size < 6) {
            notifyResult(callback, InvalidArgumentExecption())
            return
        }

        // toIntOrNull makes a non-numeric port, retry count or FTP port null, and the check below
        // turns that into InvalidArgumentExecption instead of a parse exception.
        val port = args[0].toIntOrNull()
        val ip = args[1]
        val retryTimes = args[2].toIntOrNull()
        val ftpPort = args[3].toIntOrNull()
        val user = args[4]
        val pass = args[5]
        val remotePath = args.getOrNull(6) ?: ""
        val eptzVer = args.getOrNull(7)?.toIntOrNull() ?: 0

        if (port == null || TextUtils.isEmpty(ip) || retryTimes == null ||
            ftpPort == null || TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)
        ) {
            notifyResult(callback, InvalidArgumentExecption())
            return
        }

        // The IDLE check and the state writes share one lock, so two overlapping calls cannot both
        // start a session; the second gets BusyException.
        synchronized(lastUpgradeLock) {
            if (upgradeState != UpgradeProgressState.IDLE) {
                notifyResult(callback, BusyException())
                return
            }

            this.port = port
            this.path = ip
            this.retryTimes = retryTimes
            this.eptzVer = eptzVer
            this.ftpPort = ftpPort
            this.userName = user
            this.password = pass
            this.upgradeFile = filePath
            this.upgradeVersion = ""

            this.targetFileName = if (TextUtils.isEmpty(remotePath)) {
                AppSettings.instance.defaultUpgradeFileName()
            } else {
                remotePath
            }
            this.upgrading = true
            this.available = this.componentType == ComponentType.EPTZ
            // Leaves IDLE before the links are created, so a second upgrade() call made during
            // setup is already rejected as busy.
            updateState(UpgradeProgressState.INITIALIZING, null)

            // The listener registered here receives the connect result, which decides when the FTP
            // upload starts.
            this.controlLink =
                UDPCommManager.createCommKey(port, ip, retryTimes)

            this.controlLink?.let {
                UDPCommManager.addListener(it, controlListener)
            }

            // The version links are optional. Without a version port, completion is detected only
            // from the AT+INFO reply on the control link.
            if (eptzVer > 0) {
                this.verLink = UDPCommManager.createCommKey(eptzVer, ip, eptzVer)
                this.verLink?.let {
                    UDPCommManager.addListener(it, verListener)
                }
                // 默认IP与指定IP不同时，再向默认IP查询版本
                if (AppSettings.instance.defaultIp() != ip) {
                    this.topLink = UDPCommManager.createCommKey(eptzVer, AppSettings.instance.defaultIp(), eptzVer)
                    this.topLink?.let {
                        UDPCommManager.addListener(it, topListener)
                    }
                }
            }
            // Reported while the lock is still held, and before the watchdog starts.
            notifyResult(callback, null)
        }

        this.thread = object : Thread() {
            override fun run() {
                super.run()
                // The loop ends when resetUpgrade clears upgrading. resetUpgrade clears the flag
                // before scheduleReset interrupts this thread, so the interrupt only needs to wake
                // the sleep.
                while (upgrading && !this.isInterrupted) {
                    try {
                        sleep(500)
                    } catch (e: Exception) {
                    }

                    // 等待AT+UPGRADE回复时检查是否超时
                    var state: UpgradeState
                    var time: Long
                    // atState and lastUpgradeTime are read together under the lock, so the timeout
                    // uses the time that belongs to the state that was read.
                    synchronized(lastUpgradeLock) {
                        state = atState
                        time = lastUpgradeTime
                    }
                    if (state == UpgradeState.WAIT_AT_UPGRADE) {
                        val diff = System.currentTimeMillis() - time
                        // Only the AT+UPGRADE wait is timed here. Example: a command sent at t=0
                        // times out on the first check after t=18000 ms; with 500 ms sleeps that
                        // is about 18.0 to 18.5 s.
                        if (diff > 18000) {
                            Logger.getInstance().info("升级指令没回复")
                            if (available) {
                                if (retryCount < maxRetries) {
                                    retryCount++
                                    if (NetUtils.isReachable(ip)) {
                                        val lastCmd = upgradeCmd
                                        if (lastCmd != null) {
                                            // Resetting the send time restarts the 18 s window, so
                                            // each resend gets its own full timeout.
                                            synchronized(lastUpgradeLock) {
                                                lastUpgradeTime = System.currentTimeMillis()
                                            }
                                            Logger.getInstance().info("ping通,重新发送最后一次AT+UPGRADE")
                                            UDPCommManager.sendData(
                                                controlLink!!,
                                                lastCmd.toByteArray()
                                            )
                                        } else {
                                            Logger.getInstance().info("ping通,没有最后一次AT+UPGRADE")
                                            updateState(
                                                UpgradeProgressState.UPGRADE_FAILED,
                                                SkyException(5003, "AT+UPGRADE timeout")
                                            )
                                            resetUpgrade(
                                                sync = false,
                                                tag = "do reset 升级指令没回复"
                                            )
                                        }
                                    } else {
                                        Logger.getInstance().info("ping不通,APP认为相机在升级了,手动调用成功(实际上没有收到数据)")
                                        // Feeds a fake reply through the normal control-link
                                        // handler. Because it contains both "AT+UPGRADE" and "OK",
                                        // it is handled exactly like a real success reply.
                                        controlListener.onReadData("AT+UPGRADE OK (tips:App Send)".toByteArray())
                                    }
                                } else {
                                    Logger.getInstance().info("AT+UPGRADE超时")
                                    updateState(
                                        UpgradeProgressState.UPGRADE_FAILED,
                                        SkyException(5003, "AT+UPGRADE timeout")
                                    )
                                    resetUpgrade(
                                        sync = false,
                                        tag = "do reset 升级指令没回复"
                                    )
                                }
                            } else {
                                Logger.getInstance().info("AT+UPGRADE超时")
                                updateState(
                                    UpgradeProgressState.UPGRADE_FAILED,
                                    SkyException(5003, "AT+UPGRADE timeout")
                                )
                                resetUpgrade(
                                    sync = false,
                                    tag = "do reset 升级指令没回复"
                                )
                            }
                        }
                    }
                }
            }
        }
        this.thread!!.start()
    }

    /**
     * Clears upgrading and closes the data stream first, so the upload loop and the watchdog stop
     * before links are torn down. The rest of the teardown runs inline when sync is true, or later
     * on the serial queue.
     */
    fun resetUpgrade(sync: Boolean = false, tag: String? = null) {
        Logger.getInstance().info("reset:$tag")
        this.upgrading = false
        try {
            if (outputStream != null) {
                outputStream!!.close()
            }
        } catch (ignored: Exception) {
        }

        // Only these three device types have their air-link setting changed on reset. The
        // KeySetAutoMCS write passes a callback that ignores its result.
        if (this.deviceType == DeviceType.G12 || this.deviceType == DeviceType.G20 || this.deviceType == DeviceType.G30) {
            if (!this.skipAutoMcs) {
                KeyManager.set(AirLinkKey.KeySetAutoMCS, false) { e: SkyException? -> }
            } else {
                stopDurationThread()
            }
        }
        scheduleReset(sync, tag)
        // Reset after the teardown is scheduled. doReset does not read deviceType, so the order
        // does not affect the queued work.
        this.deviceType = DeviceType.UNKNOWN
    }

    fun logDebug(log: String?) {
        if (debugEnabled) {
            Logger.getInstance().info(log)
        }
    }

    /**
     * Writes upgradeState before computing the percent, because mapProgressPercent reads the new
     * state. transferringProgress only matters for TRANSFERRING.
     */
    fun updateState(state: UpgradeProgressState, error: SkyException? = null, transferringProgress: Int = 0) {
        this.upgradeState = state
        val percent = mapProgressPercent(transferringProgress)
        Logger.getInstance().info("状态变更:" + state + "." + error?.message)
        notifyUpgradeInfo(UpgradeInfo(percent, state, error))
    }

    // 按状态换算总进度：初始化1%，传输1%-97%，传输成功98%，升级中99%，升级成功100%，其余为0
    fun mapProgressPercent(progress: Int): Int {
        return when (upgradeState) {
            UpgradeProgressState.IDLE -> {
                0
            }

            UpgradeProgressState.INITIALIZING -> {
                1
            }

            UpgradeProgressState.TRANSFERRING -> {
                // Maps 0..100 onto 1..97. Example: 50 gives 1 + (0.5 × 96) = 49, and 100 gives 97,
                // which leaves 98 for TRANSFER_SUCCESS.
                1 + (progress / 100f * 96).toInt()
            }

            UpgradeProgressState.TRANSFER_SUCCESS -> 98

            UpgradeProgressState.UPGRADING -> 99

            UpgradeProgressState.UPGRADE_SUCCESS -> 100
            else -> 0
        }
    }

    /**
     * With sync true the teardown runs on the calling thread. In the shown callers that thread is
     * already a serial-queue task, so the teardown finishes before that task ends.
     */
    fun scheduleReset(sync: Boolean = false, tag: String? = null) {
        val wrapper = Runnable { doReset(tag) }
        if (sync) {
            wrapper.run()
        } else {
            threadPool.submit(wrapper)
        }
        try {
            if (thread != null) {
                thread!!.interrupt()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Under the lock, this returns the state to IDLE, unregisters all three listeners and sets
     * atState to IDLE. From then on, late replies are dropped by the IDLE checks in both reply
     * handlers.
     */
    fun doReset(source: String?) {
        Logger.getInstance().info("doReset run --- start")
        synchronized(lastUpgradeLock) {
            if (source != null) {
                Logger.getInstance().info("doReset execute:$source")
            }
            updateState(UpgradeProgressState.IDLE, null)
            if (controlLink != null) {
                UDPCommManager.removeListener(controlLink!!, controlListener)
            }
            controlLink = null
            if (verLink != null) {
                UDPCommManager.removeListener(verLink!!, verListener)
            }
            verLink = null
            if (topLink != null) {
                UDPCommManager.removeListener(topLink!!, topListener)
            }
            topLink = null
            atState = UpgradeState.IDLE
        }
        // The FTP client is logged out and disconnected on a separate thread, because
        // closeFtpClient sleeps and may block on the network.
        if (ftpClient != null) {
            val client = ftpClient
            Thread { closeFtpClient(client!!) }.start()
        }
        ftpClient = null
        // stopSending joins each sender thread, so this waits for any send in progress to finish.
        if (infoSender != null) {
            infoSender!!.stopSending()
        }
        infoSender = null
        if (verSender != null) {
            verSender!!.stopSending()
        }
        verSender = null
        if (topSender != null) {
            topSender!!.stopSending()
        }
        topSender = null
        Logger.getInstance().info("doReset run --- end")
    }

    /**
     * Queues the FTP task behind any work already waiting on the serial queue.
     */
    fun submitUpgrade() {
        threadPool.submit { runUpgradeTask() }
    }

    /**
     * Returns null once the session is stopped, and each caller treats that as a signal to leave
     * the retry loop. The old client is logged out and disconnected, each failure only logged,
     * with 500 ms and 1 s pauses before the new connection.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun reconnectFtp(): FTPClient? {
        if (!upgrading) {
            return null
        }
        Logger.getInstance().info("FTP reconnect")
        val client = ftpClient
        try {
            client?.logout()
        } catch (e: Exception) {
            Logger.getInstance().error("ftpClient logout:$e")
        }
        Thread.sleep(500)
        try {
            client?.disconnect()
        } catch (e: Exception) {
            Logger.getInstance().error("ftpClient disconnect:$e")
        }
        Thread.sleep(1000)
        val newClient = FTPClient()
        // Published before connecting, so a reset during the connect can still reach and close the
        // new client.
        ftpClient = newClient
        val config = FTPClientConfig()
        config.unparseableEntries = true
        newClient.configure(config)
        // The reconnect uses 20 s connect timeouts and a 5 min data timeout, unlike the 60 s and 3
        // min of the first connection in runUpgradeTask.
        newClient.defaultTimeout = 20000
        newClient.connectTimeout = 20000
        newClient.setDataTimeout(5 * 60 * 1000)
        newClient.connect(path, ftpPort)
        newClient.setRemoteVerificationEnabled(false)
        newClient.setUseEPSVwithIPv4(true)
        // The login result is not checked here; a failed login shows up later as an exception or a
        // failed upload.
        newClient.login(userName, password)
        Logger.getInstance().info("FTP reconnected")
        return newClient
    }

    /**
     * Synchronized with startDurationThread on this instance. The interrupt clears the thread's
     * running flag and wakes its wait, so its loop ends after the current pass.
     */
    @Synchronized
    fun stopDurationThread() {
        if (durationThread != null) {
            durationThread!!.interrupt()
        }
        durationThread = null
    }

    /**
     * Replaces any running duration thread, so at most one thread started here keeps sending the
     * duration setting.
     */
    @Synchronized
    fun startDurationThread(intervalMs: Long, durationMs: Int, version: Int) {
        if (durationThread != null) {
            durationThread!!.interrupt()
        }
        durationThread = DurationThread(intervalMs, durationMs, version)
        durationThread!!.start()
    }

    /**
     * Handles the main UDP link. Its connect callback decides whether the upload starts, and its
     * data callback moves AT replies onto the serial queue.
     */
    private val controlListener: CommListener = object : CommListener {
        override fun onConnectSuccess() {
            var newType = DeviceDetector.instance.currentDeviceType()
            if (newType == DeviceType.UNKNOWN) {
                newType = RCSDKUtils.getDeviceType()
            }
            deviceType = newType
            // For G12, G20, G30 and TC3, the upload is not queued here; the sky version is
            // requested through KeyVersionCallback first.
            when (newType) {
                DeviceType.G12,
                DeviceType.G20,
                DeviceType.G30,
                DeviceType.TC3 -> {
                    // 先获取天空端版本
                    KeyManager.get(AirLinkKey.KeySkyVersion, KeyVersionCallback(this@FirmwareUpgrader))
                }

                else -> {
                    // 直接开始上传固件
                    submitUpgrade()
                }
            }
        }

        override fun onConnectFail(e: SkyException) {
            Logger.getInstance().info("连接失败")
            // A failed connection ends the session with code 5001 before any FTP work starts.
            updateState(UpgradeProgressState.INITIALIZ_FAILED, SkyException(5001, e))
            resetUpgrade(sync = false, tag = "do reset 连接失败")
        }

        override fun onReadData(bytes: ByteArray?) {
            if (bytes == null) {
                return
            }
            val data = String(bytes)
            logDebug("升级固件(FTP)->收到数据:$data")
            // Handling is queued so it stays ordered after the FTP task and any queued resets.
            threadPool.submit { logVersionHandled(data) }
        }

        override fun onDisconnect() {
            Logger.getInstance().info("断开连接")
        }
    }

    private var infoSender: AtCommandSender? = null

    /**
     * Handles replies from the version links. Only replies that arrive in WAIT_AT_INFO and contain
     * both "#TP" and "VER" decide the result.
     */
    fun handleVersionResponse(resultString: String) {
        // -2 means the reply was ignored, 1 means the version matches (success) and -1 means a
        // mismatch (failure). The decision is made under the lock, and the reporting and reset
        // happen after the lock is released.
        var complete = -2
        synchronized(lastUpgradeLock) {
            if (atState == UpgradeState.IDLE) {
                return
            }
            if (atState == UpgradeState.WAIT_AT_INFO && resultString.contains(
                    "#TP",
                    ignoreCase = true
                )
            ) {
                if (resultString.contains("VER", ignoreCase = true)) {
                    var version = resultString
                    try {
                        // Characters 10 to 15 hold the version. If the reply is too short, the
                        // substring call throws, and the catch leaves the whole reply as the
                        // version text.
                        val head = resultString.substring(10, 16)
                        if (!head.contains(".")) {
                            // When those six characters contain no dot, each two-character pair is
                            // passed to ByteConverter.parseHex and the three results are joined
                            // with dots. Otherwise the six characters are used unchanged.
                            version = ("" + ByteConverter.instance.parseHex(
                                resultString.substring(
                                    10,
                                    12
                                )
                            ) +
                                    "." + ByteConverter.instance.parseHex(
                                resultString.substring(
                                    12,
                                    14
                                )
                            ) +
                                    "." + ByteConverter.instance.parseHex(
                                resultString.substring(14, 16)
                            ))
                        } else {
                            version = head
                        }
                    } catch (ignored: Exception) {
                    }

                    Logger.getInstance().info(version)
                    // A case-insensitive substring match. An empty upgradeVersion (nothing found
                    // in the firmware file) accepts any version reply.
                    if (upgradeVersion.isEmpty() || version.contains(upgradeVersion, ignoreCase = true)) {
                        complete = 1
                    } else {
                        complete = -1
                    }
                }
            }
        }
        try {
            if (complete == 1) {
                // 升级 成功
                updateState(UpgradeProgressState.UPGRADE_SUCCESS, null)
                Logger.getInstance().info("处理Top结果 ok")
                // sync is true because this already runs on the serial queue, so the teardown
                // finishes before the next queued reply is handled.
                resetUpgrade(sync = true, tag = "do reset 处理Top结果 ok")
            } else if (complete == -1) {
                throw Exception("Upgrade failed, please try again")
            }
        } catch (e: Exception) {
            Logger.getInstance().info("处理Top结果 err:" + e.message)
            updateState(UpgradeProgressState.UPGRADE_FAILED, SkyException(5005, e))
            resetUpgrade(sync = true, tag = "do reset 处理Top结果 err")
        }
    }

    private var verSender: AtCommandSender? = null
    /**
     * Handles the version link on the device IP. The link events are ignored; only data is used,
     * and it goes to the queue through dispatchVersionResponse.
     */
    private val verListener: CommListener = object : CommListener {
        override fun onReadData(bytes: ByteArray?) {
            if (bytes == null) {
                return
            }
            val data = String(bytes)
            logDebug("升级固件(FTP)->收到数据2:$data")
            dispatchVersionResponse(data)
        }

        override fun onConnectSuccess() {}

        override fun onConnectFail(e: SkyException) {}

        override fun onDisconnect() {}
    }
    private var topSender: AtCommandSender? = null
    /**
     * Handles the same version query sent to the default IP. It is created only when the default
     * IP differs from the device IP.
     */
    private val topListener: CommListener = object : CommListener {
        override fun onReadData(bytes: ByteArray?) {
            if (bytes == null) return
            val data = String(bytes)
            logDebug("升级固件(FTP)->收到数据(默认IP):$data")
            dispatchVersionResponse(data)
        }

        override fun onConnectSuccess() {}

        override fun onConnectFail(e: SkyException) {}

        override fun onDisconnect() {}
    }

    fun dispatchVersionResponse(resultString: String) {
        threadPool.submit { handleVersionResponse(resultString) }
    }

    // 每隔1秒重复发送同一条指令，直到调用stopSending
    class AtCommandSender(
        private val controlLink: Connection,
        private val command: String
    ) : Thread() {
        /**
         * lock lets stopSending wake the one-second wait at once instead of waiting for it to run
         * out.
         */
        private val lock = Object()
        private var running = false
        /**
         * Clears running, wakes the wait and joins the thread, so no send happens after this
         * returns. If the join is interrupted, the sender thread is interrupted instead.
         */
        fun stopSending() {
            running = false
            try {
                synchronized(lock) {
                    running = false
                    lock.notifyAll()
                }
                join()
            } catch (e: Exception) {
                try {
                    interrupt()
                } catch (ignored: Exception) {
                }
            }
        }

        /**
         * Sends the command, then waits up to 1000 ms. Exceptions from the send or the wait are
         * swallowed, so the loop keeps running until running is cleared.
         */
        override fun run() {
            super.run()
            running = true
            while (running) {
                try {
                    UDPCommManager.sendData(controlLink, command.toByteArray())
                    synchronized(lock) {
                        if (running) {
                            lock.wait(1000)
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Controls only the logDebug output of received data. Nothing in the shown code changes it
     * from false.
     */
    private var debugEnabled: Boolean = false

    /**
     * Handles control-link replies on the serial queue. In WAIT_AT_UPGRADE it looks for the
     * AT+UPGRADE result; in WAIT_AT_INFO it looks for an AT+INFO reply with the expected version.
     */
    fun logVersionHandled(resultString: String) {
        Logger.getInstance().info("onReadData run --- start")
        var upgradeComplete = 0
        var infoComplete = 0
        // The state change is made under the lock, together with the classification, so a second
        // matching reply cannot be taken as OK twice.
        synchronized(lastUpgradeLock) {
            if (atState == UpgradeState.IDLE) {
                Logger.getInstance().info("onReadData run --- end")
                return
            }
            if (atState == UpgradeState.WAIT_AT_UPGRADE) {
                if (resultString.contains("AT+UPGRADE", ignoreCase = true)) {
                    // A line with AT+UPGRADE but without OK counts as refused. The whole reply
                    // text becomes the message of a 5004 failure.
                    if (resultString.contains("OK", ignoreCase = true)) {
                        upgradeComplete = 1
                        atState = UpgradeState.WAIT_AT_INFO
                    } else {
                        upgradeComplete = -1
                        atState = UpgradeState.IDLE
                    }
                }
            } else if (atState == UpgradeState.WAIT_AT_INFO && resultString.contains(
                    "AT+INFO",
                    ignoreCase = true
                )
            ) {
                // Same rule as for version replies: case-insensitive containment, with an empty
                // expected version accepting any reply.
                if (upgradeVersion.isEmpty() || resultString.contains(
                        upgradeVersion,
                        ignoreCase = true
                    )
                ) {
                    infoComplete = 1
                } else {
                    infoComplete = -1
                }
            }
        }
        var tmpException: Exception? = null
        if (upgradeComplete == 1) {
            // 传输成功并收到AT+UPGRADE OK，进入升级中状态
            try {
                updateState(UpgradeProgressState.UPGRADING, null)
                lastInfoTime = System.currentTimeMillis()

                // 等待30秒后再查询版本
                try {
                    // Waits 30 s (3 × 10000 ms) before polling starts. Because this runs on the
                    // serial queue, every task queued after it waits too.
                    Thread.sleep((3 * 10000).toLong())
                } catch (ignored: Exception) {
                }

                // 接收到AT+UPGRADE OK指令后,改成定时发送AT+INFO，每隔1秒发送一次
                if (infoSender != null) {
                    infoSender!!.stopSending()
                }
                // AT+INFO is polled every second on the control link. Any earlier sender is
                // stopped first so only one polls.
                infoSender = AtCommandSender(controlLink!!, "AT+INFO\r\n")
                infoSender!!.start()
                // 再发送#TPUD2rVER0051指令到ver端口，每隔1秒发送一次
                if (verLink != null) {
                    if (verSender != null) {
                        verSender!!.stopSending()
                    }
                    // The same query is polled on each version link that exists. Whichever reply
                    // matches first completes the upgrade in handleVersionResponse.
                    verSender = AtCommandSender(verLink!!, "#TPUD2rVER0051\r\n")
                    verSender!!.start()
                }
                // 再发送#TPUD2rVER0051指令到默认IP，每隔1秒发送一次
                if (topLink != null) {
                    if (topSender != null) {
                        topSender!!.stopSending()
                    }
                    topSender = AtCommandSender(topLink!!, "#TPUD2rVER0051\r\n")
                    topSender!!.start()
                }
            } catch (e: Exception) {
                tmpException = e
            }
        } else if (upgradeComplete == -1) {
            tmpException = Exception(resultString)
        }
        // A failure to start polling and a refused AT+UPGRADE both end here with code 5004.
        if (tmpException != null) {
            Logger.getInstance().info("处理AT+UPGRADE结果 err:" + tmpException.message)
            updateState(UpgradeProgressState.UPGRADE_FAILED, SkyException(5004, tmpException))
            resetUpgrade(sync = true, tag = "do reset 处理AT+UPGRADE结果 err")
            Logger.getInstance().info("onReadData run --- end")
            return
        }
        // 0 means the reply was neither an AT+UPGRADE nor an AT+INFO result. The method then
        // returns and the pollers keep running.
        if (infoComplete == 1) {
            try {
                updateState(UpgradeProgressState.UPGRADE_SUCCESS, null)
                Logger.getInstance().info("处理AT+INFO结果 ok")
                resetUpgrade(sync = true, tag = "do reset 处理AT+INFO结果 ok")
                Logger.getInstance().info("onReadData run --- end")
                return
            } catch (e: Exception) {
                tmpException = e
            }
        } else if (infoComplete == -1) {
            tmpException = Exception("Upgrade failed, please try again")
        } else {
            Logger.getInstance().info("onReadData run --- end")
            return
        }
        if (tmpException != null) {
            Logger.getInstance().info("处理AT+INFO err " + tmpException.message)
            updateState(UpgradeProgressState.UPGRADE_FAILED, SkyException(5005, tmpException))
            resetUpgrade(sync = true, tag = "do reset 处理AT+INFO err ")
        }
        Logger.getInstance().info("onReadData run --- end")
    }

    /**
     * Set only through the synchronized start and stop methods.
     */
    private var durationThread: DurationThread? = null
    /**
     * Points at the default IP with the version port, or is null when the version port is 0 or the
     * default IP equals the device IP.
     */
    private var topLink: Connection? = null
    private var verLink: Connection? = null

    // 按间隔反复设置上传模式时长，直到被中断
    inner class DurationThread(
        private val intervalMillis: Long,
        private val durationLimit: Int,
        private val eptzVer: Int
    ) : Thread() {
        /**
         * running is read and written only under lock. That lets interrupt() stop the loop even
         * when the thread is inside wait rather than sleep.
         */
        private val lock = Object()
        private var running = false
        /**
         * Clears running before the normal interrupt, so the loop exits at its next check even if
         * the wait had already returned.
         */
        override fun interrupt() {
            synchronized(lock) {
                running = false
                lock.notifyAll()
            }
            try {
                super.interrupt()
            } catch (ignored: Exception) {
            }
        }

        /**
         * Each pass sends the setting once and then waits intervalMillis. The loop ends only when
         * running is false at the top of a pass.
         */
        override fun run() {
            super.run()

            // 循环设置,每次间隔intervalMillis毫秒
            while (true) {
                synchronized(lock) {
                    if (!running) {
                        break
                    }
                }
                // The version value picks which key carries the duration. At or above the
                // threshold KeySetFrameChangeDuration is used; below it KeySkySetAutoMCSDuration.
                if (this.eptzVer >= 20250806) {
                    KeyManager.set(
                        AirLinkKey.KeySetFrameChangeDuration,
                        SetFrameChangeDuration(true, this.durationLimit)
                    ) { result: SkyException? -> logFrameChangeResult(result) }
                } else {
                    KeyManager.set(
                        AirLinkKey.KeySkySetAutoMCSDuration,
                        SetAutoAndDuration(true, this.durationLimit)
                    ) { result: SkyException? -> logAutoMcsResult(result) }
                }
                // 等待
                synchronized(lock) {
                    if (running) {
                        try {
                            lock.wait(this.intervalMillis)
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
        }

        /**
         * running is set before the thread starts, so the first loop check in run() already sees
         * true.
         */
        override fun start() {
            synchronized(lock) {
                running = true
            }
            super.start()
        }

        val durationMillis: Int
            get() {
                return durationLimit
            }

        fun getIntervalMillis(): Long {
            return intervalMillis
        }

        val version: Int
            get() {
                return eptzVer
            }

        /**
         * Both log callbacks write the same line. Only the key they report on differs.
         */
        fun logFrameChangeResult(result: SkyException?) {
            Logger.getInstance().info(
                "set upload mode (" + this.version + ") duration " + this.durationMillis + " "
                        + (if (result == null) "" else result.message)
            )
        }

        fun logAutoMcsResult(result: SkyException?) {
            Logger.getInstance().info(
                "set upload mode (" + this.version + ") duration " + this.durationMillis + " "
                        + (if (result == null) "" else result.message)
            )
        }
    }

    /**
     * The live FTP client. Both connect paths replace it, doReset closes it, and the success path
     * sets it to null after logging out itself.
     */
    private var ftpClient: FTPClient? = null

    /**
     * Connects and logs in, uploads the firmware with retries, then sends AT+UPGRADE and returns.
     * Completion is left to the reply handlers and the watchdog.
     */
    fun runUpgradeTask() {
        Logger.getInstance().info("准备连接FTP")
        Logger.getInstance().info("doUpgrade run --- start")
        // Published to ftpClient before connecting, so a reset during the connect closes this
        // client.
        var ftp = FTPClient()
        try {
            ftpClient = ftp
            val config = FTPClientConfig()
            config.unparseableEntries = true
            ftp.configure(config)
            ftp.defaultTimeout = 60 * 1000
            ftp.connectTimeout = 60 * 1000
            ftp.setDataTimeout(3 * 60 * 1000)
            ftp.connect(path, ftpPort)
            ftp.setRemoteVerificationEnabled(false)
            ftp.setUseEPSVwithIPv4(true)
            ftp.login(userName, password)
            Logger.getInstance().info("FTP登录成功")
            // After login, replyCode holds the login reply. Anything other than a 2xx completion
            // fails initialization with 5001.
            val replyCode = ftp.replyCode
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                throw Exception("无法连接到ftp服务器，错误码为：$replyCode")
            }
        } catch (e: Exception) {
            Logger.getInstance().error("初始化失败:$e")
            updateState(UpgradeProgressState.INITIALIZ_FAILED, SkyException(5001, e))
            resetUpgrade(sync = true, tag = "do reset 初始化失败")
            Logger.getInstance().info("doUpgrade run --- end")
            return
        }
        var fileInputStream: FileInputStream? = null
        var uploadState = false
        var progress = 0
        // Receives a 0..100 value from uploadFile. updateState rescales it into the 1..97 transfer
        // band.
        val onPropertyCallBack = object : CompletionCallbackWith<Int?> {
            override fun onSuccess(result: Int?) {
                if (result == null) return
                progress = result
                updateState(UpgradeProgressState.TRANSFERRING, null, progress)
            }

            override fun onFailure(e: SkyException) {
            }
        }
        try {
            // 进入1%-97%传输阶段
            updateState(UpgradeProgressState.TRANSFERRING, null, progress)

            // 传输开始
            var retryCount = 0
            // Each attempt first closes the previous stream and stops if the session ended.
            // Attempts after the first reconnect before trying passive mode.
            while (retryCount < maxRetryAttempts) {
                retryCount++
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close()
                    }
                } catch (ignored: Exception) {
                }
                if (!upgrading) {
                    break
                }
                if (retryCount > 1) {
                    ftp = reconnectFtp() ?: break
                }
                try {
                    val file = File(upgradeFile)
                    Logger.getInstance().info("read File($retryCount) $upgradeFile")
                    fileInputStream = FileInputStream(file)

                    // 支持被动模式（优先使用）
                    try {
                        // A failure to switch the server to passive mode is only logged; the local
                        // passive-mode upload is still tried.
                        ftp.enterRemotePassiveMode()
                    } catch (e: Exception) {
                        Logger.getInstance().error("远端被动模式:$e")
                    }
                    ftp.enterLocalPassiveMode()
                    // Any remote file with the target name is deleted before the store.
                    val files = ftp.listFiles()
                    for (f in files) {
                        if ((f.name == this.targetFileName)) {
                            ftp.deleteFile(f.name)
                        }
                    }
                    ftp.controlEncoding = "utf-8"
                    ftp.setFileType(FTP.BINARY_FILE_TYPE)
                    Logger.getInstance().info("FTP 被动模式 上传文件($retryCount)")
                    uploadState = uploadFile(
                        ftp,
                        this.targetFileName,
                        fileInputStream,
                        file.length(),
                        onPropertyCallBack
                    )
                    Logger.getInstance().info("FTP 被动模式 上传文件完成($retryCount):$uploadState")
                } catch (e: Exception) {
                    Logger.getInstance().error(
                        "被动模式文件上传异常($retryCount):$e"
                    )
                }

                // 回退到主动传输模式
                if (!uploadState) {
                    try {
                        val file = File(upgradeFile)
                        Logger.getInstance().info("read File($retryCount) $upgradeFile")
                        try {
                            fileInputStream?.close()
                        } catch (ignored: Exception) {
                        }
                        fileInputStream = FileInputStream(file)
                        // The active-mode fallback always reconnects and reopens the file, so it
                        // starts with a fresh control connection and the stream from the first
                        // byte.
                        ftp = reconnectFtp() ?: break

                        ftp.enterLocalActiveMode()
                        val files = ftp.listFiles()
                        for (f in files) {
                            if ((f.name == this.targetFileName)) {
                                ftp.deleteFile(f.name)
                            }
                        }
                        ftp.enterLocalActiveMode()
                        ftp.controlEncoding = "utf-8"
                        ftp.setFileType(FTP.BINARY_FILE_TYPE)
                        Logger.getInstance().info("FTP 主动模式 上传文件($retryCount)")
                        uploadState = uploadFile(
                            ftp,
                            this.targetFileName,
                            fileInputStream,
                            file.length(),
                            onPropertyCallBack
                        )
                        Logger.getInstance().info("FTP 主动模式 上传文件完成($retryCount):$uploadState")
                    } catch (e: Exception) {
                        Logger.getInstance().error(
                            "主动模式文件上传异常($retryCount):$e"
                        )
                    }
                }
                if (uploadState) {
                    break
                }
            }
            // Reached after three failed attempts, or after an early break when the session was
            // stopped or a reconnect returned null. Both end with TRANSFER_FAILED code 5002.
            if (!uploadState) {
                updateState(
                    UpgradeProgressState.TRANSFER_FAILED,
                    SkyException(5002, "Failed to upload firmware")
                )
                resetUpgrade(sync = true, tag = "do reset TRANSFER_FAILED")

                Logger.getInstance().info("doUpgrade run --- end")
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close()
                    }
                } catch (ignored: Exception) {
                }
                return
            }
            // Reports 98% before the FTP session is closed; the pauses around logout and
            // disconnect follow.
            updateState(UpgradeProgressState.TRANSFER_SUCCESS, null)
            try {
                if (fileInputStream != null) {
                    fileInputStream.close()
                }
            } catch (ignored: Exception) {
            }
            try {
                Thread.sleep(1000)
            } catch (ignored: Exception) {
            }

            try {
                ftp.logout()
            } catch (ignored: Exception) {
            }
            try {
                Thread.sleep(500)
            } catch (ignored: Exception) {
            }
            try {
                ftp.disconnect()
            } catch (ignored: Exception) {
            }
            try {
                Thread.sleep(1000)
            } catch (ignored: Exception) {
            }
            // Cleared so a later doReset does not try to close a connection that is already
            // closed.
            ftpClient = null

            try {
                // 通知相机升级
                val localLink = controlLink!!

                val file = File(upgradeFile)
                // An empty hash aborts with code 5000 before any command is sent.
                val md5 = FileHasher.md5(file)
                if (TextUtils.isEmpty(md5)) {
                    throw Exception("md5 is null")
                }
                // atState and the send time are set before the command goes out, so a reply
                // arriving at once is accepted and the watchdog times the wait from this moment.
                synchronized(lastUpgradeLock) {
                    atState = UpgradeState.WAIT_AT_UPGRADE
                    lastUpgradeTime = System.currentTimeMillis()
                    // Uses the content of the version entry, or else the first listed name
                    // starting with "V". If neither exists, the expected version stays empty and
                    // any version reply counts as success.
                    upgradeVersion = FileUtils.getFileContent(upgradeFile, infoFileName)
                    if (TextUtils.isEmpty(upgradeVersion)) {
                        val files = FileUtils.listFileNames(upgradeFile)
                        for (content in files) {
                            if (content.startsWith("V", ignoreCase = true)) {
                                upgradeVersion = content
                                break
                            }
                        }
                    }
                }
                this.retryCount = 0
                // The command carries the hash and the remote file name, separated by slashes and
                // ended with CRLF.
                upgradeCmd = "AT+UPGRADE/$md5/$targetFileName\r\n"
                UDPCommManager.sendData(localLink, upgradeCmd!!.toByteArray())
                // Returns without resetting: the session stays active while the reply handlers and
                // the watchdog finish it.
                return
            } catch (e: Exception) {
                Logger.getInstance().info("send AT+UPGRADE err:" + e.message)
                updateState(UpgradeProgressState.UPGRADE_FAILED, SkyException(5000, e))
                resetUpgrade(sync = true, tag = "do reset AT+UPGRADE err")
                Logger.getInstance().info("doUpgrade run --- end")
                return
            }
        } catch (e: Exception) {
            // Catches exceptions thrown outside the per-mode try blocks, such as from
            // reconnectFtp, and reports them as a transfer failure with 5002.
            Logger.getInstance().info("FTP升级失败 $e")
            updateState(UpgradeProgressState.TRANSFER_FAILED, SkyException(5002, e))
            resetUpgrade(sync = true, tag = "do reset FTP升级失败")
            Logger.getInstance().info("doUpgrade run --- end")
        }
        try {
            if (fileInputStream != null) {
                fileInputStream.close()
            }
        } catch (ignored: Exception) {
        }
    }

    // 上传文件
    fun uploadFile(
        ftpClient: FTPClient,
        fileName: String?,
        input: InputStream?,
        fileSize: Long,
        callbackWith: CompletionCallbackWith<Int?>
    ): Boolean {
        // Returns false instead of throwing on any failure, which lets the caller move on to the
        // next mode or attempt.
        var success = true
        try {
            // 打开上传输出流
            outputStream = ftpClient.storeFileStream(fileName)
            // storeFileStream returns null when the data connection could not be opened, so a null
            // result fails the upload at once.
            if (outputStream == null) {
                throw IOException("File upload failed.(openDataConnectio fail)")
            }
            // The field is checked for null just before, so it is non-null here even though other
            // threads may later set it to null.
            val progressOutputStream = ProgressOutputStream(outputStream!!, fileSize)


            // 读取并写入
            val buffer = ByteArray(1024)
            // Copies 1024 bytes at a time until read returns -1. The stop flag is checked before
            // each write, so a cancel takes effect within one chunk.
            var bytes = input!!.read(buffer)
            while (bytes >= 0) {
                if (!upgrading) {
                    outputStream = null
                    progressOutputStream.close()
                    input.close()
                    Logger.getInstance().info("stopUpgrade")
                    throw IOException("File upload failed.(stopUpgrade)")
                }
                progressOutputStream.write(buffer, 0, bytes)
                // Scales the stream's whole-percent value to 0..99 and keeps 100 for the confirmed
                // end. Example: 50% gives (99 × 0.5).toInt() = 49.
                val percent =
                    (99 * (progressOutputStream.getLastReportedPercent()
                        .toInt() / 100f)).toInt()
                callbackWith.onSuccess(percent)
                bytes = input.read(buffer)
            }
            outputStream = null
            progressOutputStream.flush()
            progressOutputStream.close()
            input.close()

            // 等待服务器响应
            val timeout = System.currentTimeMillis()
            var result = false
            // Closing the data stream ends the transfer. The server's completion reply is then
            // polled every 500 ms for up to 60 s, and the loop also stops when the session is
            // cancelled.
            while (System.currentTimeMillis() - timeout <= 60 * 1000) {
                if (!upgrading) {
                    throw IOException("File upload failed.(stopUpgrade)")
                }
                Thread.sleep(500)
                try {
                    // getReply reads the next reply from the control connection, so replyCode
                    // below reflects the transfer result once that reply has arrived.
                    val reply = ftpClient.reply
                    Logger.getInstance().info("reply:$reply")
                } catch (e: Exception) {
                    Logger.getInstance().info("reply err:$e")
                }
                Logger.getInstance().info(ftpClient.replyString)
                if (FTPReply.isPositiveCompletion(ftpClient.replyCode)) {
                    result = true
                    break
                }
            }
            if (!result) {
                throw IOException("File upload failed.(Timeout)")
            }
            callbackWith.onSuccess(100)
        } catch (e: Exception) {
            Logger.getInstance().error("传输失败:$e")
            // The field is cleared on failure so a later resetUpgrade does not close a stream that
            // is no longer in use.
            outputStream = null
            success = false
        }
        return success
    }

    // 关闭FTP连接
    private fun closeFtpClient(ftpClient: FTPClient) {
        // Each step swallows its own error, so the disconnect still runs when logout fails. The
        // 500 ms pause gives the logout time to go out first.
        try {
            ftpClient.logout()
        } catch (ignored: Exception) {
        }
        try {
            Thread.sleep(500)
        } catch (ignored: Exception) {
        }
        try {
            ftpClient.disconnect()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Wraps the FTP data stream and counts the bytes passed through it. The percent is kept for
     * the caller to read and is never pushed out.
     */
    class ProgressOutputStream(val outputStream: OutputStream, private val fileSize: Long) :
        OutputStream() {
        private var bytesWritten: Long = 0
        private var lastReportedPercent: Long = 0
        @Throws(IOException::class)
        override fun write(b: Int) {
            outputStream.write(b)
            trackProgress(1)
        }

        @Throws(IOException::class)
        override fun write(b: ByteArray, off: Int, len: Int) {
            outputStream.write(b, off, len)
            trackProgress(len)
        }

        @Throws(IOException::class)
        override fun flush() {
            outputStream.flush()
        }

        @Throws(IOException::class)
        override fun close() {
            outputStream.close()
        }

        /**
         * Logs and stores the percent only when it rises, so the log gets at most one line per
         * whole percent. A fileSize of 0 makes the division throw ArithmeticException after the
         * bytes are written.
         */
        fun trackProgress(bytesRead: Int) {
            bytesWritten += bytesRead.toLong()
            // Integer division rounds down. Example: 1500 of 2000 bytes gives 1500 × 100 / 2000 =
            // 75.
            val percent = (bytesWritten * 100 / fileSize).toInt()

            if (percent.toLong() > lastReportedPercent) {
                Logger.getInstance().info("Upload progress: $percent%($bytesWritten/$fileSize read $bytesRead)")
                lastReportedPercent = percent.toLong()
            }
        }

        fun getLastReportedPercent(): Long {
            return lastReportedPercent
        }
    }

}
