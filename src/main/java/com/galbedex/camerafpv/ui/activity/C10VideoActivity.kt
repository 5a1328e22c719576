/*
 * Shows the live FPV video stream from the C10 device and drives its gimbal, camera settings and
 * menus through the presenter. onCreate marks the device type, connects to the remote controller
 * and polls for the gimbal model. initView wires the floating controls, the decoder that feeds YUV
 * frames to the tracker, and the tracker callback that turns the gimbal when a target leaves the
 * centre. onStart points the player at the presenter's path, starts the stream, resets control and
 * begins a 2-second camera-model check; onStop, finish and onDestroy undo these steps. A debug
 * panel shows the incoming stream rate about once a second.
 */
package com.galbedex.camerafpv.ui.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.BaseMvpActivity
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.bean.FloatingActionCollect
import com.galbedex.camerafpv.bean.NotifyReplayVideo
import com.galbedex.camerafpv.bean.VideoVomCfg
import com.galbedex.camerafpv.dialog.CameraCfgDialog
import com.galbedex.camerafpv.dialog.DialogUtil
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.ButtonConfigHelper
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.mvp.contract.C10VideoContract
import com.galbedex.camerafpv.mvp.model.C10VideoModel
import com.galbedex.camerafpv.mvp.presenter.C10VideoPresenter
import com.galbedex.camerafpv.utils.BusinessUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.utils.TrackerHelper
import com.galbedex.camerafpv.widget.FPVInteractionWidget
import com.galbedex.fpvplayer.FPVWidget
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.fpvplayer.OnPlayerStateListener
import com.galbedex.fpvplayer.VideoDecoderCallBack
import com.galbedex.fpvplayer.ffmpeg.FrameInfo
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.VideoEffectConfig
import com.galbedex.rcsdk.utils.RCSDKUtils

import java.nio.ByteBuffer
import java.util.Locale
import java.util.TreeMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * c10 图传页面
 */
