/*
 * Firmware upgrade screen for a connected camera. The device type passed in the launching intent
 * selects the camera object, the IP file and a default product name. Pressing check update first
 * resolves the product name from the camera, then asks AppUtils for the online firmware record and
 * reads the camera's current version; updateUI compares the two to decide whether the upgrade
 * button is enabled. The upgrade button either sends a file picked through the menu's file
 * selector or downloads the online firmware and sends that, both through
 * UpgradeManager.startOfflineUpgrade. Progress comes back through onUpdated, the
 * UpgradeInfoListener registered in initView and removed in onDestroy.
 */
package com.galbedex.camerafpv.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.BaseActivity
import com.galbedex.camerafpv.bean.LocalMCUFirmwareInfo
import com.galbedex.camerafpv.bean.MCUFirmwareInfo
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.helper.FileSelectorHelper
import com.galbedex.camerafpv.mvp.model.C10VideoModel
import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.UpgradeManager
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.AIVersion
import com.galbedex.rcsdk.common.payload.C10ProCamera
import com.galbedex.rcsdk.common.payload.CommonAICamera
import com.galbedex.rcsdk.common.payload.CommonPayload
import com.galbedex.rcsdk.common.upgrade.C10PC12UpgradeParam
import com.galbedex.rcsdk.common.upgrade.ComponentType
import com.galbedex.rcsdk.common.upgrade.UpgradeInfo
import com.galbedex.rcsdk.common.upgrade.UpgradeInfoListener
import com.galbedex.rcsdk.common.upgrade.UpgradeParam
import com.galbedex.rcsdk.common.upgrade.UpgradeProgressState
import com.zlylib.fileselectorlib.bean.EssFile

/**
 * 固件升级界面
 */
class UpgradeActivity : BaseActivity(), UpgradeInfoListener {

    /**
     * Camera IP read in start from the device's IP file. The upgrade button dereferences it with
     * !!, so a null here throws when an upgrade is started.
     */
    var ip: String? = null
    /**
     * Firmware file to send. It is set by openLocalCamerFile for local upgrades or by the download
     * callback for online ones, and cleared on UPGRADE_SUCCESS.
     */
    var filePath: String? = null

    private var tv_update_progress: TextView? = null
    private var tv_upgrade_remind: TextView? = null

    private var tvUpadteData: TextView? = null
    private var pbUpdate: ProgressBar? = null
    private var btnUpgradeNow: Button? = null
    private var mTvEnableTest: TextView? = null
    /**
     * Request code passed to the file selector and matched again in onActivityResult.
     */
    private var REQUEST_FILE_CONTENT = 0
    private var processBar: ProgressBar? = null
    private var processLayout: View? = null

    /**
     * Counts taps on tv_enable_test. Once it exceeds 10, the next tap toggles the test section and
     * resets the count.
     */
    private var clickCount = 0
    private var tvSelectFile: TextView? = null

    /**
     * Camera references filled in start according to deviceType. Only the ones for the current
     * device are set; the rest stay null, and calls on them are skipped by the safe-call operator.
     */
    private var c10ProCamera: C10ProCamera? = null
    private var c13Camera: CommonPayload? = null
    private var aiCamera: CommonAICamera? = null
    private var cxCamera: CommonPayload? = null

    /**
     * Firmware record from the last successful online check. It is cleared at the start of every
     * check and read by the upgrade button when upgradeType is Online.
     */
    var onlineMCUFirmwareInfo: MCUFirmwareInfo? = null

    enum class UpgradeType {
        None,
        Online,
        Local
    }
    /**
     * Set to Online or None by the check-update callbacks, to Local when a valid file is picked,
     * and back to None after a successful upgrade. The upgrade button acts only on Local or
     * Online.
     */
    var upgradeType = UpgradeType.None //0：不可升级  1：在线升级  2：本地升级

    /**
     * Replaced in initData by the enum passed with KEY_SETTINGS.
     */
    var deviceType = SelectDeviceEnum.C10

    /**
     * Starts as the per-device default set in initData. It may be replaced by the name resolved
     * from the camera model in createProductNameCallBack.
     */
    private var productName: String = ""

