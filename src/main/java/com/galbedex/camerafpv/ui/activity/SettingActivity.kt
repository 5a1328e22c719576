/*
 * Settings screen for a camera-type device picked by a SelectDeviceEnum passed in the launching
 * Intent. initView reads that type, clears the shared AppUtils path and IP fields, attaches click
 * handlers and shows or hides rows per type; start then asks the presenter to readInfo, and its
 * results come back through the SettingContract.View setters that update switch icons, stream
 * paths and the host-bit text. Switch rows flip a local flag, swap the icon, and then either write
 * a preference or forward the value to the presenter. The encoding row reads the current video
 * config from the static model that matches the type and opens an edit dialog whose confirm writes
 * the values back. The IP row sits behind a password dialog and leads to an IP and gateway dialog
 * that hands the address to the presenter; the activity also registers itself in AppUtils so
 * outside IP reads refresh the same views.
 */
package com.galbedex.camerafpv.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.BaseDialog
import com.galbedex.camerafpv.base.BaseMvpActivity
import com.galbedex.camerafpv.bean.VideoVomCfg
import com.galbedex.camerafpv.dialog.C20CameraCfgDialog
import com.galbedex.camerafpv.dialog.CameraCfgDialog
import com.galbedex.camerafpv.dialog.CameraPathDialog
import com.galbedex.camerafpv.dialog.InputPasswdDialog
import com.galbedex.camerafpv.dialog.ListDialog
import com.galbedex.camerafpv.dialog.LoadingDialogUI
import com.galbedex.camerafpv.enums.FirmwareType
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.interfaces.ReadSetIPInfoInterface
import com.galbedex.camerafpv.mvp.contract.SettingContract
import com.galbedex.camerafpv.mvp.model.C10VideoModel
import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.camerafpv.mvp.model.C20VideoModel
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.camerafpv.mvp.presenter.SettingPresenter
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.C20EncodingConfig
import com.galbedex.rcsdk.common.payload.C20EncodingFormat
import com.galbedex.rcsdk.common.payload.C20ImageConfig
import com.galbedex.rcsdk.common.payload.C20Resolution
import com.galbedex.rcsdk.common.payload.C20SerialPortBaudRate
import com.galbedex.rcsdk.common.payload.FlipMode
import com.galbedex.rcsdk.common.payload.VideoConfig

/**
 * Presenter results and ReadSetIPInfoInterface callbacks both land here. Nearly every branch keys
 * off settingsType, so adding a device type means checking every type comparison below.
 */
