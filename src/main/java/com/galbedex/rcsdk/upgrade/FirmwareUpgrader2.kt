/*
 * Uploads a firmware file, and for the TR01_SOC and GR03_SOC components also a checksum file, to a
 * device over FTP, then drives the device's upgrade with AT commands over a UDP channel and
 * reports progress through mExecuteInfo. upgrade() checks the arguments, stores the settings and
 * opens the UDP channel; the listener's onConnectSuccess then queues doUpgrade on the worker
 * queue. doUpgrade logs in, uploads with retries and a passive-then-active fallback, sends the
 * upgrade command and enters WAIT_AT_UPGRADE. Replies parsed in handleReadData move the step to
 * WAIT_AT_INFO and start a CommandSender that polls the version until a matching reply marks
 * success. stateLock guards the step and progress checks, and the running flag aborts transfers in
 * progress. Each outcome after acceptance ends in scheduleReset, which returns the state to IDLE
 * so that a new upgrade can be accepted.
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
import com.galbedex.rcsdk.runtime.UpgradeController
import com.galbedex.rcsdk.runtime.TriggerScheduler
import com.galbedex.rcsdk.runtime.AppSettings
import com.galbedex.rcsdk.runtime.SerialTaskQueue
import com.galbedex.rcsdk.runtime.DeviceDetector
import com.galbedex.rcsdk.commmanager.Connection
import com.galbedex.rcsdk.key.AirLinkKey
import com.galbedex.rcsdk.utils.RCSDKUtils
import com.galbedex.rcsdk.log.Logger
import com.galbedex.rcsdk.commmanager.UDPCommManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPClientConfig
import org.apache.commons.net.ftp.FTPReply

/**
 * 基于FTP的设备固件升级
 */
internal class FirmwareUpgrader2(componentType: ComponentType) : UpgradeBase(), UpgradeController {

    /**
     * Steps of the AT exchange: in IDLE, incoming data is ignored; WAIT_AT_UPGRADE waits for the
     * OK reply to the upgrade command; WAIT_AT_INFO waits for the version reply.
     */
    enum class UpgradeStep { IDLE, WAIT_AT_UPGRADE, WAIT_AT_INFO }
    //固件升级相关指令
    //  AT+UPGRADE -d0 通知TR01 SOC升级
    //  AT+UPGRADE -d1 通知TR01 AP升级
    //  AT+UPGRADE -d2 通知TR01 DEV升级
    //  AT+RESET -t0 通知GR03 SOC升级
    //  AT+VERSION 读取版本信息

    private var running = false
    /**
     * Can be changed through setComponentType, but upgrade() copies it into targetComponent when a
     * request is accepted, so a later change does not alter an upgrade already running.
     */
    private var componentType: ComponentType = componentType
    private var deviceType = DeviceType.UNKNOWN
    private val upgradeDir = "/mnt/mtd/upgrade"
    private val maxRetries = 3
    /**
     * These starting names are replaced in upgrade(), which falls back to
     * AppSettings.defaultUploadName() and "update.md5" when the arguments leave them blank.
     */
    private var remoteFirmwareName: String = AppSettings.defaultFirmwareName()
    private var remoteChecksumName: String = AppSettings.defaultUploadName()
    private val versionKey = "version"
    /**
     * Guards progressState, upgradeStep and waitStartMillis in the sections that read or write
     * them together. It is taken by the listener's worker task, by doReset and by the timeout
     * check.
     */
    private val stateLock = Any()
    private val worker = SerialTaskQueue("SkyUpgrade2")

    /**
     * channelId and mode are passed to UDPCommManager.createCommKey together with ftpHost, while
     * port is used only for the FTP connection.
     */
    private var channelId = 0
    private var mode = 0
    private var port = 0
    private var udpChannel: Connection? = null
    private var ftpClient: FTPClient? = null
    /**
     * The host and credentials are kept so that reconnectFtp can log in again between upload
     * attempts.
     */
    private var ftpHost: String = ""           // 服务器地址
    private var ftpUser: String = ""           // 用户名
    private var ftpPassword: String = ""       // 密码
    private var upgradeStartTime: Long = 0

    private var remoteDir: String = ""         // 远程固件目录
    private var localFirmwarePath: String = ""      // 本地固件路径
    private var localChecksumPath: String = ""      // 本地校验文件路径

    /**
     * upgrade() accepts a request only while this is IDLE, and doReset sets it back to IDLE.
     * getPercentOf also reads it to scale progress.
     */
    private var progressState = UpgradeProgressState.IDLE
    private var upgradeStep = UpgradeStep.IDLE
    /**
     * Set in doUpgrade when the upgrade command goes out. checkAtTimeout measures the 5000 ms
     * reply limit from this value.
     */
    private var waitStartMillis: Long = 0
    /**
     * Expected version text. When it is empty, any version reply counts as a match; upgrade()
     * clears it for each new request.
     */
    private var resultString = ""

    /**
     * Resends the version query every second after the device acknowledges the upgrade; doReset
     * stops it.
     */
    private var commandThread: CommandSender? = null
    /**
     * Holds the FTP data stream only while a transfer is writing, so that scheduleReset can close
     * it from another thread and end a blocked write.
     */
    private var dataStream: OutputStream? = null
    private var durationThread: DurationKeeper? = null
    /**
     * Decides what scheduleReset does for G12/G20/G30/TC3 devices: it either sets the auto-MCS key
     * to false or stops the DurationKeeper thread.
     */
    private var autoMcsEnabled = false
    private var targetComponent = ComponentType.UNKNOWN