    /**
     * Wraps the caller's callback so the camera model is first mapped to a product name through
     * CacheHelper. When ext is non-empty it is appended after an underscore, so a name N with ext
     * 2 becomes N_2. Both paths report success with the current productName, so a failed lookup or
     * an unmapped model keeps the previous or default name.
     */
    private fun createProductNameCallBack(ext:String?, callback: CompletionCallbackWith<String>): CompletionCallbackWith<String> {
        return object : CompletionCallbackWith<String> {
            override fun onSuccess(data: String?) {
                val name = CacheHelper.cameraModelToProductName(data)
                if (name != null) {
                    productName = if (TextUtils.isEmpty(ext)) {
                        name
                    }else {
                        "${name}_${ext}"
                    }
                }
                callback.onSuccess(productName)
            }

            override fun onFailure(error: SkyException?) {
                callback.onSuccess(productName)
            }

        }
    }


    /**
     * Resolves the product name for the current deviceType by querying the matching camera's
     * model. EPTZ first reads the AI camera version and uses its halVer as the suffix. If the
     * camera reference for the branch is null, no call is made and callback never runs.
     */
    private fun getProductName(callback: CompletionCallbackWith<String>) {
        when (deviceType) {
            SelectDeviceEnum.C10 -> {
                C10VideoModel.c10Pro?.getCameraModel(createProductNameCallBack(null, callback))
            }

            SelectDeviceEnum.C13 -> {
                c13Camera?.getCameraModel(createProductNameCallBack(null, callback))
            }

            SelectDeviceEnum.C14 -> {
                cxCamera?.getCameraModel(createProductNameCallBack(null, callback))
            }
            SelectDeviceEnum.EPTZ -> {
                // This branch is the only path to callback.onFailure, reached when the AI version
                // read fails.
                aiCamera?.getVersion(object :
                    CompletionCallbackWith<AIVersion> {
                    override fun onSuccess(aiVersion: AIVersion?) {

                        cxCamera?.getCameraModel(
                            createProductNameCallBack(aiVersion?.halVer, callback)
                        )

                    }

                    override fun onFailure(error: SkyException?) {
                        callback.onFailure(error)
                    }
                })
            }
            else -> {
                // C12, C20, C11 and any other type use the shared CX camera.
                cxCamera?.getCameraModel(createProductNameCallBack(null, callback))
            }
        }
    }

    /**
     * Reads the device type from the launching intent, falling back to C10 when the extra is
     * missing or of another type. It then sets the default product name, which is used if the
     * camera lookup fails.
     */
    override fun initData() {
        super.initData()
        deviceType = intent?.getSerializableExtra(KEY_SETTINGS) as? SelectDeviceEnum
            ?: SelectDeviceEnum.C10
        when (deviceType) {
            SelectDeviceEnum.C10 -> {
                productName = "C10Pro"
            }

            SelectDeviceEnum.C13 -> {
                productName = "C13Camera"
            }

            SelectDeviceEnum.C14 -> {
                productName = "C14Camera"
            }
            SelectDeviceEnum.EPTZ -> {
                productName = "C01Camera"
            }

            SelectDeviceEnum.C12 -> {
                productName = "C12Camera"
            }
            SelectDeviceEnum.C20 -> {
                productName = "C20Camera"
            }
            SelectDeviceEnum.C11 -> {
                productName = "C11Camera"
            }
            else -> {
            }
        }
    }

    /**
     * Requests storage permissions without acting on the result, then picks the IP file and camera
     * references for deviceType. This relies on initData having already set deviceType.
     */
    override fun start() {
        rxPermissions
            .request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe()

        when (deviceType) {
            SelectDeviceEnum.C10 -> {
                ip = AppUtils.readIP(AppUtils.getC10Path())
                c10ProCamera = C10VideoModel.c10ProCamera
            }

            SelectDeviceEnum.C13 -> {
                ip = AppUtils.readIP(AppUtils.getC13Path())
                c13Camera = C13VideoModel.c13
            }

            SelectDeviceEnum.C14 -> {
                ip = AppUtils.readIP(AppUtils.getC12Path())
                cxCamera = CXVideoModel.getCXCamera()
            }

            SelectDeviceEnum.EPTZ -> {
                ip = AppUtils.readIP(AppUtils.getEPTZPath())
                cxCamera = CXVideoModel.getCXCamera()
                aiCamera = CXVideoModel.getC12AI()
            }

            SelectDeviceEnum.C12 -> {
                ip = AppUtils.readIP(AppUtils.getC12Path())
                cxCamera = CXVideoModel.getCXCamera()
            }
            SelectDeviceEnum.C11 -> {
                ip = AppUtils.readIP(AppUtils.getC11Path())
                cxCamera = CXVideoModel.getCXCamera()
            }

            else -> {
                ip = AppUtils.readIP(AppUtils.getC12Path())
                cxCamera = CXVideoModel.getCXCamera()
            }
        }
        MyLogger.kLog().d("cxc-" + ip)
    }

