/*
 * Checks for MCU firmware updates for the connected device and starts upgrades through an
 * UpdatePresenter. The user asks the presenter to read the device version. updateUI then compares
 * the local version with the online one, fills the information text and enables or disables the
 * upgrade button. A local bin file picked through the options menu also enables that button.
 * During an upgrade the presenter drives showProcessBar and setProgressValue. A tap counter
 * toggles a test mode stored in CacheHelper, which shows a test panel and keeps the upgrade button
 * on after an online check. On destroy, the child delegates of the C10, C13, C20 and CX video
 * models are cleared.
 */
package com.galbedex.camerafpv.ui.activity

import com.zlylib.fileselectorlib.bean.EssFile
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.BaseMvpActivity
import com.galbedex.camerafpv.bean.LocalMCUFirmwareInfo
import com.galbedex.camerafpv.bean.MCUFirmwareInfo
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.helper.FileSelectorHelper
import com.galbedex.camerafpv.mvp.contract.UpdateContract
import com.galbedex.camerafpv.mvp.model.C10VideoModel
import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.camerafpv.mvp.model.C20VideoModel
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.camerafpv.mvp.presenter.UpdatePresenter
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.DeviceType

import java.io.IOException

class UpdateActivity : BaseMvpActivity<UpdateContract.View, UpdateContract.Presenter>(),
    UpdateContract.View {

    /**
     * Request code for the file picker, matched again in onActivityResult. Its value is 0.
     */
    private var REQUEST_FILE_CONTENT = 0
    private var btnUpgradeNow: Button? = null
    private var pbUpdate: ProgressBar? = null
    private var tvUpadteData: TextView? = null
    private var tvSelectFile: TextView? = null
    private var processBar: ProgressBar? = null
    private var processLayout: View? = null
    private var tv_update_progress: TextView? = null
    /**
     * Holds the upgrade button's enabled state from just before showProcessBar(true), so that
     * showProcessBar(false) can restore it.
     */
    private var lastBtnUpgradeNowIsEnabled = false
    private var tv_upgrade_remind: TextView? = null
    /**
     * Counts taps on the test-mode toggle view and is reset each time the mode flips.
     */
    private var clickCount = 0

    override fun start() {
        mPresenter?.initControl()
        // Requests storage read and write permissions. The result is not observed, so the screen
        // carries on either way.
        rxPermissions
            .request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe()
    }


    override fun createPresenter(): UpdateContract.Presenter {
        return UpdatePresenter()
    }

    // Checks reachability of the update server with a single ping
    fun isNetworkUp(): Boolean {
        // Runs the system ping with one packet and blocks until it exits. Exit code 0 counts as
        // reachable, and an I/O error or interruption counts as unreachable. Because it blocks,
        // initView calls it on its own thread.
        val out = try {
            val process: Process = Runtime.getRuntime().exec("ping -c 1 update-server.example")
            process.waitFor() == 0
        } catch (e: IOException) {
            e.printStackTrace()
            false
        } catch (e: InterruptedException) {
            e.printStackTrace()
            false
        }
        return out
    }


    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()

        findViewById<View?>(R.id.btn_check_update)?.setOnClickListener {

            // The ping runs on a background thread and only shows a toast when it fails.
            // readVersion below is called right away, without waiting for that result.
            Thread {
                val isNetworkUp = isNetworkUp()
                if (!isNetworkUp) {
                    runOnUiThread {
                        ToastShow.showMsg(R.string.server_request_error)
                    }
                }
            }.start()
            mPresenter?.readVersion()
        }

        btnUpgradeNow = findViewById(R.id.btn_upgrade_now)
        btnUpgradeNow?.setOnClickListener {
            mPresenter?.upgradeNow()
        }

        pbUpdate = findViewById(R.id.pb_update)
        tvSelectFile = findViewById(R.id.tvSelectFile)
        tvUpadteData = findViewById(R.id.tv_upadte_data)
        processBar = findViewById(R.id.processBar)
        processLayout = findViewById(R.id.processLayout)
        tv_update_progress = findViewById(R.id.tv_update_progress)
        tv_upgrade_remind = findViewById(R.id.tv_upgrade_remind)

        // Tapping this view more than ten times toggles developer mode
        findViewById<TextView?>(R.id.tv_enable_test)?.setOnClickListener {

            // With the counter starting at 0, taps one to eleven only count up to 11. The twelfth
            // tap toggles the mode and resets the counter.
            if (clickCount > 10) {
                clickCount = 0
                if (CacheHelper.showTestButton) {
                    CacheHelper.showTestButton = false
                    findViewById<View?>(R.id.rl_test)?.visibility = View.GONE
                    ToastShow.showMsg("开发者模式关闭!")
                } else {
                    CacheHelper.showTestButton = true
                    findViewById<View?>(R.id.rl_test)?.visibility = View.VISIBLE
                    ToastShow.showMsg("开发者模式开启!")
                }
            } else {
                clickCount++
            }

        }
    }

    @SuppressLint("SetTextI18n")
    override fun updateUI(info: MCUFirmwareInfo?, mLocalMCUFirmwareInfo: LocalMCUFirmwareInfo?) {
        tvSelectFile?.visibility = View.GONE

        // Without online info the upgrade button is disabled, and only the device's own product
        // name and version are shown, if they are known.
        if (info == null) {
            btnUpgradeNow?.isEnabled = false
            if (mLocalMCUFirmwareInfo != null) {
                val data: String = getString(
                    R.string.device_information_cur,
                    mLocalMCUFirmwareInfo.productName, mLocalMCUFirmwareInfo.version
                )
                tvUpadteData?.text=data
            }
            return
        }

        val builder = java.lang.StringBuilder()
        if (mLocalMCUFirmwareInfo != null) {
            builder.append(
                getString(
                    R.string.device_information_cur,
                    mLocalMCUFirmwareInfo.productName, mLocalMCUFirmwareInfo.version
                )
            )
                .append("\n")
        }

        builder.append(getString(R.string.need_update)).append(":")
        // The local version string is parsed as a number, and a missing value counts as 0.0. For
        // example, local "1.2" against online 1.3 gives 1.2 < 1.3, so the update is offered. An
        // equal or higher local version disables the button.
        if ((mLocalMCUFirmwareInfo?.version?.toDouble()?: 0.0) < (info.versionCode?:0.0)) {
            builder.append(getString(R.string.yes)).append("\n")
            btnUpgradeNow?.isEnabled = true
        } else {
            builder.append(getString(R.string.no)).append("\n")
            btnUpgradeNow?.isEnabled = false
        }

        builder.append(getString(R.string.online_firmware_version)).append(":")
            .append(info.versionCode)
            .append("\n")
            .append(getString(R.string.online_firmware_information)).append(":").append("\n")
            .append(info.brief)
        tvUpadteData?.text = builder.toString()

        // Test mode overrides the comparison above and keeps the upgrade button enabled.
        if (CacheHelper.showTestButton){
            btnUpgradeNow?.isEnabled = true
        }

    }

    override fun showProcessBar(show: Boolean) {
        runOnUiThread {
            if (show) {
                // Saves the current state before disabling the button, so the button cannot be
                // tapped again while the bar is shown.
                lastBtnUpgradeNowIsEnabled = btnUpgradeNow?.isEnabled == true
                btnUpgradeNow?.isEnabled = false
                processBar?.visibility = View.VISIBLE
            } else {
                btnUpgradeNow?.isEnabled = lastBtnUpgradeNowIsEnabled
                processBar?.visibility = View.GONE
            }
        }
    }


    override fun setProgressValue(progress: Int) {
        pbUpdate?.progress = progress
        // Shows the same value as a percentage, so 42 becomes "42%".
        tv_update_progress?.text = "$progress%"
    }

    override fun onDestroy() {
        super.onDestroy()
        C10VideoModel.setChildDelegate(null)
        C20VideoModel.setChildDelegate(null)
        C13VideoModel.setChildDelegate(null)
        CXVideoModel.setChildDelegate(null)
    }

    /*菜单部分*/
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_update, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.item_local_firmware) {
            // Picking a local file is refused until the presenter has read the device's firmware
            // info.
            if (mPresenter?.getLocalMCUFirmwareInfo() == null) {
                ToastShow.showMsg(R.string.selected_err_check_firmware_version)
            } else {
                // Only when the device type is UNKNOWN does the picker open in the app's bin
                // directory. Otherwise an empty path is passed.
                val path = if (RCSDKManager.getDeviceType() == DeviceType.UNKNOWN) {
                    AppUtils.getBinFileDirs(this).path
                } else {
                    ""
                }

                // Limits the picker to bin files. The result comes back through onActivityResult
                // with REQUEST_FILE_CONTENT.
                FileSelectorHelper.open(this, REQUEST_FILE_CONTENT, path, "bin")
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            REQUEST_FILE_CONTENT -> {
                // The as? cast yields null if the extra is missing or of another type, and that
                // null is passed on to openLocalFile.
                val list = data!!.getSerializableExtra("extra_result_selection") as? ArrayList<EssFile>
                val selectedFilePath: String? = mPresenter?.openLocalFile(list)
                // On a null path from the presenter, the screen is left as it was.
                if (selectedFilePath != null) {
                    tvSelectFile?.text =
                        getString(R.string.selected) + ":" + "\t" + selectedFilePath
                    tvSelectFile?.visibility = View.VISIBLE
                    // A chosen local file enables upgrading regardless of the version comparison
                    // in updateUI.
                    btnUpgradeNow?.isEnabled = true
                }

            }
        }

    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_update_control
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
