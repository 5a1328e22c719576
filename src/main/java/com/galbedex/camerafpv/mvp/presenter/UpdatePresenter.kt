/*
 * Drives firmware upgrades for a connected device's microcontroller by linking the device
 * connection in the model, the UpdateControlFirmware protocol handler and the view. initControl
 * feeds bytes from the device into mUpdateControl.parseCmd and sends the handler's outgoing frames
 * back through the model, while the handler's callbacks report version, progress, success and
 * errors to the view. readVersion starts the server path: the version the device reports triggers
 * a server lookup that fills mMCUFirmwareInfo, and upgradeNow then downloads the file or reuses a
 * cached copy before starting the update. openLocalFile switches to the local-file path, where
 * upgradeNow hands the chosen file straight to mUpdateControl.
 */
package com.galbedex.camerafpv.mvp.presenter

import android.text.TextUtils
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.bean.ChildDelegate
import com.galbedex.camerafpv.bean.ChildModel
import com.galbedex.camerafpv.bean.LocalMCUFirmwareInfo
import com.galbedex.camerafpv.bean.MCUFirmwareInfo
import com.galbedex.camerafpv.bean.TestEvent
import com.galbedex.camerafpv.bean.UpdateControlFirmware
import com.galbedex.camerafpv.base.mvp.BasePresenter
import com.galbedex.camerafpv.download.DownloadListener
import com.galbedex.camerafpv.download.DownloadUtil
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.http.RetrofitHelper
import com.galbedex.camerafpv.mvp.contract.UpdateContract
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.BusinessUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.ToastShow
import com.zlylib.fileselectorlib.bean.EssFile
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class UpdatePresenter : BasePresenter<ChildModel, UpdateContract.View>(), UpdateContract.Presenter {
    private var mLocalMCUFirmwareInfo: LocalMCUFirmwareInfo? = null
    private var mMCUFirmwareInfo: MCUFirmwareInfo? = null
    private var fileName: String? = null
    /**
     * Path given to mUpdateControl.setFile; it is set from a local selection, from the cached
     * copy, or from a finished download.
     */
    internal var filePath: String? = null
    // 0: firmware from the server, 1: firmware from a local file
    private var upadteType = 0
    /**
     * Folder where downloaded firmware is stored and found again by version name; the trailing
     * separator lets callers append a file name directly.
     */
    private val savePath = BusinessUtils.getCacheDir(LibKit.context) + File.separator
    internal val mUpdateControl = UpdateControlFirmware()
    override fun createModel() = AppUtils.childModel
    override fun getLocalMCUFirmwareInfo() = mLocalMCUFirmwareInfo

    /**
     * Must run before any read or upgrade because it installs both delegates; without it, replies
     * from the device never reach parseCmd and the handler's outgoing frames are never sent.
     */
    override fun initControl() {
        mModel?.setChildDelegate(object : ChildDelegate {
            override fun onReceive(datas: ByteArray, size: Int) {
                // In developer-test mode, each received frame is also posted on EventBus as text
                // with a millisecond timestamp.
                if (CacheHelper.developerTest) {
                    EventBus.getDefault().post(TestEvent(System.currentTimeMillis()
                        .toString(), "接收:${String(datas)}"))
                }
                mUpdateControl.parseCmd(datas)
            }

            override fun onConnect() {

            }
        })
        mUpdateControl.setDelegate(object : UpdateControlFirmware.Delegate {
            override fun readVersion(name: String, ver: Int) {
                LibKit.handler?.post {
                    // The device reports its version as an integer in tenths, so ver 23 gives
                    // 1f*23/10 = 2.3, shown as "2.3"; the server lookup is chained here so it can
                    // match on the device's product name.
                    mLocalMCUFirmwareInfo = LocalMCUFirmwareInfo(name,
                        String.format("%.1f", 1f * ver / 10))
                    mView?.updateUI(null, mLocalMCUFirmwareInfo)
                    requestFirmwareVersion()
                }
            }

            override fun enterGuide() {
                mView?.showProcessBar(true)
            }

            override fun progress(progress: Int) {
                LibKit.handler?.post {
                    mView?.setProgressValue(progress)
                }
            }

            override fun updateSuccess() {
                mView?.showProcessBar(false)
                ToastShow.showMsg(R.string.upgrade_successful)
            }

            override fun send(datas: ByteArray, flag: Int) {
                mModel?.sendData(datas)
                // Only frames sent with flag 0 are logged in developer-test mode; frames with
                // other flags are sent but not posted.
                if (CacheHelper.developerTest && flag == 0) {
                    EventBus.getDefault().post(TestEvent(System.currentTimeMillis()
                        .toString(), "发送:${String(datas)}"))
                }
            }

            override fun error(msg: String) {
                mView?.showProcessBar(false)
                ToastShow.showMsg(msg)
            }
        })
    }

    override fun readVersion() {
        // Resets to the server path, so upgradeNow no longer uses a local file chosen earlier.
        upadteType = 0
        mUpdateControl.readVersion()
    }

    override fun upgradeNow() {
        mView?.showProcessBar(true)
        // The server path relies on mMCUFirmwareInfo from requestFirmwareVersion; if no entry
        // matched, downloadFirmwareFile gets null and stops with an error toast.
        if (upadteType == 0) {
            downloadFirmwareFile(mMCUFirmwareInfo)
        } else {
            filePath?.let {
                mUpdateControl.setFile(it)
                mUpdateControl.startUpdate()
            }
        }
    }

    override fun downloadFirmwareFile(info: MCUFirmwareInfo?) {
        val versionName = info?.versionName ?: ""
        // A missing version name, or one that does not resolve to a file directly under savePath,
        // is rejected before any cache lookup or download.
        if (TextUtils.isEmpty(versionName) || !isInSaveDir(versionName)) {
            mView?.showProcessBar(false)
            ToastShow.showMsg(R.string.selected_err_upgrade_file)
            return
        }
        // If contrastFile reports the version's file as already present, the cached copy is
        // flashed without downloading.
        if (BusinessUtils.contrastFile(versionName, LibKit.context)) {
            filePath = savePath + info?.versionName ?: ""
            filePath?.let {
                mUpdateControl.setFile(it)
                mUpdateControl.startUpdate()
            }
            return
        }
        mView?.showProcessBar(true)
        RetrofitHelper.downloadService.downloadFileWithDynamicUrlSync(info?.downloadUrl
            ?: "")?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mView?.showProcessBar(false)
                ToastShow.showMsg(R.string.download_failed)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                mView?.showProcessBar(false)
                // The file is written under savePath with the version name as its file name, the
                // same name the cache check looks for on later upgrades.
                DownloadUtil.writeResponseToDisk(savePath + info?.versionName ?: "",
                    response, object : DownloadListener {
                        override fun onStart() {
                            ToastShow.showMsg(R.string.start_downloading)
                        }

                        override fun onProgress(progress: Int) {
                        }

                        override fun onFinish(path: String?) {
                            // Posting to the handler means setFile and startUpdate run on the
                            // handler's thread rather than inside the download callback.
                            LibKit.handler?.post {
                                ToastShow.showMsg(R.string.download_complete)
                                mView?.updateUI(null, null)
                                filePath = path ?: ""
                                filePath?.let {
                                    mUpdateControl.setFile(it)
                                    mUpdateControl.startUpdate()
                                }
                            }
                        }

                        override fun onFail(errorInfo: String?) {
                            mView?.showProcessBar(false)
                            ToastShow.showMsg(R.string.download_failed)
                        }
                    })
            }
        })
    }

    /**
     * Resolves savePath and name to canonical paths and accepts only a target strictly inside the
     * folder; for example, "../x.bin" resolves to the parent folder and returns false, and an
     * IOException during resolution also returns false.
     */
    private fun isInSaveDir(name: String): Boolean {
        return try {
            val base = File(savePath).canonicalFile
            val target = File(base, name).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: java.io.IOException) {
            false
        }
    }

    private fun requestFirmwareVersion() {
        mView?.showProcessBar(true)
        RetrofitHelper.service.firmwareVersionJson()
            .enqueue(object : Callback<List<MCUFirmwareInfo>> {
                override fun onFailure(call: Call<List<MCUFirmwareInfo>>, t: Throwable) {
                    mView?.showProcessBar(false)
                    ToastShow.showMsg(R.string.server_request_error)
                }

                override fun onResponse(
                    call: Call<List<MCUFirmwareInfo>>,
                    response: Response<List<MCUFirmwareInfo>>
                ) {
                    mView?.showProcessBar(false)
                    val firmwareInfoList = response.body()
                    // Each entry whose name equals the device's product name is stored and shown,
                    // so with several matches the last one stays in mMCUFirmwareInfo; a null body
                    // or no match leaves the previous value unchanged.
                    firmwareInfoList?.forEach {
                        if (mLocalMCUFirmwareInfo?.productName == it.name) {
                            mMCUFirmwareInfo = it
                            LibKit.handler?.post {
                                mView?.updateUI(it, mLocalMCUFirmwareInfo)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Accepts only the first selected file, and only if its name starts with the device's product
     * name, or with a fixed prefix when no version has been read yet; on success it switches
     * upgradeNow to the local path and returns the name, otherwise it returns null.
     */
    override fun openLocalFile(essFileList: ArrayList<EssFile>?): String? {
        mView?.setProgressValue(0)
        if (essFileList.isNullOrEmpty()) return null
        val name = essFileList[0].name
        if (name.startsWith(mLocalMCUFirmwareInfo?.productName ?: "C10-")) {
            filePath = essFileList[0].absolutePath
            fileName = essFileList[0].name
            upadteType = 1
            ToastShow.showMsg(LibKit.context.getString(R.string.selected) + essFileList[0].name)
            return fileName
        } else {
            ToastShow.showMsg(LibKit.context.getString(R.string.selected_err_upgrade_file))
        }
        return null
    }

    override fun detachView() {
        // The model reference is cleared before the base detach, and any update in progress is
        // then told to stop.
        mModel = null
        super.detachView()
        mUpdateControl.stopUpdate()
    }
}