    /**
     * Reads the firmware version from the camera for deviceType. As in getProductName, the
     * callback never runs if the chosen camera reference is null. Types other than C10 and C13 all
     * go through cxCamera.
     */
    fun getCameraVersion(callback: CompletionCallbackWith<String>) {
        when (deviceType) {
            SelectDeviceEnum.C10 -> {
                c10ProCamera?.getVersion(callback)
            }
            SelectDeviceEnum.C13 -> {
                c13Camera?.getCameraVersion(callback)
            }
            SelectDeviceEnum.C14 -> {
                cxCamera?.getCameraVersion(callback)
            }
            else -> {
                cxCamera?.getCameraVersion(callback)
            }
        }
    }

    override fun initView() {
        // Registers for upgrade progress updates; the listener is removed again in onDestroy.
        UpgradeManager.addUpgradeInfoListener(this)

        // Check update clears the previous online record, shows the progress overlay and resolves
        // the product name. It then posts the server query to LibKit's handler, which runs with
        // the current productName whatever the name lookup returned.
        findViewById<View>(R.id.btn_check_update)?.setOnClickListener {
            onlineMCUFirmwareInfo = null
            showProcessBar(true)
            val run = Runnable {
                // Read when run executes, so it sees the name set by the lookup that just
                // finished.
                val productName = productName
                MyLogger.kLog().d("相机:" + productName)
                // With an empty name nothing is queried and the progress overlay stays visible.
                if (!TextUtils.isEmpty(productName)) {
                        AppUtils.requestFirmwareVersion(
                            productName,
                            object : CompletionCallbackWith<MCUFirmwareInfo> {
                                // When an online record is found, upgradeType becomes Online
                                // whether or not the camera version can be read. Without a local
                                // version, updateUI cannot enable the button.
                                override fun onSuccess(mcuInfo: MCUFirmwareInfo) {
                                    MyLogger.kLog().e("在线版本信息:$mcuInfo")
                                    this@UpgradeActivity.onlineMCUFirmwareInfo = mcuInfo
                                    getCameraVersion(object :
                                        CompletionCallbackWith<String> {
                                        override fun onSuccess(p0: String?) {
                                            MyLogger.kLog().d("固件版本号:$p0")
                                            runOnUiThread {
                                                    upgradeType = UpgradeType.Online
                                                    showProcessBar(false)
                                                    updateUI(
                                                        mcuInfo,
                                                        LocalMCUFirmwareInfo(productName, p0)
                                                    )
                                            }

                                        }

                                        override fun onFailure(error: SkyException?) {
                                            MyLogger.kLog().e("固件版本号错误:$error")
                                            runOnUiThread {
                                                    upgradeType = UpgradeType.Online
                                                    showProcessBar(false)
                                                    updateUI(mcuInfo, null)
                                            }

                                        }
                                    })
                                }

                                // When the server lookup fails, upgradeType becomes None and
                                // updateUI shows only the local version, keeping the upgrade
                                // button disabled.
                                override fun onFailure(error: SkyException?) {
                                    MyLogger.kLog().e("在线版本获取失败:$error")
                                    getCameraVersion(object :
                                        CompletionCallbackWith<String> {
                                        override fun onSuccess(p0: String?) {
                                            MyLogger.kLog().d("固件版本号:$p0")
                                            runOnUiThread {
                                                    upgradeType = UpgradeType.None
                                                    showProcessBar(false)
                                                    updateUI(
                                                        null,
                                                        LocalMCUFirmwareInfo(productName, p0)
                                                    )
                                            }

                                        }

                                        override fun onFailure(error: SkyException?) {
                                            MyLogger.kLog().e("固件版本号错误:$error")
                                            runOnUiThread {
                                                    upgradeType = UpgradeType.None
                                                    showProcessBar(false)
                                                    updateUI(null, null)
                                            }

                                        }
                                    })
                                }

                            })
                }
            }
            // Both outcomes post the same runnable, so the server query is not skipped when the
            // name lookup fails.
            getProductName(object :CompletionCallbackWith<String> {
                override fun onSuccess(data: String?) {
                    LibKit.getHandler()?.post(run)
               }

                override fun onFailure(error: SkyException?) {
                    LibKit.getHandler()?.post(run)
                }

            })

        }
        mTvEnableTest = findViewById(R.id.tv_enable_test)
        mTvEnableTest?.text = getString(R.string.update_remind_camer)
        btnUpgradeNow = findViewById(R.id.btn_upgrade_now)
        // The upgrade button sends the picked file for Local, or downloads the online firmware and
        // sends that for Online. With None it does nothing.
        btnUpgradeNow?.setOnClickListener {
            if (this.upgradeType == UpgradeType.Local) {
               with(this.filePath ) {
                   this?.let {
                       MyLogger.kLog().e("path:$it")
                       // C10 maps to C10P, EPTZ to EPTZ, and every other device to C12.
                       val componentType = if (this@UpgradeActivity.deviceType == SelectDeviceEnum.C10) {
                           ComponentType.C10P
                       } else if (this@UpgradeActivity.deviceType == SelectDeviceEnum.EPTZ) {
                           ComponentType.EPTZ
                       } else {
                           ComponentType.C12
                       }
                       val builder = UpgradeParam.Builder()
                       // The upgrade target is addressed by the camera IP; ip!! throws a
                       // NullPointerException if start read no IP.
                       val param = builder.C10PC12UpgradeParam(C10PC12UpgradeParam(ip!!, "")).build()
                       // Only errors are handled here; progress and success arrive through
                       // onUpdated.
                       UpgradeManager.startOfflineUpgrade(componentType, param, it) { error ->
                           error?.message?.let {msg ->
                               MyLogger.kLog().e(msg)
                               ToastShow.showMsg(msg)
                           }
                       }
                   }
               }
            } else if (this.upgradeType == UpgradeType.Online) {
                val firmwareInfo = this.onlineMCUFirmwareInfo
                // A missing record, URL or version name means the press does nothing.
                if (firmwareInfo != null) {
                    val downloadUrl = firmwareInfo.downloadUrl
                    val versionName = firmwareInfo.versionName
                    if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(versionName)) {
                        showProcessBar(true)
                        // Downloads using the URL and version name. On success the local path is
                        // stored in filePath and sent the same way as a local upgrade.
                        AppUtils.downloadFile(downloadUrl!!, versionName!!, object : CompletionCallbackWith<String> {
                            override fun onSuccess(path: String) {
                                MyLogger.kLog().d("下载完成：$path")
                                this@UpgradeActivity.filePath = path
                                val componentType = if (this@UpgradeActivity.deviceType == SelectDeviceEnum.C10) {
                                    ComponentType.C10P
                                } else if (this@UpgradeActivity.deviceType == SelectDeviceEnum.EPTZ) {
                                    ComponentType.EPTZ
                                } else {
                                    ComponentType.C12
                                }
                                val builder = UpgradeParam.Builder()
                                val param = builder.C10PC12UpgradeParam(C10PC12UpgradeParam(ip!!, "")).build()
                                // On error the overlay is hidden on the UI thread. On success it
                                // stays visible until onUpdated reports IDLE.
                                UpgradeManager.startOfflineUpgrade(componentType, param, path) { error ->
                                    this@UpgradeActivity.runOnUiThread {
                                        if (error != null) {
                                            showProcessBar(false)
                                            error.message?.let {msg ->
                                                ToastShow.showMsg(msg)
                                            }
                                        }

                                    }

                                }
                            }

                            // A download failure hides the overlay and shows the error message, if
                            // there is one.
                            override fun onFailure(error: SkyException?) {
                                showProcessBar(false)
                                MyLogger.kLog().e("下载失败:$error")
                                error?.message?.let { msg ->
                                    ToastShow.showMsg(msg)
                                }
                            }

                        })

                    }
                }
            }
        }

