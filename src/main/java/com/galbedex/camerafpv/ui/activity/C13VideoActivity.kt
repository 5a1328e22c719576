/*
 * Hosts the dual-stream FPV screen: it connects to the remote controller, plays two video URLs in
 * a DualChannelFPVWidget and turns touches, menus and polls into presenter and camera-model calls.
 * initView finds the views and wires them, onStart sets the stream URLs, starts playback and
 * starts the handler polling loops, and onStop/onPause cancel those loops. Which stream is
 * full-size decides several things: which decoded frames reach the tracker, which stream a
 * selected target is sent to, and the gimbal speed factors. Polls and SDK callbacks can arrive off
 * the main thread, so view updates go through runOnUiThread or LibKit's handler. The fields
 * trackingVideoType, mIsGetRang and aiSerialDiagnosisRunning carry state between callbacks,
 * runnables and menu handlers.
 */
package com.galbedex.camerafpv.ui.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.BaseMvpActivity
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.bean.FloatingActionCollect
import com.galbedex.camerafpv.bean.NotifyReplayVideo
import com.galbedex.camerafpv.dialog.CheckBoxDialog
import com.galbedex.camerafpv.dialog.DialogUtil
import com.galbedex.camerafpv.dialog.LoadingDialogUI
import com.galbedex.camerafpv.dialog.SupportYesNoDialog
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.ButtonConfigHelper
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.helper.WatchdogHelper
import com.galbedex.camerafpv.mvp.contract.C13VideoContract
import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.camerafpv.mvp.presenter.C13VideoPresenter
import com.galbedex.camerafpv.utils.BusinessUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.camerafpv.utils.TrackerHelper
import com.galbedex.camerafpv.widget.FPVInteractionWidget
import com.galbedex.camerafpv.widget.SetTargetCenterView
import com.galbedex.camerafpv.widget.SetTargetView
import com.galbedex.fpvplayer.DualChannelFPVWidget
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.fpvplayer.OnPlayerStateListener
import com.galbedex.fpvplayer.ScaleType
import com.galbedex.fpvplayer.VideoDecoderCallBack
import com.galbedex.fpvplayer.ffmpeg.FrameInfo
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.SkyAiCamFCAttitudeListener
import com.galbedex.rcsdk.common.payload.ThermalPalette
import com.galbedex.rcsdk.common.payload.ThermalSceneMode
import com.galbedex.rcsdk.common.payload.TrackStatus
import com.galbedex.rcsdk.common.payload.VideoEffectConfig
import com.galbedex.rcsdk.common.payload.VideoStreamType
import com.galbedex.rcsdk.internal.payload.SKYAIISPParameter
import com.galbedex.rcsdk.utils.RCSDKUtils

import java.nio.ByteBuffer
import java.util.Locale
import java.util.TreeMap

import kotlin.math.ceil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Works as the MVP view for C13VideoContract and as the delegate of floatingActionCollect, which
 * receives callbacks such as onConfirmAifollow and onConfirmCalibrationThermal.
 */
class C13VideoActivity : BaseMvpActivity<C13VideoContract.View,C13VideoContract.Presenter>(), C13VideoContract.View, FloatingActionCollect.Delegate {

    /**
     * Holds the floating buttons, the sight view, the detection overlay and the trackerHelper that
     * this activity reads and rewires. Its delegate is set in onCreate and its views are built in
     * initView.
     */
    internal val floatingActionCollect = FloatingActionCollect()
    /**
     * Lines for the test overlay. The TreeMap keeps one value per key in key order, and writing
     * the same key again replaces the old line.
     */
    private val mnewtestData = TreeMap<String, String>()
    private var key: String = "图传:"
    private var mNewTestButton: ImageView? = null
    /**
     * readSize counts the bytes read since startTime. Both are only touched on the UI thread,
     * inside refreshNewReadfpvframe.
     */
    private var readSize = 0
    private var startTime = 0L
    private var mnewTestTv: TextView? = null
    /**
     * Gates the bitrate counting. initNewTestTV sets it to true and the test button toggles it.
     * While it is false, frames are ignored and readSize stops growing.
     */
    private var isstart = false
    private var FrNewTest : FrameLayout? =null
    /**
     * Returns at once until initNewTestTV has found the text view. Otherwise it stores the value
     * and rebuilds the whole text from every stored entry. Each line is prefixed with the key
     * passed to this call, not with the entry's own key.
     */
    private fun refreshNewTestTv(key: String, msg: String) {
        val text = mnewTestTv ?: return
        mnewtestData[key] = msg
        val sb = StringBuffer()
        for ((_, value) in mnewtestData) {
            sb.append(key + value + "\n")
        }
        text.text = sb.toString()
    }
    /**
     * Called from the left player's read-frame callback, which may not be on the UI thread.
     * Posting the work keeps readSize and startTime on one thread. Example: 256000 bytes gathered
     * in a window of just over a second gives 256000*8/1024 = 2000 kbit. Because startTime starts
     * at 0, the first frame closes a window at once.
     */
    private fun refreshNewReadfpvframe(frameInfo: FrameInfo?) {
        runOnUiThread {
            if (frameInfo == null || !isstart){
                return@runOnUiThread
            }
            readSize += frameInfo.frameSize
            val currentTimeMillis = System.currentTimeMillis()
            // The window closes on the first frame that arrives more than 1000 ms after startTime,
            // so the shown figure covers slightly more than a second.
            if (currentTimeMillis - startTime > 1000) {
                refreshNewTestTv(
                    key, String.format(Locale.ENGLISH, "%d kbit", readSize * 8 / 1024)
                )
                readSize = 0
                startTime = currentTimeMillis
            }
        }
    }