    /**
     * Receives UDP replies and connection events for the channel opened in upgrade(). Parsing is
     * handed to the worker queue, so the comm callback thread does no blocking work.
     */
    private val readListener: CommListener = object : CommListener {
        override fun onReadData(data: ByteArray?) {
            data ?: return
            val str = String(data, Charsets.UTF_8)
            logMessage("升级固件(FTP)->收到数据:${str}")
            worker.execute { handleReadData(str) }
        }

        override fun onConnectSuccess() {
            // Falls back to RCSDKUtils when the detector cannot tell the device type. The stored
            // type later selects the cleanup path in scheduleReset.
            var type = DeviceDetector.detectDeviceType()
            if (type == DeviceType.UNKNOWN) type = RCSDKUtils.getDeviceType()
            deviceType = type
            when (type) {
                DeviceType.G12, DeviceType.G20, DeviceType.G30, DeviceType.TC3 -> {
                    // For these device types the sky version is read first. VersionReadCallback
                    // queues the upgrade on both success and failure, so the value does not gate
                    // the flow.
                    KeyManager.get(AirLinkKey.getKeySkyVersion(), VersionReadCallback(this@FirmwareUpgrader2))
                }

                else -> scheduleUpgrade()
            }
        }

        override fun onConnectFail(error: SkyException) {
            Logger.getInstance().info("连接失败")
            // A failed UDP connection ends the request with code 5001 and a reset queued on the
            // worker (sync = false).
            updateProgress(UpgradeProgressState.INITIALIZ_FAILED, SkyException(5001, error), 0)
            scheduleReset(false, "do reset 连接失败")
        }

        override fun onDisconnect() {
            Logger.getInstance().info("断开连接")
        }
    }

    override fun upgrade(filePath: String, args: Array<String>?, callback: CompletionCallback) {
        Logger.getInstance().info("路径:${filePath}")
        val firmwareFile = File(filePath)
        // At least eight arguments are required: channel id, host, mode, port, user, password,
        // remote directory and remote firmware name. Indexes 8 and 9, the local checksum path and
        // the remote checksum name, are optional.
        if (!firmwareFile.exists() || firmwareFile.isFile == false || args == null || args.size < 8) {
            mExecuteResult(callback, InvalidArgumentExecption())
            return;
        }
        val channelId = args[0].toIntOrNull()
        val ftpHost = args[1].trim()
        val mode = args[2].toIntOrNull()
        val port = args[3].toIntOrNull()
        val ftpUser = args[4].trim()
        val ftpPassword = args[5].trim()
        val remoteDir = args[6].trim()
        var remoteFirmwareName = ""
        var remoteChecksumName = ""
        try {
            remoteFirmwareName = args[7].trim()
        } catch (_: Exception) {

        }
        var localChecksumPath = ""
        try {
            // When args has only eight or nine entries, the out-of-range read is caught and the
            // value stays empty.
            localChecksumPath = args[8].trim()
        } catch (_: java.lang.Exception) {

        }
        try {
            remoteChecksumName = args[9].trim()
        } catch (_: java.lang.Exception) {
        }
        // remoteDir may be empty; uploadPassive then stores the file under its bare name.
        if (channelId != null
            && ftpHost.isNullOrEmpty() == false
            && mode != null
            && port != null
            && ftpUser.isNullOrEmpty() == false
            && ftpPassword.isNullOrEmpty() == false
        ) {
            synchronized(stateLock) {
                // Only one upgrade at a time: any state other than IDLE, including a failed state
                // not yet reset, answers with BusyException.
                if (progressState == UpgradeProgressState.IDLE) {
                    this.channelId = channelId;
                    this.ftpHost = ftpHost
                    this.mode = mode
                    this.port = port
                    this.ftpUser = ftpUser
                    this.ftpPassword = ftpPassword
                    this.remoteDir = remoteDir
                    this.localFirmwarePath = filePath
                    this.localChecksumPath = localChecksumPath
                    this.resultString = ""
                    this.remoteFirmwareName = if (remoteFirmwareName.isNullOrEmpty()) AppSettings.defaultUploadName() else remoteFirmwareName
                    this.remoteChecksumName = if (remoteChecksumName.isNullOrEmpty()) "update.md5" else remoteChecksumName
                    // running must be true before any transfer, because the upload loops and
                    // reconnectFtp stop as soon as it turns false.
                    running = true
                    updateProgress(UpgradeProgressState.INITIALIZING, null, 0)
                    // Opening the channel and adding the listener is what starts the rest of the
                    // flow, through onConnectSuccess or onConnectFail.
                    udpChannel = UDPCommManager.createCommKey(channelId, ftpHost, mode)
                    udpChannel?.let { UDPCommManager.addListener(it, readListener) }
                    targetComponent = componentType
                    // Success here only means the request was accepted. The upgrade result arrives
                    // later through the progress reports.
                    mExecuteResult(callback, null)
                } else {
                    mExecuteResult(callback, BusyException())
                    return
                }
            }
            // Registration happens outside the lock; scheduleResetFromDuration unregisters on
            // every reset.
            TriggerScheduler.getInstance().register(this)
        } else {
            mExecuteResult(callback, InvalidArgumentExecption())
        }
    }

