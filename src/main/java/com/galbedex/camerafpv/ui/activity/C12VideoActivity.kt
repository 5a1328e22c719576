/*
 * Drives a two-stream FPV video screen: a DualChannelFPVWidget plays a left and a right stream,
 * and the user can pick a target box, which is scaled to a 1280x720 frame and sent to the AI
 * tracker. The screen also steers the gimbal from touch drags and from tracked-target offsets, and
 * it can record or snapshot video on the phone. Presenter calls (getMPresenter, videoPresenter)
 * and CXVideoModel.getC12AI carry commands to the device, and FloatingActionCollect owns the
 * floating buttons, the tracker helper and the dialogs. Lifecycle order matters: onCreate connects
 * to the RC, initView wires views and callbacks, onStart sets URLs, starts playback, re-inits
 * control and starts a 2-second poll that onStop removes, and finish disconnects. Tracking state
 * lives in trackingVideoType, which drawTarget updates and a watchdog clears.
 */
package com.galbedex.camerafpv.ui.activity

import android.Manifest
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
import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.BaseMvpActivity
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.bean.FloatingActionCollect
import com.galbedex.camerafpv.bean.NotifyReplayVideo
import com.galbedex.camerafpv.dialog.BaseDialogFragment
import com.galbedex.camerafpv.dialog.CheckBoxDialog
import com.galbedex.camerafpv.dialog.DialogUtil
import com.galbedex.camerafpv.dialog.MaGongTestDialog
import com.galbedex.camerafpv.dialog.SupportYesNoDialog
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.enums.TakePhotoVideoMode
import com.galbedex.camerafpv.helper.ATParseHelper
import com.galbedex.camerafpv.helper.ButtonConfigHelper
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.helper.MP4RecordHelper
import com.galbedex.camerafpv.helper.WatchdogHelper
import com.galbedex.camerafpv.mvp.contract.CXVideoContract
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.camerafpv.mvp.presenter.CXVideoPresenter
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.BusinessUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.utils.SaveUtils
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
import com.galbedex.rcsdk.common.payload.AITarget
import com.galbedex.rcsdk.common.payload.SkyAiCamFCAttitudeListener
import com.galbedex.rcsdk.common.payload.ThermalPalette
import com.galbedex.rcsdk.common.payload.TrackStatus
import com.galbedex.rcsdk.common.payload.VideoEffectConfig
import com.galbedex.rcsdk.common.payload.VideoStreamType
import com.galbedex.rcsdk.internal.payload.SKYAIISPParameter
import com.galbedex.rcsdk.internal.payload.SKYAIMeteringParameter
import com.galbedex.rcsdk.utils.RCSDKUtils
import java.io.File
import java.nio.ByteBuffer
import java.util.Locale
import java.util.TreeMap
import kotlin.math.ceil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses change the menu, zoom availability, photo/video mode, view layout and menu handling
 * through the open members getVideoMenuId, canZoom, takePhotoVideoMode, onChangeVideoView and
 * onSelectedCameraCfgPop. The class is the contract view for the presenter and the delegate for
 * FloatingActionCollect, GalbedexControl and dialog callbacks.
 */