class C10VideoActivity : BaseMvpActivity<C10VideoContract.View, C10VideoContract.Presenter>(),
    C10VideoContract.View {
    /**
     * Lines shown in the debug panel, one value per key. Being a TreeMap, the lines are listed in
     * sorted key order.
     */
    private val mnewtestData = TreeMap<String, String>()
    /**
     * Label passed with every rate reading, so repeated readings replace one entry instead of
     * adding lines.
     */
    private var key: String = "图传:"
    private var mnewTestTv: TextView? = null

    private var mNewTestButton: ImageView? = null


    /**
     * Bytes of video frames counted since the last panel update; reset to 0 after each update.
     */
    private var readSize = 0
    /**
     * Start of the current counting window in milliseconds. It stays 0 until the first update, so
     * the first frame that is counted always closes a window.
     */
    private var startTime: Long = 0
    /**
     * Rate counting runs only while this is true; initNewTestTV sets it, and the panel button
     * toggles it.
     */
    private var isstart = false
    private var FrNewTest: FrameLayout? = null
    /**
     * Stores msg under key, then rebuilds the whole panel text from every stored entry, one line
     * each. Does nothing until initNewTestTV has found the text view.
     */
    private fun refreshNewTestTv(key: String, msg: String) {
        if (mnewTestTv == null) {
            return
        }
        mnewtestData[key] = msg
        val sb = StringBuffer()
        for (entry in mnewtestData.entries) {
            sb.append(key + entry.value + "\n")
        }
        mnewTestTv!!.text = sb.toString()
    }
    /**
     * Called for each frame the player reads and hops to the UI thread, so readSize and startTime
     * are only touched there. Once more than 1000 ms have passed, bytes become kbit as
     * bytes*8/1024. For example, 256000 bytes gives 256000*8/1024 = 2000 kbit, after which the
     * window restarts.
     */
    private fun refreshNewReadfpvframe(frameInfo: FrameInfo?) {
        runOnUiThread {
            if (frameInfo != null) {
                if (isstart!!) {
                    readSize += frameInfo.frameSize
                    val currentTime = System.currentTimeMillis()
                    if ((currentTime - startTime!!) > 1000) {
                        val newSize = String.format(
                            Locale.ENGLISH,
                            "%d kbit",
                            (readSize * 8 / 1024)
                        )
                        refreshNewTestTv(key, newSize)

                        readSize = 0
                        startTime = currentTime
                    }
                }
            }
        }
    }
    //显示图传
    private fun showImageTest() {
        // A stored value of 1 shows the debug panel; the default 0 and any other value hide it.
        val isshow = SPUtil.getInt(LibKit.context, "IMAGE_SWITCH", 0)
        LogUtils.test("cxc-isshow= "+isshow)
        if(isshow == 1) {
            FrNewTest?.visibility = View.VISIBLE
        } else {
            FrNewTest?.visibility = View.GONE
        }
    }
    /**
     * Called at the end of initView, so the views exist; counting starts switched on.
     */
    private fun initNewTestTV() {
        isstart = true
        FrNewTest = findViewById(R.id.fr_new_test)
        mNewTestButton = findViewById(R.id.my_new_test_button)
        mnewTestTv = findViewById(R.id.flight_data_new_test)
        mNewTestButton?.setOnClickListener {
            if (isstart!!) {
                isstart = false
            }else{
                isstart = true
            }
            LogUtils.test("cxc-onlick-")


        }
    }
    /**
     * Asks the presenter for the gimbal model, first 200 ms after onCreate. On failure it posts
     * itself again after 500 ms, so it keeps retrying until a result arrives or onDestroy removes
     * it.
     */
    private val getGimbalModelTask: Runnable = object : Runnable {
        override fun run() {
            mPresenter?.getGimbalModel(object : CompletionCallbackWith<String> {
                override fun onSuccess(s: String?) {
                    // Read by the tracker callback to choose the gimbal feedback factor.
                    gimbalModel = s
                    MyLogger.kLog().e("获取到云台型号:$s")
                }

                override fun onFailure(skyException: SkyException) {
                    LibKit.handler?.postDelayed(getGimbalModelTask, 500)
                }
            })
        }
    }

    /**
     * Null until getGimbalModelTask succeeds, so until then the tracker uses the default factor.
     */
    var gimbalModel: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        //全屏并保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        //设置当前连接是C10
        CacheHelper.settingsType = SelectDeviceEnum.C10

        // settingsType is set to C10 before super.onCreate runs; the camera-model check later
        // compares the reported camera against it.
        super.onCreate(savedInstanceState)
        RCSDKManager.connectToRC()
        LibKit.handler?.postDelayed(getGimbalModelTask, 200)
    }

    override fun start() {
        BusinessUtils.checkUpdateVersion()
    }

    /**
     * Presenter callbacks can arrive off the main thread, so the dialog is shown via
     * runOnUiThread.
     */
    override fun setVideoCfg(videoEffectConfig: VideoEffectConfig) {
        runOnUiThread {
            floatingActionCollect.showCameraVideoEffectCfgDialog(
                this@C10VideoActivity,
                getVideoPresenter(),
                videoEffectConfig
            )
        }
    }

    override fun setCameraCfg(videoVomCfg: VideoVomCfg) {
        runOnUiThread { showCameraCfgDialog(videoVomCfg) }
    }

    override fun setResetView(isShow: Boolean) {
        floatingActionCollect.setResetView(this@C10VideoActivity, isShow)
    }

    private val floatingActionCollect = FloatingActionCollect()
    override fun createPresenter(): C10VideoContract.Presenter {
        return C10VideoPresenter()
    }

    /**
     * Returns null when the presenter is missing or is not a VideoPresenter, so every call through
     * it is a safe call that silently does nothing.
     */
    private fun getVideoPresenter(): VideoPresenter<*, *>? {
        return mPresenter as? VideoPresenter<*, *>
    }


    override fun setRecordState(isRecord: Boolean) {
        floatingActionCollect.setRecordState(this, isRecord)
    }

    private var tvVersion: TextView? = null
    /**
     * Visibility follows the stored show-version flag and the text is always updated, even when
     * hidden. Nothing happens if tvVersion has not been found yet.
     */
    override fun setVersion(version: String) {
        runOnUiThread {
            if (SPUtil.getBoolean(this, CACHE_SHOW_VERSION)) {
                if (tvVersion != null) {
                    tvVersion!!.visibility = View.VISIBLE
                }
            } else {
                if (tvVersion != null) {
                    tvVersion!!.visibility = View.GONE
                }
            }
            if (tvVersion != null) {
                tvVersion!!.text = version
            }
        }
    }

    /**
     * super.initView runs first, so the floating controls built on it exist before the listeners
     * below are attached.
     */
    override fun initView() {
        super.initView()
        floatingActionCollect.initView(this, getVideoPresenter())
        //跟踪目标偏离画面中心区域时转动云台
        floatingActionCollect.trackerHelper
            .updateTargetRectCallBack = object : TrackerHelper.UpdateTargetRectCallBack {
                override fun onUpdateTargetRect(
                    width: Int,
                    height: Int,
                    targetRectInView: Rect
                ) {
                    // The dead zone is the middle tenth of the view on each axis. For width 1920
                    // and height 1080 it spans x 192..211? No: x 864..1056 and y 486..594. A
                    // target centre inside it leaves the gimbal still.
                    if (!Rect(
                            (width * 0.45f).toInt(),
                            (height * 0.45f).toInt(),
                            (width * 0.55f).toInt(),
                            (height * 0.55f).toInt()
                        ).contains(targetRectInView.centerX(), targetRectInView.centerY())
                    ) {
                        //计算反馈值
                        var factor = 8f
                        // Only a gimbal that reports exactly "C10" gets factor 9; any other value,
                        // including null, keeps 8.
                        if ("C10" == gimbalModel) {
                            factor = 9f
                        }
                        // Horizontal correction: the target centre x is passed against the view
                        // width and its midpoint width/2.
                        getVideoPresenter()?.controlPTZForTarget(
                            0,
                            0,
                            width,
                            width / 2,
                            targetRectInView.centerX(),
                            factor
                        )
                        // Vertical correction: y is flipped to height - centerY, so it is measured
                        // from the bottom. For height 1080 and centre y 200 this passes 880
                        // against the midpoint 540.
                        getVideoPresenter()?.controlPTZForTarget(
                            1,
                            0,
                            height,
                            height / 2,
                            height - targetRectInView.centerY(),
                            factor
                        )
                    }
                    // The detection box is redrawn on every update, whether or not the gimbal was
                    // moved.
                    runOnUiThread {
                        val detectionTargetView =
                            floatingActionCollect.detectionTargetView
                        detectionTargetView?.updateRect(targetRectInView)
                    }
                }

                override fun onLossTarget() {
                }
            }

        // 图传信息
        tvVersion = findViewById(R.id.tvVersion)
        val floatingActionAdjust = floatingActionCollect.floatingActionAdjust
        floatingActionAdjust?.setOnClickListener { showCameraCfgPop() }
        videoView = findViewById(R.id.video)
        // The player is told the connected remote's device type value.
        videoView?.rcType = RCSDKUtils.getDeviceType().value
        videoView?.videoDecoderCallBack = object : VideoDecoderCallBack {
            override fun onYUV(byteBuffer: ByteBuffer, w: Int, h: Int, pixel_format: Int) {
                // Every decoded frame goes to the tracker, which is what produces the
                // onUpdateTargetRect calls above.
                floatingActionCollect.trackerHelper.receiveYUV(byteBuffer, w, h)
            }
        }
        etData = findViewById(R.id.etData)
        // The typed text is sent with a CR LF appended when the editor action fires; returning
        // true consumes the action.
        etData?.setOnEditorActionListener { v, _, _ -> getVideoPresenter()?.sendData(v.text.toString() + "\r\n"); true }
        //控制云台
        floatingActionCollect.fpvInteractionWidget?.setFPVInteractionWidgetListener(object :
            FPVInteractionWidget.FPVInteractionWidgetListener {
            override fun onRotateGimbal(absX: Float, absY: Float, absZ: Float, absTime: Float, relX: Float, relY: Float, relZ: Float, relTime: Float) {
                // Gimbal drag input is forwarded with fixed trailing arguments 5 and 3.
                getVideoPresenter()?.onRotateGimbal(absX, absY, absZ, absTime, relX, relY, relZ, relTime, 5, 3)
            }

            override fun onStopGimbalRotation() {

            }
        })
        initNewTestTV();
    }

    private var videoView: FPVWidget? = null
    private var etData: EditText? = null
    private fun showCameraCfgPop() {
        // The menu listener returns false for every item. Items needing the presenter are ignored
        // when it is null or not a VideoPresenter.
        DialogUtil.showListPop(
            this,
            floatingActionCollect.floatingActionAdjust,
            R.menu.menu_video
        ) { item ->
            val itemId = item.itemId
            if (itemId == R.id.item_calibrate) {
                floatingActionCollect.showCalibrationPop(this, getVideoPresenter())
            } else if (itemId == R.id.item_tripod_ctrls) {
                floatingActionCollect.showControl(this, getVideoPresenter())
            } else if (itemId == R.id.item_adjust && mPresenter != null) {
                // readVideoCfg's answer comes back through setCameraCfg, which opens the camera
                // config dialog.
                mPresenter!!.readVideoCfg()
            } else if (itemId == R.id.item_speed) {
                floatingActionCollect.showSpeedPop(this, getVideoPresenter())
            } else if (itemId == R.id.item_adjustment) {
                floatingActionCollect.showAdjustYT(this, getVideoPresenter())
            } else if (itemId == R.id.item_work_pattern) {
                floatingActionCollect.showWorkPatternPop(this, getVideoPresenter())
            } else if (itemId == R.id.item_video_cfg) {
                if (mPresenter != null) {
                    // The answer comes back through setVideoCfg, which shows the video effect
                    // dialog.
                    mPresenter!!.requestVideoEffectCfg()
                }
            } else if (itemId == R.id.item_camera_update) {
                startActivity(Intent(this, UpgradeActivity::class.java))
            } else if (itemId == R.id.item_update) {
                startActivity(Intent(this, UpdateActivity::class.java))
            }
            false
        }.show()
    }

    private var cameraCfgDialog: CameraCfgDialog? = null

    private fun showCameraCfgDialog(videoVomCfg: VideoVomCfg) {
        // The dialog and its delegate are built once and reused. Each call only refreshes its
        // values and shows it again.
        if (cameraCfgDialog == null) {
            cameraCfgDialog = CameraCfgDialog(this).apply {
                setDelegate(object : CameraCfgDialog.Delegate {
                    override fun onConfirm(
                        hasAudio: Boolean,
                        hasOSD: Boolean,
                        frameRate: String,
                        gop: String,
                        bitRate: String
                    ) {
                        // Each field must be non-empty; the first empty one shows a reminder and
                        // nothing is sent.
                        if (TextUtils.isEmpty(frameRate)) {
                            showMsg(getString(R.string.input_frame_rate_remind))
                            return
                        }
                        if (TextUtils.isEmpty(gop)) {
                            showMsg(getString(R.string.input_gop_remind))
                            return
                        }
                        if (TextUtils.isEmpty(bitRate)) {
                            showMsg(getString(R.string.input_bit_rate_remind))
                            return
                        }

                        var frameRateInt: Byte = 0
                        try {
                            // toByte accepts only -128..127, so a frame rate such as "200" or a
                            // non-number throws. The exception is caught, and 0 is sent instead.
                            frameRateInt = frameRate.toByte()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        var gopInt: Byte = 0
                        try {
                            // Same rule as the frame rate: out-of-range or non-numeric input sends
                            // 0.
                            gopInt = gop.toByte()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        var bitRateInt = 0
                        try {
                            // Non-numeric or out-of-Int-range input sends 0.
                            bitRateInt = bitRate.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        mPresenter?.setVideoCfg(
                            hasAudio,
                            hasOSD,
                            frameRateInt,
                            gopInt,
                            bitRateInt
                        )
                    }

                    override fun showVersion(isShow: Boolean) {
                        // The flag is saved first, so setVersion, which runs after requestVersion,
                        // reads the new value.
                        SPUtil.setBoolean(LibKit.context, CACHE_SHOW_VERSION, isShow)
                        if (isShow) {
                            mPresenter?.requestVersion()
                        } else if (tvVersion != null) {
                            tvVersion!!.visibility = View.GONE
                        }
                    }

                    override fun showOsd(isShow: Boolean, isSync: Boolean) {
                        // Changes marked as sync are neither saved nor sent back to the device.
                        if (!isSync) {
                            SPUtil.setBoolean(LibKit.context, CACHE_SHOW_OSD, isShow)
                            mPresenter?.showOSD(isShow)
                        }
                    }
                })
            }
        }
        // The dialog is filled from the device reply plus the two stored display flags before it
        // is shown.
        cameraCfgDialog!!.setCameraCfg(videoVomCfg)
        cameraCfgDialog!!.setShowVersion(SPUtil.getBoolean(LibKit.context, CACHE_SHOW_VERSION))
        cameraCfgDialog!!.setShowOsd(SPUtil.getBooleanTrue(LibKit.context, CACHE_SHOW_OSD))
        cameraCfgDialog!!.show()
    }

    override fun onStart() {
        super.onStart()
        LogUtils.test("cxc-onStart-")
        if (videoView != null) {
            // The path and decoder choice are read from the presenter on every onStart. If the
            // presenter gives no decoder choice, MediaCodec is used.
            videoView!!.url = getVideoPresenter()?.getPath()
        }
        if (videoView != null) {
            videoView!!.usingMediaCodec = getVideoPresenter()?.getMediacodec() ?: true
        }

        if (videoView != null) {
            videoView!!.onPlayerStateListener = object : OnPlayerStateListener {
                // Once the stream connects, state and version are requested from the device.
                override fun onConnected() {
                    mPresenter?.syncState()
                    mPresenter?.requestVersion()
                }

                override fun onDisconnect() {}

                override fun onReadFrame(frameInfo: FrameInfo?) {
                    refreshNewReadfpvframe(frameInfo);
                }
            }
        }

        // The stream starts unless a value other than 1 is stored for the video switch; 1 is the
        // default.
        if (SPUtil.getInt(LibKit.context, CACHE_VIDEO, 1) == 1) {
            if (videoView != null) {
                videoView!!.start() //启动视频流
            }
        }
        // This runs on every onStart, so any existing control is closed before control is set up
        // again.
        mPresenter?.closeControl()
        mPresenter?.initControl()
        // When remote-control pan/tilt is on, the custom button layout is sent to the presenter.
        if (floatingActionCollect.isEnableRemoteControlPanTilt) {
            getVideoPresenter()?.useCustomRemoteControlButtons(ButtonConfigHelper.buttonConfigs)
        }

        //定时循环获取当前时机型号(预览界面获取相机类型)
        LibKit.handler?.post(syncStateRunnale)
        //fpv 消息获取显示测试
        showImageTest();
    }

    /**
     * True only between onResume and onPause, and cleared after the first successful model reply,
     * so at most one mismatch dialog appears per resume.
     */
    private var needGetCameraModel = false
    /**
     * Posted in onStart and reposted every 2000 ms until onStop removes it. While
     * needGetCameraModel is true it asks the camera for its model.
     */
    private var syncStateRunnale: Runnable = object : Runnable {
        override fun run() {
            //定时循环获取当前时机型号(预览界面获取相机类型)
            if (needGetCameraModel) {
                C10VideoModel.c10Pro?.getCameraModel(object : CompletionCallbackWith<String?> {
                    override fun onSuccess(cameraModel: String?) {
                        // Checked again because the reply can arrive after onPause has cleared the
                        // flag.
                        if (needGetCameraModel) {
                            val newType = CacheHelper.cameraModelToSelectDeviceEnum(cameraModel)
                            //预览中的camera和选择type比较，如果不相同就跳转
                            if (newType != SelectDeviceEnum.NONE && newType != CacheHelper.settingsType) {
                                val tips: String = getString(R.string.tips_camera_select_no_ok)
                                DialogUtil.showDialog(
                                    this@C10VideoActivity,
                                    String.format(tips, newType.showName)
                                ) { dialog, which ->
                                    CacheHelper.gotoCameraActivityAndFinish(
                                        this@C10VideoActivity, newType
                                    )
                                    dialog.dismiss()
                                }.show()
                            }
                            needGetCameraModel = false
                        }
                    }

                    override fun onFailure(skyException: SkyException) {}
                })
            }
            // Reposts itself even when no check was made, so the loop keeps running while the
            // activity is started.
            LibKit.handler?.postDelayed(this, 2000)
        }
    }

    override fun onStop() {
        super.onStop()
        if (videoView != null) {
            videoView!!.stop() //停止视频流
        }
        LibKit.handler?.removeCallbacks(syncStateRunnale)
    }

    /**
     * Stops the stream, closes control and disconnects the remote controller, reversing the
     * connect made in onCreate.
     */
    override fun finish() {
        super.finish()
        if (videoView != null) {
            videoView!!.stop() //停止视频流
        }
        mPresenter?.closeControl()
        RCSDKManager.disconnectRC()
    }

    override fun onDestroy() {
        super.onDestroy()
        floatingActionCollect.trackerHelper.releaseTracker()
        // Stops any pending gimbal-model retry from running after the activity is destroyed.
        LibKit.handler?.removeCallbacks(getGimbalModelTask)
    }

    override fun onResume() {
        super.onResume()
        mPresenter?.requestVersion()
        // The stored OSD flag is pushed to the device on every resume.
        mPresenter?.showOSD(SPUtil.getBooleanTrue(LibKit.context, CACHE_SHOW_OSD))
        needGetCameraModel = true
    }

    override fun onPause() {
        super.onPause()
        needGetCameraModel = false
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_c10_video
    }


    companion object {
        /**
         * Preference keys shared by the stream start check, the version label and the OSD toggles
         * above.
         */
        private const val CACHE_VIDEO = "VIDEO_SWITCH"
        private const val CACHE_SHOW_VERSION = "SHOW_VERSION"
        private const val CACHE_SHOW_OSD = "SHOW_OSD"
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(notifyReplayVideo: NotifyReplayVideo) {
    }
}