class SettingActivity : BaseMvpActivity<SettingContract.View, SettingContract.Presenter>(), SettingContract.View ,
    ReadSetIPInfoInterface {
    /**
     * Shows the first stream path. setPathView writes it, and showCameraPathDialog reads it with
     * !!, which relies on initView having found it first.
     */
    private var tvSwitchPath: TextView? = null
    private var tvSwitchPath2: TextView? = null
    private var tvAboutVersion: TextView? = null
    private var tvIP1Heads: TextView? = null
    /**
     * Each path dialog is built on first use and then reused, so its delegate is attached only
     * once.
     */
    private var mCameraPathDialog: CameraPathDialog? = null
    private var mCameraPathDialog2: CameraPathDialog? = null
    /**
     * These ImageViews act as switch icons. They are null until initView finds them, which is why
     * every call on them uses ?.
     */
    private var checkboxMediacodec: ImageView? = null
    private var checkboxVideoSwitch: ImageView? = null
    private var checkboxImageSwitch: ImageView? = null
    private var checkboxRtspTcp: ImageView? = null

    /**
     * Mirrors the hardware codec switch. setMediacodecView sets it from the presenter, and the row
     * click flips it.
     */
    private var isChecked = false
    private var isVideoChecked = false
    private var isImageChecked = false

    /**
     * Mirrors the RTSP TCP switch. It is set from setRTSPModeTcpView and flipped by the row click.
     */
    private var isRTSPModeTcpChecked = false

    /**
     * Starts as C10 and is replaced in initView by the Intent extra. That happens before
     * super.initView() runs, so base-class setup started from there sees the passed type and not
     * the default.
     */
    var settingsType : SelectDeviceEnum = SelectDeviceEnum.C10

    /**
     * Holds the host bits as "x.y" text. It is only looked up for C10, C11, C12, C13, C14 and
     * EPTZ, so for other types it stays null and writes to it do nothing.
     */
    private var etIp: TextView? = null

    /**
     * Only starts the read; the values arrive later through the set*View callbacks below.
     */
    override fun start() {
        mPresenter?.readInfo()
    }

    /**
     * The presenter is built for whatever settingsType holds when the base class calls this
     * method.
     */
    override fun createPresenter(): SettingContract.Presenter {
        return SettingPresenter(settingsType)
    }

    override fun initView() {
        // The as? cast plus elvis means a missing extra, or one of another type, falls back to
        // C10.
        settingsType = intent.getSerializableExtra(KEY_SETTINGS) as? SelectDeviceEnum ?:SelectDeviceEnum.C10
        super.initView()

        //old IP
        AppUtils.originallyPath = ""
        // These shared fields carry the original and edited paths and IPs between this screen and
        // other code. Clearing them here keeps values from an earlier visit out until readInfo
        // fills them again.
        AppUtils.originallyIP = ""
        AppUtils.originallyPath2 = ""
        AppUtils.originallyIP2 = ""
        //new IP
        AppUtils.modifyNewPath = ""
        AppUtils.modifyNewPath2 = ""
        AppUtils.modifyOldIP = ""
        AppUtils.modifyNewIP = ""

        tvIP1Heads = findViewById(R.id.tv_ip1)
        // Captures the fixed prefix shown in tv_ip1. setIPView and the IP dialog add the host bits
        // directly after it with no separator, so any dot must already be part of this text.
        AppUtils.originallyHeaderIP = tvIP1Heads?.text.toString()
        // Registers for onReadSetIPInfoOnClick; onDestroy undoes this only if the registration
        // still points here.
        AppUtils.mReadSetIPInfoInterface = this
        findViewById<View>(R.id.view_video_path).setOnClickListener {
            showCameraPathDialog()
        }
        findViewById<View>(R.id.view_video_path2).setOnClickListener {
            showCameraPathDialog2()
        }
        // 视频开关
        findViewById<View>(R.id.view_videoswitch).setOnClickListener {
            // Saves 1 for on and 0 for off under VIDEO_SWITCH, the same encoding
            // setVideoSwitchView reads back, where only 1 counts as on.
            isVideoChecked = !isVideoChecked
            if (isVideoChecked) {
                checkboxVideoSwitch?.setImageResource(R.mipmap.icon_switch_on)
                SPUtil.setInt(LibKit.getContext(), "VIDEO_SWITCH", 1)
            } else {
                checkboxVideoSwitch?.setImageResource(R.mipmap.icon_switch_off)
                SPUtil.setInt(LibKit.getContext(), "VIDEO_SWITCH", 0)
            }
        }
        // 图传开关
        findViewById<View>(R.id.view_imagetransmissionswitch).setOnClickListener {
            // Same pattern as the video switch, but under the IMAGE_SWITCH key.
            isImageChecked = !isImageChecked
            if (isImageChecked) {
                checkboxImageSwitch?.setImageResource(R.mipmap.icon_switch_on)
                SPUtil.setInt(LibKit.getContext(), "IMAGE_SWITCH", 1)
            } else {
                checkboxImageSwitch?.setImageResource(R.mipmap.icon_switch_off)
                SPUtil.setInt(LibKit.getContext(), "IMAGE_SWITCH", 0)
            }
        }

        // 硬件编解码开关
        findViewById<View>(R.id.view_mediacodec).setOnClickListener {
            // Unlike the two switches above, nothing is saved here; the new state goes only to the
            // presenter.
            isChecked = !isChecked
            if (isChecked) {
                checkboxMediacodec?.setImageResource(R.mipmap.icon_switch_on)
            } else {
                checkboxMediacodec?.setImageResource(R.mipmap.icon_switch_off)
            }
            mPresenter?.setMediacodec(isChecked)
        }

        // RTSP TCP 开关
        findViewById<View>(R.id.view_rtsp_tcp).setOnClickListener {
            // The new state goes only to the presenter, as with the codec switch.
            isRTSPModeTcpChecked = !isRTSPModeTcpChecked
            if (isRTSPModeTcpChecked) {
                checkboxRtspTcp?.setImageResource(R.mipmap.icon_switch_on)
            } else {
                checkboxRtspTcp?.setImageResource(R.mipmap.icon_switch_off)
            }
            mPresenter?.setRTSPModeTcp(isRTSPModeTcpChecked)
        }

        // These views are looked up after the listeners are attached. That works because the
        // lambdas read the fields only when a click happens.
        checkboxRtspTcp = findViewById(R.id.checkbox_rtsp_tcp)
        tvSwitchPath = findViewById(R.id.tv_switch_path)
        tvSwitchPath2 = findViewById(R.id.tv_switch_path2)
        checkboxMediacodec = findViewById(R.id.checkbox_mediacodec)
        checkboxVideoSwitch = findViewById(R.id.checkbox_videoswitch)
        checkboxImageSwitch = findViewById(R.id.checkbox_imagetransmissionswitch)
        findViewById<View>(R.id.view_firmware_upgrade).setOnClickListener {
           showFirmwareUpgradeDialog()
        }

        findViewById<View>(R.id.view_reboot).setOnClickListener {
            // A one-line list item is inflated just to serve as the dialog body; its text is the
            // reboot string followed by "?".
            val tvReboot = LayoutInflater.from(it.context).inflate(android.R.layout.simple_list_item_1, null) as TextView
            tvReboot.text = getString(R.string.reboot_device) + "?"
            AlertDialog.Builder(this)
                .setTitle(R.string.app_public_tips)
                .setView(tvReboot)
                .setPositiveButton(android.R.string.yes) { _,_ ->
                   if(settingsType == SelectDeviceEnum.C20){
                       // Only the C20 type sends a reboot. For any other type, Yes just closes the
                       // dialog, and for C20 the result is only logged.
                       C20VideoModel.c20CameraPayload?.reboot {
                           MyLogger.kLog().e("重启："+it)
                       }
                   }
                }.setNegativeButton(android.R.string.cancel, null)
                .create().show()

        }

        // Three independent type checks follow. Because settingsType holds one value, at most one
        // of them runs per click.
        findViewById<View>(R.id.view_encoding_mode).setOnClickListener {
            if (settingsType == SelectDeviceEnum.C10) {
                // The loading dialog is shown before the request goes out and is dismissed in each
                // callback path below.
                val loadingDialogUI = LoadingDialogUI.createDialog()
                loadingDialogUI.show(supportFragmentManager, null)
                // Reads from c10Pro first. Only when that fails does it retry on c10, and only a
                // second failure shows the failure toast.
                C10VideoModel.c10Pro?.getVideoConfig(object : CompletionCallbackWith<VideoConfig> {
                    override fun onSuccess(p0: VideoConfig?) {
                        runOnUiThread { loadingDialogUI.dismiss() }
                        // If the config comes back null, the loading dialog is still dismissed but
                        // no edit dialog opens. OSD state comes from the saved SHOW_OSD
                        // preference, not from the device.
                        p0?.apply {
                            runOnUiThread {
                                showCameraCfgDialog(
                                    VideoVomCfg(p0),
                                    SPUtil.getBooleanTrue(LibKit.getContext(), "SHOW_OSD")
                                )
                            }
                        }
                    }

                    override fun onFailure(p0: SkyException?) {
                        // This is the fallback read on c10, with the same handling as the first
                        // success path.
                        C10VideoModel.c10?.getVideoConfig(object : CompletionCallbackWith<VideoConfig> {
                            override fun onSuccess(p0: VideoConfig?) {
                                runOnUiThread { loadingDialogUI.dismiss() }
                                p0?.apply {
                                    runOnUiThread {
                                        showCameraCfgDialog(
                                            VideoVomCfg(p0),
                                            SPUtil.getBooleanTrue(LibKit.getContext(), "SHOW_OSD")
                                        )
                                    }
                                }
                            }

                            override fun onFailure(p0: SkyException?) {
                                runOnUiThread {
                                    ToastShow.showMsg(R.string.message_tip_operation_failed)
                                    loadingDialogUI.dismiss()
                                }
                            }
                        })

                    }
                })
            }
            // For this group the read takes two steps: video config first, then OSD state. The
            // dialog opens only from the OSD callback, which also dismisses the loading dialog.
            if (settingsType == SelectDeviceEnum.C12 || settingsType == SelectDeviceEnum.C13 ||settingsType == SelectDeviceEnum.C11||settingsType == SelectDeviceEnum.EPTZ||settingsType == SelectDeviceEnum.C14) {
                val loadingDialogUI = LoadingDialogUI.createDialog()
                loadingDialogUI.show(supportFragmentManager, null)
                val completionCallback = object : CompletionCallbackWith<VideoConfig> {
                    override fun onSuccess(p0: VideoConfig?) {
                        p0?.apply {
                            runOnUiThread {
                                // C13 reads OSD through C13VideoModel.c13. C14 and the rest of the
                                // group use CXVideoModel.cxCamera; those two branches are
                                // identical.
                                if (settingsType == SelectDeviceEnum.C13) {
                                    C13VideoModel.c13?.getOSD(createCXOSDCallback(loadingDialogUI,p0))
                                } else if (settingsType == SelectDeviceEnum.C14) {
                                    CXVideoModel.cxCamera?.getOSD(createCXOSDCallback(loadingDialogUI,p0))
                                } else {
                                    CXVideoModel.cxCamera?.getOSD(createCXOSDCallback(loadingDialogUI,p0))
                                }
                            }
                        }
                    }

                    // When the config read fails, the OSD step never runs; the user gets a failure
                    // toast and the loading dialog is closed.
                    override fun onFailure(p0: SkyException?) {
                        runOnUiThread {
                            ToastShow.showMsg(R.string.message_tip_operation_failed)
                            loadingDialogUI.dismiss()
                        }
                    }
                }
                // The model is chosen with the same rule as the OSD read above: c13 for C13 and
                // cxCamera for the others.
                if (settingsType == SelectDeviceEnum.C13) {
                    C13VideoModel.c13?.getVideoConfig(completionCallback)
                } else if (settingsType == SelectDeviceEnum.C14) {
                    CXVideoModel.cxCamera?.getVideoConfig(completionCallback)
                } else {
                    CXVideoModel.cxCamera?.getVideoConfig(completionCallback)
                }
            }

            // C20 uses its own dialog, which manages its own loading dialog and two-step read.
            if (settingsType == SelectDeviceEnum.C20) {
                showC20CameraCfgDialog()
            }

        }
        MyLogger.kLog().e("settingsType = " + settingsType)
        // Row visibility per type starts here. C10 shows the IP row and routes its click through
        // the password dialog.
        if (settingsType == SelectDeviceEnum.C10) {
            etIp = findViewById(R.id.tv_host_bit)
            findViewById<View>(R.id.view_line_set_ip).visibility = View.VISIBLE
            val rl_set_ip = findViewById<View>(R.id.view_set_ip)
            rl_set_ip.visibility = View.VISIBLE
            rl_set_ip.setOnClickListener {
                // Any exception thrown while building or showing the password dialog is turned
                // into the set_ip_tips toast instead of a crash.
                try {
                    showPasswdDialog()
                }catch (e:Exception){
                    ToastShow.showMsg(R.string.set_ip_tips)
                }
            }
        } else if (settingsType == SelectDeviceEnum.C12 || settingsType == SelectDeviceEnum.C13 || settingsType == SelectDeviceEnum.C14){
            etIp = findViewById(R.id.tv_host_bit)
            findViewById<View>(R.id.view_line_set_ip).visibility = View.VISIBLE
            val rl_set_ip = findViewById<View>(R.id.view_set_ip)
            rl_set_ip.visibility = View.VISIBLE
            rl_set_ip.setOnClickListener {
                try {
                    showPasswdDialog()
                }catch (e:Exception){
                    ToastShow.showMsg(R.string.set_ip_tips)
                }
            }
            findViewById<TextView>(R.id.tv_desc_path).setText(R.string.video_stream_address_left)
            findViewById<TextView>(R.id.tv_desc_path2).setText(R.string.video_stream_address_right)
            findViewById<View>(R.id.view_video_path2).visibility = View.VISIBLE
            findViewById<View>(R.id.line_video_path2).visibility = View.VISIBLE
            findViewById<View>(R.id.view_set_ip).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line_set_ip).visibility = View.VISIBLE
        }else if (settingsType == SelectDeviceEnum.C11 || settingsType == SelectDeviceEnum.EPTZ){
            etIp = findViewById(R.id.tv_host_bit)
            findViewById<View>(R.id.view_line_set_ip).visibility = View.VISIBLE
            val rl_set_ip = findViewById<View>(R.id.view_set_ip)
            rl_set_ip.visibility = View.VISIBLE
            rl_set_ip.setOnClickListener {
                try {
                    showPasswdDialog()
                }catch (e:Exception){
                    ToastShow.showMsg(R.string.set_ip_tips)
                }
            }
            findViewById<View>(R.id.view_set_ip).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line_set_ip).visibility = View.VISIBLE
        }else if(settingsType == SelectDeviceEnum.C20) {
            findViewById<View>(R.id.view_set_ip).visibility = View.GONE
            findViewById<View>(R.id.view_line_set_ip).visibility = View.GONE
            findViewById<View>(R.id.view_firmware_upgrade).visibility = View.GONE
            findViewById<View>(R.id.view_line_firmware_upgrade).visibility = View.GONE
            findViewById<View>(R.id.view_reboot).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line_reboot).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.view_set_ip).visibility = View.GONE
            findViewById<View>(R.id.view_line_set_ip).visibility = View.GONE
            findViewById<View>(R.id.view_firmware_upgrade).visibility = View.GONE
            findViewById<View>(R.id.view_line_firmware_upgrade).visibility = View.GONE
        }

        tvAboutVersion = findViewById(R.id.view_tv_aboutversion)
        // A null version name shows as empty text.
        val versionName: String = AppUtils.getVersionName(this) ?: ""
        tvAboutVersion?.text = versionName
    }

    /**
     * Builds the OSD-read callback for one fetched VideoConfig. Both outcomes dismiss the loading
     * dialog and open the edit dialog; on success a null answer counts as false, and on failure
     * OSD is shown as off. dismiss is wrapped so that an exception from it cannot stop the edit
     * dialog from opening.
     */
    fun createCXOSDCallback(loadingDialogUI:BaseDialog,videoConfig: VideoConfig): CompletionCallbackWith<Boolean> {
        return object :CompletionCallbackWith<Boolean>{
            override fun onSuccess(p0: Boolean?) {
                runOnUiThread {
                    try {
                        loadingDialogUI.dismiss()
                    }catch (e:Exception){}
                    this@SettingActivity.showCameraCfgDialog(VideoVomCfg(videoConfig), p0?:false)
                }
            }

            override fun onFailure(p0: SkyException?) {
                runOnUiThread {
                    try {
                        loadingDialogUI.dismiss()
                    }catch (e:Exception){}
                    this@SettingActivity.showCameraCfgDialog(VideoVomCfg(videoConfig), false)
                }
            }
        }
    }

    /**
     * Only the value 1 turns the switch on; any other number turns it off.
     */
    override fun setMediacodecView(mediacodec: Int) {
        isChecked = mediacodec == 1
        if (isChecked) {
            checkboxMediacodec?.setImageResource(R.mipmap.icon_switch_on)
        } else {
            checkboxMediacodec?.setImageResource(R.mipmap.icon_switch_off)
        }

    }

    /**
     * As with the codec switch, only 1 counts as on.
     */
    override fun setVideoSwitchView(ispull: Int) {
        isVideoChecked = ispull == 1
        if (isVideoChecked) {
            checkboxVideoSwitch?.setImageResource(R.mipmap.icon_switch_on)
        } else {
            checkboxVideoSwitch?.setImageResource(R.mipmap.icon_switch_off)
        }
    }

    /**
     * As with the codec switch, only 1 counts as on.
     */
    override fun setImageSwitchView(ispull: Int) {
        isImageChecked = ispull == 1
        if (isImageChecked) {
            checkboxImageSwitch?.setImageResource(R.mipmap.icon_switch_on)
        } else {
            checkboxImageSwitch?.setImageResource(R.mipmap.icon_switch_off)
        }
    }

    override fun setPathView(path: String) {
        tvSwitchPath?.text = path
        AppUtils.originallyPath = tvSwitchPath?.text.toString()
        AppUtils.modifyPath = tvSwitchPath?.text.toString()

        val ipStr = AppUtils.modifyPath
        // 匹配规则
        val pattern = "192\\.168\\.(\\d+\\.\\d+)"
        val regex = Regex(pattern)
        // 执行匹配
        regex.find(ipStr)?.let { matchResult ->
            // 获取匹配到的最后两组IP地址
            val lastTwoSegments = matchResult.groupValues[1]
            // 打印匹配到的结果
            val str = "cxc-" + lastTwoSegments
            // Only prints the value; it does not take part in the result.
            println(str)
            etIp?.text = lastTwoSegments
        }
    }

    /**
     * Same bookkeeping as setPathView, but for the second path, and without host-bit extraction.
     */
    override fun setPath2View(path: String) {
        tvSwitchPath2?.text = path
        AppUtils.originallyPath2 = tvSwitchPath2?.text.toString()
        AppUtils.modifyPath2 = tvSwitchPath2?.text.toString()
    }

    /**
     * Mirrors the presenter's TCP setting onto the flag and the icon.
     */
    override fun setRTSPModeTcpView(tcp: Boolean) {
        isRTSPModeTcpChecked = tcp
        if (isRTSPModeTcpChecked) {
            checkboxRtspTcp?.setImageResource(R.mipmap.icon_switch_on)
        } else {
            checkboxRtspTcp?.setImageResource(R.mipmap.icon_switch_off)
        }
    }

    /**
     * Normalizes the host bits and records the original IP. Blank input becomes a fixed default. A
     * leading "x.y" is kept and the rest dropped, so "5.20.9" becomes "5.20", while input that
     * does not start with digits, such as "abc", is kept as is.
     */
    override fun setIPView(ipLast2: String) {
        var ipLast2 = ipLast2
        if (ipLast2.isBlank()) {
            ipLast2 = "144.108"
        }
        // 匹配规则
        val pattern = "^(\\d+\\.\\d+)"
        val regex = Regex(pattern)
        regex.find(ipLast2)?.let { matchResult ->
            // 获取匹配到的最后两组IP地址
            val lastTwoSegments = matchResult.groupValues[1]
            ipLast2 = lastTwoSegments
        }
        etIp?.setText(ipLast2)
        // All three fields get the same header-plus-host-bits string, so the original and new IP
        // start out equal until the IP dialog changes modifyNewIP.
        AppUtils.originallyIP = AppUtils.originallyHeaderIP + etIp?.text
        AppUtils.originallyIP2 = AppUtils.originallyHeaderIP + etIp?.text
        AppUtils.modifyNewIP =  AppUtils.originallyHeaderIP + etIp?.text
    }

    /**
     * The dialog is refilled from the current path text each time it opens. Confirm hands the
     * entered path to presenter.setPath.
     */
    private fun showCameraPathDialog() {
        if (mCameraPathDialog == null) {
            mCameraPathDialog = CameraPathDialog(this)
            mCameraPathDialog?.setDelegate(object : CameraPathDialog.Delegate {
                override fun onConfirm(path: String) {
                    mPresenter?.setPath(path)
                }
            })
        }
        mCameraPathDialog?.setPath(tvSwitchPath!!.text.toString())
        mCameraPathDialog?.show()
    }

    /**
     * Same as showCameraPathDialog, but for the second path, which goes to presenter.setPath2.
     */
    private fun showCameraPathDialog2() {
        if (mCameraPathDialog2 == null) {
            mCameraPathDialog2 = CameraPathDialog(this)
            mCameraPathDialog2?.setDelegate(object : CameraPathDialog.Delegate {
                override fun onConfirm(path: String) {
                    mPresenter?.setPath2(path)
                }
            })
        }
        mCameraPathDialog2?.setPath(tvSwitchPath2!!.text.toString())
        mCameraPathDialog2?.show()
    }

    /**
     * A new password dialog is built each time. Confirm compares the input with a fixed string; a
     * match opens the IP dialog and then closes this one, while a mismatch shows a toast and
     * leaves the dialog open for another try.
     */
    private fun showPasswdDialog() {
        val dialog = InputPasswdDialog(this)
        dialog.setDelegate(object : InputPasswdDialog.Delegate {
            override fun cancel() {
                dialog.dismiss()
            }

            override fun confirm() {
                val passwd = dialog.getPasswd()
                if(!TextUtils.isEmpty(passwd) && passwd == "999999")
                {
                    showInputAndGatewayDialog()
                    dialog.dismiss()
                }
                else
                {
                    val msg = getString(R.string.password_error)
                    ToastShow.showMsg(msg)
                }
            }
        })
        dialog.show()
    }

    /**
     * Builds the IP and gateway dialog. The third and fourth IP fields are filled from etIp, or
     * from the default when it is empty. The gateway starts as that third octet plus "11", and for
     * C11 to C14 and EPTZ the device's real gateway is then fetched and overwrites it. For
     * example, etIp "5.20" fills IP 5 and 20 and gateway 5 and 11.
     */
    fun showInputAndGatewayDialog(){
        val context = this
        val inflater =LayoutInflater.from(context)
        val  dialogView = inflater.inflate(R.layout.dialog_input_ip_gateway, null);
        // Ip
        val tvIp1  : TextView = dialogView.findViewById(R.id.tv_ip_1)
        val tvIp2  : TextView = dialogView.findViewById(R.id.tv_ip_2)
        val etIp3 : EditText = dialogView.findViewById(R.id.et_ip_3)
        val etIp4 : EditText = dialogView.findViewById(R.id.et_ip_4)
        // Gateway
        val tvGateway : View = dialogView.findViewById(R.id.tv_gateway)
        val layoutGateway : View  = dialogView.findViewById(R.id.layout_gateway)
        val tvGateway1  : TextView = dialogView.findViewById(R.id.tv_gateway_1)
        val tvGateway2  : TextView = dialogView.findViewById(R.id.tv_gateway_2)
        val etGateway3 : EditText = dialogView.findViewById(R.id.et_gateway_3)
        val etGateway4 : EditText = dialogView.findViewById(R.id.et_gateway_4)
        // A null view or null text becomes null here, and isNullOrBlank turns that into the
        // default as well.
        val ipLast2:String = etIp?.text?.toString().let { if (it.isNullOrBlank()) "144.108" else it}
        val pattern = "^(\\d+\\.\\d+)"
        val regex = Regex(pattern)
        // The split starts from the default and is replaced only on a regex match. A match always
        // splits into exactly two parts, so the get(0) and get(1) calls below find both.
        var ipSplit:List<String>? = "144.108".split(".")
        regex.find(ipLast2)?.let { matchResult ->
            val lastTwoSegments = matchResult.groupValues[1]
            ipSplit = lastTwoSegments.split(".")
        }
        try {
            val etIp1Str = ipSplit?.get(0)?:"144"
            etIp3.setText(etIp1Str)
            val etIp2Str = ipSplit?.get(1) ?:"108"
            etIp4.setText(etIp2Str)
        }catch (e:Exception){
            e.printStackTrace()
        }
        tvGateway.visibility = View.VISIBLE
        layoutGateway.visibility = View.VISIBLE

        try {
            val etIp1Str = ipSplit?.get(0)?:"144"
            etGateway3.setText(etIp1Str)
            etGateway4.setText("11")
        }catch (e:Exception){
            e.printStackTrace()
        }

        // Records the prefilled address, header plus "x.y", before the user edits anything.
        AppUtils.modifyOldIP = AppUtils.originallyHeaderIP +etIp3.text+"."+etIp4.text
        // 如果是C11、C12、C13、C14、EPTZ获取网关
        if (settingsType == SelectDeviceEnum.C12 || settingsType == SelectDeviceEnum.C13 ||settingsType == SelectDeviceEnum.C11||settingsType == SelectDeviceEnum.EPTZ ||settingsType == SelectDeviceEnum.C14) {
            // Splits the device's gateway on dots into the four fields. A reply with fewer than
            // four parts throws partway through, and that is swallowed; for example, "192.168"
            // fills the first two fields and leaves the last two at their prefill.
            val callback: CompletionCallbackWith<String> = object : CompletionCallbackWith<String>{
                override fun onSuccess(p0: String?) {
                    MyLogger.kLog().d("获取网关:"+p0)
                    if(p0!=null){
                        try {
                            val ips = p0.split(".")
                            tvGateway1.text = ips[0]
                            tvGateway2.text = ips[1]
                            etGateway3.setText(ips[2])
                            etGateway4.setText(ips[3])
                        }catch (e:Exception){}
                    }
                }

                override fun onFailure(p0: SkyException?) {
                    MyLogger.kLog().d("获取网关 Err:"+p0)
                }

            }
            // The model is chosen as in the encoding read: c13 for C13 and cxCamera for the rest.
            if (settingsType == SelectDeviceEnum.C13) {
                C13VideoModel.c13?.getGateway(callback)
            } else {
                CXVideoModel.cxCamera?.getGateway(callback)
            }
        }
        AlertDialog.Builder(context).setTitle(R.string.set_ip)
            .setView(dialogView)
            .setPositiveButton(android.R.string.yes) { dialog, which ->
                val ip1 = etIp3.getText().toString()
                val ip2 = etIp4.getText().toString()
                // return@setPositiveButton leaves only the lambda. AlertDialog still closes after
                // a button click, so after this toast the user has to reopen the dialog.
                if (ip1.isEmpty() || ip2.isEmpty()) {
                    Toast.makeText(this, R.string.set_ip_tips, Toast.LENGTH_LONG).show();
                    return@setPositiveButton
                }
                val tvGateway1Str = etGateway3.getText().toString()
                val tvGateway2Str = etGateway4.getText().toString()
                // Empty gateway fields are rejected only for C11 to C14 and EPTZ. C10 goes ahead
                // with whatever the gateway fields hold.
                if ((settingsType == SelectDeviceEnum.C12 || settingsType == SelectDeviceEnum.C13 ||settingsType == SelectDeviceEnum.C11||settingsType == SelectDeviceEnum.EPTZ||settingsType == SelectDeviceEnum.C14)&&(tvGateway1Str.isEmpty() || tvGateway2Str.isEmpty())) {
                    Toast.makeText(this, R.string.set_gateway_tips, Toast.LENGTH_LONG).show();
                }else{
                    // 检查后面IP是否合法
                    var ip2Int = 0
                    // Text that is not a number leaves ip2Int at 0, which then fails the range
                    // check. The accepted fourth octet is 1 to 255 minus 10, 11, 66, 100 and 101,
                    // so "20" passes while "0", "256", "abc" and "66" all get the host-bit prompt.
                    // The third octet is never range-checked.
                    try {
                        ip2Int = ip2.toInt()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                    // 判断IP 后面IP是否合法
                    if (ip2Int < 1 || ip2Int > 255 || ip2Int == 10 || ip2Int == 11 || ip2Int == 66 || ip2Int == 100
                        || ip2Int == 101) {
                        // IP不合法，给出提示
                        Toast.makeText(this, R.string.enter_correct_host_bit_please, Toast.LENGTH_LONG)
                            .show()
                    } else {
                        // IP合法，继续执行你的逻辑
                        val modifyNewIP = "192.168.$ip1.$ip2"
                        // The address sent always begins with 192.168, whatever the header text
                        // says. The first two gateway octets fetched from the device are displayed
                        // but never sent. The presenter gets setIP, then setGateway, then
                        // applyIPAndGateway, in that order.
                        AppUtils.originallyEditEndIP = "$ip1.$ip2"
                        AppUtils.modifyNewIP = modifyNewIP
                        mPresenter?.setIP("192.168.$ip1.$ip2")
                        mPresenter?.setGateway("192.168.$tvGateway1Str.$tvGateway2Str")
                        mPresenter?.applyIPAndGateway()
                    }
                }
            }.setNegativeButton(android.R.string.cancel, null)
            .create().show()


        }


    /**
     * Chooses the upgrade route from the firmware type of settingsType. The two list types differ
     * only in which string array they show: position 0 opens UpdateActivity and position 1 starts
     * UpgradeActivity with the type. ONLY_GIMBAL goes straight to UpdateActivity, and any other
     * type does nothing.
     */
    private fun showFirmwareUpgradeDialog() {
        LogUtils.test("cxc-set= "+settingsType.firmwareType)
        when(settingsType.firmwareType){
            FirmwareType.GIMBAL_CAMERA ->{
                //云台和相机
                LogUtils.test("cxc-GIMBAL_CAMERA")
               val  listDialog =  ListDialog(this, R.array.list_firmware_upgrade)
                listDialog.show { _, position ->
                    when (position) {
                        0 -> startActivity(Intent(this@SettingActivity, UpdateActivity::class.java))
                        1 -> UpgradeActivity.startup(this@SettingActivity, settingsType)
                        else -> {}
                    }
                }
            }
            FirmwareType.ONLY_CAMERA ->{
                LogUtils.test("cxc-ONLY_CAMERA")
                val  listDialog =  ListDialog(this, R.array.list_firmware_c01)
                listDialog.show { _, position ->
                    when (position) {
                        0 -> startActivity(Intent(this@SettingActivity, UpdateActivity::class.java))
                        1 -> UpgradeActivity.startup(this@SettingActivity, settingsType)
                        else -> {}
                    }
                }
            }
            FirmwareType.ONLY_GIMBAL ->{
                //云台
                LogUtils.test("cxc-ONLY_GIMBAL")
                startActivity(Intent(this@SettingActivity, UpdateActivity::class.java))
            }
            else ->{}
        }
    }

    /**
     * 视频参数编辑
     * @param videoVomCfg
     */
    fun showCameraCfgDialog(videoVomCfg: VideoVomCfg, showOsd: Boolean) {
        // Only C10 explicitly enables the frame-rate field; for other types it keeps whatever
        // state the dialog sets.
        val dialog = CameraCfgDialog(this)
        if (settingsType == SelectDeviceEnum.C10) {
            dialog.getETFrameRate()?.isEnabled = true
        }
        dialog.setDelegate(object : CameraCfgDialog.Delegate {
            // Tracks this dialog's OSD choice for the setOSD call after a save. It starts false,
            // so if the dialog never reports a confirm-time choice, OSD is written as off.
            var isShowOsdFromConfirm: Boolean = false
            override fun onConfirm(
                first: Boolean,
                second: Boolean,
                pFrameRate: String,
                pGOP: String,
                pBitRate: String
            ) {

                // Empty fields are caught first, each with its own prompt, before the number
                // parsing below.
                if (TextUtils.isEmpty(pFrameRate)) {

                      val msg = getString(R.string.input_frame_rate_remind)
                      showMsg(msg);
                      return;
                  }
                  if (TextUtils.isEmpty(pGOP)) {

                      val msg = getString(R.string.input_gop_remind)
                      showMsg(msg);
                      return;

                  }
                  if (TextUtils.isEmpty(pBitRate)) {

                      val msg = getString(R.string.input_bit_rate_remind)
                      showMsg(msg);
                      return;
                  }

                // toByte() accepts only -128..127. Text like "200" or "abc" throws, is caught, and
                // stops the save with a prompt. bitRate has the full Int range and the same prompt.
                var frameRate: Byte = 0
                try {
                    frameRate = pFrameRate.toByte()
                } catch (e: Exception) {
                    e.printStackTrace()
                    showMsg(getString(R.string.input_frame_rate_remind))
                    return
                }
                var gOP: Byte = 0
                try {
                    gOP = pGOP.toByte()
                } catch (e: Exception) {
                    e.printStackTrace()
                    showMsg(getString(R.string.input_gop_remind))
                    return
                }
                var bitRate = 0
                try {
                    bitRate = pBitRate.toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    showMsg(getString(R.string.input_bit_rate_remind))
                    return
                }
                // The C10 write goes to c10 first, and only a non-null error in its callback
                // triggers a second write on c10Pro, with no callback. This is the reverse of the
                // read order, which tries c10Pro first.
                if (settingsType == SelectDeviceEnum.C10) {
                    C10VideoModel.c10?.setVideoConfig(
                        VideoConfig(
                            first,
                            second,
                            frameRate,
                            gOP, bitRate
                        )
                    ){
                        if(it!=null){
                            C10VideoModel.c10Pro?.setVideoConfig(VideoConfig(
                                first,
                                second,
                                frameRate,
                                gOP, bitRate
                            ),null)
                        }
                    }
                } else if(settingsType == SelectDeviceEnum.C12 || settingsType == SelectDeviceEnum.C11 || settingsType == SelectDeviceEnum.EPTZ ||settingsType == SelectDeviceEnum.C14){
                    // After the write completes, the OSD value is sent whether or not the config
                    // write succeeded.
                    CXVideoModel.cxCamera?.setVideoConfig(
                        VideoConfig(
                            first,
                            second,
                            frameRate,
                            gOP,
                            bitRate
                        )
                    ){
                        CXVideoModel.cxCamera?.setOSD(isShowOsdFromConfirm, null)
                    }
                }else if(settingsType == SelectDeviceEnum.C13){
                    // Same as the branch above, but through C13VideoModel.c13.
                    C13VideoModel.c13?.setVideoConfig(
                        VideoConfig(
                            first,
                            second,
                            frameRate,
                            gOP,
                            bitRate
                        )
                    ){
                        C13VideoModel.c13?.setOSD(isShowOsdFromConfirm, null)
                    }
                }
            }

            // The version flag is only saved as a preference here; nothing is sent to the device.
            override fun showVersion(isShow: Boolean) {
                SPUtil.setBoolean(LibKit.getContext(), "SHOW_VERSION", isShow)
            }

            // A change made during confirm is held for the setOSD call after the save. Any other
            // change is saved straight to the SHOW_OSD preference, which the C10 path reads when
            // opening.
            override fun showOsd(isShow: Boolean,fromConfirm:Boolean) {
                if(fromConfirm){

                    isShowOsdFromConfirm = isShow
                }else{
                    SPUtil.setBoolean(LibKit.getContext(), "SHOW_OSD", isShow)

                }
            }
        })
        // The fields are filled after the delegate is attached. EPTZ additionally gets the
        // dialog's setC01HideAndOsd adjustment.
        dialog.setCameraCfg(videoVomCfg)
        dialog.setShowVersion(SPUtil.getBoolean(LibKit.getContext(), "SHOW_VERSION"))
        dialog.setShowOsd(showOsd)
        if(settingsType == SelectDeviceEnum.EPTZ) {
            dialog.setC01HideAndOsd()
        }
        dialog.show()
    }

    /**
     * Reads the encoding config and then the image config before opening the C20 dialog. The
     * loading dialog is shown only after the reads are sent, and every read callback dismisses it.
     * A failed read shows no toast, and the dialog opens only if the needed data arrived.
     */
    private fun showC20CameraCfgDialog(){
        val loadDialog = LoadingDialogUI.createDialog()
        val dialog = C20CameraCfgDialog(this)
        dialog.setDelegate(object : C20CameraCfgDialog.Delegate{
            override fun onConfirm(
                dialog: C20CameraCfgDialog,
                frameRate: Int,
                gop: Int,
                bitRate: Int,
                flipMode: FlipMode,
                c20Resolution: C20Resolution,
                c20EncodingFormat: C20EncodingFormat,
                c20SerialPortBaudRate: C20SerialPortBaudRate
            ) {

                // A separate loading dialog covers the save. It is built now but shown only after
                // the config dialog closes at the end of onConfirm.
                val loadingDialogUI = LoadingDialogUI.createDialog()

                // Five fields go into the encoding config; flip is written by a separate call
                // afterwards.
                val config = C20EncodingConfig()
                    config.frameRate = frameRate
                    config.gop = gop
                    config.bitrate = bitRate
                    config.resolution = c20Resolution
                    config.encodingFormat = c20EncodingFormat
                    // The flip write runs after the encoding write whatever that write's result.
                    // If both errors are null the user sees success; if only flip failed, the flip
                    // error is shown; if encoding failed, its message is shown and any flip error
                    // is dropped.
                    C20VideoModel.c20CameraPayload?.setEncodingConfig(config){
                        val eEncodingConfig = it
                        C20VideoModel.c20CameraPayload?.setFlip(flipMode) {
                            runOnUiThread {
                                try {
                                    loadingDialogUI.dismiss()
                                } catch (e: Exception) {
                                }
                            }
                            if(eEncodingConfig == null && it == null) {
                                val successMsg = getString(R.string.message_tip_operation_succeed)
                                ToastShow.showMsg(successMsg)
                            }
                            else if(eEncodingConfig == null){
                                val failMsg = getString(R.string.message_tip_operation_failed)
                                ToastShow.showMsg("$failMsg:${it?.message}")
                            }else{
                                val failMsg = getString(R.string.message_tip_operation_failed)
                                ToastShow.showMsg("$failMsg:${eEncodingConfig.message}")
                            }
                        }
                    }
                dialog.dismiss()
                loadingDialogUI.show(supportFragmentManager, "showC20CameraCfgDialog")
            }
        })
        C20VideoModel.c20CameraPayload?.getEncodingConfig(object :
            CompletionCallbackWith<C20EncodingConfig> {
            override fun onSuccess(p0: C20EncodingConfig?) {
                // On this path both reads must succeed, and the dialog is filled from both
                // results.
                C20VideoModel.c20CameraPayload?.getImageConfig(object :
                    CompletionCallbackWith<C20ImageConfig> {
                    override fun onSuccess(p1: C20ImageConfig?) {
                        runOnUiThread {
                            try {
                                loadDialog.dismiss()
                            }catch (e:Exception){}
                            // A null in either result leaves the dialog unopened, though the
                            // loading dialog is still dismissed.
                            if(p0 == null)return@runOnUiThread
                            if(p1 == null)return@runOnUiThread
                            dialog.setFrameRateUI(p0.frameRate)
                            dialog.setGOPUI(p0.gop)
                            dialog.setBitRateUI(p0.bitrate)
                            dialog.setResolutionUI(p0.resolution)
                            dialog.setEncodingFormatUI(p0.encodingFormat)
                            dialog.setFlipModeUI(p1.flip)
                            dialog.show()
                        }
                    }
                    override fun onFailure(p0: SkyException?) {
                        runOnUiThread {
                            try {
                                loadDialog.dismiss()
                            }catch (e:Exception){}
                        }
                    }

                })
            }

            override fun onFailure(p0: SkyException?) {
                // When the encoding read fails, the image config is still read, and the dialog
                // opens with only the flip mode filled in.
                C20VideoModel.c20CameraPayload?.getImageConfig(object :
                    CompletionCallbackWith<C20ImageConfig> {
                    override fun onSuccess(p0: C20ImageConfig?) {
                        runOnUiThread {
                            try {
                                loadDialog.dismiss()
                            }catch (e:Exception){}
                            if(p0 == null)return@runOnUiThread
                            dialog.setFlipModeUI(p0.flip)
                            dialog.show()
                        }
                    }
                    override fun onFailure(p0: SkyException?) {
                        runOnUiThread {
                            try {
                                loadDialog.dismiss()
                            }catch (e:Exception){}
                        }
                    }

                })
            }
        })

        loadDialog.show(supportFragmentManager, "showC20CameraCfgDialog")
    }

    /**
     * Refreshes the views through the same setters the presenter uses. Because setIPView runs
     * last, newIP34 replaces the host bits that setPathView pulled from newPath.
     */
    override fun onReadSetIPInfoOnClick(
        issucess: Boolean,
        position: Int,
        typeid: Int,
        newIP34: String,
        newPath: String,
        newPath2: String
    ) {
        setPathView(newPath)
        setPath2View(newPath2)
        setIPView(newIP34)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps a later registration, made by another object, from being
        // cleared by this instance.
        if (AppUtils.mReadSetIPInfoInterface === this) {
            AppUtils.mReadSetIPInfoInterface = null
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_setting
    }
    companion object {
        const val KEY_SETTINGS = "KEY_SETTINGS"

        /**
         * Puts the type into the Intent as a Serializable extra under KEY_SETTINGS, which initView
         * reads back.
         */
        fun startup(context: Context, settingsType : SelectDeviceEnum) {
            val it: Intent = Intent(context, SettingActivity::class.java)
            it.putExtra(KEY_SETTINGS,settingsType)
            context.startActivity(it)
        }
    }
}