open class C12VideoActivity : BaseMvpActivity<CXVideoContract.View, CXVideoContract.Presenter>(),
    CXVideoContract.View, FloatingActionCollect.Delegate, GalbedexControl.Delegate,
    BaseDialogFragment.DialogFragmentListener {

    /**
     * Set true in onResume and false in onPause. The 2-second poll in syncStateRunnale asks the
     * camera for its model only while this is true, so the query stops while the screen is paused.
     */
    var needGetCameraModel = false
    /**
     * Menu resource shown by showCameraCfgPop; the ids it contains are handled in
     * onSelectedCameraCfgPop, so an override must keep both in step.
     */
    protected open fun getVideoMenuId() = R.menu.menu_c12_video

    /**
     * Parser that parseCmd feeds raw bytes to; each string it yields is passed to the callback
     * inside parseCmd.
     */
    private val parseHelper = ATParseHelper()
    private var mNewTestButton: ImageView? = null
    private var FrNewTest: FrameLayout? = null
    private var mnewTestTv: TextView? = null
    /**
     * A TreeMap, so the overlay lists values in key order; storing under an existing key replaces
     * that value instead of adding a line.
     */
    private val mnewtestData = TreeMap<String, String>()
    /**
     * The only key this class passes to refreshNewTestTv, so the overlay holds a single line.
     */
    private var key = "图传:"
    /**
     * Gate for the bitrate overlay: initNewTestTV sets it true and each tap on the test button
     * flips it. While it is false, refreshNewReadfpvframe neither counts bytes nor refreshes the
     * text.
     */
    private var isstart = false
    /**
     * Returns early until initNewTestTV has looked up the text view. After storing msg under key,
     * it rebuilds the whole text, one line per stored value in key order. Each line is prefixed
     * with the key given to this call, not with the entry's own key. Example: with only the key
     * field in use, storing 2048 kbit gives one line made of that key followed by 2048 kbit.
     */
    private fun refreshNewTestTv(key: String, msg: String) {
        if (mnewTestTv == null) {
            return
        }
        mnewtestData[key] = msg

        val builder = StringBuffer()
        val it: Iterator<Map.Entry<String, String>> = mnewtestData.entries.iterator()
        while (it.hasNext()) {
            builder.append(key + it.next().value + "\n")
        }
        mnewTestTv!!.text = builder.toString()
    }

    /**
     * Called from the left player's onReadFrame. The work is moved to the UI thread, so readSize,
     * startTime and the text view are only touched there. Bytes add up until more than 1000 ms
     * have passed since startTime; then the total is shown in kilobits and a new window starts.
     * Example: 262144 bytes in one window gives 262144 * 8 / 1024 = 2048 kbit. Because startTime
     * starts at 0, the first counted frame closes a window at once and reports only its own size.
     */
    private fun refreshNewReadfpvframe(frame: FrameInfo?) {
        runOnUiThread {
            if (frame != null && isstart) {
                readSize += frame.frameSize
                val t = System.currentTimeMillis()
                if (t - startTime > 1000) {
                    // Integer arithmetic, so the result is truncated. Because readSize is an Int,
                    // more than about 268 million bytes in one window would overflow at the
                    // multiply by 8.
                    val s = String.format(
                        Locale.ENGLISH,
                        "%d kbit",
                        readSize * 8 / 1024
                    )
                    refreshNewTestTv(
                        key,
                        s
                    )
                    readSize = 0
                    startTime = t
                }
            }
        }
    }

    /**
     * Shows the test overlay only when the stored IMAGE_SWITCH setting equals 1; a missing setting
     * defaults to 0 and hides it. Called at the end of onStart, after initView has looked up
     * FrNewTest.
     */
    private fun showImageTest() {
        if (SPUtil.getInt(LibKit.getContext(), "IMAGE_SWITCH", 0) == 1) {
            FrNewTest?.visibility = View.VISIBLE
        } else {
            FrNewTest?.visibility = View.GONE
        }
    }

    private var mMaGongTestDialog: MaGongTestDialog? = null
    /**
     * Opens MaGongTestDialog with this activity as listener, preselected with the MAGONG_VALUE
     * setting (0 if never saved). A confirm reaches onDialogYes, which saves the new choice back
     * under the same key. The button that calls this is wired in initView only for
     * EPTZVideoActivity.
     */
    private fun magongtest() {
        val select = SPUtil.getInt(LibKit.getContext(), "MAGONG_VALUE", 0)
        mMaGongTestDialog = null
        mMaGongTestDialog = MaGongTestDialog.newInstanceAndShow(this, this, select)
    }

    /**
     * Called near the end of initView. Bitrate counting is on from the start, and each tap on the
     * test button pauses or resumes it.
     */
    private fun initNewTestTV() {
        isstart = true
        FrNewTest = findViewById(R.id.fr_new_test)
        mNewTestButton = findViewById(R.id.my_new_test_button)
        mnewTestTv = findViewById(R.id.flight_data_new_test)
        mNewTestButton?.setOnClickListener {
            isstart = !isstart
        }

    }

    /**
     * Feeds raw bytes to parseHelper. For each parsed string that contains AT+DEBUG -d, the text
     * after the first -d, up to the end of that line, is shown in tv_magong_info. Example:
     * AT+DEBUG -d12 34 shows 12 34. The containment check runs under controlModeLock, but the text
     * update is posted to the UI thread and runs after the lock is released.
     */
    private fun parseCmd(datas: ByteArray) {
        parseHelper.parser(datas) { str: String ->
            MyLogger.kLog().d("cxc-收到数据：$str")
            synchronized(controlModeLock) {
                if (str.contains("AT+DEBUG -d")) {
                    runOnUiThread {
                        try {
                            val regex = Regex("-d(.*)")
                            val matchResult = regex.find(str)
                            val matchGroup = matchResult?.groupValues?.get(1)

                            tv_magong_info?.setText(matchGroup)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            MyLogger.kLog().d("cxc-err-$e")
                        }
                    }
                }

            }
        }
    }

    /**
     * Action of trackingVideoTypeWatchdog. It forgets which stream was tracked, so the next target
     * pick in initView takes the Unknown branch, and it removes the drawn box.
     */
    private fun trackingVideoTypeCleared() {
        trackingVideoType = VideoStreamType.Unknown
        setTargetView?.clearTarget()
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_c12_video
    }

    /**
     * Applied once in onCreate. The default stretches each stream to fill its view and shows the
     * second one floating.
     */
    protected open fun onChangeVideoView(videoView: DualChannelFPVWidget) {
        videoView.scaleType = ScaleType.FIT_XY
        videoView.showMode = DualChannelFPVWidget.ShowMode.FLOAT
    }

    /**
     * Read in onResume to show or hide the zoom buttons and in syncStateRunnale to decide whether
     * to poll zoom ratios; returning false hides the buttons and skips that poll.
     */
    protected open fun canZoom(): Boolean {
        return true
    }

    /**
     * Chooses who records. APP and APP_AND_CAMERA make setRecordState write an MP4 on the phone.
     * CAMERA and APP_AND_CAMERA make the state poll sync the camera's own recording state.
     */
    open val takePhotoVideoMode: TakePhotoVideoMode
        get() = TakePhotoVideoMode.CAMERA

    /**
     * The settings type is set before super.onCreate. The RC link opened here is closed in finish.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN)
        CacheHelper.setSettingsType(SelectDeviceEnum.C12)
        super.onCreate(savedInstanceState)

        RCSDKManager.connectToRC()

        videoView?.let { this.onChangeVideoView(it) }
        floatingActionCollect.setDelegate(this)

        // A tap on the mini window swaps the two streams, except while tracking, when it only
        // shows a toast so the box keeps matching its stream. After a swap, the button speed scale
        // is 0.4 if isCurrIrVideo is now true, and otherwise the speedScale field (1.0 unless
        // changed). The scale is sent both to the camera and to the presenter.
        videoView?.setMiniWindowClick {
            if (floatingActionCollect.trackerHelper.isTracking()) {
                ToastShow.showMsg(R.string.fpv_pan_tilt_enable_tracker_tip_operation_failed)
                return@setMiniWindowClick
            }
            videoView?.swapFPVView()
            if (!isCurrIrVideo) {
                CXVideoModel.getCXCamera()?.setRCButtonControlSpeedScale(speedScale)
                videoPresenter?.setControlSpeedScale(speedScale)
            } else {
                CXVideoModel.getCXCamera()?.setRCButtonControlSpeedScale(0.4f)
                videoPresenter?.setControlSpeedScale(0.4f)
            }
        }

        // The initial AI tracker state comes from floatingActionCollect.isUseAiGimbalTracker. The
        // same enable-and-visibility pair is updated again by showAiGimbalDialog and setAiFollow.
        setTargetView?.isEnabled = floatingActionCollect.isUseAiGimbalTracker
        if (floatingActionCollect.isUseAiGimbalTracker) {
            aiGimbalTrackerLayout?.visibility = View.VISIBLE
        } else {
            aiGimbalTrackerLayout?.visibility = View.GONE
        }
        // These two text views are looked up here, not in initView. drawGimbalAngel, receivers and
        // parseCmd write to them with ?., so writes that come before this line are dropped.
        tv_test_info = findViewById<TextView>(R.id.tv_test_info)
        tv_magong_info = findViewById<TextView>(R.id.tv_magong_info)

        AppUtils.setMMagongDelegate(this)

    }

    override fun onConnect() {

    }

    override fun start() {
        BusinessUtils.checkUpdateVersion()
    }

    /**
     * Posted to the UI thread because the dialog must be shown there; videoPresenter is handed
     * over so that edits can be sent back.
     */
    override fun setVideoCfg(effectCfg: VideoEffectConfig) {
        runOnUiThread {
            floatingActionCollect.showCameraVideoEffectCfgDialog(
                this,
                videoPresenter,
                effectCfg
            )
        }
    }

    override fun setResetView(isShow: Boolean) {
        floatingActionCollect.setResetView(this, isShow)
    }

    /**
     * Stores the reported stream as the tracked one, then drops reports that isDiffStatus flags
     * against a flag built from isRightVideoAtThermal and isLeftMini (outside ONLY_LEFT mode this
     * equals isCurrIrVideo). Each accepted report adds one to fps until at least 998 ms have
     * passed since fpsStartTime; then the count goes to fpscount for drawGimbalAngel and is reset.
     * Example: 25 calls in a window, then one at 1000 ms, gives fpscount 25, and the closing call
     * itself is not counted.
     */
    override fun drawMultiTarget(
        devid: Int,
        videoType: VideoStreamType,
        num: Int,
        target: Array<out AITarget>
    ) {
        trackingVideoType = videoType
        if (videoType.isDiffStatus(
                if (isRightVideoAtThermal)
                    videoView?.isLeftMini == true
                else
                    videoView?.isLeftMini != true)
        ) return


        val t = System.currentTimeMillis()

        if (t - fpsStartTime >= 998) {
            fpsStartTime = t
            fpscount = fps
            fps = 0
        } else {
            ++fps
        }

        runOnUiThread {
        }
    }

    /**
     * Updates tracking state before filtering. A stop status clears trackingVideoType, stops the
     * watchdog and posts clearTarget to the handler. Any other status stores videoType and resets
     * the watchdog. Reports that isDiffStatus flags then return early, so they add nothing to fps
     * and show no lost-target toast. Accepted reports use the same fps window as drawMultiTarget.
     */
    override fun drawTarget(
        status: TrackStatus,
        videoType: VideoStreamType,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int
    ) {
        if (status.isStop) {
            trackingVideoType = VideoStreamType.Unknown
            trackingVideoTypeWatchdog.stopWatchdog()
            LibKit.getHandler()?.post { setTargetView?.clearTarget() }
        } else {
            trackingVideoType = videoType
            trackingVideoTypeWatchdog.resetWatchdog()
        }

        if (videoType.isDiffStatus(
                if (isRightVideoAtThermal)
                    videoView?.isLeftMini == true
                else
                    videoView?.isLeftMini != true)
        ) return

        val t = System.currentTimeMillis()

        if (t - fpsStartTime >= 998) {
            fpsStartTime = t
            fpscount = fps
            fps = 0
        } else {
            ++fps
        }

        runOnUiThread {
            if (status.isStop) {
                ToastShow.showMsg(R.string.fpv_pan_tilt_tracker_target_lost)
            }
        }
    }

    /**
     * Decodes the whole array with the platform default charset; size is only checked for being
     * positive and is not used to cut the string. Like parseCmd, it shows the text after the first
     * -d on that line in tv_magong_info.
     */
    fun receivers(datas: ByteArray, size: Int) {
        val str = String(datas)
        runOnUiThread {
            if (size > 0) {
                if (str.contains("AT+DEBUG -d")) {
                    val regex = Regex("-d(.*)")
                    val matchResult = regex.find(str)
                    val matchGroup = matchResult?.groupValues?.get(1)
                    tv_magong_info?.setText(matchGroup)
                }
            }
        }
    }

    /**
     * Shows the raw angles and the fps last counted by drawTarget or drawMultiTarget; the values
     * are displayed as received, with no unit conversion.
     */
    override fun drawGimbalAngel(pitch: Int, yaw: Int, roll: Int, qua: Int, telemeter: Int) {
        runOnUiThread {
            tv_test_info?.setText("pitch:$pitch,yaw:$yaw,roll:$roll fps:${fpscount} qua:$qua $telemeter")
        }
    }

    override fun createPresenter(): CXVideoContract.Presenter {
        return CXVideoPresenter()
    }

    /**
     * True between a successful MP4RecordHelper.start and the stop request; appVideoRecord reads
     * it to decide whether to start or stop.
     */
    private var isAppRecording = false
    private val mMP4RecordHelper = MP4RecordHelper()
    /**
     * Local recording runs only in APP and APP_AND_CAMERA modes. Start writes to
     * externalCacheDir/Video/<date name>.mp4 and sets the flag only if start returns no error
     * message. Stop clears the flag; its callback copies the file to the album, deletes the cache
     * copy and shows a toast. A start while already recording, or a stop while idle, does nothing
     * locally. floatingActionCollect always gets the new state, except when externalCacheDir is
     * null.
     */
    override fun setRecordState(isRecord: Boolean) {
        if (takePhotoVideoMode == TakePhotoVideoMode.APP || takePhotoVideoMode == TakePhotoVideoMode.APP_AND_CAMERA) {
            if (isRecord) {
                if (!isAppRecording) {
                    // With no external cache directory, this return also skips the
                    // floatingActionCollect update at the end of the method.
                    val videoDir = externalCacheDir ?: return
                    val fileName = AppUtils.getDateFileName().format(System.currentTimeMillis())
                    val file = videoDir.absolutePath + "/Video/" + fileName + ".mp4"
                    val errMsg = mMP4RecordHelper.start(file)
                    if (errMsg == null) {
                        isAppRecording = true
                    } else {
                        ToastShow.showMsg(R.string.message_tip_operation_failed)
                    }
                }
            } else {
                if (isAppRecording) {
                    mMP4RecordHelper.stop { savePath, errMsg ->
                        if (errMsg == null) {
                            SaveUtils.saveVideoToAlbum(this, savePath)
                            // The cache copy is deleted right after saveVideoToAlbum returns.
                            File(savePath).delete()
                            ToastShow.showMsg(R.string.record_success)
                        } else {
                            ToastShow.showMsg(R.string.message_tip_operation_failed)
                        }
                    }
                    // Cleared right after stop is requested, without waiting for its callback.
                    isAppRecording = false
                }
            }
        }
        floatingActionCollect.setRecordState(this, isRecord)
    }

    /**
     * The version label is hidden unless the SHOW_VERSION setting is true, but its text is updated
     * either way.
     */
    override fun setVersion(version: String) {
        runOnUiThread {
            if (SPUtil.getBoolean(this, "SHOW_VERSION")) {
                tvVersion?.visibility = View.VISIBLE
            } else {
                tvVersion?.visibility = View.GONE
            }
            tvVersion?.text = version
        }

    }

    /**
     * Calls super first, then floatingActionCollect.initView, before the trackerHelper,
     * floatingActionAdjust, detectionTargetView and fpvInteractionWidget of floatingActionCollect
     * are used below.
     */
    override fun initView() {
        super.initView()
        floatingActionCollect.initView(this, videoPresenter)

        // When the tracked box centre leaves the middle 10 percent of the frame on either axis,
        // both gimbal axes get a correction. Example: in a 1000x500 frame the dead zone is x
        // 450..549, y 225..274. A centre at (700, 250) is outside, so axis 0 gets 700 against
        // centre 500, and axis 1 gets 500 - 250 = 250 against centre 250. The weight is 4 when the
        // left view is the mini one, else 1. The detection box is redrawn on every call.
        floatingActionCollect.trackerHelper.updateTargetRectCallBack = object :
            TrackerHelper.UpdateTargetRectCallBack {
            override fun onUpdateTargetRect(
                width: Int,
                height: Int,
                targetRectInView: Rect
            ) {
                val centerImageRect = Rect(
                    (width * 0.45f).toInt(),
                    (height * 0.45f).toInt(),
                    (width * 0.55f).toInt(),
                    (height * 0.55f).toInt()
                )
                if (!centerImageRect.contains(
                        targetRectInView.centerX(),
                        targetRectInView.centerY()
                    ) //让targetRectInView的中心点落在中间区域
                ) {
                    val weight = if (videoView?.isLeftMini ?: false) 4f else 1f
                    videoPresenter?.controlPTZForTarget(
                        0,
                        0,
                        width,
                        width / 2,
                        targetRectInView.centerX(),
                        weight
                    )
                    // The vertical position is flipped (height minus centre y), so a box higher in
                    // the view gives a larger value.
                    videoPresenter?.controlPTZForTarget(
                        1,
                        0,
                        height,
                        height / 2,
                        height - targetRectInView.centerY(),
                        weight
                    )
                }
                runOnUiThread {
                    floatingActionCollect.detectionTargetView?.updateRect(targetRectInView)
                }
            }

            override fun onLossTarget() {

            }
        }
        tvVersion = findViewById(R.id.tvVersion)
        floatingActionCollect.floatingActionAdjust?.setOnClickListener { showCameraCfgPop() }

        videoView = findViewById(R.id.video)
        // Left frames feed the tracker only while the left view is not the mini one. Every left
        // frame is passed to the recorder, so local recordings come from the left stream whichever
        // view is large.
        videoView?.setLeftVideoDecoderCallBack(object : VideoDecoderCallBack {
            override fun onYUV(data: ByteBuffer, width: Int, height: Int, pixel_format: Int) {
                if (videoView?.isLeftMini == false)
                    floatingActionCollect.trackerHelper.receiveYUV(data, width, height)

                mMP4RecordHelper.putYUV(data, width, height, pixel_format);
            }
        })
        // Right frames reach the tracker only while the left view is mini, so at most one stream
        // feeds the tracker at a time.
        videoView?.setRightVideoDecoderCallBack(object : VideoDecoderCallBack {
            override fun onYUV(data: ByteBuffer, width: Int, height: Int, pixel_format: Int) {
                if (videoView?.isLeftMini == true)
                    floatingActionCollect.trackerHelper.receiveYUV(data, width, height)
            }
        })
        videoView?.setRcType(RCSDKUtils.getDeviceType().value)
        etData = findViewById<EditText>(R.id.etData)
        // The editor action sends the typed text with CR LF appended and returns true, so the
        // action is consumed; the field is not cleared.
        etData?.setOnEditorActionListener { v, _, _ -> videoPresenter?.sendData(v.text.toString() + "\r\n"); true }

        floatingActionCollect.fpvInteractionWidget?.setFPVInteractionWidgetListener(object :
            FPVInteractionWidget.FPVInteractionWidgetListener {
            override fun onStopGimbalRotation() {
            }

            override fun onRotateGimbal(
                firstX: Float,
                firstY: Float,
                x: Float,
                y: Float,
                deltaX: Float,
                deltaY: Float,
                width: Float,
                height: Float
            ) {
                // The drag speed scale is 10 when the left view is the mini one, else 3; the fixed
                // 5 is passed through unchanged.
                val speedScale: Int = if (videoView?.isLeftMini == true) {
                    10
                } else {
                    3
                }
                videoPresenter?.onRotateGimbal(
                    firstX,
                    firstY,
                    x,
                    y,
                    deltaX,
                    deltaY,
                    width,
                    height,
                    5,
                    speedScale
                )
            }
        })

        setTargetView = findViewById(R.id.set_target_view)
        setTargetView?.setConfirmTargetCallBack { width, height, targetRectInView ->
            MyLogger.kLog().d(targetRectInView.toString())
            MyLogger.kLog().d("view:${width}x${height}")

            // 将视图坐标换算到1280x720画面，框缩小到80%
            val sw: Float = 1280 / width.toFloat()
            val sh: Float = 720 / height.toFloat()

            // Half sizes are integer-halved before the 0.8 factor, and each corner is rounded up
            // with ceil. Example: a 640x360 view gives sw = sh = 2. A box centred at (320, 180) of
            // size 100x50 has half sizes 50 and 25, which become 40 and 20. The corners are then x
            // 280*2 = 560 to 360*2 = 720 and y 160*2 = 320 to 200*2 = 400.
            val cam_x0 = ceil((targetRectInView.centerX() - targetRectInView.width() / 2 * 0.8f) * sw).toInt()
            val cam_y0 = ceil((targetRectInView.centerY() - targetRectInView.height() / 2 * 0.8f) * sh).toInt()
            val cam_x1 = ceil((targetRectInView.centerX() + targetRectInView.width() / 2 * 0.8f) * sw).toInt()
            val cam_y1 = ceil((targetRectInView.centerY() + targetRectInView.height() / 2 * 0.8f) * sh).toInt()

            LogUtils.test("cam_x0=$cam_x0,cam_y0=$cam_y0,cam_x1=$cam_x1,cam_y1=$cam_y1,sw=$sw,sh=$sh")
            // These values are only logged. The ratio shows how much of the scaled box area is
            // left after shrinking, about 0.64 apart from rounding.
            val h = cam_y1-cam_y0
            val w = cam_x1-cam_x0
            LogUtils.test("裁剪后的面积占原来面积的 ${w*h/(targetRectInView.width()*sw*(targetRectInView.height()*sh))}")
            LogUtils.test("原来宽高：${(targetRectInView.width()*sw).toInt()}x${(targetRectInView.height()*sh).toInt()},裁剪后宽高：${w}x${h} ")


            // Which stream gets the target: with no active track (Unknown), it follows
            // isCurrIrVideo. While Visible or any other stream is tracked, a pick on the matching
            // kind of view retargets that stream (Visible or Thermal). A pick on the other kind of
            // view opens a yes/no dialog instead, and its confirm stops tracking and clears the
            // box rather than retargeting.
            val type = isCurrIrVideo
            if (trackingVideoType == VideoStreamType.Unknown) {
                CXVideoModel.getC12AI()?.setTarget(
                    VideoStreamType.Companion.valueOf(type),
                    cam_x0,
                    cam_y0,
                    cam_x1,
                    cam_y1,
                    null
                )
            } else if (trackingVideoType == VideoStreamType.Visible) {
                if (type) {
                    val title = LibKit.getStringByRecouse(R.string.app_public_tips)
                    val message = LibKit.getStringByRecouse(
                        R.string.fpv_pan_tilt_tracking_err_vis
                    )
                    SupportYesNoDialog.newInstanceTrackingTips(
                        supportFragmentManager,
                        title,
                        message
                    ) { _, _, _, _ ->
                        CXVideoModel.getC12AI()?.stopTracking(null)
                        setTargetView?.clearTarget()
                    }
                } else {
                    CXVideoModel.getC12AI()?.setTarget(
                        VideoStreamType.Visible,
                        cam_x0,
                        cam_y0,
                        cam_x1,
                        cam_y1,
                        null
                    )
                }
            } else {
                if (!type) {
                    val title = LibKit.getStringByRecouse(R.string.app_public_tips)
                    val message = LibKit.getStringByRecouse(R.string.fpv_pan_tilt_tracking_err_ir)
                    SupportYesNoDialog.newInstanceTrackingTips(
                        supportFragmentManager,
                        title,
                        message
                    ) { _, _, _, _ ->
                        CXVideoModel.getC12AI()?.stopTracking(null)
                        setTargetView?.clearTarget()
                    }
                } else {
                    CXVideoModel.getC12AI()?.setTarget(
                        VideoStreamType.Thermal,
                        cam_x0,
                        cam_y0,
                        cam_x1,
                        cam_y1,
                        null
                    )
                }
            }

        }
        setTargetCenterView = findViewById(R.id.set_target_center_view)
        setTargetCenterView?.setConfirmTargetCallBack { width, height, targetRectInView ->
            setTargetView?.setConfirmTarget(width, height, targetRectInView)
        }

        // Both fields are bound to the same layout view, so showing or hiding one affects the
        // other.
        aiGimbalPublicTrackerLayout = findViewById<View>(R.id.layout_ai_gimbal_tracker)
        aiGimbalTrackerLayout = findViewById<View>(R.id.layout_ai_gimbal_tracker)
        // Stops tracking on the device only. trackingVideoType and the drawn box are not reset
        // here; drawTarget clears them when it receives a stop status.
        findViewById<View>(R.id.btn_ai_gimbal_stop_tracking)
            .setOnClickListener {
                CXVideoModel.getC12AI()?.stopTracking(null)
            }

        // Each overlay is detached from its layout parent and inserted just above the left stream
        // view, since a view that still has a parent cannot be added elsewhere. All three use the
        // same index, so each later insert goes below the earlier ones. Above the left view the
        // final order is the interaction widget, then the detection view, then the target picker,
        // which is drawn on top.
        setTargetView?.run {
            (parent as? ViewGroup)?.removeView(this)
            videoView?.addView(this, (videoView?.leftViewIndex ?: 0) + 1)
        }
        floatingActionCollect.detectionTargetView?.run {
            (parent as? ViewGroup)?.removeView(this)
            videoView?.addView(this as View, (videoView?.leftViewIndex ?: 0) + 1)
        }
        floatingActionCollect.fpvInteractionWidget?.run {
            (parent as? ViewGroup)?.removeView(this)
            videoView?.addView(this as View, (videoView?.leftViewIndex ?: 0) + 1)
        }
        // The touch listeners return true so they receive the whole gesture, including the UP that
        // stops the repeating zoom.
        btnZoomAdd = findViewById(R.id.btnZoomAdd)
        btnZoomAdd?.setOnTouchListener { v, event ->
            onZoomTouch(event, setZoomInRunnable)
            return@setOnTouchListener true
        }
        btnZoomReduce = findViewById(R.id.btnZoomReduce)
        btnZoomReduce?.setOnTouchListener { v, event ->
            onZoomTouch(event, setZoomOutRunnable)
            return@setOnTouchListener true
        }
        initNewTestTV()
        // The test dialog button is wired only when this instance is an EPTZVideoActivity.
        if (this is EPTZVideoActivity) {
            floatingActionMaGongTest = findViewById(R.id.floating_action_magongtest)
            floatingActionMaGongTest?.setOnClickListener {
                magongtest()
            }
        }
    }

    /**
     * Holds the runnable posted by the last ACTION_DOWN, so that UP or CANCEL removes that same
     * runnable.
     */
    private var setZoomRunnable: Runnable? = null
    // 按下时循环变焦，抬起或取消时停止
    private fun onZoomTouch(event: MotionEvent, zoomRunnable: Runnable) {
        // Posting on DOWN runs the runnable at once. It then reposts itself every 25 ms until
        // removeCallbacks runs on UP or CANCEL; MOVE and other actions leave it running.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                setZoomRunnable = zoomRunnable
                LibKit.getHandler()?.post(zoomRunnable)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                setZoomRunnable?.let { LibKit.getHandler()?.removeCallbacks(it) }
                setZoomRunnable = null
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each menu id maps to one ThermalPalette value, sent through the presenter with no callback;
     * any other id sends nothing.
     */
    private fun showThermalPalettePop(anchor: View?) {
        DialogUtil.showListPop(
            this,
            anchor,
            R.menu.menu_c12_thermal_palette
        ) { item: MenuItem? ->
            when (item!!.itemId) {
                R.id.item_white_hot -> getMPresenter()?.setThermalPalette(ThermalPalette.WHITE_HOT, null)
                R.id.item_black_hot -> getMPresenter()?.setThermalPalette(ThermalPalette.BLACK_HOT, null)
                R.id.item_ironbow -> getMPresenter()?.setThermalPalette(ThermalPalette.IRONBOW, null)
                R.id.item_sepia -> getMPresenter()?.setThermalPalette(ThermalPalette.SEPIA, null)
                R.id.item_rainbow -> getMPresenter()?.setThermalPalette(ThermalPalette.RAINBOW, null)
                R.id.item_night -> getMPresenter()?.setThermalPalette(ThermalPalette.NIGHT, null)
                R.id.item_aurora -> getMPresenter()?.setThermalPalette(ThermalPalette.AURORA, null)
                R.id.item_jungle -> getMPresenter()?.setThermalPalette(ThermalPalette.JUNGLE, null)
                R.id.item_medical -> getMPresenter()?.setThermalPalette(ThermalPalette.MEDICAL, null)
                R.id.item_red_hot -> getMPresenter()?.setThermalPalette(ThermalPalette.RED_HOT, null)
                R.id.item_glory_hot -> getMPresenter()?.setThermalPalette(ThermalPalette.GLORY_HOT, null)
            }
            false
        }.show()
    }


    /**
     * Runs on every return to the foreground. Stream URLs and the decoder choice are read again
     * from the presenter, and MediaCodec is on when there is no presenter. Playback starts unless
     * VIDEO_SWITCH holds something other than 1. Control is closed and then re-initialised, and
     * the 2-second state poll is posted; onStop removes that poll, so each onStart has a matching
     * onStop.
     */
    override fun onStart() {
        super.onStart()

        videoView?.leftUrl = videoPresenter?.getPath()
        videoView?.rightUrl = videoPresenter?.getPath2()
        videoView?.setUseMediaCodec(videoPresenter?.getMediacodec() ?: true)
        videoView?.setLeftOnPlayerStateListener(object : OnPlayerStateListener {
            // On each left-stream connect, the presenter gets the phone's current time and a
            // version request. Events from the right stream are ignored.
            override fun onConnected() {
                getMPresenter()?.setTime(System.currentTimeMillis())
                getMPresenter()?.requestVersion()
            }

            override fun onDisconnect() {}
            override fun onReadFrame(frame: FrameInfo) {
                refreshNewReadfpvframe(frame)
            }
        })
        videoView?.setRightOnPlayerStateListener(object : OnPlayerStateListener {
            override fun onConnected() {}

            override fun onDisconnect() {}
            override fun onReadFrame(frame: FrameInfo) {}
        })

        if (SPUtil.getInt(LibKit.getContext(), "VIDEO_SWITCH", 1) == 1) {
            videoView?.start()
        }

        // Control is closed first, so each onStart re-initialises it from a closed state.
        getMPresenter()?.closeControl()

        getMPresenter()?.initControl()

        // Custom RC button configs are pushed only when remote gimbal control is enabled in
        // floatingActionCollect.
        if (floatingActionCollect.isEnableRemoteControlPanTilt) {
            videoPresenter?.useCustomRemoteControlButtons(ButtonConfigHelper.buttonConfigs)
        }

        LibKit.getHandler()?.post(syncStateRunnale)

        showImageTest()
    }

    /**
     * Stops playback and the state poll; the RC link and control stay open until finish.
     */
    override fun onStop() {
        super.onStop()
        videoView?.stop()
        LibKit.getHandler()?.removeCallbacks(syncStateRunnale)
    }

    /**
     * Stops video, closes control and disconnects from the RC; playback is stopped here as well as
     * in onStop.
     */
    override fun finish() {
        super.finish()
        videoView?.stop()
        getMPresenter()?.closeControl()
        RCSDKManager.disconnectRC()
    }

    /**
     * Tracker resources are released only here.
     */
    override fun onDestroy() {
        super.onDestroy()
        floatingActionCollect.trackerHelper.releaseTracker()
    }

    private var tvVersion: TextView? = null
    /**
     * Each run asks for one zoom-in step and reposts itself 25 ms later, so holding the button
     * sends about 40 requests per second until onZoomTouch removes it.
     */
    private var setZoomInRunnable: Runnable = object : Runnable {
        override fun run() {
            getMPresenter()?.addZoomRatios(null)
            LibKit.getHandler()?.postDelayed(this, 25)
        }
    }

    /**
     * Same 25 ms loop as setZoomInRunnable, but each run asks for a zoom-out step.
     */
    private var setZoomOutRunnable: Runnable = object : Runnable {
        override fun run() {
            getMPresenter()?.subtractZoomRatios(null)
            LibKit.getHandler()?.postDelayed(this, 25)
        }
    }

    /**
     * Requests the version again on each resume, and shows the zoom buttons only when canZoom is
     * true.
     */
    override fun onResume() {
        super.onResume()
        getMPresenter()?.requestVersion()
        if (canZoom()) {
            btnZoomAdd?.visibility = View.VISIBLE
            btnZoomReduce?.visibility = View.VISIBLE
        } else {
            btnZoomAdd?.visibility = View.GONE
            btnZoomReduce?.visibility = View.GONE
        }
        needGetCameraModel = true
    }

    override fun onPause() {
        super.onPause()
        needGetCameraModel = false
    }

    /**
     * Reposts itself every 2000 ms from onStart until onStop. Each run polls the zoom ratio if
     * canZoom, the camera's recording state in CAMERA or APP_AND_CAMERA mode, the SD card capacity
     * always, and the camera model only between onResume and onPause. Results come back through
     * callback classes that each get this activity.
     */
    private var syncStateRunnale: Runnable = object : Runnable {
        override fun run() {
            if (canZoom()) {
                getMPresenter()?.getZoomRatios(C12VideoActivityCameraSpeedCallback(this@C12VideoActivity))
            }
            if (takePhotoVideoMode == TakePhotoVideoMode.CAMERA || takePhotoVideoMode == TakePhotoVideoMode.APP_AND_CAMERA) {
                getMPresenter()?.syncRecordVideoState(null)
            }
            getMPresenter()?.getSDCardCapacity(C12VideoActivitySdCardCallback(this@C12VideoActivity)) //SDcard容量

            if (needGetCameraModel) {
                CXVideoModel.getCXCamera()?.getCameraModel(C12VideoActivityCameraModelCallback(this@C12VideoActivity))
            }
            LibKit.getHandler()?.postDelayed(this, 2000)
        }
    }

    override fun onReceive(datas: ByteArray, size: Int) {

    }

    /**
     * Speed scale restored after a swap when isCurrIrVideo is false; when it is true, a fixed 0.4
     * is used instead.
     */
    var speedScale = 1.0f
    /**
     * Start of the current bitrate window in milliseconds; 0 until the first counted frame.
     */
    private var startTime = 0L
    /**
     * Used only by parseCmd, around its string check.
     */
    private val controlModeLock = Any()
    val floatingActionCollect = FloatingActionCollect()
    protected var btnZoomAdd: View? = null
    protected var btnZoomReduce: View? = null
    protected var videoView: DualChannelFPVWidget? = null

    private var setTargetView: SetTargetView? = null
    private var setTargetCenterView: SetTargetCenterView? = null
    private var aiGimbalTrackerLayout: View? = null
    var aiGimbalPublicTrackerLayout: View? = null
    private var floatingActionMaGongTest: ImageView? = null
    /**
     * Built with trackingVideoTypeCleared as its action and 3000 as its time value. drawTarget
     * resets it on each active track report and stops it when tracking stops.
     */
    private var trackingVideoTypeWatchdog = WatchdogHelper({
        trackingVideoTypeCleared()
    }, 3000)

    /**
     * Bytes counted from the left stream in the current bitrate window.
     */
    private var readSize = 0
    /**
     * Stream the device last reported as tracked. Unknown means no active track, which makes the
     * next target pick follow isCurrIrVideo.
     */
    private var trackingVideoType: VideoStreamType = VideoStreamType.Unknown
    private var etData: EditText? = null
    /**
     * fpscount is the count of the last finished window, shown by drawGimbalAngel; fps counts the
     * running window, which started at fpsStartTime.
     */
    private var fpscount = 0
    private var fpsStartTime = 0L
    private var fps = 0

    private var tv_test_info: TextView? = null
    private var tv_magong_info: TextView? = null


    /**
     * True only when both streams are shown and the trimmed right URL ends with /stream=2,
     * ignoring case. In ONLY_LEFT mode it is always false.
     */
    private val isRightVideoAtThermal: Boolean
        private get() {
            if (videoView?.showMode == DualChannelFPVWidget.ShowMode.ONLY_LEFT) return false
            return videoView?.rightUrl?.trim()?.endsWith("/stream=2", true) == true
        }
    /**
     * In ONLY_LEFT mode it tests whether the left URL ends with /stream=2. Otherwise it depends on
     * which side is mini. If the right URL ends with /stream=2, the result is true when the left
     * view is mini. If not, the result is true when the left view is not mini.
     */
    val isCurrIrVideo: Boolean
        get() {
            if (videoView?.showMode == DualChannelFPVWidget.ShowMode.ONLY_LEFT) {
                return videoView?.leftUrl?.trim()?.endsWith("/stream=2", true) == true
            } else if (isRightVideoAtThermal) {
                return videoView?.isLeftMini == true
            } else {
                return videoView?.isLeftMini != true
            }
        }

    /**
     * Asks for storage permissions, then saves a bitmap of the left texture view, which holds the
     * left stream whether or not it is the large one. It returns silently if there is no bitmap or
     * the permission is refused.
     */
    fun appTakePhoto() {
        rxPermissions.request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe { aBoolean: Boolean ->
            if (aBoolean) {
                val bitmap = videoView?.leftTextureView?.bitmap ?: return@subscribe
                val fileName = AppUtils.getDateFileName().format(System.currentTimeMillis())
                val ok = SaveUtils.saveBitmapToAlbum(
                    this,
                    bitmap, fileName
                )
                if (ok) {
                    ToastShow.showMsg(R.string.take_picture_success)
                } else {
                    ToastShow.showMsg(R.string.message_tip_operation_failed)
                }
            }
        }
    }

    /**
     * Toggles local recording through setRecordState once permissions are granted. In CAMERA mode
     * setRecordState only updates floatingActionCollect, so isAppRecording stays false and each
     * tap asks to start again.
     */
    fun appVideoRecord() {
        rxPermissions.request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe { aBoolean: Boolean ->
            if (aBoolean) {
                if (isAppRecording) {
                    setRecordState(false)
                } else {
                    setRecordState(true)
                }
            }
        }
    }

    /**
     * The presenter cast to VideoPresenter, or null when it is not one; callers use ?., so their
     * commands are then skipped.
     */
    val videoPresenter: VideoPresenter<*, *>?
        get() = getMPresenter() as? VideoPresenter<*, *>

    /**
     * Handles one item of the config menu; ids not listed here do nothing.
     */
    protected open fun onSelectedCameraCfgPop(itemId: Int) {
        when (itemId) {
            R.id.item_adjustment -> floatingActionCollect.showAdjustYT(
                this,
                videoPresenter
            )
            R.id.item_speed -> floatingActionCollect.showSpeedPop(
                this,
                videoPresenter
            )
            R.id.item_calibrate -> floatingActionCollect.showCalibrationPop(
                this,
                videoPresenter
            )
            R.id.item_calibration_thermal -> {
                LogUtils.test("cxc-C12-guogaijiaozhun-")
                getMPresenter()?.calibrationThermal(null)
            }
            R.id.item_work_pattern -> floatingActionCollect.showWorkPatternPop(
                this,
                videoPresenter
            )
            R.id.item_thermal_palette -> showThermalPalettePop(floatingActionCollect.floatingActionAdjust)
            R.id.item_ai_gimbal -> showAiGimbalDialog()
            R.id.item_tripod_ctrls -> floatingActionCollect.showControl(
                this,
                videoPresenter
            )
            R.id.item_video_cfg -> getMPresenter()?.requestVideoEffectCfg()
            // Registers the attitude listener (removing it first so it is never added twice),
            // enables attitude output and arms a 3000 ms timeout. Whichever comes first, a reply
            // or the timeout, shows the result toast and clears aiSerialDiagnosisRunning, after
            // which a new tap can start another check. Taps while a check is running are ignored.
            R.id.item_ai_serial_diagnosis -> {
                MyLogger.kLog().d("AI串口诊断:点击")
                if (!aiSerialDiagnosisRunning) {
                    MyLogger.kLog().d("AI串口诊断:开始")
                    aiSerialDiagnosisRunning = true
                    ToastShow.showMsg(R.string.ai_gimbal_serial_diagnosis_ing)
                    CXVideoModel.getC12AI()
                        ?.removeOnSkyAiCamFCAttitudeListener(aiSerialDiagnosisListener)
                    CXVideoModel.getC12AI()?.addOnSkyAiCamFCAttitudeListener(
                        aiSerialDiagnosisListener
                    )
                    CXVideoModel.getC12AI()?.setFCAttitudeEnable(true) {
                        MyLogger.kLog().d("AI串口诊断:发送使能 $it")
                    }
                    LibKit.getHandler()
                        ?.removeCallbacks(aiSerialDiagnosisTimeoutRunnable)
                    LibKit.getHandler()?.postDelayed(
                        aiSerialDiagnosisTimeoutRunnable, 3000
                    )
                }
            }
        }
    }

    /**
     * True from the start of a serial check until its first reply or timeout; it limits each check
     * to one result toast.
     */
    private var aiSerialDiagnosisRunning = false
    /**
     * On any attitude report, it ends a running check with the success toast, then turns attitude
     * output off and unregisters itself. The pending timeout is not removed here, so it still runs
     * later; since the flag is then false, it only repeats the disable and removal, with no toast.
     */
    private val aiSerialDiagnosisListener = object : SkyAiCamFCAttitudeListener {
        override fun onSkyAiCamFCAttitude(row: Int, pitch: Int, yaw: Int, reserved: Int) {
            MyLogger.kLog().d("AI串口诊断:$row,$pitch,$yaw,$reserved")
            if (aiSerialDiagnosisRunning) {
                aiSerialDiagnosisRunning = false
                ToastShow.showMsg(R.string.ai_gimbal_serial_diagnosis_ok)
            }
            CXVideoModel.getC12AI()?.setFCAttitudeEnable(false) {
                MyLogger.kLog().d("AI串口诊断:发送关闭使能 $it")
            }
            CXVideoModel.getC12AI()
                ?.removeOnSkyAiCamFCAttitudeListener(this)
        }
    }
    /**
     * Runs 3000 ms after a check starts. If no reply has arrived, the check ends with the error
     * toast; either way attitude output is turned off and the listener removed.
     */
    private val aiSerialDiagnosisTimeoutRunnable: Runnable = Runnable {
        MyLogger.kLog().d("AI串口诊断:超时")
        if (aiSerialDiagnosisRunning) {
            aiSerialDiagnosisRunning = false
            ToastShow.showMsg(R.string.ai_gimbal_serial_diagnosis_err)
        }
        CXVideoModel.getC12AI()?.setFCAttitudeEnable(false) {
            MyLogger.kLog().d("AI串口诊断:发送关闭使能 $it")
        }
        CXVideoModel.getC12AI()
            ?.removeOnSkyAiCamFCAttitudeListener(aiSerialDiagnosisListener)
    }


    /**
     * Shows the getVideoMenuId menu anchored at the adjust button and passes each chosen id to
     * onSelectedCameraCfgPop.
     */
    private fun showCameraCfgPop() {
        DialogUtil.showListPop(this, floatingActionCollect.floatingActionAdjust, getVideoMenuId()) { item: MenuItem ->
            onSelectedCameraCfgPop(item.itemId)
            false
        }.show()
    }

    /**
     * On confirm it applies the choice the same way setAiFollow does: tracker flag, picker enable,
     * layout visibility and the stored ENABLE_AI_GIMBAL_TRACKER setting. Unlike onConfirmAifollow,
     * it does not stop a running track first.
     */
    private fun showAiGimbalDialog() {
        val dialog = CheckBoxDialog().apply {
            setChecked(floatingActionCollect.isUseAiGimbalTracker)
            delegate = object : CheckBoxDialog.Delegate {
                override fun onConfirm(tracker: Boolean) {
                    floatingActionCollect.isUseAiGimbalTracker = tracker
                    setTargetView?.isEnabled = tracker
                    if (tracker) {
                        aiGimbalTrackerLayout?.visibility = View.VISIBLE
                    } else {
                        aiGimbalTrackerLayout?.visibility = View.GONE
                    }
                    SPUtil.setBoolean(
                        this@C12VideoActivity,
                        "ENABLE_AI_GIMBAL_TRACKER",
                        tracker
                    )
                }
            }
        }

        dialog.show(supportFragmentManager, "ButtonConfigDialog")
    }

    /**
     * One SKYAIISPParameter built here is shared by every listener set up in this call. Each
     * change sends the whole object to the C12 AI, so earlier choices are sent again along with
     * it. Calling this again creates a new object and replaces the listeners, so values set before
     * are lost.
     */
    fun showISPDebugUI(){
        val ispParam = SKYAIISPParameter()
        findViewById<View>(R.id.layout_debug).visibility = View.VISIBLE
        val sbIspStrength = findViewById<SeekBar>(R.id.sb_isp_strength)
        val tvBlcBmb = findViewById<TextView>(R.id.tv_blc_bmb)
        val tvIspStrength = findViewById<TextView>(R.id.tv_isp_strength)
        val tvBlcArea = findViewById<TextView>(R.id.tv_blc_area)
        val layoutIspStrength = findViewById<View>(R.id.layout_isp_strength)
        val layoutDcStrength = findViewById<View>(R.id.layout_dc_strength)
        val layoutBlcArea = findViewById<View>(R.id.layout_blc_area)
        val sbDcStrength = findViewById<SeekBar?>(R.id.sb_dc_strength)
        val tvDcStrength = findViewById<TextView>(R.id.tv_dc_strength)
        // At most one of BLC and BMB is enabled. Choosing one loads that mode's current strength
        // into the shared slider before showing it, and only BLC shows the area picker.
        tvBlcBmb.setOnClickListener { view ->
            val popupMenu = DialogUtil.showListPop(
                this,
                view,
                com.galbedex.camerafpv.R.menu.menu_c12_blc_bmb
            ) { item ->
                when (item.itemId) {
                    R.id.item_none -> {
                        ispParam.enableBLC = false
                        ispParam.enableBMB = false
                        layoutIspStrength.visibility = View.GONE
                        layoutBlcArea.visibility = View.GONE
                        tvBlcBmb.text = "关闭"
                    }
                    R.id.item_blc -> {
                        ispParam.enableBLC = true
                        ispParam.enableBMB = false
                        sbIspStrength.progress = ispParam.strengthBLC
                        layoutIspStrength.visibility = View.VISIBLE
                        layoutBlcArea.visibility = View.VISIBLE
                        tvBlcBmb.text = "背光补偿"
                    }
                    R.id.item_bmb -> {
                        ispParam.enableBLC = false
                        ispParam.enableBMB = true
                        sbIspStrength.progress = ispParam.strengthBMB
                        layoutIspStrength.visibility = View.VISIBLE
                        layoutBlcArea.visibility = View.GONE
                        tvBlcBmb.text = "强光抑制"
                    }
                }
                CXVideoModel.getC12AI()?.setISPParameter(ispParam, null)
                false
            }
            popupMenu.show()
        }
        // Each area item sets the label and its own areaBLC code, then sends the whole parameter
        // set.
        tvBlcArea.setOnClickListener { view ->
            val popupMenu = DialogUtil.showListPop(
                this,
                view,
                com.galbedex.camerafpv.R.menu.menu_c12_blc_area
            ) { item ->
                when (item.itemId) {
                    R.id.item_up -> {
                        tvBlcArea.text = "上方"
                        ispParam.areaBLC = 1
                    }
                    R.id.item_down -> {
                        tvBlcArea.text = "下方"
                        ispParam.areaBLC = 2
                    }
                    R.id.item_left -> {
                        tvBlcArea.text = "左边"
                        ispParam.areaBLC = 3
                    }
                    R.id.item_right -> {
                        tvBlcArea.text = "右边"
                        ispParam.areaBLC = 4
                    }
                    R.id.item_center -> {
                        tvBlcArea.text = "中心"
                        ispParam.areaBLC = 5
                    }
                    R.id.item_auto -> {
                        tvBlcArea.text = "自动"
                        ispParam.areaBLC = 0
                    }
                }
                CXVideoModel.getC12AI()?.setISPParameter(ispParam, null)
                false
            }
            popupMenu.show()
        }
        val cbDc = findViewById<CheckBox>(com.galbedex.camerafpv.R.id.cb_dc)
        // Toggling DC sends the parameters at once and shows the strength slider only while DC is
        // on.
        cbDc.setOnCheckedChangeListener { _, isChecked ->
            ispParam.enableDC = isChecked
            CXVideoModel.getC12AI()?.setISPParameter(ispParam, null)
            if (isChecked) {
                layoutDcStrength.visibility = View.VISIBLE
            } else {
                layoutDcStrength.visibility = View.GONE
            }
        }
        // The slider listeners get the same ispParam, so their changes are sent together with the
        // other settings.
        sbIspStrength.setOnSeekBarChangeListener(
            IspStrengthSeekBarListener(
                tvIspStrength,
                ispParam
            )
        )
        sbDcStrength?.setOnSeekBarChangeListener(
            DcStrengthSeekBarListener(
                tvDcStrength,
                ispParam
            )
        )
    }

    /**
     * Accepts whole numbers from 20 to 255 inclusive. For example 19 or 256 show the range hint,
     * and blank or non-numeric text shows the input hint; in both cases nothing is sent. A success
     * toast appears only when the callback reports no error; a failure shows nothing.
     */
    fun showdebugResetFrame() {
        findViewById<View>(R.id.layout_reset_frame).visibility =  View.VISIBLE
        findViewById<View>(R.id.btn_reset_frame_set)
                .setOnClickListener {
                    val editText = findViewById<EditText>(R.id.et_reset_frame)
                    val frame = editText.text.toString().toIntOrNull()
                    if (frame == null) {
                        ToastShow.showMsg("请输入帧数")
                        return@setOnClickListener
                    }
                    if (frame < 20 || frame > 255) {
                        ToastShow.showMsg("请输入帧数(20-255)")
                        return@setOnClickListener
                    }
                    CXVideoModel.getC12AI()?.setResetTargetFrame(frame) {
                        runOnUiThread {
                            if (it == null) {
                                ToastShow.showMsg("设置成功")
                            }
                        }
                    }
                }
        // Reads the current value from the device into the same edit text through the callback
        // class.
        findViewById<View>(R.id.btn_reset_frame_get)
                .setOnClickListener {
                    val editText = findViewById<EditText>(R.id.et_reset_frame)
                    CXVideoModel.getC12AI()
                        ?.getResetTargetFrame(C12VideoActivityResetFrameCallback(this, editText))
                }
    }

    /**
     * The hide label toggles the seven field rows and the button row together; isShow starts true
     * because the panel opens fully shown. Get fills the seven edit texts from the device, and set
     * sends them back with mode fixed at 7.
     */
    fun showMeteringDebugUI(){
        findViewById<View>(R.id.layout_debug2).visibility = View.VISIBLE
        var isShow = true
        findViewById<View>(R.id.tv_hide_debug2)
                .setOnClickListener {
                    isShow = !isShow
                    if (isShow) {
                        findViewById<View>(R.id.layout_start_x).visibility = View.VISIBLE
                        findViewById<View>(R.id.layout_start_y).visibility = View.VISIBLE
                        findViewById<View>(R.id.layout_end_x).visibility = View.VISIBLE
                        findViewById<View>(R.id.layout_end_y).visibility = View.VISIBLE
                        findViewById<View>(R.id.layout_roi_center_w).visibility = View.VISIBLE
                        findViewById<View>(R.id.layout_roi_neighbor_w0).visibility = View.VISIBLE
                        findViewById<View>(R.id.layout_roi_neighbor_w1).visibility = View.VISIBLE
                        findViewById<View>(R.id.layout_debug2_btns).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.layout_start_x).visibility = View.GONE
                        findViewById<View>(R.id.layout_start_y).visibility = View.GONE
                        findViewById<View>(R.id.layout_end_x).visibility = View.GONE
                        findViewById<View>(R.id.layout_end_y).visibility = View.GONE
                        findViewById<View>(R.id.layout_roi_center_w).visibility = View.GONE
                        findViewById<View>(R.id.layout_roi_neighbor_w0).visibility = View.GONE
                        findViewById<View>(R.id.layout_roi_neighbor_w1).visibility = View.GONE
                        findViewById<View>(R.id.layout_debug2_btns).visibility = View.GONE
                    }
                }
        val tv_start_x = findViewById<EditText>(R.id.tv_start_x)
        val tv_start_y = findViewById<EditText>(R.id.tv_start_y)
        val tv_end_x = findViewById<EditText>(R.id.tv_end_x)
        val tv_end_y = findViewById<EditText>(R.id.tv_end_y)
        val tv_roi_center_w = findViewById<EditText>(R.id.tv_roi_center_w)
        val tv_roi_neighbor_w0 = findViewById<EditText>(R.id.tv_roi_neighbor_w0)
        val tv_roi_neighbor_w1 = findViewById<EditText>(R.id.tv_roi_neighbor_w1)

        val tv_get_debug2 = findViewById<View>(R.id.tv_get_debug2)
        val tv_set_debug2 = findViewById<View>(R.id.tv_set_debug2)

        tv_get_debug2.setOnClickListener {
            CXVideoModel.getC12AI()?.getMeteringParameter(
                C12VideoActivityMeteringCallback(
                    this,
                    tv_start_x,
                    tv_start_y,
                    tv_end_x,
                    tv_end_y,
                    tv_roi_center_w,
                    tv_roi_neighbor_w0,
                    tv_roi_neighbor_w1
                )
            )
        }
        tv_set_debug2.setOnClickListener {
            val mp = SKYAIMeteringParameter()
            // Each field must parse as Int. On blank or non-numeric text nothing is sent.
            mp.mode = 7
            mp.start_x = tv_start_x.getText().toString().toIntOrNull() ?: return@setOnClickListener
            mp.start_y = tv_start_y.getText().toString().toIntOrNull() ?: return@setOnClickListener
            mp.end_x = tv_end_x.getText().toString().toIntOrNull() ?: return@setOnClickListener
            mp.end_y = tv_end_y.getText().toString().toIntOrNull() ?: return@setOnClickListener
            mp.roi_center_w = tv_roi_center_w.getText().toString().toIntOrNull() ?: return@setOnClickListener
            mp.roi_neighbor_w0 = tv_roi_neighbor_w0.getText().toString().toIntOrNull() ?: return@setOnClickListener
            mp.roi_neighbor_w1 = tv_roi_neighbor_w1.getText().toString().toIntOrNull() ?: return@setOnClickListener
            // Reached only when all seven fields parsed; the toast reports whether the device
            // returned an error.
            CXVideoModel.getC12AI()?.setMeteringParameter(mp) { skyException ->
                if (skyException == null) {
                    ToastShow.showMsg("设置成功")
                } else {
                    ToastShow.showMsg("设置失败")
                }
            }
        }
    }

    /**
     * Confirm from MaGongTestDialog. pos is sent zero-padded to two digits in an AT+FILTER command
     * and saved under MAGONG_VALUE, so the next dialog opens on it. Example: pos 3 sends AT+FILTER
     * -a03 followed by CR LF, and pos 12 sends -a12.
     */
    override fun onDialogYes(
        dialog: BaseDialogFragment?,
        dialogTag: String?,
        outPara: Any?,
        pos: Int
    ) {
        var num = String.format("%02d", pos)
        val cmd = "AT+FILTER -a$num\r\n"
        videoPresenter?.sendData(cmd)
        SPUtil.setInt(
            LibKit.getContext(),
            "MAGONG_VALUE",
            pos
        )
    }

    /**
     * Applies and stores the AI tracker choice; it does not touch a running track.
     */
    fun setAiFollow(enableAifollow: Boolean) {
        floatingActionCollect.isUseAiGimbalTracker = enableAifollow
        setTargetView?.setEnabled(enableAifollow)
        if (enableAifollow) {
            aiGimbalTrackerLayout?.visibility = View.VISIBLE
        } else {
            aiGimbalTrackerLayout?.visibility = View.GONE
        }
        SPUtil.setBoolean(
                this,
                "ENABLE_AI_GIMBAL_TRACKER",
                enableAifollow
        )
    }

    /**
     * Stops any running track first, then applies the setting through setAiFollow.
     */
    override fun onConfirmAifollow(enableAifollow: Boolean) {
        CXVideoModel.getC12AI()?.stopTracking(null)
        setAiFollow(enableAifollow)
    }

    override fun onConfirmCalibrationThermal() {
        getMPresenter()?.calibrationThermal(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotifyReplayVideo) {
    }
}