    fun scheduleUpgrade() {
        worker.execute { doUpgrade() }
    }

    /**
     * Decides under stateLock what the message means and records it in upgradeReply and
     * versionReply. It then acts outside the lock, so the 30 s sleep and the thread handling do
     * not hold it.
     */
    private fun handleReadData(newMessage: String) {
        Logger.getInstance().info("onReadData run --- start")
        // 1：收到升级指令的回复
        var upgradeReply = 0
        // 1：版本校验通过；-1：版本不符
        var versionReply = 0
        synchronized(stateLock) {
            val step = upgradeStep
            if (step == UpgradeStep.IDLE) {
                Logger.getInstance().info("onReadData run --- end")
                return
            }
            if (step == UpgradeStep.WAIT_AT_UPGRADE) {
                // The OK text depends on the component and is matched case-insensitively anywhere
                // in the message. For example, a TR01_AP upgrade advances on "at+ok -d1".
                val okReply = when (targetComponent) {
                    ComponentType.GR03_SOC -> "AT+OK -t0"
                    ComponentType.TR01_SOC -> "AT+OK -d0"
                    ComponentType.TR01_AP -> "AT+OK -d1"
                    ComponentType.TR01_DEV -> "AT+OK -d2"
                    else -> ""
                }
                if (newMessage.contains(okReply, true)) {
                    upgradeStep = UpgradeStep.WAIT_AT_INFO
                    upgradeReply = 1
                }
            } else if (step == UpgradeStep.WAIT_AT_INFO && newMessage.contains(
                    when (targetComponent) {
                        ComponentType.GR03_SOC -> "AT+OK -d0 -v"
                        ComponentType.TR01_SOC -> "AT+OK -d0 -v"
                        ComponentType.TR01_AP -> "AT+OK -d1 -v"
                        ComponentType.TR01_DEV -> "AT+OK -d2 -v"
                        else -> ""
                    }, true
                )
            ) {
                val expect = resultString
                // With resultString empty, any matching version reply gives 1 (success). Otherwise
                // the reply must also contain the expected text, or the result is -1 (failure).
                versionReply = if (TextUtils.isEmpty(expect) || newMessage.contains(expect, true)) 1 else -1
            }
        }
        try {
            if (upgradeReply == 1) {
                updateProgress(UpgradeProgressState.UPGRADING, null, 0)
                upgradeStartTime = System.currentTimeMillis()
                try {
                    // This sleep runs inside the task given to worker, so version polling starts
                    // about 30 s after the OK reply.
                    Thread.sleep(30000)
                } catch (_: Exception) {
                }
                commandThread?.stopAndJoin()
                // 等待设备升级后循环查询版本
                val cmd = when (targetComponent) {
                    ComponentType.GR03_SOC -> "AT+VERSION -d0 -?\r\n"
                    ComponentType.TR01_SOC -> "AT+VERSION -d0 -?\r\n"
                    ComponentType.TR01_AP -> "AT+VERSION -d1 -?\r\n"
                    ComponentType.TR01_DEV -> "AT+VERSION -d2 -?\r\n"
                    else -> ""
                }
                // If a reset has already cleared udpChannel, the !! throws. The catch below then
                // reports UPGRADE_FAILED with code 5004.
                val channel = udpChannel!!
                commandThread = CommandSender(channel, cmd)
                commandThread?.start()
            } else if (upgradeReply == -1) {
                throw Exception(newMessage)
            }
        } catch (e: Exception) {
            Logger.getInstance().info("处理AT+UPGRADE结果 err:${e.message}")
            updateProgress(UpgradeProgressState.UPGRADE_FAILED, SkyException(5004, e), 0)
            scheduleReset(true, "do reset 处理AT+UPGRADE结果 err")
            Logger.getInstance().info("onReadData run --- end")
            return
        }
        try {
            if (versionReply == 1) {
                // The reset runs inline (sync = true) because this code already runs on the
                // worker. doReset also stops the version-polling CommandSender.
                updateProgress(UpgradeProgressState.UPGRADE_SUCCESS, null, 0)
                Logger.getInstance().info("处理AT+INFO结果 ok")
                scheduleReset(true, "do reset 处理AT+INFO结果 ok")
            } else if (versionReply == -1) {
                throw Exception("Upgrade failed, please try again")
            }
        } catch (e: Exception) {
            Logger.getInstance().info("处理AT+INFO err ${e.message}")
            updateProgress(UpgradeProgressState.UPGRADE_FAILED, SkyException(5005, e), 0)
            scheduleReset(true, "do reset 处理AT+INFO err ")
        }
        Logger.getInstance().info("onReadData run --- end")
    }

    /* ---------- 通用重置 ---------- */
    fun scheduleReset(sync: Boolean = false, tag: String? = null) {
        // Clearing running first makes any transfer loop and reconnect attempt stop. Closing
        // dataStream ends a write that may be blocked on the network.
        Logger.getInstance().info("reset:${tag}")
        running = false
        try {
            dataStream?.close()
        } catch (_: Exception) {
        }
        when (deviceType) {
            DeviceType.G12, DeviceType.G20, DeviceType.G30, DeviceType.TC3 -> {
                // Device-specific cleanup runs only for the types recorded in onConnectSuccess.
                if (autoMcsEnabled == false) {
                    KeyManager.set(
                        AirLinkKey.getKeySetAutoMCS(), false,
                        CompletionCallback { })
                } else
                    stopDurationThread()
            }
            else -> {
            }
        }
        // deviceType is cleared after the cleanup above has used it, so a repeated reset skips the
        // device-specific step.
        scheduleResetFromDuration(sync, tag)
        deviceType = DeviceType.UNKNOWN
    }

