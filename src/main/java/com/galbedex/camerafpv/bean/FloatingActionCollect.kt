/*
 * Binds the floating action buttons and overlay widgets of a camera video screen to a
 * VideoPresenter and to the per-device camera models. initView must run first. It looks up each
 * view, wires the click and move listeners, and then calls initData. initData loads the stored
 * pan-tilt flags through SPUtil and applies them to the joystick, angle view, tracker box and AI
 * follow state. The five isEnable flags are shared state: showControl rewrites them together with
 * their preference keys, and showJoystickControl, showTrackerControl and showAifollowControl turn
 * them into view visibility and Delegate callbacks. Photo and record requests pass through
 * takePicture and startRecord, which check the SD card capacity last stored by setSDCardCapacity.
 * Video settings are routed by CacheHelper.getSettingsType to the C10, C13 or CX camera models.
 */
package com.galbedex.camerafpv.bean

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.dialog.AngleControlDialog
import com.galbedex.camerafpv.dialog.ButtonConfigDialog
import com.galbedex.camerafpv.dialog.CameraAddressDialog
import com.galbedex.camerafpv.dialog.CameraVideoCfgDialog
import com.galbedex.camerafpv.dialog.DialogUtil
import com.galbedex.camerafpv.dialog.FilterDialog
import com.galbedex.camerafpv.dialog.GimbalControlCfgDialog
import com.galbedex.camerafpv.dialog.GimbalSpeedDialog
import com.galbedex.camerafpv.dialog.InputPasswdDialog
import com.galbedex.camerafpv.dialog.PidDialog
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.enums.TakePhotoVideoMode
import com.galbedex.camerafpv.helper.ButtonConfigHelper
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.mvp.model.C10VideoModel
import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.camerafpv.ui.activity.C12VideoActivity
import com.galbedex.camerafpv.ui.activity.SelectDevicesActivity
import com.galbedex.camerafpv.ui.activity.SettingActivity
import com.galbedex.camerafpv.ui.activity.TempCalcActivity
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.camerafpv.utils.TrackerHelper
import com.galbedex.camerafpv.widget.DetectionTargetView
import com.galbedex.camerafpv.widget.DirectionView
import com.galbedex.camerafpv.widget.FPVInteractionWidget
import com.galbedex.camerafpv.widget.RCJoystickView
import com.galbedex.camerafpv.widget.SightView
import com.galbedex.camerafpv.widget.SupportLineView
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.payload.AKey
import com.galbedex.rcsdk.common.payload.GimbalAssemblyMode
import com.galbedex.rcsdk.common.payload.GimbalCalibration
import com.galbedex.rcsdk.common.payload.GimbalControlMode
import com.galbedex.rcsdk.common.payload.SDCardCapacity
import com.galbedex.rcsdk.common.payload.VideoConfig
import com.galbedex.rcsdk.common.payload.VideoEffectConfig

/**
 * Keeps every view reference as a nullable field, and all methods reach the views through safe
 * calls. Until initView fills the fields, the view-changing methods change nothing on screen.
 */
class FloatingActionCollect {

    /**
     * Receives the AI-follow result from showAifollowControl and the thermal calibration choice
     * from the calibration menu. It stays null until setDelegate is called, and until then both
     * events are dropped.
     */
    private var mDelegate: Delegate? = null

    var fpvDirectionView: DirectionView? = null
    private var tv_gimbal_mode: TextView? = null
    var viewAngle: View? = null
    var fpvInteractionWidget: FPVInteractionWidget? = null
    private var supportLineView: SupportLineView? = null
    var sightView: SightView? = null
    private var joystickLeft: RCJoystickView? = null

    private var floatingActionLed: ImageView? = null
    private var floatingActionPhotograph: ImageView? = null
    private var floatingActionVideo: ImageView? = null
    var floatingActionAdjust: ImageView? = null
    private var floatingActionAddress: ImageView? = null
    private var floatingActionPip: ImageView? = null
    private var floatingActionPid: ImageView? = null
    var floatingActionAim: ImageView? = null
    private var floatingActionGuide: ImageView? = null
    var floatingActionUp: ImageView? = null
    var floatingActionMid: ImageView? = null
    var floatingActionDown: ImageView? = null
    private var floatingActionReconnect: ImageView? = null
    private var floatingActionSettings: ImageView? = null

    /**
     * Pan-tilt input switches. initData loads them from preferences, and showControl overwrites
     * them and saves them. Only the joystick, gesture and remote-control flags decide whether
     * viewAngle is shown.
     */
    var isEnableRemoteControlPanTilt = false
    var isEnableAifollowPanTilt = false
    var isEnableJoystickPanTilt = false
    var isEnableGesturePanTilt = false
    var isEnableTrackerPanTilt = false
    /**
     * Written only in initData and showAifollowControl. On EPTZ devices showAifollowControl always
     * leaves it false.
     */
    var isUseAiGimbalTracker = false // 是否使用吊舱跟踪

    /**
     * Last capacity passed to setSDCardCapacity. It is null until the first report, and
     * startRecord and takePicture treat null differently depending on the device type.
     */
    private var sdCardCapacity: SDCardCapacity? = null

    private var tvSDCard: TextView? = null
    fun setDelegate(d: Delegate) {
        mDelegate = d
    }

    private var switch: ImageView? = null