    /**
     * The overlay stays hidden unless the IMAGE_SWITCH preference is exactly 1, because the
     * default is 0. This runs from onStart. FrNewTest is only set in initNewTestTV, so the ?.
     * calls are skipped if that has not run.
     */
    private fun showImageTest() {
        var isshow = SPUtil.getInt(LibKit.getContext(), "IMAGE_SWITCH", 0)
        LogUtils.test("cxc-isshow= $isshow")
        if (isshow == 1) {
            FrNewTest?.visibility = View.VISIBLE
        } else {
            FrNewTest?.visibility = View.GONE
        }
    }
    /**
     * Counting starts switched on. Each tap on the test button flips isstart, which pauses or
     * resumes the readout in refreshNewReadfpvframe.
     */
    private fun initNewTestTV(){
        isstart = true
        FrNewTest = findViewById<FrameLayout>(R.id.fr_new_test)
        mNewTestButton =
            findViewById<ImageView>(R.id.my_new_test_button)
        mnewTestTv = findViewById<TextView>(R.id.flight_data_new_test)
        mNewTestButton?.setOnClickListener {
            if (isstart  == true){
                isstart = false
            }else {
                isstart = true
            }
            LogUtils.test("cxc-onlick-")
        }
    }
    /**
     * The window flags and CacheHelper.settingsType are set before super.onCreate, so they are
     * already in place while the base class creates the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        CacheHelper.settingsType = SelectDeviceEnum.C13
        super.onCreate(savedInstanceState)
        RCSDKManager.connectToRC()
        // videoView is only assigned in initView. These calls take effect only if that has already
        // run by this point; otherwise the ?. calls are skipped.
        videoView?.scaleType = ScaleType.FIT_XY
        videoView?.setShowMode(DualChannelFPVWidget.ShowMode.FLOAT)
        videoView?.setRcType(RCSDKUtils.getDeviceType().value)
        floatingActionCollect.setDelegate(this)
        // The tracker only receives YUV frames from whichever stream is full-size (see the decoder
        // callbacks in initView). For that reason a swap is refused with a toast while tracking is
        // active.
        videoView?.setMiniWindowClick {
            if (floatingActionCollect.trackerHelper.isTracking()) {
                ToastShow.showMsg(R.string.fpv_pan_tilt_enable_tracker_tip_operation_failed)
                return@setMiniWindowClick
            }
            videoView?.swapFPVView()
            // After the swap, the speed scale depends on the new main stream. The visible stream
            // gets the user's speedScale and the thermal stream always gets 0.4. Both the RC
            // buttons and the presenter get the same value.
            if (!isCurrIrVideo()) {
                C13VideoModel.c13?.setRCButtonControlSpeedScale(speedScale)
                getVideoPresenter()?.setControlSpeedScale(speedScale)
            } else {
                C13VideoModel.c13?.setRCButtonControlSpeedScale(0.4f)
                getVideoPresenter()?.setControlSpeedScale(0.4f)
            }
        }
        // The target picker only accepts selections while the AI gimbal tracker option is on, and
        // the stop-tracking layout is shown only then.
        setTargetView?.isEnabled = floatingActionCollect.isUseAiGimbalTracker
        if (floatingActionCollect.isUseAiGimbalTracker) {
            aiGimbalTrackerLayout?.visibility = View.VISIBLE
        } else {
            aiGimbalTrackerLayout?.visibility = View.GONE
        }

        // tv_test_info is the debug line that drawGimbalAngel writes into.
        tv_test_info = findViewById<TextView>(R.id.tv_test_info)
        val floatingActionRanging: View? = findViewById<View>(R.id.floating_action_ranging)
        floatingActionRanging?.visibility = View.VISIBLE
        mTvGetRang = findViewById<TextView>(R.id.tv_get_rang)
        mIsGetRang = false
        // The ranging button is a toggle kept in mIsGetRang. Switching it on shows the sight and
        // the readout, turns the button red, disables the aim button and starts the polling chain.
        // Switching it off reverses each of these steps.
        floatingActionRanging?.setOnClickListener {
            if (!mIsGetRang) {
                floatingActionCollect.sightView?.visibility = View.VISIBLE
                mTvGetRang?.visibility = View.VISIBLE
                mIsGetRang = true
                floatingActionRanging?.setBackgroundResource(R.drawable.bg_shape_circle_red_48dp)
                // Removing the runnable before posting it leaves a single polling chain queued,
                // even after repeated taps.
                LibKit.getHandler()?.apply {
                    removeCallbacks(syncGetRangRunnale)
                    post(syncGetRangRunnale)
                }
                floatingActionCollect.floatingActionAim?.isClickable = false
            } else {
                floatingActionCollect.sightView?.visibility = View.GONE
                mTvGetRang?.visibility = View.GONE
                mIsGetRang = false
                floatingActionRanging?.setBackgroundResource(R.drawable.bg_shape_circle_black_48dp)
                // Removing the queued runnable stops the 500 ms chain at once. syncGetRangRunnale
                // would also stop reposting by itself once mIsGetRang is false.
                LibKit.getHandler()?.apply {
                    removeCallbacks(syncGetRangRunnale)
                }
                floatingActionCollect.floatingActionAim?.isClickable = true
            }
        }

    }
    /**
     * Contract hook from the presenter. Here it only triggers BusinessUtils.checkUpdateVersion.
     */
    override fun start() {
        BusinessUtils.checkUpdateVersion()
    }

    /**
     * This is the reply to requestVideoEffectCfg, sent from the video-config menu item. It is
     * moved to the UI thread because the dialog is shown from here.
     */
    override fun setVideoCfg(effectCfg: VideoEffectConfig) {
        runOnUiThread {
            floatingActionCollect.showCameraVideoEffectCfgDialog(this, getVideoPresenter(), effectCfg)
        }
    }
    override fun setResetView(isShow: Boolean) {
        floatingActionCollect.setResetView(this, isShow)
    }
    /**
     * Records the stream the camera last reported tracking on, or Unknown when nothing is tracked.
     * The target-confirm callback in initView uses it to decide whether a new selection is
     * accepted.
     */
    private var trackingVideoType = VideoStreamType.Unknown
    /**
     * If no new tracking report resets this watchdog within 3000 ms, trackingVideoType returns to
     * Unknown and the drawn target is cleared.
     */
    private val trackingVideoTypeWatchdog = WatchdogHelper({
        trackingVideoType = VideoStreamType.Unknown
        setTargetView?.clearTarget()
    }, 3000)
    /**
     * A stop status clears the tracking state, halts the watchdog and clears the drawn target. Any
     * other status records the stream and keeps the watchdog alive. Only reports for the stream
     * that is now full-size go on to the fps counter and the target-lost toast.
     */
    override fun drawTarget(status: TrackStatus, videoType: VideoStreamType, x0: Int, y0: Int, x1: Int, y1: Int) {
        if (status.isStop) {
            trackingVideoType = VideoStreamType.Unknown
            trackingVideoTypeWatchdog.stopWatchdog()
            LibKit.getHandler()?.post {
                setTargetView?.clearTarget()
            }
        } else {
            trackingVideoType = videoType
            trackingVideoTypeWatchdog.resetWatchdog()
        }
        val isLeftMini = videoView?.isLeftMini == true
        // Same rule as isCurrIrVideo: true means the thermal stream is the full-size one. Example:
        // the right URL is thermal and the left view is mini, so the right (thermal) stream is
        // main and the value is true.
        val curVideoType = if (isRightVideoAtThermal()) isLeftMini else !isLeftMini
        // When isDiffStatus reports that this report's stream does not match the current main
        // stream, the method returns before counting or toasting.
        if (videoType.isDiffStatus(curVideoType)) {
            return
        }
        val now = System.currentTimeMillis()
        // Counts reports in windows of about 998 ms. When a window closes, its total moves to
        // fpscount and counting restarts at 0, so the value shown is the previous window's report
        // rate.
        if (now - fpsStartTime >= 998) {
            fpsStartTime = now
            fpscount  = fps
            fps = 0
        } else {
            fps++
        }
        runOnUiThread {
            if (status.isStop) {
                ToastShow.showMsg(R.string.fpv_pan_tilt_tracker_target_lost);
            }
        }


    }
    /**
     * The count from the last finished window. It is written by drawTarget and shown by
     * drawGimbalAngel.
     */
    private var fpscount = 0
    /**
     * Writes the raw gimbal values, the tracking report rate and the extra values into the debug
     * line on the UI thread.
     */
    override fun drawGimbalAngel(pitch: Int, yaw: Int, roll: Int, qua: Int, telemeter: Int) {
        runOnUiThread {
            tv_test_info?.text =
                ("pitch:" + pitch + ",yaw:" + yaw + ",roll:" + roll+ " fps:" + fpscount + " qua:" + qua + " " + telemeter)
        }
    }