    fun scheduleResetFromDuration(sync: Boolean = false, tag: String? = null) {
        val runnable = Runnable { doReset(tag) }
        // sync = true runs doReset on the calling thread, for callers already on the worker.
        // Otherwise doReset is queued, for callers such as cancel, checkAtTimeout and
        // onConnectFail.
        if (sync) {
            runnable.run()
        } else {
            worker.execute(runnable)
        }
        TriggerScheduler.getInstance().unregister(this)
    }

    private fun doReset(msg: String?) {
        Logger.getInstance().info("doReset run --- start")
        synchronized(stateLock) {
            msg?.let { Logger.getInstance().info("doReset execute:${it}") }
            // Setting IDLE and removing the listener inside the lock means a reply that arrives
            // late sees IDLE in handleReadData and is ignored.
            updateProgress(UpgradeProgressState.IDLE, null, 0)
            udpChannel?.let { UDPCommManager.removeListener(it, readListener) }
            udpChannel = null
            upgradeStep = UpgradeStep.IDLE
        }
        // 异步关 FTP 连接
        val oldFtp = ftpClient
        // logout and disconnect can block on the network, so they run on a separate thread. The
        // field is cleared at once so that no later step reuses the old client.
        Thread { closeFtpClient(oldFtp) }.start()
        ftpClient = null
        commandThread?.stopAndJoin()
        commandThread = null
        Logger.getInstance().info("doReset run --- end")
    }

    private fun closeFtpClient(ftpClient: FTPClient?) {
        try {
            // A failure of either call is ignored, because the client is being discarded.
            ftpClient?.logout()
            ftpClient?.disconnect()
        } catch (e: Exception) {
        }
    }

    /* ---------- 进度 ---------- */
    fun updateProgress(
        state: UpgradeProgressState,
        error: SkyException? = null,
        transferringProgress: Int = 0
    ) {
        // The state is stored before getPercentOf runs, so the percentage is always scaled for the
        // new state.
        progressState = state
        val realP = getPercentOf(transferringProgress)
        Logger.getInstance().info("状态变更:${state}.${error?.message}")
        mExecuteInfo(UpgradeInfo(realP, state, error))
    }

    fun getPercentOf(progress: Int): Int = when (progressState) {
        UpgradeProgressState.IDLE -> 0
        UpgradeProgressState.INITIALIZING -> 1
        // Maps transfer progress 0..100 onto 1..97 of the overall bar. For example, 50 gives 1 +
        // (0.5 * 96) = 49.
        UpgradeProgressState.TRANSFERRING -> 1 + (progress / 100f * 96).toInt()
        UpgradeProgressState.TRANSFER_SUCCESS -> 98
        UpgradeProgressState.UPGRADING -> 99
        UpgradeProgressState.UPGRADE_SUCCESS -> 100
        else -> 0
    }