    private var angleControlDialog: AngleControlDialog? = null

    /**
     * Each PID axis has its own dialog. Each one is built on first use and then reused.
     */
    private var pidXDialog: PidDialog? = null
    private var pidYDialog: PidDialog? = null
    private var pidZDialog: PidDialog? = null
    private var cameraAddressDialog: CameraAddressDialog? = null
    private var filterDialog: FilterDialog? = null
    private var cameraVideoCfgDialog: CameraVideoCfgDialog? = null

    var detectionTargetView: DetectionTargetView? = null
    /**
     * Created together with this object, but initTracker is called only in initView. The detection
     * box sets its targets, and showTrackerControl clears them.
     */
    var trackerHelper = TrackerHelper()

    /**
     * Time in milliseconds of the last joystick movePTZ sent on C20. The starting value of 0 lets
     * the first move through.
     */
    private var lastJoystickLeftControlPTZTime = 0L

    /**
     * Only changes fields that initView has already filled, which is why initView calls it as its
     * last step.
     */
    private fun initData(aty: AppCompatActivity) {
        val sp = aty
        // The remote-control flag is read with SPUtil.getBooleanTrue, while the other flags are
        // read with SPUtil.getBoolean.
        this.isEnableRemoteControlPanTilt =
            SPUtil.getBooleanTrue(sp, "ENABLE_REMOTE_CONTROL_PAN_TILT")
        this.isEnableJoystickPanTilt = SPUtil.getBoolean(sp, "ENABLE_JOYSTICK_PAN_TILT")
        this.isEnableGesturePanTilt = SPUtil.getBoolean(sp, "ENABLE_GESTURE_PAN_TILT")
        this.isEnableTrackerPanTilt = SPUtil.getBoolean(sp, "ENABLE_TRACKER_PAN_TILT")
        // Both AI flags load from the AI-follow toggle's key, so after start they are equal. They
        // only differ once showControl or showAifollowControl changes them.
        this.isEnableAifollowPanTilt =
            SPUtil.getBoolean(sp, "ENABLE_AI_GIMBAL_TRACKER")
        this.isUseAiGimbalTracker = SPUtil.getBoolean(sp, "ENABLE_AI_GIMBAL_TRACKER")

        //若关闭了云台控制,也需要关闭云台控制
        fpvInteractionWidget?.isGimbalControlEnabled = this.isEnableGesturePanTilt
        //show Joystick Control
        showJoystickControl(this.isEnableJoystickPanTilt)
        //若三个都未开启,隐藏角度
        if (!this.isEnableJoystickPanTilt && !this.isEnableGesturePanTilt && !this.isEnableRemoteControlPanTilt) {
            // Tracker and AI follow are not part of this test. For example, with only the tracker
            // enabled, all three input flags are false and the angle view is hidden.
            viewAngle?.isVisible = false
        } else {
            viewAngle?.isVisible = true
        }
        // Also clears any target box, so each reload of the flags starts with no tracking target.
        showTrackerControl(this.isEnableTrackerPanTilt)
        //show Aifollow UI
        showAifollowControl(this.isEnableAifollowPanTilt)
    }


    fun setResetView(aty: AppCompatActivity, isShow: Boolean) {
        // Posted with runOnUiThread, so callers on other threads can use it.
        aty.runOnUiThread {
            if (isShow) {
                floatingActionReconnect?.isVisible = true
            } else {
                floatingActionReconnect?.isVisible = false
            }
        }
    }

    /**
     * Only the background of the video button changes here. Recording itself is started by
     * startRecord through the presenter.
     */
    fun setRecordState(aty: AppCompatActivity, isRecord: Boolean) {
        aty.runOnUiThread {
            if (isRecord) {
                //录像中
                floatingActionVideo?.setBackgroundResource(R.drawable.bg_shape_circle_red_48dp)
            } else {
                //停止录像
                floatingActionVideo?.setBackgroundResource(R.drawable.bg_shape_circle_black_48dp)
            }
        }
    }

    fun setSDCardCapacity(aty: AppCompatActivity, sdCardCapacity: SDCardCapacity) {
        // The value is stored on the UI thread. The click handlers that read it in startRecord and
        // takePicture also run on that thread.
        aty.runOnUiThread {
            this.sdCardCapacity = sdCardCapacity
        }
    }

    /**
     * 显示应用内和应用外悬浮窗
     */
    private fun showVideoFloatDialog(
        context: Context,
        aty: AppCompatActivity,
        mPresenter1: VideoPresenter<*, *>?
    ) {
        DialogUtil.showListPop(
            context,
            floatingActionPip,
            R.menu.menu_suspend
        ) { item: MenuItem ->

            val item1 = item.itemId
            if (item1 == R.id.item_controls_suspend_ball) {
                LogUtils.test("dvx-ball-")
                // Picking the floating ball turns remote-control pan-tilt on if it was off, saves
                // the flag and sends the stored button mapping to the presenter. If the flag is
                // already on, the mapping is not sent again.
                if (!isEnableRemoteControlPanTilt) {
                    isEnableRemoteControlPanTilt = true
                    SPUtil.setBoolean(
                        context,
                        "ENABLE_REMOTE_CONTROL_PAN_TILT",
                        isEnableRemoteControlPanTilt
                    )
                    mPresenter1?.useCustomRemoteControlButtons(ButtonConfigHelper.buttonConfigs)
                }
                // The floating ball opens in both cases, after any flag change above.
                showSuspendFloat(aty, mPresenter1)
            } else if (item1 == R.id.item_video_suspend_windows) {
                LogUtils.test("dvx-video-")
                showAppFloat(aty, mPresenter1)
            }

            false
        }.show()
    }