    override fun createPresenter(): C13VideoContract.Presenter {
        return C13VideoPresenter()
    }

    /**
     * Returns null when the presenter is not a VideoPresenter. Callers use ?., so their calls then
     * do nothing.
     */
    internal fun getVideoPresenter(): VideoPresenter<*,*>? {
        return mPresenter as? VideoPresenter<*, *>
    }

    override fun setRecordState(isRecord: Boolean) {
        floatingActionCollect.setRecordState(this, isRecord)
    }

    /**
     * The SHOW_VERSION preference is read again on every call, so changing it takes effect on the
     * next version update. The text is always set, even while the view is hidden.
     */
    fun setVersion(version: String) {
        runOnUiThread {
            if(SPUtil.getBoolean(this, "SHOW_VERSION")){
                tvVersion?.visibility = View.VISIBLE
            }else{
                tvVersion?.visibility = View.GONE
            }
            tvVersion?.text = version
        }

    }

    private var videoView: DualChannelFPVWidget? = null
    private var etData: EditText? = null
    private var tvVersion: TextView? = null
    /**
     * The zoom runnable that is repeating now, so ACTION_UP or ACTION_CANCEL can cancel whichever
     * button started it.
     */
    private var setZoomRunnable: Runnable? = null
    /**
     * Reposts itself every 25 ms until its callbacks are removed, which gives about 40 zoom-in
     * steps per second while the button is held.
     */
    private val setZoomInRunnable = object : Runnable {
        override fun run() {
            mPresenter?.addZoomRatios(null)
            LibKit.getHandler()?.postDelayed(this, 25)
        }
    }
    /**
     * Counterpart of setZoomInRunnable for zooming out, on the same 25 ms cadence.
     */
    private val setZoomOutRunnable = object : Runnable {
        override fun run() {
            mPresenter?.subtractZoomRatios(null)
            LibKit.getHandler()?.postDelayed(this, 25)
        }
    }
    /**
     * The user's speed scale. It is applied to the visible stream when the mini-window swap makes
     * that stream the main one.
     */
    var speedScale = 1f
    override fun initView() {
        super.initView()
        floatingActionCollect.initView(this, getVideoPresenter())
        // Runs for each target rectangle the tracker reports. The central 10% box of the view acts
        // as a dead zone. Example: in a 1000x600 view the box is (450,270)-(550,330). A target
        // centred at (700,300) falls outside it, so both pan (axis 0) and tilt (axis 1) commands
        // are sent.
        floatingActionCollect.trackerHelper.updateTargetRectCallBack = object : TrackerHelper.UpdateTargetRectCallBack {
            override fun onUpdateTargetRect(viewWidth: Int, viewHeight: Int, targetRectInView: Rect) {
                val x0 = (viewWidth * 0.45f).toInt()
                val y0 = (viewHeight * 0.45f).toInt()
                val x1 = (viewWidth * 0.55f).toInt()
                val y1 = (viewHeight * 0.55f).toInt()
                val screenCenterRect = Rect(x0, y0, x1, y1)
                if (!screenCenterRect.contains(targetRectInView.centerX(), targetRectInView.centerY())) {
                    // This local value shadows the speedScale field. It is 4 when the left view is
                    // mini (right stream main) and 1 otherwise.
                    var speedScale = if (videoView?.isLeftMini == true) 4f else 1f
                    getVideoPresenter()?.controlPTZForTarget(0, 0, viewWidth, viewWidth / 2, targetRectInView.centerX(), speedScale)
                    // The vertical position is passed as viewHeight minus centerY, so the value
                    // grows toward the top of the view, unlike screen coordinates.
                    getVideoPresenter()?.controlPTZForTarget(1, 0, viewHeight, viewHeight/ 2, viewHeight - targetRectInView.centerY(), speedScale)
                }
               // The detection overlay is updated for every report, including those inside the
               // dead zone, and always on the UI thread.
               val act = this@C13VideoActivity
               runOnUiThread {
                   act.floatingActionCollect.detectionTargetView?.updateRect(targetRectInView)
               }
            }

            override fun onLossTarget() {
            }
        }
        tvVersion = findViewById<TextView>(R.id.tvVersion)
        // The adjust button opens the camera configuration menu.
        floatingActionCollect.floatingActionAdjust?.setOnClickListener {
            showCameraCfgPop()
        }
        this.videoView = findViewById(R.id.video)
        // Only the full-size stream feeds the tracker. Left frames pass while the left view is not
        // mini, and right frames pass while it is. So one stream at a time supplies YUV data.
        videoView?.setLeftVideoDecoderCallBack(object : VideoDecoderCallBack {
            override fun onYUV(data: ByteBuffer, width: Int, height: Int, pixel_format: Int) {
                if (videoView?.isLeftMini == false) {
                    floatingActionCollect.trackerHelper.receiveYUV(data, width, height)
                }
            }
        })
        videoView?.setRightVideoDecoderCallBack(object : VideoDecoderCallBack {
            override fun onYUV(data: ByteBuffer, width: Int, height: Int, pixel_format: Int) {
                if (videoView?.isLeftMini == true) {
                    floatingActionCollect.trackerHelper.receiveYUV(data, width, height)
                }
            }
        })
        etData = findViewById<EditText>(R.id.etData)
        // Drags on the interaction widget rotate the gimbal. The control speed is 10 when the left
        // view is mini and 3 otherwise, and the angular speed argument is fixed at 5.
        floatingActionCollect.fpvInteractionWidget?.setFPVInteractionWidgetListener(object : FPVInteractionWidget.FPVInteractionWidgetListener {
                override fun onRotateGimbal(
                    firstX: Float,
                    firstY: Float,
                    x: Float,
                    y: Float,
                    moveDeltaX: Float,
                    moveDeltaY: Float,
                    viewWidth: Float,
                    viewHeight: Float
                ) {
                    val speed = if (videoView?.isLeftMini == true) 10 else 3
                    getVideoPresenter()?.onRotateGimbal(firstX, firstY, x, y, moveDeltaX, moveDeltaY,
                        viewWidth, viewHeight, 5/* 角速度 */, speed/* 控制速度 */)
                }
                override fun onStopGimbalRotation() {
                }
            })
        this.setTargetView = findViewById(R.id.set_target_view)
        // Maps the selected rectangle from view pixels into a 1280 by 720 coordinate space and
        // keeps the central 80% on each axis. Example: a 1920x1080 view gives sw = sh = 0.6667. A
        // 200-wide box centred at x 960 gives half-width 100*0.8 = 80, so cam_x0 =
        // ceil(880*0.6667) = 587 and cam_x1 = ceil(1040*0.6667) = 694.
        setTargetView?.setConfirmTargetCallBack { innerViewWidth, innerViewHeight, selectRect ->
            MyLogger.kLog().d(selectRect.toString())
            MyLogger.kLog().d("view:${innerViewWidth}x${innerViewHeight}")

            // 设置目标的位置，只取中间80%区域作为目标框
            var sh = 720000f / 1000 / innerViewHeight
            var sw = 1280000f / 1000 /  innerViewWidth
            // width()/2 is integer division before the 0.8 factor, so an odd width loses half a
            // pixel. ceil rounds both edges upward.
            var cam_x0 = ceil(((selectRect.centerX() - selectRect.width() / 2 * 0.8f) * sw).toDouble()).toInt()
            var cam_y0 = ceil(((selectRect.centerY() - selectRect.height() / 2 * 0.8f) * sh).toDouble()).toInt()
            var cam_x1 = ceil(((selectRect.centerX() + selectRect.width() / 2 * 0.8f) * sw).toDouble()).toInt()
            var cam_y1 = ceil(((selectRect.centerY() + selectRect.height() / 2 * 0.8f) * sh).toDouble()).toInt()
            LogUtils.test("cam_x0=$cam_x0,cam_y0=$cam_y0,cam_x1=$cam_x1,cam_y1=$cam_y1,sw=$sw,sh=$sh")
            // With 80% kept on each side, this logged ratio should be close to 0.8*0.8 = 0.64,
            // with small drift from ceil.
            LogUtils.test("裁剪后的面积占原来面积的 ${((cam_y1 - cam_y0) * (cam_x1 - cam_x0)) / (selectRect.width() * sw * (selectRect.height() * sh))}")
            LogUtils.test("原来宽高：${(selectRect.width() * sw).toInt()}x${(selectRect.height() * sh).toInt()},裁剪后宽高：${(cam_x1-cam_x0)}x${(cam_y1-cam_y0)} ")
            val isThermal = isCurrIrVideo()
            // No active tracking, so the target is sent for whichever stream is now full-size.
            if (trackingVideoType == VideoStreamType.Unknown) {
                C13VideoModel.c12AI?.setTarget(VideoStreamType.valueOf(isThermal), cam_x0, cam_y0, cam_x1, cam_y1, null)
                return@setConfirmTargetCallBack
            }
            // Visible tracking is active. A new box on the visible stream replaces the target. A
            // box on the thermal stream instead opens a dialog whose action stops tracking and
            // clears the box.
            if (trackingVideoType == VideoStreamType.Visible) {
                if (isThermal) {
                    SupportYesNoDialog.newInstanceTrackingTips(supportFragmentManager,
                        LibKit.getStringByRecouse(R.string.app_public_tips),
                        LibKit.getStringByRecouse(R.string.fpv_pan_tilt_tracking_err_vis)) { dialog, which, width, height ->
                        C13VideoModel.c12AI?.stopTracking(null)
                        setTargetView?.clearTarget()
                    }
                } else {
                    C13VideoModel.c12AI?.setTarget(VideoStreamType.Visible, cam_x0, cam_y0, cam_x1, cam_y1, null)
                }
                return@setConfirmTargetCallBack
            }
            // Any other known tracking stream is handled the same way with the roles reversed:
            // thermal selections are sent to Thermal, and visible selections open the dialog.
            if (!isThermal) {
                SupportYesNoDialog.newInstanceTrackingTips(supportFragmentManager,
                    LibKit.getStringByRecouse(R.string.app_public_tips),
                    LibKit.getStringByRecouse(R.string.fpv_pan_tilt_tracking_err_ir)) { dialog, which, width, height ->
                    C13VideoModel.c12AI?.stopTracking(null)
                    setTargetView?.clearTarget()
                }
            } else {
                C13VideoModel.c12AI?.setTarget(VideoStreamType.Thermal, cam_x0, cam_y0, cam_x1, cam_y1, null)
            }
        }
        // Confirming on the centre picker goes through setTargetView.setConfirmTarget, so it ends
        // in the same target logic as above.
        this.setTargetCenterView = findViewById(R.id.set_target_center_view)
        setTargetCenterView?.setConfirmTargetCallBack { innerViewWidth: Int, innerViewHeight: Int, selectRect: Rect ->
            setTargetView?.setConfirmTarget(innerViewWidth, innerViewHeight, selectRect)
        }
        aiGimbalTrackerLayout = findViewById(R.id.layout_ai_gimbal_tracker)
        findViewById<View>(R.id.btn_ai_gimbal_stop_tracking).setOnClickListener(View.OnClickListener {
            C13VideoModel.c12AI?.stopTracking(null)
        })
        // Each overlay is first detached from its parent, because an Android view can have only
        // one parent. It is then inserted at left index + 1. Every insert at that index pushes
        // earlier ones up, so the final order from bottom to top is interaction widget, detection
        // view, target picker.
        setTargetView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            videoView?.let { videoView -> videoView.addView(it, videoView.getLeftViewIndex()+1) }
        }
        floatingActionCollect.detectionTargetView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            videoView?.let { videoView -> videoView.addView(it, videoView.getLeftViewIndex() + 1) }
        }

        floatingActionCollect.fpvInteractionWidget?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            videoView?.let { videoView -> videoView.addView(it, videoView.getLeftViewIndex() + 1) }
        }
        // ACTION_DOWN starts the repeating zoom-in and ACTION_UP or ACTION_CANCEL removes every
        // queued copy of it. Returning true consumes the gesture, which is what lets the UP event
        // reach this listener.
        findViewById<ImageView>(R.id.btnZoomAdd).setOnTouchListener { v, event ->
            var action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    setZoomRunnable = setZoomInRunnable
                    LibKit.getHandler()?.post(setZoomInRunnable)
                }
                MotionEvent.ACTION_MOVE -> {

                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    setZoomRunnable?.let { LibKit.getHandler()?.removeCallbacks(it) }
                    setZoomRunnable = null
                }
            }
            return@setOnTouchListener true
        }
        // Same press-and-hold pattern as the zoom-in button, driving setZoomOutRunnable instead.
        findViewById<ImageView>(R.id.btnZoomReduce).setOnTouchListener { v, event ->
            var action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    setZoomRunnable = setZoomOutRunnable
                    LibKit.getHandler()?.post(setZoomOutRunnable)
                }
                MotionEvent.ACTION_MOVE -> {

                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    setZoomRunnable?.let { LibKit.getHandler()?.removeCallbacks(it) }
                    setZoomRunnable = null
                }
            }
            return@setOnTouchListener true
        }
        // Runs last, so the bitrate overlay and its toggle are ready before onStart calls
        // showImageTest.
        initNewTestTV()
    }

    /**
     * Shows a loading dialog, asks for the current scene mode and then opens the scene list with
     * that mode preselected. A null or unmapped mode, or a failed query, opens the list with id 0,
     * which matches no item. Any exception from dismiss is ignored, so the list still opens.
     */
    private fun startLoadingThermalSceneMode(view: View) {
        val loading = LoadingDialogUI.createDialog()
        loading.show(supportFragmentManager, "showThermalSceneMode")
        mPresenter?.getThermalSceneMode(object : CompletionCallbackWith<ThermalSceneMode> {
            override fun onSuccess(mode: ThermalSceneMode?) {
                runOnUiThread {
                    try {
                        loading.dismiss()
                    } catch (e: Exception) {
                    }
                    val selectedId = when (mode) {
                        ThermalSceneMode.DEFAULT -> R.id.item_default
                        ThermalSceneMode.PATROL -> R.id.item_patrol
                        ThermalSceneMode.MANUAL -> R.id.item_manual
                        ThermalSceneMode.LOW_TEMP -> R.id.item_low_temp
                        ThermalSceneMode.LINEAR -> R.id.item_linear
                        ThermalSceneMode.LOW_CONTRAST -> R.id.item_low_contrast
                        ThermalSceneMode.HIGH_CONTRAST -> R.id.item_high_contrast
                        ThermalSceneMode.HIGH_LIGHT -> R.id.item_high_light
                        ThermalSceneMode.RESERVE1 -> R.id.item_reserve1
                        ThermalSceneMode.RESERVE2 -> R.id.item_reserve2
                        ThermalSceneMode.RESERVE3 -> R.id.item_reserve3
                        ThermalSceneMode.RESERVE4 -> R.id.item_reserve4
                        ThermalSceneMode.RESCUE -> R.id.item_rescue
                        ThermalSceneMode.URBAN -> R.id.item_urban
                        ThermalSceneMode.TEMP_MEASURE -> R.id.item_temp_measure
                        ThermalSceneMode.OUTDOORS -> R.id.item_outdoors
                        else -> 0
                    }
                    showThermalSceneMode(view, selectedId) { error ->
                        if (error == null) {
                            ToastShow.showMsg(R.string.message_tip_operation_succeed)
                        } else {
                            ToastShow.showMsg(R.string.message_tip_operation_failed)
                        }
                    }
                }
            }

            override fun onFailure(error: SkyException?) {
                runOnUiThread {
                    try {
                        loading.dismiss()
                    } catch (e: Exception) {
                    }
                    showThermalSceneMode(view, 0) { error ->
                        if (error == null) {
                            ToastShow.showMsg(R.string.message_tip_operation_succeed)
                        } else {
                            ToastShow.showMsg(R.string.message_tip_operation_failed)
                        }
                    }
                }
            }
        })
    }

    /**
     * Each menu choice shows a loading dialog and sends the matching mode. myCallback hides the
     * dialog on the UI thread and passes the SDK result on. An unknown item id reports
     * InvalidArgumentExecption at once, without sending anything.
     */
    private fun showThermalSceneMode(view: View, selectedId: Int, callback: CompletionCallback?) {
        val loading = LoadingDialogUI.createDialog()
        val myCallback = CompletionCallback { error ->
            runOnUiThread {
                try {
                    loading.dismiss()
                } catch (e: Exception) {
                }
                callback?.onResult(error)
            }
        }
        DialogUtil.showListPop(this, view, R.menu.menu_c13_thermal_scene, selectedId) { item: MenuItem ->
            when (item.itemId) {
                R.id.item_default -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.DEFAULT, myCallback)
                }
                R.id.item_patrol -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.PATROL, myCallback)
                }
                R.id.item_manual -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.MANUAL, myCallback)
                }
                R.id.item_low_temp -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.LOW_TEMP, myCallback)
                }
                R.id.item_linear -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.LINEAR, myCallback)
                }
                R.id.item_low_contrast -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.LOW_CONTRAST, myCallback)
                }
                R.id.item_high_contrast -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.HIGH_CONTRAST, myCallback)
                }
                R.id.item_high_light -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.HIGH_LIGHT, myCallback)
                }
                R.id.item_reserve1 -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.RESERVE1, myCallback)
                }
                R.id.item_reserve2 -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.RESERVE2, myCallback)
                }
                R.id.item_reserve3 -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.RESERVE3, myCallback)
                }
                R.id.item_reserve4 -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.RESERVE4, myCallback)
                }
                R.id.item_rescue -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.RESCUE, myCallback)
                }
                R.id.item_urban -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.URBAN, myCallback)
                }
                R.id.item_temp_measure -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.TEMP_MEASURE, myCallback)
                }
                R.id.item_outdoors -> {
                    runOnUiThread { loading.show(supportFragmentManager, "showThermalSceneMode") }
                    mPresenter?.setThermalSceneMode(ThermalSceneMode.OUTDOORS, myCallback)
                }
                else -> {
                    myCallback.onResult(InvalidArgumentExecption())
                }
            }
            // Returning false from the item handler means the selection is not reported as
            // consumed.
            false
        }.show()
    }

    /**
     * Palette changes are sent with a null callback, so neither success nor failure is shown. Ids
     * not listed here are ignored.
     */
    private fun showThermalPalettePop(view: View) {
        DialogUtil.showListPop(this, view, R.menu.menu_c12_thermal_palette) { item: MenuItem ->
            when (item.itemId) {
                R.id.item_aurora -> mPresenter?.setThermalPalette(ThermalPalette.AURORA, null)
                R.id.item_black_hot -> mPresenter?.setThermalPalette(ThermalPalette.BLACK_HOT, null)
                R.id.item_glory_hot -> mPresenter?.setThermalPalette(ThermalPalette.GLORY_HOT, null)
                R.id.item_ironbow -> mPresenter?.setThermalPalette(ThermalPalette.IRONBOW, null)
                R.id.item_jungle -> mPresenter?.setThermalPalette(ThermalPalette.JUNGLE, null)
                R.id.item_medical -> mPresenter?.setThermalPalette(ThermalPalette.MEDICAL, null)
                R.id.item_night -> mPresenter?.setThermalPalette(ThermalPalette.NIGHT, null)
                R.id.item_rainbow -> mPresenter?.setThermalPalette(ThermalPalette.RAINBOW, null)
                R.id.item_red_hot -> mPresenter?.setThermalPalette(ThermalPalette.RED_HOT, null)
                R.id.item_sepia -> mPresenter?.setThermalPalette(ThermalPalette.SEPIA, null)
                R.id.item_white_hot -> mPresenter?.setThermalPalette(ThermalPalette.WHITE_HOT, null)
            }
            false
        }.show()
    }

    /**
     * Wraps a plain lambda as an SDK integer callback.
     */
    private fun createGetIntCallBack(callback: (Int) -> Unit): CompletionCallbackWith<Int> {
        return IntCallback(callback)
    }

    /**
     * A null result and a failure both reach the lambda as 0, so callers cannot tell them apart
     * from a real zero.
     */
    private class IntCallback(private val callback: (Int) -> Unit) : CompletionCallbackWith<Int> {
        override fun onSuccess(t: Int?) {
            callback.invoke(t ?: 0)
        }

        override fun onFailure(error: SkyException) {
            callback.invoke(0)
        }
    }

    /**
     * Dispatches the camera configuration menu anchored on the adjust button. This runs only from
     * that button's click listener, so the !! uses below have an anchor to read.
     */
    private fun showCameraCfgPop() {
        val view = floatingActionCollect.floatingActionAdjust
        DialogUtil.showListPop(this, view, R.menu.menu_c13_video) { item: MenuItem ->
            when (item.itemId) {
                R.id.item_adjustment -> {
                    floatingActionCollect.showAdjustYT(this, getVideoPresenter())
                }
                R.id.item_ai_gimbal -> {
                    showAiGimbalDialog()
                }
                R.id.item_ai_serial_diagnosis -> {
                    MyLogger.kLog().d("AI串口诊断:点击")
                    // Serial diagnosis runs one attempt at a time. The listener is removed before
                    // being added so it is never registered twice. Attitude output is then
                    // enabled, and a 3000 ms timeout is armed. Whichever comes first, an attitude
                    // report or the timeout, ends the attempt.
                    if (!aiSerialDiagnosisRunning) {
                        MyLogger.kLog().d("AI串口诊断:开始")
                        aiSerialDiagnosisRunning = true
                        ToastShow.showMsg(R.string.ai_gimbal_serial_diagnosis_ing)
                        C13VideoModel.c12AI?.removeOnSkyAiCamFCAttitudeListener(aiSerialDiagnosisListener)
                        C13VideoModel.c12AI?.addOnSkyAiCamFCAttitudeListener(aiSerialDiagnosisListener)
                        C13VideoModel.c12AI?.setFCAttitudeEnable(true) { error ->
                            MyLogger.kLog().d("AI串口诊断:发送使能 $error")
                        }
                        LibKit.getHandler()?.removeCallbacks(aiSerialDiagnosisTimeoutRunnable)
                        LibKit.getHandler()?.postDelayed(aiSerialDiagnosisTimeoutRunnable, 3000L)
                    }
                }
                R.id.item_calibrate -> {
                    floatingActionCollect.showCalibrationPop(this, getVideoPresenter())
                }
                R.id.item_calibration_thermal -> {
                    LogUtils.test("cxc-C13-guogaijiaozhun-")
                    mPresenter?.calibrationThermal(null)
                }
                R.id.item_speed -> {
                    floatingActionCollect.showSpeedPop(this, getVideoPresenter())
                }
                R.id.item_thermal_palette -> {
                    showThermalPalettePop(floatingActionCollect.floatingActionAdjust!!)
                }

                    R.id.item_thermal_scene -> {
                        startLoadingThermalSceneMode(floatingActionCollect.floatingActionAdjust!!)
                    }

                R.id.item_tripod_ctrls -> {
                    floatingActionCollect.showControl(this, getVideoPresenter())
                }
                // The reply to this request arrives through setVideoCfg.
                R.id.item_video_cfg -> {
                    mPresenter?.requestVideoEffectCfg()
                }
                R.id.item_work_pattern -> {
                    floatingActionCollect.showWorkPatternPop(this, getVideoPresenter())
                }
            }
            false
        }.show()
    }

    /**
     * 选择是否启用AI云台跟踪
     */
    private fun showAiGimbalDialog() {
        // The checkbox starts from the current tracker flag. Confirming applies the same steps as
        // setAiFollow, including saving ENABLE_AI_GIMBAL_TRACKER, but unlike onConfirmAifollow it
        // does not stop active tracking first.
        val dialog = CheckBoxDialog();
        dialog.setChecked(floatingActionCollect.isUseAiGimbalTracker)
        dialog.delegate = object : CheckBoxDialog.Delegate {
            override fun onConfirm(isChecked: Boolean) {
                floatingActionCollect.isUseAiGimbalTracker = isChecked
                setTargetView?.isEnabled = isChecked
                if (isChecked) {
                    aiGimbalTrackerLayout?.visibility = View.VISIBLE
                } else {
                    aiGimbalTrackerLayout?.visibility = View.GONE
                }
                SPUtil.setBoolean(this@C13VideoActivity, "ENABLE_AI_GIMBAL_TRACKER", isChecked)
            }
        }
        dialog.show(supportFragmentManager, "ButtonConfigDialog")
    }

    /**
     * The stream URLs and the decoder choice are applied again on each start. Playback begins only
     * when the VIDEO_SWITCH preference is 1, which is also the default. closeControl runs before
     * initControl so that control is set up from a closed state. Both polling runnables are posted
     * again, since onStop removes them.
     */
    override fun onStart() {
        super.onStart()
        videoView?.setLeftUrl(getVideoPresenter()?.getPath())
        videoView?.setRightUrl(getVideoPresenter()?.getPath2())
        videoView?.setUseMediaCodec(getVideoPresenter()?.getMediacodec() ?: true)
        videoView?.setLeftOnPlayerStateListener(object : OnPlayerStateListener {
            override fun onConnected() {
                // On connecting, the left stream passes the current wall-clock time to the
                // presenter.
                val time = System.currentTimeMillis()
                mPresenter?.setTime(time)
            }

            override fun onReadFrame(frameInfo: FrameInfo?) {
                refreshNewReadfpvframe(frameInfo)
            }

            override fun onDisconnect() {
            }
        })
        videoView?.setRightOnPlayerStateListener(RightPlayerStateListener())
        val isShow = SPUtil.getInt(LibKit.getContext(), "VIDEO_SWITCH", 1)
        if (isShow == 1) {
            videoView?.start()
        }
        mPresenter?.closeControl()
        mPresenter?.initControl()
        if (floatingActionCollect.isEnableRemoteControlPanTilt) {
            getVideoPresenter()?.useCustomRemoteControlButtons(ButtonConfigHelper.getButtonConfigs())
        }
        LibKit.getHandler()?.post(syncStateRunnale)
        // Posting here performs one ranging query even while ranging is off; the chain keeps going
        // only if mIsGetRang is true.
        LibKit.getHandler()?.post(syncGetRangRunnale)
        floatingActionCollect.floatingActionAim?.isClickable = true
        showImageTest()
    }
    private var tv_test_info: TextView? = null
    /**
     * Sets the tracker flag, enables or disables the target picker, shows or hides the stop layout
     * and saves the choice under ENABLE_AI_GIMBAL_TRACKER.
     */
    fun setAiFollow(tracker: Boolean) {
        floatingActionCollect.isUseAiGimbalTracker = tracker
        setTargetView?.isEnabled = tracker
        if (tracker) {
            aiGimbalTrackerLayout?.visibility = View.VISIBLE
        } else {
            aiGimbalTrackerLayout?.visibility = View.GONE
        }
        SPUtil.setBoolean(this@C13VideoActivity, "ENABLE_AI_GIMBAL_TRACKER", tracker)
    }

    /**
     * Stops any active tracking before applying the new setting, so a target cannot outlive a
     * disabled tracker.
     */
    override fun onConfirmAifollow(enableAifollow: Boolean) {
        C13VideoModel.c12AI?.stopTracking(null)
        setAiFollow(enableAifollow)
    }
    override fun onConfirmCalibrationThermal() {
        LogUtils.test("cxc-C13-onConfirmCalibrationThermal")
        mPresenter?.calibrationThermal(null)
    }

    /**
     * Stops playback and both handler loops started in onStart. The version loop is stopped
     * separately in onPause.
     */
    override fun onStop() {
        super.onStop()
        videoView?.stop()
        LibKit.getHandler()?.removeCallbacks(syncStateRunnale)
        LibKit.getHandler()?.removeCallbacks(syncGetRangRunnale)
    }

    /**
     * Only an explicit finish() stops playback, closes control and disconnects the remote
     * controller that onCreate connected.
     */
    override fun finish() {
        super.finish()
        videoView?.stop()
        mPresenter?.closeControl()
        RCSDKManager.disconnectRC()
    }

    /**
     * Frees the tracker and makes the aim button clickable again.
     */
    override fun onDestroy() {
        super.onDestroy()
        floatingActionCollect.trackerHelper.releaseTracker()
        floatingActionCollect.floatingActionAim?.isClickable = true
    }

    /**
     * The version poll and the camera-model poll run only between onResume and onPause.
     */
    override fun onResume() {
        super.onResume()
        startGetVersionTask()
        needGetCameraModel = true
    }

    override fun onPause() {
        super.onPause()
        stopGetVersionTask()
        needGetCameraModel = false
    }
    //region sdcard和摄像头状态获取同步
    internal var canGetSd = false
    /**
     * Repeats every 2000 ms from onStart until onStop. Each pass reads zoom ratios and recording
     * state, and also reads SD capacity when canGetSd is true and the camera model when
     * needGetCameraModel is true.
     */
    private val syncStateRunnale = object : Runnable {
        override fun run() {
            mPresenter?.getZoomRatios(SpeedScaleCallback(this@C13VideoActivity))
            mPresenter?.syncRecordVideoState(null)
            if (canGetSd) {
                mPresenter?.getSDCardCapacity(SdCardCapacityCallback(this@C13VideoActivity))

            }
            if (needGetCameraModel) {
                C13VideoModel.c13?.getCameraModel(CameraModelCallback(this@C13VideoActivity))
            }
            LibKit.getHandler()?.postDelayed(this, 2000)
        }
    }


    /**
     * The flag is checked inside the runnable, so a run that is already dequeued also ends the
     * chain after stopGetVersionTask.
     */
    private var needGetVersion = false
    private val getVersionTask = object : Runnable {
        override fun run() {
            if (!needGetVersion) {
                return
            }
            mPresenter?.getCameraVersion(VersionCallback(this@C13VideoActivity))
            LibKit.getHandler()?.postDelayed(this, 2000)
        }
    }

    /**
     * Sets the flag before posting so the first run goes ahead and then reposts every 2000 ms.
     */
    private fun startGetVersionTask() {
        needGetVersion = true
        LibKit.getHandler()?.post(getVersionTask)
    }

    internal fun stopGetVersionTask() {
        needGetVersion = false
        LibKit.getHandler()?.removeCallbacks(getVersionTask)
    }

    /**
     * True when the right URL, trimmed and compared case-insensitively, ends with "/stream=2". A
     * null URL or a missing view gives false.
     */
    private fun isRightVideoAtThermal(): Boolean {
        return videoView?.rightUrl?.trim()?.endsWith("/stream=2", ignoreCase = true) == true
    }

    /**
     * True when the full-size stream is the thermal one. Example: the right URL is not thermal and
     * the left view is not mini, so the left stream is both main and thermal, and the result is
     * true.
     */
    internal fun isCurrIrVideo(): Boolean {
        val isLeftMini = videoView?.isLeftMini == true
        return if (isRightVideoAtThermal()) isLeftMini else !isLeftMini
    }

    // endregion

    // 测距
    internal var mIsGetRang = false
    /**
     * Ranging readout, shown only while ranging is on. The text itself is filled by
     * RangingCallback.
     */
    internal var mTvGetRang: TextView? = null
    /**
     * Asks for one ranging value on each run and reposts every 500 ms only while mIsGetRang is
     * true.
     */
    private val syncGetRangRunnale = object : Runnable {
        override fun run() {
            mPresenter?.getRanging(RangingCallback(this@C13VideoActivity))
            if (mIsGetRang) {
                LibKit.getHandler()?.postDelayed(this, 500)
            }
        }
    }
    // AI串口诊断
    private var aiSerialDiagnosisRunning = false
    /**
     * Set in onResume and cleared in onPause. It decides whether syncStateRunnale also asks for
     * the camera model.
     */
    internal var needGetCameraModel = false

    /**
     * The first attitude report ends a running diagnosis with a success toast. Attitude output is
     * switched off and the listener removes itself in every case. The timeout stays queued; when
     * it fires later the running flag is already false, so it only repeats the disable and the
     * removal, with no error toast.
     */
    private val aiSerialDiagnosisListener = object : SkyAiCamFCAttitudeListener {
        override fun onSkyAiCamFCAttitude(row: Int, pitch: Int, yaw: Int, reserved: Int) {
            MyLogger.kLog().d("AI串口诊断:$row,$pitch,$yaw,$reserved")
            if (aiSerialDiagnosisRunning) {
                aiSerialDiagnosisRunning = false
                ToastShow.showMsg(R.string.ai_gimbal_serial_diagnosis_ok)
            }
            C13VideoModel.c12AI?.setFCAttitudeEnable(false) { error ->
                MyLogger.kLog().d("AI串口诊断:发送关闭使能 $error")
            }
            C13VideoModel.c12AI?.removeOnSkyAiCamFCAttitudeListener(this)
        }
    }

    /**
     * Fires 3000 ms after the diagnosis starts. The error toast appears only if no attitude report
     * ended the attempt first; the disable and the listener removal always run.
     */
    private val aiSerialDiagnosisTimeoutRunnable = Runnable {
        MyLogger.kLog().d("AI串口诊断:超时")
        if (aiSerialDiagnosisRunning) {
            aiSerialDiagnosisRunning = false
            ToastShow.showMsg(R.string.ai_gimbal_serial_diagnosis_err)
        }
        C13VideoModel.c12AI?.setFCAttitudeEnable(false) { error ->
            MyLogger.kLog().d("AI串口诊断:发送关闭使能 $error")
        }
        C13VideoModel.c12AI?.removeOnSkyAiCamFCAttitudeListener(aiSerialDiagnosisListener)
    }

    private var setTargetView: SetTargetView? = null
    private var setTargetCenterView: SetTargetCenterView? = null
    private var aiGimbalTrackerLayout: View? = null
    /**
     * Number of tracking reports counted so far in the current window.
     */
    private var fps = 0
    /**
     * Start time of the current fps window, in ms.
     */
    private var fpsStartTime = 0L

    /**
     * Ignores every right-stream event, so the bitrate overlay counts only left-stream frames.
     */
    private inner class RightPlayerStateListener : OnPlayerStateListener {
        override fun onConnected() {}
        override fun onDisconnect() {}
        override fun onReadFrame(frameInfo: FrameInfo?) {}
    }

    /**
     * Opens the ISP debug panel. A single new SKYAIISPParameter is shared by every control here,
     * so it starts from the object's defaults. Each change sends the whole object with
     * setISPParameter.
     */
    fun showISPDebugUI() {
        var ispParameter = SKYAIISPParameter()
        findViewById<View>(R.id.layout_debug).visibility = View.VISIBLE
        val sbIspStrength = findViewById<SeekBar>(R.id.sb_isp_strength)
        val tvBlcBmb = findViewById<TextView>(R.id.tv_blc_bmb)
        val tvIspStrength = findViewById<TextView>(R.id.tv_isp_strength)
        val tvBlcArea = findViewById<TextView>(R.id.tv_blc_area)
        val layoutIspStrength = findViewById<View>(R.id.layout_isp_strength)
        val layoutDcStrength = findViewById<View>(R.id.layout_dc_strength)
        val layoutBlcArea = findViewById<View>(R.id.layout_blc_area)
        val sbDcStrength = findViewById<SeekBar>(R.id.sb_dc_strength)
        val tvDcStrength = findViewById<TextView>(R.id.tv_dc_strength)
        tvBlcBmb.setOnClickListener { anchor ->
            DialogUtil.showListPop(this, anchor, R.menu.menu_c12_blc_bmb) { item: MenuItem ->
                when (item.itemId) {
                    // BLC and BMB exclude each other. Choosing one loads its stored strength into
                    // the slider and shows the strength row. The area row is shown only for BLC.
                    R.id.item_none -> {
                        ispParameter.setEnableBLC(false)
                        ispParameter.setEnableBMB(false)
                        layoutIspStrength.visibility = View.GONE
                        layoutBlcArea.visibility = View.GONE
                        tvBlcBmb.text = "关闭"
                    }

                    R.id.item_blc -> {
                        ispParameter.setEnableBLC(true)
                        ispParameter.setEnableBMB(false)
                        sbIspStrength.progress = ispParameter.getStrengthBLC()
                        layoutIspStrength.visibility = View.VISIBLE
                        layoutBlcArea.visibility = View.VISIBLE
                        tvBlcBmb.text = "背光补偿"
                    }

                    R.id.item_bmb -> {
                        ispParameter.setEnableBLC(false)
                        ispParameter.setEnableBMB(true)
                        sbIspStrength.progress = ispParameter.getStrengthBMB()
                        layoutIspStrength.visibility = View.VISIBLE
                        layoutBlcArea.visibility = View.GONE
                        tvBlcBmb.text = "强光抑制"
                    }
                }
                C13VideoModel.c12AI?.setISPParameter(ispParameter, null)
                false
            }.show()
        }
        tvBlcArea.setOnClickListener { anchor ->
            DialogUtil.showListPop(this, anchor, R.menu.menu_c12_blc_area) { item: MenuItem ->
                when (item.itemId) {
                    // The area codes 0 to 5 follow the menu order used here: auto, up, down, left,
                    // right, centre.
                    R.id.item_auto -> {
                        tvBlcArea.text = "自动"
                        ispParameter.setAreaBLC(0)
                    }

                    R.id.item_up -> {
                        tvBlcArea.text = "上方"
                        ispParameter.setAreaBLC(1)
                    }

                    R.id.item_down -> {
                        tvBlcArea.text = "下方"
                        ispParameter.setAreaBLC(2)
                    }

                    R.id.item_left -> {
                        tvBlcArea.text = "左边"
                        ispParameter.setAreaBLC(3)
                    }

                    R.id.item_right -> {
                        tvBlcArea.text = "右边"
                        ispParameter.setAreaBLC(4)
                    }

                    R.id.item_center -> {
                        tvBlcArea.text = "中心"
                        ispParameter.setAreaBLC(5)
                    }
                }
                C13VideoModel.c12AI?.setISPParameter(ispParameter, null)
                false
            }.show()
        }
        val cbDc = findViewById<CheckBox>(R.id.cb_dc)
        // Turning DC on or off sends the parameter at once and shows or hides the DC strength row.
        cbDc.setOnCheckedChangeListener { _, isChecked ->
            ispParameter.setEnableDC(isChecked)
            C13VideoModel.c12AI?.setISPParameter(ispParameter, null)
            if (isChecked) {
                layoutDcStrength.visibility = View.VISIBLE
            } else {
                layoutDcStrength.visibility = View.GONE
            }
        }
        sbIspStrength.setOnSeekBarChangeListener(ISPStrengthListener(tvIspStrength, ispParameter))
        sbDcStrength?.setOnSeekBarChangeListener(ISPDcStrengthListener(tvDcStrength, ispParameter))
    }

    /**
     * The label follows the slider live, but the value is only sent on release. BMB is checked
     * first, so its strength is set when BMB is on, otherwise BLC's. With neither enabled, the
     * object is sent unchanged.
     */
    private inner class ISPStrengthListener(
        private val tvIspStrength: TextView,
        private val ispParameter: SKYAIISPParameter
    ) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            tvIspStrength.text = progress.toString()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            if (ispParameter.isEnableBMB()) {
                ispParameter.setStrengthBMB(seekBar.progress)
            } else if (ispParameter.isEnableBLC()) {
                ispParameter.setStrengthBLC(seekBar.progress)
            }
            C13VideoModel.c12AI?.setISPParameter(ispParameter, null)
        }
    }

    /**
     * Same live-label, send-on-release pattern, for the DC strength.
     */
    private inner class ISPDcStrengthListener(
        private val tvDcStrength: TextView,
        private val ispParameter: SKYAIISPParameter
    ) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            tvDcStrength.text = progress.toString()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            ispParameter.setStrengthDC(seekBar.progress)
            C13VideoModel.c12AI?.setISPParameter(ispParameter, null)
        }
    }
    /**
     * Opens the reset-frame debug panel. The set button accepts whole numbers from 20 to 255
     * inclusive; non-numbers and values outside that range only show a toast. A successful set
     * shows a toast on the UI thread, and a failed set shows nothing.
     */
    fun showdebugResetFrame() {
        findViewById<View>(R.id.layout_reset_frame).visibility = View.VISIBLE
        findViewById<View>(R.id.btn_reset_frame_set).setOnClickListener {
            val inputFrame =
                findViewById<EditText>(R.id.et_reset_frame).text.toString().toIntOrNull()
            if (inputFrame == null) {
                ToastShow.showMsg("请输入帧数")
                return@setOnClickListener
            }
            if (inputFrame in 20..255) {
                C13VideoModel.c12AI?.setResetTargetFrame(inputFrame) { error ->
                    runOnUiThread {
                        if (error == null) {
                            ToastShow.showMsg("设置成功")
                        }
                    }
                }
            } else {
                ToastShow.showMsg("请输入帧数(0-255)")
            }
        }
        // Reads the current reset frame value and hands it to ResetFrameCallback along with the
        // input field.
        findViewById<View>(R.id.btn_reset_frame_get).setOnClickListener {
            val etResetFrame = findViewById<EditText>(R.id.et_reset_frame)
            C13VideoModel.c12AI?.getResetTargetFrame(ResetFrameCallback(this, etResetFrame))
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_c12_video
    }

    /**
     * EventBus delivers NotifyReplayVideo on the main thread, and the handler takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotifyReplayVideo) {
    }
}