    /* ---------- FTP 升级主流程 ---------- */
    private fun doUpgrade() {
        /* 1. 连接 FTP */
        Logger.getInstance().info("准备连接FTP")
        Logger.getInstance().info("doUpgrade run --- start")
        // ftpClient is set before connecting, so a reset during this step still closes the client.
        var ftp = FTPClient()
        try {
            ftpClient = ftp
            val config = FTPClientConfig()
            config.setUnparseableEntries(true)
            ftp.configure(config)
            // The first login allows 60 s for control replies and connect, and 180 s for data
            // transfers.
            ftp.setDefaultTimeout(60000)
            ftp.setConnectTimeout(60000)
            ftp.setDataTimeout(60000 * 3)
            ftp.connect(ftpHost, port)
            // Remote verification is off, so a data connection from an address other than the
            // control host's is still accepted; EPSV is used even over IPv4.
            ftp.setRemoteVerificationEnabled(false)
            ftp.setUseEPSVwithIPv4(true)
            ftp.login(ftpUser, ftpPassword)
            Logger.getInstance().info("FTP登录成功")
            val rc = ftp.replyCode
            // A login that is not answered with a 2xx reply is turned into an exception, which
            // ends the request with code 5001.
            if (!FTPReply.isPositiveCompletion(rc)) throw Exception("无法连接到ftp服务器，错误码为：${rc}")
        } catch (e: Exception) {
            Logger.getInstance().error("初始化失败:${e}")
            updateProgress(
                UpgradeProgressState.INITIALIZ_FAILED,
                SkyException(5001, e),
                0
            )
            scheduleReset(true, "do reset 初始化失败")
            Logger.getInstance().info("doUpgrade run --- end")
            return
        }
        try {
            updateProgress(UpgradeProgressState.TRANSFERRING, null, 0)
            var ok = false
            var retry = 0
            /*尝试三次*/
            while (retry < maxRetries) {
                retry++
                if (running != true) break
                if (retry > 1) {
                    val reconnectFtp = reconnectFtp()
                    if (reconnectFtp == null) break
                    ftp = reconnectFtp
                }
                // Passive mode is tried first, and active mode only if passive returns an
                // exception.
                val res = uploadPassive(
                    ftp,
                    localFirmwarePath,
                    remoteDir,
                    remoteFirmwareName,
                    object : CompletionCallbackWith<Int> {
                        override fun onSuccess(result: Int) {
                            // Passive progress fills 90% of the transfer range. For example, 43
                            // from the stream gives (0.43 * 90) = 38, which getPercentOf turns
                            // into 1 + (0.38 * 96) = 37.
                            updateProgress(UpgradeProgressState.TRANSFERRING, null, (result / 100f * 90).toInt())
                        }

                        override fun onFailure(e: SkyException) {

                        }

                    })
                ok = res == null
                if (ok == false) {
                    /*上传固件*/
                    ok = uploadActive(
                        ftp,
                        localFirmwarePath,
                        remoteDir,
                        remoteFirmwareName,
                        object : CompletionCallbackWith<Int> {
                            override fun onSuccess(result: Int) {
                                // Active-mode progress is scaled into the first 10% only. For
                                // example, 90 gives (0.9 * 10) = 9, which getPercentOf turns into
                                // 1 + (0.09 * 96) = 9.
                                updateProgress(UpgradeProgressState.TRANSFERRING, null, (result / 100f * 10).toInt())
                            }

                            override fun onFailure(e: SkyException) {

                            }

                        }) == null
                }
                if (ok == true) {
                    break;
                }
            }
            // Only the two SOC components need the checksum file, and it is uploaded only after
            // the firmware succeeded. It uses the same three attempts and the same reconnect rule.
            if (ok && (targetComponent == ComponentType.TR01_SOC || targetComponent == ComponentType.GR03_SOC)) {
                //校验文件
                var checkRetry = 0
                do {
                    if (checkRetry >= maxRetries) break
                    checkRetry++
                    if (running != true) break
                    if (checkRetry > 1) {
                        val reconnectFtp = reconnectFtp()
                        if (reconnectFtp == null) break
                        ftp = reconnectFtp
                    }
                    val res = uploadPassive(
                        ftp,
                        localChecksumPath,
                        remoteDir,
                        remoteChecksumName,
                        object : CompletionCallbackWith<Int> {
                            override fun onSuccess(result: Int) {
                                updateProgress(
                                    UpgradeProgressState.TRANSFERRING,
                                    null,
                                    (result / 100f * 90).toInt()
                                )
                            }

                            override fun onFailure(e: SkyException) {

                            }

                        })
                    ok = res == null
                    if (ok == false) {
                        /*尝试主动模式上传校验文件*/
                        ok = uploadActive(
                            ftp,
                            localChecksumPath,
                            remoteDir,
                            remoteChecksumName,
                            object : CompletionCallbackWith<Int> {
                                override fun onSuccess(result: Int) {
                                    updateProgress(
                                        UpgradeProgressState.TRANSFERRING,
                                        null,
                                        (result / 100f * 10).toInt()
                                    )
                                }

                                override fun onFailure(e: SkyException) {

                                }

                            }) == null
                    }
                } while (ok == false)
            }
            // ok is false if every attempt failed or if the loop stopped because running was
            // cleared. Both cases end with TRANSFER_FAILED and code 5002.
            if (ok == false) {
                updateProgress(
                    UpgradeProgressState.TRANSFER_FAILED,
                    SkyException(5002, "Failed to upload firmware"),
                    0
                )
                scheduleReset(true, "do reset TRANSFER_FAILED")
                Logger.getInstance().info("doUpgrade run --- end")
                return
            }
            updateProgress(UpgradeProgressState.TRANSFER_SUCCESS, null, 0)
        } catch (e: Exception) {
            Logger.getInstance().info("FTP升级失败 ${e}")
            updateProgress(
                UpgradeProgressState.TRANSFER_FAILED,
                SkyException(5002, e),
                0
            )
            scheduleReset(true, "do reset FTP升级失败")
            Logger.getInstance().info("doUpgrade run --- end")
            return
        }
        try {
            Thread.sleep(1000)
        } catch (aE: Exception) {

        }
        try {
            val udpChannel = udpChannel!!
            synchronized(stateLock) {
                // The step and start time are set before the command is sent, so a fast reply is
                // already matched and checkAtTimeout counts from this moment.
                upgradeStep = UpgradeStep.WAIT_AT_UPGRADE
                waitStartMillis = System.currentTimeMillis()
            }
            val cmd = when (targetComponent) {
                ComponentType.TR01_SOC -> "AT+UPGRADE -d0\r\n"
                ComponentType.TR01_AP -> "AT+UPGRADE -d1\r\n"
                ComponentType.TR01_DEV -> "AT+UPGRADE -d2\r\n"
                ComponentType.GR03_SOC -> "AT+RESET -t0\r\n"
                else -> ""
            }
            // GR03_SOC is started with a reset command instead of AT+UPGRADE. Its acknowledgement
            // "AT+OK -t0" is matched in handleReadData.
            UDPCommManager.sendData(udpChannel, cmd.toByteArray())
        } catch (e: Exception) {
            Logger.getInstance().info("send AT+RESET err:${e.message}")
            updateProgress(
                UpgradeProgressState.UPGRADE_FAILED,
                SkyException(5000, e), 0
            )
            scheduleReset(true, "do reset AT+RESET err")
            Logger.getInstance().info("doUpgrade run --- end")
            return
        }
    }