    //region init views
    fun initView(aty: AppCompatActivity, mPresenter: VideoPresenter<*, *>?) {
        // 初始化目标框视图
        trackerHelper.initTracker(aty)
        // The tracker is initialised before the target view's callback is attached.
        detectionTargetView = aty.findViewById(R.id.detection_target_view)
        // A confirmed box is passed to the tracker helper together with the view width and height.
        // Clearing the box on screen also clears the helper's target.
        detectionTargetView?.onConfirmTargetCallBack = object :
            DetectionTargetView.OnConfirmTargetCallBack {
            override fun onConfirmTarget(
                viewWidth: Int,
                viewHeight: Int,
                target: Rect?
            ) {
                trackerHelper.setTargetFormView(viewWidth, viewHeight, target!!)
            }

            override fun onClearTarget() {
                trackerHelper.clearTarget()
            }
        }

        floatingActionLed = aty.findViewById(R.id.floating_action_led)
        floatingActionLed?.setOnClickListener {
            mPresenter?.toggleLed()
        }

        floatingActionPhotograph = aty.findViewById(R.id.floating_action_photograph)
        floatingActionPhotograph?.setOnClickListener {
            //C11的ai云台开启时不能单独拍照
            if (CacheHelper.getSettingsType() == SelectDeviceEnum.C11) {
                // The AI state is read from preferences, not from isUseAiGimbalTracker, so the
                // saved AI toggle decides. When it is on, the photo is refused with a toast and
                // nothing is sent.
                val isEnableAi = SPUtil.getBoolean(
                    aty.applicationContext,
                    "ENABLE_AI_GIMBAL_TRACKER"
                )
                LogUtils.test("dvx-isEnableAi= $isEnableAi")
                if (isEnableAi) {
                    aty.runOnUiThread {
                        ToastShow.showLongMsg(
                            aty.getString(
                                R.string.fpv_pan_tilt_tracking_err_vis1
                            )
                        )
                    }
                    return@setOnClickListener
                }
            }
            // A C12VideoActivity in APP mode takes the photo inside the app. Every other case goes
            // through takePicture and its SD card check.
            if (aty is C12VideoActivity) {
                if (aty.takePhotoVideoMode == TakePhotoVideoMode.APP) {
                    aty.appTakePhoto()
                } else {
                    takePicture(mPresenter)
                }
            } else {
                takePicture(mPresenter)
            }

        }
        floatingActionVideo = aty.findViewById(R.id.floating_action_video)
        floatingActionVideo?.setOnClickListener {

            // Same routing as the photo button: APP mode on C12VideoActivity records in the app,
            // and every other case goes through startRecord.
            if (aty is C12VideoActivity) {
                if (aty.takePhotoVideoMode == TakePhotoVideoMode.APP) {
                    aty.appVideoRecord()
                } else {
                    startRecord(mPresenter)
                }
            } else {
                startRecord(mPresenter)
            }
        }

        floatingActionAdjust = aty.findViewById(R.id.floating_action_adjust)
        fpvDirectionView = aty.findViewById(R.id.fpv_direction_view)
        // The direction view drives the gimbal through a delegate that holds both the presenter
        // and this object.
        fpvDirectionView?.setDelegate(FloatingActionCollectDirectionDelegate(mPresenter, this))

        floatingActionAddress = aty.findViewById(R.id.floating_action_address)
        // 设置视频流地址
        floatingActionAddress?.setOnClickListener { showSetAddressDialog(aty, mPresenter) }

        floatingActionPid = aty.findViewById(R.id.floating_action_pid)
        // 设置PID值
        floatingActionPid?.setOnClickListener { showPidSelectDialog(aty, mPresenter) }

        floatingActionAim = aty.findViewById(R.id.floating_action_aim)
        // 显示瞄准标线
        floatingActionAim?.setOnClickListener {
            // Each tap flips the stored value and applies it, so the preference and the sight view
            // stay in step. For example, stored false becomes true after a tap, true is saved and
            // the view is shown.
            var isShowSightView = SPUtil.getBoolean(LibKit.getContext(), "SP_SHOWSIGHTVIEW")
            isShowSightView = !isShowSightView
            SPUtil.setBoolean(LibKit.getContext(), "SP_SHOWSIGHTVIEW", isShowSightView)
            if (isShowSightView) {
                sightView?.isVisible = true
            } else {
                sightView?.isVisible = false
            }
        }

        floatingActionGuide = aty.findViewById(R.id.floating_action_guide)
        // 显示辅助线
        floatingActionGuide?.setOnClickListener {
            // Works like the aim toggle, with its own key and the support line view.
            var isShowLineView = SPUtil.getBoolean(LibKit.getContext(), "SP_SHOW_GUIDE_VIEW")
            isShowLineView = !isShowLineView
            SPUtil.setBoolean(LibKit.getContext(), "SP_SHOW_GUIDE_VIEW", isShowLineView)
            if (isShowLineView) {
                supportLineView?.isVisible = true
            } else {
                supportLineView?.isVisible = false
            }
        }

        floatingActionPip = aty.findViewById(R.id.floating_action_pip)
        // 显示应用内悬浮窗
        floatingActionPip?.setOnClickListener {
            showAppFloat(aty, mPresenter)
        }

        switch = aty.findViewById(R.id.floating_action_switch)
        switch?.setOnClickListener {
            // finish() closes this video screen, so device selection replaces it instead of
            // opening on top of it.
            val intent = Intent(aty, SelectDevicesActivity::class.java)
            aty.startActivity(intent)
            aty.finish()
        }

        supportLineView = aty.findViewById(R.id.supportLineView)
        sightView = aty.findViewById(R.id.sightView)
        joystickLeft = aty.findViewById(R.id.joystick_left)
        joystickLeft?.setOnMoveListener { px: Float, py: Float ->
            if (CacheHelper.isC20()) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastJoystickLeftControlPTZTime < 45) {
                    //20hz 发送指令
                    return@setOnMoveListener
                }
                lastJoystickLeftControlPTZTime = currentTime
            }
            mPresenter?.movePTZ(px, py)
        }
        viewAngle = aty.findViewById(R.id.view_angle)
        floatingActionUp = aty.findViewById(R.id.floating_action_up)
        // Up turns the yaw to 0 through gotoYaw. Mid and down use the AKey presets.
        floatingActionUp?.setOnClickListener { mPresenter?.gotoYaw(0f) }
        floatingActionMid = aty.findViewById(R.id.floating_action_mid)
        floatingActionMid?.setOnClickListener { mPresenter?.akey(AKey.MID) }
        floatingActionDown = aty.findViewById(R.id.floating_action_down)
        floatingActionDown?.setOnClickListener { mPresenter?.akey(AKey.DOWN) }

        floatingActionReconnect = aty.findViewById(R.id.floating_action_reconnect)
        floatingActionReconnect?.setOnClickListener {
        }


        floatingActionSettings = aty.findViewById(R.id.floating_action_settings)
        floatingActionSettings?.setOnClickListener {
            SettingActivity.startup(aty, CacheHelper.getSettingsType())
        }
        // Looked up before initData runs, so the stored gesture flag reaches this widget at start.
        fpvInteractionWidget = aty.findViewById(R.id.fpv_interaction_widget)
        tvSDCard = aty.findViewById(R.id.tvSDCard)

        tv_gimbal_mode = aty.findViewById(R.id.tv_gimbal_mode)
        tv_gimbal_mode?.setOnClickListener {
            showGimbalModePop(aty, mPresenter, tv_gimbal_mode)
        }
        // Hidden at start, and no code in this class makes it visible again.
        tv_gimbal_mode?.isVisible = false

        // Must stay the last step, because initData uses the views found above.
        initData(aty)
    }
    //endregion


    //region private methods
    private fun showSuspendFloat(context: AppCompatActivity, mPresenter: VideoPresenter<*, *>?) {
        // Stays true on every device except C20. The presenter's two stream paths are passed
        // along, and the dialog's result callback is ignored.
        var isSystemPlayer = true
        if (CacheHelper.isC20()) {
            // On C20 the system player follows the MEDIA_CODEC setting; without a presenter it is
            // used.
            val mediacodec = mPresenter?.getMediacodec() ?: true
            isSystemPlayer = mediacodec
        }
        DialogUtil.showSuspendFloatWithPermission(
            context,
            mPresenter?.getPath(),
            mPresenter?.getPath2(),
            isSystemPlayer
        ) { _, _ -> }
    }

    /**
     * Same system-player rule as showSuspendFloat.
     */
    private fun showAppFloat(aty: AppCompatActivity, mPresenter: VideoPresenter<*, *>?) {
        var isSystemPlayer = true
        if (CacheHelper.isC20()) {
            // Same rule as in showSuspendFloat.
            val mediacodec = mPresenter?.getMediacodec() ?: true
            isSystemPlayer = mediacodec
        }
        DialogUtil.showAppFloatWithPermission(
            aty,
            mPresenter?.getPath(),
            mPresenter?.getPath2(),
            isSystemPlayer
        ) { view, takePhotoVideoMode ->
            when (view.id) {
                R.id.ivRecord -> startRecord(mPresenter)
                R.id.ivSnapshot -> takePicture(mPresenter)
                else -> {}
            }
        }
    }

    private fun startRecord(mPresenter: VideoPresenter<*, *>?) {
        when (CacheHelper.getSettingsType()) {
            SelectDeviceEnum.C10, SelectDeviceEnum.C13, SelectDeviceEnum.C14, SelectDeviceEnum.C20 -> {
                // For these four types, only a reported card with total and remaining both at 0
                // blocks the request. A null capacity, or for example total 64 with remaining 0,
                // still records.
                if (this.sdCardCapacity != null && this.sdCardCapacity?.totalCapacity == 0 && this.sdCardCapacity?.remainingCapacity == 0) {
                    ToastShow.showMsg(R.string.msg_please_insert_sd_card)
                    return
                }
                mPresenter?.startRecord()
            }

            else -> {
                // For other types, missing data blocks the request: a null capacity becomes 0 and
                // stops it. Any total or remaining of 0 or less also stops it, for example total
                // 64 with remaining 0.
                val cap = this.sdCardCapacity?.totalCapacity ?: 0
                val rest = this.sdCardCapacity?.remainingCapacity ?: 0
                if (cap <= 0 || rest <= 0) {
                    ToastShow.showMsg(R.string.msg_please_insert_sd_card)
                    return
                }
                mPresenter?.startRecord()
            }

        }
    }

    /**
     * Uses the same capacity rules as startRecord per device type, then calls
     * presenter.takePicture.
     */
    private fun takePicture(mPresenter: VideoPresenter<*, *>?) {
        when (CacheHelper.getSettingsType()) {
            SelectDeviceEnum.C10, SelectDeviceEnum.C13, SelectDeviceEnum.C14, SelectDeviceEnum.C20 -> {
                if (this.sdCardCapacity != null && this.sdCardCapacity?.totalCapacity == 0 && this.sdCardCapacity?.remainingCapacity == 0) {
                    ToastShow.showMsg(R.string.msg_please_insert_sd_card)
                    return
                }
                mPresenter?.takePicture()
            }

            else -> {
                val cap = this.sdCardCapacity?.totalCapacity ?: 0
                val rest = this.sdCardCapacity?.remainingCapacity ?: 0
                if (cap <= 0 || rest <= 0) {
                    ToastShow.showMsg(R.string.msg_please_insert_sd_card)
                    return
                }
                mPresenter?.takePicture()
            }
        }

    }

    /**
     * Opens the gimbal control dialog showing the current flags. On confirm, the fields,
     * preferences, views and presenter are all updated in one pass.
     */
    fun showControl(context: AppCompatActivity, mPresenter: VideoPresenter<*, *>?) {
        val gimbalControlDialog = GimbalControlCfgDialog(context)
        gimbalControlDialog.setDelegate(object : GimbalControlCfgDialog.Delegate {
            override fun onConfirm(
                enableJoystickPanTilt: Boolean, enableGesturePanTilt: Boolean,
                enableRemoteControlPanTilt: Boolean, enableTrackerPanTilt: Boolean,
                enableAifollowPanTilt: Boolean
            ) {
                // The fields are set before the UI steps below because the remote-control branch
                // at the end reads the field, not the argument.
                isEnableJoystickPanTilt = enableJoystickPanTilt
                isEnableGesturePanTilt = enableGesturePanTilt
                isEnableRemoteControlPanTilt = enableRemoteControlPanTilt
                isEnableTrackerPanTilt = enableTrackerPanTilt
                isEnableAifollowPanTilt = enableAifollowPanTilt

                SPUtil.setBoolean(
                    context,
                    "ENABLE_JOYSTICK_PAN_TILT",
                    enableJoystickPanTilt
                )
                SPUtil.setBoolean(
                    context,
                    "ENABLE_GESTURE_PAN_TILT",
                    enableGesturePanTilt
                )
                SPUtil.setBoolean(
                    context,
                    "ENABLE_REMOTE_CONTROL_PAN_TILT",
                    enableRemoteControlPanTilt
                )
                SPUtil.setBoolean(
                    context,
                    "ENABLE_TRACKER_PAN_TILT",
                    enableTrackerPanTilt
                )
                // The AI-follow toggle is kept under the AI tracker key, which initData loads
                // into both AI flags.
                SPUtil.setBoolean(
                    context,
                    "ENABLE_AI_GIMBAL_TRACKER",
                    enableAifollowPanTilt
                )

                // show Joystick Control
                showJoystickControl(enableJoystickPanTilt)
                //若关闭了云台控制,也需要关闭云台控制
                fpvInteractionWidget?.isGimbalControlEnabled = enableGesturePanTilt

                // 当关闭了所有云台控制,则将方向提示隐藏
                if (!enableJoystickPanTilt && !enableGesturePanTilt && !enableRemoteControlPanTilt) {
                    // Same visibility rule as in initData.
                    viewAngle?.isVisible = false
                } else {
                    viewAngle?.isVisible = true
                }

                //show Tracker Control
                //show Aifollow Control
                if (CacheHelper.getSettingsType() == SelectDeviceEnum.C11) {
                    // On C11 the camera-side AI is switched together with the AI-follow toggle,
                    // whose key the 2 s poll follows. A null result in the callback means success.
                    if (enableAifollowPanTilt) {
                        CXVideoModel.getC12AI()?.setAIEnable(true) {
                            if (it == null) {
                                LogUtils.test("dvx-C11(true)-setAIEnable-succeed")
                            } else {
                                LogUtils.test("dvx-C11(true)-setAIEnable-failed")
                            }
                        }
                    } else {
                        CXVideoModel.getC12AI()?.setAIEnable(false) {
                            if (it == null) {
                                LogUtils.test("dvx-C11(false)-setAIEnable-succeed")
                            } else {
                                LogUtils.test("dvx-C11(false)-setAIEnable-failed")
                            }
                        }

                    }
                }
                // Both calls run on every confirm, even when the flags did not change. The target
                // is cleared and the delegate is told again.
                showTrackerControl(enableTrackerPanTilt)
                showAifollowControl(enableAifollowPanTilt)

                // With remote control on, the stored button mapping is sent to the presenter. With
                // it off, null is passed instead.
                if (isEnableRemoteControlPanTilt) {
                    mPresenter?.useCustomRemoteControlButtons(ButtonConfigHelper.buttonConfigs)
                } else {
                    mPresenter?.useCustomRemoteControlButtons(null)
                }
            }

            // Opens the button mapping editor from inside the control dialog.
            override fun onRCControlSetting() {
                showRemoteControlPanTiltDialog(context)
            }
        })
        // initUI receives the RC device type and the current flags, so the dialog opens with the
        // present state already checked.
        gimbalControlDialog.initUI(
            RCSDKManager.getDeviceType(),
            isEnableJoystickPanTilt,
            isEnableGesturePanTilt,
            isEnableRemoteControlPanTilt,
            isEnableTrackerPanTilt,
            isEnableAifollowPanTilt
        )
        gimbalControlDialog.show()
    }

    /**
     * Always hides the direction view as well. This path never shows both the joystick and the
     * direction view, and showAdjust does the reverse.
     */
    fun showJoystickControl(enableJoystickPanTilt: Boolean) {
        if (enableJoystickPanTilt) {
            joystickLeft?.isVisible = true
        } else {
            joystickLeft?.isVisible = false
        }
        fpvDirectionView?.isVisible = false
    }

    /**
     * Clears both the on-screen box and the helper's target on every call, including when tracking
     * is being enabled.
     */
    fun showTrackerControl(enableTrackerPanTilt: Boolean) {
        if (enableTrackerPanTilt) {
            detectionTargetView?.isVisible = true
        } else {
            detectionTargetView?.isVisible = false
        }
        // 清除吊舱跟踪和应用内的数据
        detectionTargetView?.clearTarget()
        trackerHelper.clearTarget()
    }

    fun showAifollowControl(enableAifollowPanTilt: Boolean) {
        // EPTZ forces AI follow off whatever the argument is. The delegate is told in both
        // branches.
        if (CacheHelper.getSettingsType() == SelectDeviceEnum.EPTZ) {
            LogUtils.test("dvx-showAifollowControl-EPTZ-C01-false")
            isUseAiGimbalTracker = false
            mDelegate?.onConfirmAifollow(false)
        } else {
            isUseAiGimbalTracker = enableAifollowPanTilt
            mDelegate?.onConfirmAifollow(enableAifollowPanTilt)
        }
    }

    /**
     * Hides the joystick, and on C20 also the angle view, then flips the direction view. A null
     * direction view counts as hidden, and setting it then does nothing.
     */
    private fun showAdjust() {
        joystickLeft?.isVisible = false
        if (CacheHelper.isC20()) {
            viewAngle?.isVisible = false
        }
        if (fpvDirectionView?.isVisible != true) {
            fpvDirectionView?.isVisible = true
        } else {
            fpvDirectionView?.isVisible = false
        }
    }

    private fun showSetAddressDialog(context: Context, mPresenter: VideoPresenter<*, *>?) {
        // The dialog is built once and reused. The stored IP and gateway are reloaded and a new
        // delegate is set on each show, so the presenter from the current call is used.
        if (cameraAddressDialog == null) {
            cameraAddressDialog = CameraAddressDialog(context)
        }
        cameraAddressDialog?.setIpAndGateway(
            SPUtil.getData("VIDEO_IP"),
            SPUtil.getData("VIDEO_GATEWAY")
        )
        cameraAddressDialog?.setDelegate(FloatingActionCollectAddressDelegate(mPresenter))
        cameraAddressDialog?.show()
    }

    private fun showPidSelectDialog(aty: AppCompatActivity, mPresenter: VideoPresenter<*, *>?) {
        // The menu opens one PID axis dialog, the filter dialog or the angle control. Unknown ids
        // do nothing.
        DialogUtil.showListPop(aty, floatingActionPid, R.menu.menu_video_pid) { item: MenuItem ->

            when (item.itemId) {
                R.id.item_x -> showPidXDialog(aty, mPresenter)
                R.id.item_y -> showPidYDialog(aty, mPresenter)
                R.id.item_z -> showPidZDialog(aty, mPresenter)
                R.id.item_filter -> showFilterControl(aty, mPresenter)
                R.id.item_angle_control -> showAngleControl(aty, mPresenter)
            }
            false
        }.show()
    }

    private fun showAngleControl(context: AppCompatActivity, mPresenter: VideoPresenter<*, *>?) {
        // Built once. The delegate is replaced on every show with one for the current presenter.
        if (angleControlDialog == null) {
            angleControlDialog = AngleControlDialog(context)
        }
        angleControlDialog?.setDelegate(FloatingActionCollectAngleDelegate(mPresenter))
        angleControlDialog?.show()
    }

    private fun showFilterControl(context: AppCompatActivity, mPresenter: VideoPresenter<*, *>?) {
        // Same reuse pattern as showAngleControl.
        if (filterDialog == null) {
            filterDialog = FilterDialog(context)
        }
        filterDialog?.setDelegate(FloatingActionCollectFilterDelegate(mPresenter))
        filterDialog?.show()
    }

    private fun showPidXDialog(context: AppCompatActivity, mPresenter: VideoPresenter<*, *>?) {
        // The title and delegate are set again on every show. The Y and Z dialogs below follow the
        // same pattern.
        if (pidXDialog == null) {
            pidXDialog = PidDialog(context)
        }
        pidXDialog?.setTitle("PID-X")
        pidXDialog?.setDelegate(FloatingActionCollectPidXDelegate(mPresenter))
        pidXDialog?.show()
    }

    private fun showPidYDialog(context: AppCompatActivity, mPresenter: VideoPresenter<*, *>?) {
        if (pidYDialog == null) {
            pidYDialog = PidDialog(context)
        }
        pidYDialog?.setTitle("PID-Y")
        pidYDialog?.setDelegate(FloatingActionCollectPidYDelegate(mPresenter))
        pidYDialog?.show()
    }

    private fun showPidZDialog(context: AppCompatActivity, mPresenter: VideoPresenter<*, *>?) {
        if (pidZDialog == null) {
            pidZDialog = PidDialog(context)
        }
        pidZDialog?.setTitle("PID-Z")
        pidZDialog?.setDelegate(FloatingActionCollectPidZDelegate(mPresenter))
        pidZDialog?.show()
    }

    fun showCameraVideoEffectCfgDialog(
        context: AppCompatActivity,
        mPresenter: VideoPresenter<*, *>?,
        effectCfg: VideoEffectConfig
    ) {
        // The delegate and the seek bar range are set only when the dialog is first built, so the
        // presenter from that first call stays bound. Later calls only refresh the config shown.
        if (cameraVideoCfgDialog == null) {
            cameraVideoCfgDialog = CameraVideoCfgDialog(context)
            cameraVideoCfgDialog?.setDelegate(FloatingActionCollectVideoEffectDelegate(mPresenter))
            cameraVideoCfgDialog?.setAllSeekBarMax(255)
        }
        cameraVideoCfgDialog?.setVideoCfg(effectCfg)
        cameraVideoCfgDialog?.show()
    }

    internal fun calibration(context: Context, mPresenter1: VideoPresenter<*, *>?) {
        // The menu depends on the device: EPTZ and C11 each have their own, and every other type
        // gets the default one.
        var menuRes = R.menu.menu_calibration
        if (CacheHelper.getSettingsType() === SelectDeviceEnum.EPTZ) {
            menuRes = R.menu.menu_c01_eptz
        } else if (CacheHelper.getSettingsType() === SelectDeviceEnum.C11) {
            menuRes = R.menu.menu_c11_calibration
        }
        DialogUtil.showListPop(
            context,
            floatingActionAdjust,
            menuRes
        ) { item: MenuItem ->

            if (item.itemId == R.id.item_calibration_thermal) {
                LogUtils.test("dvx-by dvx 2025.07.24 gougaijiaozhun")
                // The thermal item is handled first and handed to the delegate, so it never
                // reaches the when below.
                mDelegate?.onConfirmCalibrationThermal()
                return@showListPop false
            }
            when (item.itemId) {
                R.id.item_adjustment ->
                    showAdjust()

                R.id.item_horizontal ->
                    showCalibrationDialog(context, mPresenter1, GimbalCalibration.H_CALIBRATION)

                R.id.item_vertical ->
                    showCalibrationDialog(context, mPresenter1, GimbalCalibration.V_CALIBRATION)

                R.id.item_temp_cal -> {
                    // Starts the temperature calibration screen without closing this one.
                    context.startActivity(Intent(context, TempCalcActivity::class.java))
                }
            }
            false
        }.show()
    }

    private fun show999Dialog(context: Context, mPresenter1: VideoPresenter<*, *>?) {
        // The password dialog's delegate gets the dialog, this object, the context and the
        // presenter to act on.
        val dialog = InputPasswdDialog(context)
        dialog.setDelegate(FloatingActionCollectPasswdDelegate(dialog, this, context, mPresenter1))
        dialog.show()
    }

    // 调整
    fun showAdjustYT(context: Context, mPresenter: VideoPresenter<*, *>?) {
        showAdjust()
    }

    fun showSettingAdjustYT() {
        showAdjust()
    }

    fun showCalibrationPop(context: Context, mPresenter: VideoPresenter<*, *>?) {
        // Calibration from outside this class is reached only through the password dialog.
        show999Dialog(context, mPresenter)
    }

    fun showCalibrationDialog(
        context: Context,
        mPresenter: VideoPresenter<*, *>?,
        ptz: GimbalCalibration
    ) {
        // The presenter's calibration call for the given axis runs only inside the dialog's click
        // callback.
        DialogUtil.remindDialog(
            context,
            R.string.calibrate_PTZ_remind
        ) { dialog: DialogInterface?, which: Int ->
            mPresenter?.calibration(
                ptz
            )
        }.show()
    }

    fun showSpeedPop(context: Context, mPresenter: VideoPresenter<*, *>?) {
        val dialog = GimbalSpeedDialog(context)
        dialog.setDelegate(FloatingActionCollectSpeedDelegate(mPresenter))
        dialog.show()
    }

    fun setVideocfg(
        isEnableH265: Boolean,
        isEnableFog: Boolean,
        frameRateNum: Int,
        gopNum: Int,
        bitRateNum: Int
    ) {
        // Sends one VideoConfig to the model for the current device. Types not tested here get
        // nothing.
        if (CacheHelper.getSettingsType() == SelectDeviceEnum.C10) {
            C10VideoModel.c10
                ?.setVideoConfig(
                    VideoConfig(
                        isEnableH265,
                        isEnableFog,
                        frameRateNum,
                        gopNum,
                        bitRateNum
                    )
                ) {
                    // Any non-null result from c10 counts as a failure, and the same config is
                    // sent to c10Pro, whose result is not handled.
                    if (it != null) {
                        // 设置失败,改用C10Pro设置
                        C10VideoModel.c10Pro?.setVideoConfig(
                            VideoConfig(
                                isEnableH265,
                                isEnableFog,
                                frameRateNum,
                                gopNum,
                                bitRateNum
                            ),
                            null
                        )
                    }
                }
        } else if (CacheHelper.getSettingsType() == SelectDeviceEnum.C12 || CacheHelper.getSettingsType() == SelectDeviceEnum.C11 || CacheHelper.getSettingsType() == SelectDeviceEnum.C14) {
            // C12, C11 and C14 share the CX camera, and their result callbacks are empty.
            CXVideoModel.getCXCamera()?.setVideoConfig(
                VideoConfig(
                    isEnableH265,
                    isEnableFog,
                    frameRateNum,
                    gopNum,
                    bitRateNum
                )
            ) {}
        } else if (CacheHelper.getSettingsType() == SelectDeviceEnum.C13) {
            C13VideoModel.c13?.setVideoConfig(
                VideoConfig(
                    isEnableH265,
                    isEnableFog,
                    frameRateNum,
                    gopNum,
                    bitRateNum
                )
            ) {}
        }
    }

    fun setFlip(typeId: Int) {
        if (CacheHelper.getSettingsType() == SelectDeviceEnum.C10 ||
            CacheHelper.getSettingsType() == SelectDeviceEnum.C12 ||
            CacheHelper.getSettingsType() == SelectDeviceEnum.C13 ||
            CacheHelper.getSettingsType() == SelectDeviceEnum.C11 ||
            CacheHelper.getSettingsType() == SelectDeviceEnum.C14
        ) {
            // Reads the current config from the device model and hands it to a callback holding
            // typeId and this object. For C10 it reads from c10Pro, while setVideocfg writes to
            // c10 first.
            val callback = FloatingActionCollectVideoCallback(typeId, this)
            if (CacheHelper.getSettingsType() == SelectDeviceEnum.C13) {
                C13VideoModel.c13?.getVideoConfig(callback)
            } else if (CacheHelper.getSettingsType() == SelectDeviceEnum.C12 || CacheHelper.getSettingsType() == SelectDeviceEnum.C11 || CacheHelper.getSettingsType() == SelectDeviceEnum.C14) {
                CXVideoModel.getCXCamera()?.getVideoConfig(callback)
            } else if (CacheHelper.getSettingsType() == SelectDeviceEnum.C10) {
                C10VideoModel.c10Pro?.getVideoConfig(callback)
            }
        }
    }

    fun showWorkPatternPop(context: Context, mPresenter: VideoPresenter<*, *>?) {
        DialogUtil.showListPop(
            context,
            floatingActionAdjust,
            R.menu.menu_work_pattern
        ) { item: MenuItem ->
            when (item.itemId) {
                R.id.item_hoisting_mode -> {
                    // Each mode first calls setFlip with its own typeId, then sends the assembly
                    // mode to the presenter.
                    setFlip(1)
                    mPresenter?.workPattern(GimbalAssemblyMode.HOISTING)
                }

                R.id.item_inversion_model -> {
                    setFlip(0)
                    mPresenter?.workPattern(GimbalAssemblyMode.INVERSION)
                }
            }
            false
        }.show()
    }

    fun showRemoteControlPanTiltDialog(aty: AppCompatActivity) {
        // A fragment dialog, seeded with the RC device type and the current button configs, with
        // its own delegate.
        val buttonConfigDialog = ButtonConfigDialog()
        buttonConfigDialog.setUI(
            RCSDKManager.getDeviceType(),
            ButtonConfigHelper.toButtonConfigItemArrayList(ButtonConfigHelper.buttonConfigs)
        )
        buttonConfigDialog.delegate = FloatingActionCollectPanTiltDelegate()
        buttonConfigDialog.show(aty.supportFragmentManager, "ButtonConfigDialog")
    }

    fun showGimbalModePop(
        context: Context,
        mPresenter: VideoPresenter<*, *>?,
        tv: TextView?
    ) {
        DialogUtil.showListPop(
            context,
            tv,
            R.menu.menu_gimbal_mode
        ) { item: MenuItem ->
            when (item.itemId) {
                // The fpv item maps to FOLLOW_SWITCH.
                R.id.item_gimbal_mode_fpv -> {
                    mPresenter?.setGimbalModel(GimbalControlMode.FOLLOW_SWITCH)
                }

                R.id.item_gimbal_mode_follow -> {
                    mPresenter?.setGimbalModel(GimbalControlMode.FOLLOW)
                }

                R.id.item_gimbal_mode_lock -> {
                    mPresenter?.setGimbalModel(GimbalControlMode.LOCK_HEAD)
                }

                else -> {}
            }
            // The label takes the chosen item's title even when the id matched none of the
            // branches above.
            tv?.text = item.title
            false
        }.show()
    }

    //endregion

    interface Delegate {
        /**
         * Called from showAifollowControl with the final AI follow value, which is false on EPTZ.
         */
        fun onConfirmAifollow(enableAifollowPanTilt: Boolean)

        /**
         * Called when the thermal item in the calibration menu is picked.
         */
        fun onConfirmCalibrationThermal()
    }


}