        pbUpdate = findViewById(R.id.pb_update)
        tvSelectFile = findViewById(R.id.tvSelectFile)
        tvUpadteData = findViewById<TextView>(R.id.tv_upadte_data)
        processBar = findViewById(R.id.processBar)
        processLayout = findViewById<View>(R.id.processLayout)
        tv_update_progress = findViewById(R.id.tv_update_progress)
        tv_upgrade_remind = findViewById(R.id.tv_upgrade_remind)
        // Hidden toggle: taps 1 to 11 only raise clickCount to 11. The 12th tap flips
        // CacheHelper.showTestButton and the rl_test section, and resets the count.
        findViewById<TextView>(R.id.tv_enable_test)?.setOnClickListener {
            if (clickCount > 10) {
                clickCount = 0
                if (CacheHelper.showTestButton) {
                    //隐藏
                    CacheHelper.showTestButton = false
                    findViewById<View>(R.id.rl_test)?.visibility = View.GONE
                    ToastShow.showMsg("开发者模式关闭!")
                } else { //显示
                    CacheHelper.showTestButton = true
                    findViewById<View>(R.id.rl_test)?.visibility = View.VISIBLE
                    ToastShow.showMsg("开发者模式开启!")
                }
            } else {
                ++clickCount
            }
        }
    }

    /**
     * Compares dotted numeric versions part by part, padding the shorter one with zeros. It
     * returns -1 when localVersion is lower, 1 when it is higher and 0 when they are equal. For
     * 1.2 against 1.2.1 the third parts are 0 and 1, so the result is -1; 1.10 against 1.9 returns
     * 1, since parts compare as integers. A part that is not a number makes toInt throw
     * NumberFormatException.
     */
    fun compareVersions(localVersion: String, versionCodeStr: String): Int {
        val v1Components = localVersion.split(".").map { it.toInt() }
        val v2Components = versionCodeStr.split(".").map { it.toInt() }

        val maxLength = maxOf(v1Components.size, v2Components.size)
        for (i in 0 until maxLength) {
            val v1Component = v1Components.getOrElse(i) { 0 }
            val v2Component = v2Components.getOrElse(i) { 0 }
            if (v1Component < v2Component) return -1
            if (v1Component > v2Component) return 1
        }

        return 0
    }
    /**
     * Shows the local and online versions, and enables the upgrade button only when an online
     * record exists and the local version is lower. Without an online record it shows just the
     * local version, if any, and disables the button.
     */
    fun updateUI(info: MCUFirmwareInfo?, localMCUFirmwareInfo: LocalMCUFirmwareInfo?) {
        runOnUiThread {
            if (info == null) {
                btnUpgradeNow?.isEnabled = false
                btnUpgradeNow?.setTextColor(resources.getColor(R.color.text_color_white))
                localMCUFirmwareInfo?.let { local ->
                    tvUpadteData?.text = getString(
                        R.string.device_information_cur,
                        local.productName,
                        local.version
                    )
                }
                return@runOnUiThread
            }
            val builder = StringBuilder()
            localMCUFirmwareInfo?.let { local ->
                builder.append(
                    getString(
                        R.string.device_information_cur,
                        local.productName,
                        local.version
                    )
                ).append("\n")
            }
            builder.append(getString(R.string.need_update))
            builder.append(":")
            // Example: local 1.0.3 and online 1.1.0 differ and compareVersions returns -1, so the
            // text says yes and the button is enabled. Equal versions or an unknown local version
            // give no.
            var tempVersion = localMCUFirmwareInfo?.version ?: ""
            if (tempVersion != "" && !TextUtils.isEmpty(tempVersion) && tempVersion != info.versionCodeStr) {
                // A null online version string is compared as 0.0.0, which never makes the local
                // version lower.
                val v1 = localMCUFirmwareInfo?.version  ?: "0.0.0"
                val v2 = info.versionCodeStr ?: "0.0.0"
                val result: Int = compareVersions(v1, v2)

                if (result == -1) {
                    builder.append(getString(R.string.yes)).append("\n")
                    btnUpgradeNow?.isEnabled = true
                    btnUpgradeNow?.setTextColor(resources.getColor(R.color.text_color_white))
                } else {
                    builder.append(getString(R.string.no)).append("\n")
                    btnUpgradeNow?.isEnabled = false
                }
            } else {
                builder.append(getString(R.string.no)).append("\n")
                btnUpgradeNow?.isEnabled = false
            }

            // The online version and brief are appended whenever info is present, whatever the
            // comparison gave.
            builder.append(getString(R.string.online_firmware_version))
            builder.append(":").append(info.versionCodeStr).append("\n")
            builder.append(getString(R.string.online_firmware_information))
            builder.append(":").append("\n")
                .append(info.brief)
            tvUpadteData?.text = builder.toString()
        }
    }

    /**
     * Button enabled state saved when the overlay is shown and restored when it is hidden.
     */
    private var lastBtnUpgradeNowIsEnabled = false
    /**
     * Shows or hides the progress overlay on the UI thread, disabling the upgrade button while it
     * is visible. Calls must alternate: a second show(true) before show(false) saves the
     * already-disabled state, and the button then stays disabled afterwards.
     */
    fun showProcessBar(show: Boolean) {
        runOnUiThread {
            if (show) {
                lastBtnUpgradeNowIsEnabled = btnUpgradeNow?.isEnabled == true
                btnUpgradeNow?.isEnabled = false
                processLayout?.visibility = View.VISIBLE
            } else {
                btnUpgradeNow?.isEnabled = lastBtnUpgradeNowIsEnabled
                processLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Only called from onUpdated, which already runs on the UI thread.
     */
    private fun setProgressValue(progress: Int) {
        pbUpdate?.progress = progress
    }

    /**
     * Stops any running upgrade and unregisters the listener added in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        UpgradeManager.stopUpgrade()
        UpgradeManager.removeUpgradeInfoListener(this)
    }

    /**
     * Inflates menu_update, which holds the local-firmware item handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_update, menu)
        return true
    }

    /**
     * The local-firmware item opens the file selector, choosing the file type from
     * CacheHelper.settingsType rather than deviceType. It passes pkg for C10 and zip for C11, C12,
     * EPTZ, C13 and C14, and no type for the others. The selection comes back in onActivityResult.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        if (id == R.id.item_local_firmware) {
            if (CacheHelper.settingsType === SelectDeviceEnum.C10) {
                FileSelectorHelper.open(
                    this,
                    REQUEST_FILE_CONTENT,
                    "",
                    "pkg"
                )
            } else if (CacheHelper.settingsType === SelectDeviceEnum.C11
                || CacheHelper.settingsType === SelectDeviceEnum.C12
                || CacheHelper.settingsType === SelectDeviceEnum.EPTZ
                || CacheHelper.settingsType === SelectDeviceEnum.C13
                || CacheHelper.settingsType === SelectDeviceEnum.C14
            ) {
                FileSelectorHelper.open(
                    this,
                    REQUEST_FILE_CONTENT,
                    "",
                    "zip"
                )
            } else {
                FileSelectorHelper.open(this, REQUEST_FILE_CONTENT, "")
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Accepts only the first selected file, and only if its name starts with update or upgrade.
     * For example, upgrade_1.zip is taken, while fw.zip is rejected with a toast and null. On
     * success filePath is set and the name returned; a null or empty list returns null without a
     * message.
     */
    fun openLocalCamerFile(essFileList: ArrayList<EssFile>?): String? {
        val list = if (essFileList == null || essFileList.isEmpty()) {
            null
        }else {
            essFileList
        }
        if (list != null) {
            if (!list[0].name.startsWith("update") && !list[0].name.startsWith("upgrade")) {
                val errString = LibKit.getContext().getString(R.string.selected_err_upgrade_file)
                ToastShow.showMsg(errString)
                return null
            }
            this.filePath = list[0].absolutePath
            val name = list[0].name
            val mBuilder =  StringBuilder()
            mBuilder.append(LibKit.getContext().getString(R.string.selected))
                .append(list[0].name)
            ToastShow.showMsg(mBuilder.toString())
            return name
        }
        return null
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FILE_CONTENT) {
                // data!! throws if a RESULT_OK result carries no intent. A missing or differently
                // typed extra becomes null and is treated as no selection.
                val essFileList: ArrayList<EssFile>? =
                    data!!.getSerializableExtra("extra_result_selection") as? ArrayList<EssFile>
                val fileName = openLocalCamerFile(essFileList)
                // A valid file switches to Local mode and enables the upgrade button, taking
                // precedence over any online result.
                if (fileName != null) {
                    upgradeType = UpgradeType.Local
                    tvSelectFile?.text =  "${getString(R.string.selected)}:\t${fileName}"
                    tvSelectFile?.setVisibility(View.VISIBLE)
                    btnUpgradeNow?.isEnabled = true
                    btnUpgradeNow?.setTextColor(resources.getColor(R.color.text_color_white))
                }
            }
        }
    }

    /**
     * Maps each UpgradeManager progress state to the progress text and reminder on the UI thread.
     * INITIALIZING shows the overlay and IDLE hides it. UPGRADE_SUCCESS clears the selected file
     * and resets upgradeType to None, so another upgrade needs a new check or file.
     */
    override fun onUpdated(upgradeInfo: UpgradeInfo) {
        runOnUiThread {
            MyLogger.kLog().d("升级：$upgradeInfo")
            when (upgradeInfo.upgradeState) {
                UpgradeProgressState.IDLE -> {
                    showProcessBar(false)
                    tv_upgrade_remind?.text =
                        resources.getString(R.string.upgrade_remind)
                }
                UpgradeProgressState.INITIALIZING -> {
                    showProcessBar(true)
                    tv_update_progress?.text = "${upgradeInfo.progress}%"
                    tv_upgrade_remind?.text =
                        resources.getString(R.string.firmware_start) + ", " +
                                resources.getString(R.string.upgrade_remind)
                }

                UpgradeProgressState.TRANSFERRING -> {
                    tv_update_progress?.text = "${upgradeInfo.progress}%"
                    tv_upgrade_remind?.text = resources.getString(R.string.firmware_transferring) + ", " + resources.getString(R.string.upgrade_remind)
                }

                UpgradeProgressState.TRANSFER_SUCCESS -> {
                    tv_update_progress?.text = "${upgradeInfo.progress}%"
                    tv_upgrade_remind?.text = resources.getString(R.string.firmware_transfer_success) + ", " + resources.getString(R.string.upgrade_remind)
                }

                UpgradeProgressState.UPGRADING -> {
                    tv_update_progress?.text = "${upgradeInfo.progress}%"
                    tv_upgrade_remind?.text = resources.getString(R.string.firmware_upgrading) + ", " + resources.getString(R.string.upgrade_remind)
                }

                UpgradeProgressState.UPGRADE_SUCCESS -> {
                    ToastShow.showMsg(R.string.upgrade_successful)
                    tv_update_progress?.text = "${upgradeInfo.progress}%"
                    tvSelectFile?.text = ""
                    tvSelectFile?.visibility = View.GONE
                    btnUpgradeNow?.isEnabled = false
                    btnUpgradeNow?.setTextColor(resources.getColor(android.R.color.tab_indicator_text))
                    filePath = null
                    upgradeType = UpgradeType.None
                }



                else -> {}
            }
            // Any error attached to an update is shown, whatever the state.
            upgradeInfo.error?.let { error ->
                ToastShow.showMsg("升级失败:${error.message}")
            }
            // The bar keeps its last value when the state returns to IDLE.
            if (upgradeInfo.upgradeState != UpgradeProgressState.IDLE) {
                setProgressValue(upgradeInfo.progress)
            }
        }
    }

    protected override fun attachLayoutRes(): Int {
        return R.layout.activity_update_control
    }

    override fun useEventBus(): Boolean {

        return  true
    }

    companion object  {
        const val KEY_SETTINGS = "KEY_SETTINGS"
         /**
          * Launches this screen for a device type, which initData reads back through KEY_SETTINGS.
          */
         fun startup(context: Context, settingsType: SelectDeviceEnum) {
            val intent = Intent(context, UpgradeActivity::class.java)
            intent.putExtra(KEY_SETTINGS, settingsType)
            context.startActivity(intent)
        }
    }
}