    /* ---------- FTP 工具 ---------- */
    @Throws(IOException::class, InterruptedException::class)
    fun reconnectFtp(): FTPClient? {
        // Returns null once the upgrade has been stopped, and callers treat that as the end of
        // retrying.
        if (running == false) return null
        Logger.getInstance().info("FTP reconnect")
        val oldFtp = ftpClient
        oldFtp?.let {
            try {
                it.logout()
            } catch (aE: java.lang.Exception) {
                Logger.getInstance().error("ftpClient logout:${aE}")
            }
        }
        // The pauses between logout, disconnect and the new connection give the server time to
        // drop the old session.
        Thread.sleep(500)
        oldFtp?.let {
            try {
                it.disconnect()
            } catch (aE: java.lang.Exception) {
                Logger.getInstance().error("ftpClient disconnect:${aE}")
            }
        }
        Thread.sleep(1000)
        val ftp = FTPClient()
        ftpClient = ftp
        val config = FTPClientConfig()
        config.setUnparseableEntries(true)
        ftp.configure(config)
        // Reconnects wait less for connect and control replies (20 s) but allow longer data
        // transfers (300 s) than the first login.
        ftp.setDefaultTimeout(20 * 1000)
        ftp.setConnectTimeout(20 * 1000)
        ftp.setDataTimeout(60 * 1000 * 5)
        ftp.connect(ftpHost, port)
        ftp.setRemoteVerificationEnabled(false)
        ftp.setUseEPSVwithIPv4(true)
        ftp.login(ftpUser, ftpPassword)
        Logger.getInstance().info("FTP reconnected")
        return ftp
    }

    /**
     * Sends cmd over the UDP connection, then waits up to 1000 ms on lock, and repeats until
     * stopAndJoin clears running.
     */
    class CommandSender(private val myUdpKey: Connection, private val cmd: String) : Thread() {
        private var running: Boolean = false
        private val lock = Object()
        /**
         * notifyAll under the lock wakes the one-second wait at once, so join returns without
         * waiting out the interval. If join fails, the thread is interrupted instead.
         */
        fun stopAndJoin() {
            running = false
            try {
                synchronized(lock) {
                    running = false
                    lock.notifyAll()
                }
                join()
            } catch (aE: Exception) {
                try {
                    interrupt()
                } catch (aE: Exception) {
                }
            }
        }

        override fun run() {
            super.run()
            running = true
            while (running == true) {
                try {
                    val datas = cmd.toByteArray()
                    UDPCommManager.sendData(myUdpKey, datas)
                    synchronized(this.lock) {
                        // running is checked again under the lock, so a stop that came during
                        // sendData does not lead to one more full wait.
                        if (running == true) lock.wait(1000)
                    }
                } catch (aE: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * Interrupts any previous keeper before starting the new one, so at most one keeper sends the
     * duration settings at a time.
     */
    @Synchronized
    fun startDurationThread(intervalMs: Long, durationMs: Int, version: Int) {
        durationThread?.interrupt()
        val thread = DurationKeeper(intervalMs, durationMs, version)
        durationThread = thread
        thread.start()
    }

    @Synchronized
    fun stopDurationThread() {
        durationThread?.interrupt()
        durationThread = null
    }

    /**
     * Sends a duration setting every intervalMs until interrupted. The key and payload depend on
     * version.
     */
    inner class DurationKeeper(val intervalMs: Long, val durationMs: Int, version: Int) : Thread() {
        private var running = false
        private var lock = Object()
        val version: Int
        init {
            this.version = version
        }

        /**
         * Clears running and wakes the wait before the normal interrupt, so run() sees the stop on
         * its next check and returns.
         */
        override fun interrupt() {
            synchronized(lock) {
                running = false
                lock.notifyAll()
            }
            try {
                super.interrupt()
            } catch (e: Exception) {

            }
        }

        override fun run() {
            super.run()
            while (true) {
                synchronized(lock) {
                    if (running == false) return
                }
                // Versions at or above this threshold get the frame-change duration key. Lower
                // versions get the auto-MCS duration key, each with durationMs.
                if (version >= 20250806) {
                    KeyManager.set(
                        AirLinkKey.getKeySetFrameChangeDuration(),
                        SetFrameChangeDuration(true, durationMs),
                        CompletionCallback { e -> logFrameChange(this@DurationKeeper, e) })
                } else
                    KeyManager.set(
                        AirLinkKey.getKeySkySetAutoMCSDuration(),
                        SetAutoAndDuration(true, durationMs),
                        CompletionCallback { e -> logAutoMcsChange(this@DurationKeeper, e) })
                synchronized(lock) {
                    if (running == true) {
                        try {
                            lock.wait(intervalMs)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }

        /**
         * running is set before the thread starts, otherwise the first check in run() would see
         * false and return at once.
         */
        override fun start() {
            synchronized(lock) {
                running = true
            }
            super.start()
        }
    }

    private fun logFrameChange(keeper: DurationKeeper, e: SkyException?) {
        Logger.getInstance().info("set upload mode (${keeper.version}) duration ${keeper.durationMs} ${if (e != null) e.message else ""}")
    }

    private fun logAutoMcsChange(keeper: DurationKeeper, e: SkyException?) {
        Logger.getInstance().info("set upload mode (${keeper.version}) duration ${keeper.durationMs} ${if (e != null) e.message else ""}")
    }

    /**
     * Holds the owner explicitly and queues the upgrade whether or not the version read succeeds.
     */
    private class VersionReadCallback(private val owner: FirmwareUpgrader2) :
        CompletionCallbackWith<String> {
        override fun onSuccess(version: String) {
            owner.scheduleUpgrade()
        }

        override fun onFailure(e: SkyException) {
            owner.scheduleUpgrade()
        }
    }

    /**
     * A request that is IDLE is a no-op. Otherwise the reset is queued on the worker. null is
     * returned in both cases.
     */
    override fun cancel(): SkyException? {
        val p: UpgradeProgressState
        synchronized(stateLock) { p = progressState }
        if (p == UpgradeProgressState.IDLE) return null
        Logger.getInstance().info("主动停止升级")
        scheduleReset(tag = "do reset 主动停止升级")
        return null
    }

    /* 升级指令回复超时检测 */
    override fun checkAtTimeout() {
        // Acts only while waiting for the acknowledgement. For example, a command sent at 10 000
        // ms fails at 15 001 ms with code 5003 and a queued reset.
        val waitingAt: Boolean
        val waitStart: Long
        synchronized(stateLock) {
            waitingAt = upgradeStep == UpgradeStep.WAIT_AT_UPGRADE
            waitStart = waitStartMillis
        }
        if (waitingAt) {
            if (System.currentTimeMillis() - waitStart > 5000) {
                Logger.getInstance().info("升级指令没回复")
                updateProgress(UpgradeProgressState.UPGRADE_FAILED, SkyException(5003, "AT+RESET timeout"), 0)
                scheduleReset(false, "do reset 升级指令没回复")
            }
        }
    }

    override fun getComponentType(): ComponentType = componentType

    /**
     * Affects only requests accepted after this call, because upgrade() copies the value into
     * targetComponent.
     */
    fun setComponentType(type: ComponentType) {
        componentType = type
    }

    /* ---------- 内部工具 ---------- */
    fun logMessage(log: String) {
        Logger.getInstance().info(log)
    }

    /**
     * 上传文件--被动模式
     * @param filePath  本地文件路径
     * @param dirPath   远端文件夹(可不填)
     * @param name      远端文件名
     * @return 发生异常时返回该异常，否则为 null
     */
    fun uploadPassive(
        ftpClient: FTPClient,
        filePath: String,
        dirPath: String,
        name: String,
        callbackWith: CompletionCallbackWith<Int>
    ): Exception? {
        // Opens the local file, switches to passive mode, deletes any entry with the same name in
        // the server's current directory and sets binary type. The byte transfer goes through the
        // stream overload. Returns null on success or the exception that ended the attempt.
        var localStream: FileInputStream? = null
        val openInputStream = try {
            Logger.getInstance().info("read File ${filePath}")
            val localFile = File(filePath)
            val openInputStream = FileInputStream(localFile)
            localStream = openInputStream
            try {
                // A failure here is only logged, and the upload goes on with local passive mode.
                ftpClient.enterRemotePassiveMode()
            } catch (ex: java.lang.Exception) {
                Logger.getInstance().error("远端被动模式:${ex}")
            }
            ftpClient.enterLocalPassiveMode()

            // A name is removed only on an exact, case-sensitive match with the target name.
            val ftpFiles = ftpClient.listFiles()
            for (f in ftpFiles) {
                if (f.name == name)
                    ftpClient.deleteFile(f.name)
            }
            ftpClient.setControlEncoding("utf-8")
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE)

            Logger.getInstance().info("FTP 被动模式 上传文)")
            val uploadPassive = uploadPassive(
                ftpClient,
                dirPath,
                name,
                openInputStream,
                localFile.length(),
                callbackWith
            )
            Logger.getInstance().info("FTP 被动模式 上传文件完成:${uploadPassive}")
            // A false result from the stream overload becomes an IOException, so the caller gets a
            // non-null value and tries the next mode or attempt.
            if (!uploadPassive) throw IOException("File upload failed.")
            openInputStream
        } catch (e: Exception) {
            try {
                localStream?.close()
            } catch (aE: java.lang.Exception) {
            }
            Logger.getInstance().error("被动模式文件上传异常:${e}")
            return e
        }
        // The stream overload has usually already closed the input; the second close of a
        // FileInputStream has no effect.
        try {
            openInputStream.close()
        } catch (aE: java.lang.Exception) {
        }
        return null

    }

    /**
     * Joins dirPath and fileName, writes the stream through ProgressOutputStream in 1024-byte
     * chunks, then waits up to 60 s for a 2xx completion reply. Any exception is caught and gives
     * false.
     */
    fun uploadPassive(
        ftpClient: FTPClient,
        dirPath: String,
        fileName: String,
        input: InputStream,
        fileSize: Long,
        callbackWith: CompletionCallbackWith<Int>
    ): Boolean {
        var success = false
        try {
            // For example, "fw/" or "fw" with "a.bin" gives "fw/a.bin", and an empty dirPath gives
            // "a.bin".
            val remotePath = if (TextUtils.isEmpty(dirPath) == false) {
                // 使用 FTP 协议格式拼接
                if (dirPath.endsWith("/")) "${dirPath}${fileName}" else "${dirPath}/${fileName}"
            } else {
                fileName // 根目录下使用文件名
            }
            // A null stream means the server refused to open the data connection.
            val stream = ftpClient.storeFileStream(remotePath)
                ?: throw IOException("File upload failed.(openDataConnectio fail)")
            dataStream = stream
            // 使用带进度的输出流
            val progressStream = ProgressOutputStream(stream, fileSize)
            val buffer = ByteArray(1024)
            var len = input.read(buffer)
            while (len >= 0) {
                // running is checked before each chunk, so cancel or reset stops the upload within
                // one chunk.
                if (running) {
                    progressStream.write(buffer, 0, len)
                    // The callback gets 99% of the stream's percentage, and 100 is sent only after
                    // the server confirms. For example, 50 gives (99 * 0.5) = 49.
                    callbackWith.onSuccess((99 * (progressStream.lastPercent.toInt() / 100f)).toInt())
                    len = input.read(buffer)
                } else {
                    dataStream = null
                    progressStream.close()
                    input.close()
                    Logger.getInstance().info("stopUpgrade")
                    throw IOException("File upload failed.(stopUpgrade)")
                }
            }
            // The data stream is closed before reading the reply, because the server only sends
            // the transfer result after the data connection closes.
            dataStream = null
            progressStream.flush()
            progressStream.close()
            input.close()
            val startTime = System.currentTimeMillis()
            // Polls every 500 ms for the reply. It still fails if the upgrade is stopped, and it
            // gives up once 60 s have passed without a 2xx code.
            do {
                // 判断超时
                if (System.currentTimeMillis() - startTime > 60 * 1000) {
                    break
                }
                if (running != true) {
                    throw IOException("File upload failed.(stopUpgrade)")
                }
                Thread.sleep(500)
                try {
                    val reply = ftpClient.getReply()
                    Logger.getInstance().info("reply:${reply}")
                } catch (E: java.lang.Exception) {
                    Logger.getInstance().info("reply err:${E}")
                }
                Logger.getInstance().info(ftpClient.getReplyString())
                success = FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
            } while (success == false)
            if (!success) {//上传失败
                throw IOException("File upload failed.(Timeout)")
            }
            success = true
            callbackWith.onSuccess(100)
        } catch (e: Exception) {
            Logger.getInstance().error("传输失败:${e}")
            dataStream = null
            success = false
        }
        return success
    }

    /**
     * 上传文件--主动模式
     * @param filePath  本地文件路径
     * @param dirPath   远端文件夹(可不填)
     * @param name      远端文件名
     * @return 发生异常时返回该异常，否则为 null
     */
    fun uploadActive(
        ftpClient: FTPClient,
        filePath: String,
        dirPath: String,
        name: String,
        callbackWith: CompletionCallbackWith<Int>
    ): Exception? {
        // Same steps as uploadPassive, but in local active mode. The transfer itself uses the same
        // stream overload, so progress and completion checks are identical.
        var localStream: FileInputStream? = null
        val openInputStream = try {
            Logger.getInstance().info("read File ${filePath}")
            val localFile = File(filePath)
            val openInputStream = FileInputStream(localFile)
            localStream = openInputStream
            ftpClient.enterLocalActiveMode()
            val ftpFiles = ftpClient.listFiles()
            for (f in ftpFiles) {
                if (f.name == name)
                    ftpClient.deleteFile(f.name)
            }
            ftpClient.enterLocalActiveMode()
            ftpClient.setControlEncoding("utf-8")
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE)
            Logger.getInstance().info("FTP 主动模式 上传文件")
            val activeOk = uploadPassive(
                ftpClient,
                dirPath,
                name,
                openInputStream,
                localFile.length(),
                callbackWith
            )
            Logger.getInstance().info("FTP 主动模式 上传文件完成")
            if (!activeOk) throw IOException("File upload failed.")
            openInputStream
        } catch (e: Exception) {
            try {
                localStream?.close()
            } catch (aE: java.lang.Exception) {
            }
            Logger.getInstance().error("主动模式文件上传异常:${e}")
            return e
        }
        try {
            openInputStream.close()
        } catch (aE: java.lang.Exception) {
        }
        return null
    }

    /**
     * Passes every write to target and logs each time the whole-number percentage of totalSize
     * rises. lastPercent therefore only increases.
     */
    class ProgressOutputStream(
        val target: OutputStream,
        private val totalSize: Long
    ) : OutputStream() {
        private var bytesWritten: Long = 0
        var lastPercent: Long = 0
            private set
        override fun write(b: Int) {
            target.write(b)
            reportProgress(1)
        }

        override fun write(b: ByteArray, off: Int, len: Int) {
            target.write(b, off, len)
            reportProgress(len)
        }

        private fun reportProgress(bytesRead: Int) {
            bytesWritten += bytesRead.toLong()
            // For example, 524288 of 1048576 bytes gives 50, which is logged only if it exceeds
            // the last logged value.
            val percent = (bytesWritten * 100 / totalSize).toInt()
            if (percent > lastPercent) {
                Logger.getInstance().info("Upload progress: ${percent}%(${bytesWritten}/${totalSize} read ${bytesRead})")
                lastPercent = percent.toLong()
            }
        }

        /**
         * Closing also closes the FTP data stream, which ends the server-side store.
         */
        override fun close() {
            target.close()
        }

        override fun flush() {
            target.flush()
        }
    }

}
