/*
 * Plays the C20 camera's live stream in an FPVWidget and layers camera controls over it:
 * hold-to-act zoom and focus buttons, drag-to-rotate gimbal control, target tracking, and
 * configuration dialogs. Decoded YUV frames go to the tracker in floatingActionCollect, whose
 * target-rect callback turns an off-centre target into two PTZ commands and redraws the overlay.
 * Each read frame also feeds two byte counters that report a rate about once a second. onCreate
 * connects the RC, onStart restarts playback and the presenter connection and starts a 2-second
 * camera-model poll, onStop halts both, and finish disconnects. Camera settings are read and
 * written through C20VideoModel.c20CameraPayload or the presenter.
 */
package com.galbedex.camerafpv.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.BaseMvpActivity
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.bean.FloatingActionCollect
import com.galbedex.camerafpv.bean.NotifyReplayVideo
import com.galbedex.camerafpv.dialog.C20CameraCfgDialog
import com.galbedex.camerafpv.dialog.DayNightCfgDialog
import com.galbedex.camerafpv.dialog.DialogUtil
import com.galbedex.camerafpv.dialog.LoadingDialogUI
import com.galbedex.camerafpv.enums.Control
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.ButtonConfigHelper
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.mvp.contract.C20VideoContract
import com.galbedex.camerafpv.mvp.model.C20VideoModel
import com.galbedex.camerafpv.mvp.presenter.C20VideoPresenter
import com.galbedex.camerafpv.utils.BusinessUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.camerafpv.utils.TrackerHelper
import com.galbedex.camerafpv.widget.FPVInteractionWidget
import com.galbedex.fpvplayer.FPVWidget
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.fpvplayer.OnPlayerStateListener
import com.galbedex.fpvplayer.RtspTransport
import com.galbedex.fpvplayer.VideoDecoderCallBack
import com.galbedex.fpvplayer.ffmpeg.FrameInfo
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.C20DayNightMode
import com.galbedex.rcsdk.common.payload.C20EncodingConfig
import com.galbedex.rcsdk.common.payload.C20EncodingFormat
import com.galbedex.rcsdk.common.payload.C20ImageConfig
import com.galbedex.rcsdk.common.payload.C20Resolution
import com.galbedex.rcsdk.common.payload.C20SerialPortBaudRate
import com.galbedex.rcsdk.common.payload.FlipMode
import com.galbedex.rcsdk.utils.RCSDKUtils

import java.io.IOException
import java.nio.ByteBuffer
import java.util.Locale
import java.util.TreeMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is its own contract View, so the presenter made by createPresenter reports back
 * here through setRecordState. mPresenter is nullable, so every call on it is a no-op while it is
 * null.
 */
class C20VideoActivity : BaseMvpActivity<C20VideoContract.View, C20VideoContract.Presenter>(), C20VideoContract.View {
    /**
     * Stays null until initView looks it up, so lifecycle calls made before that do nothing to
     * playback.
     */
    private var videoView: FPVWidget? = null
    private var tvInfo: TextView? = null

    /**
     * startTime and readSize mark the current one-second window for the test overlay. Both start
     * at 0, so the first counted frame closes a window at once and reports only that frame.
     */
    private var startTime: Long = 0
    private var readSize: Int = 0

    private var mNewTestButton: ImageView? = null
    private var mnewTestTv: TextView? = null
    private var FrNewTest: FrameLayout? = null
    /**
     * TreeMap keeps one entry per key, sorted by key, so a repeated report replaces its earlier
     * value instead of adding a line.
     */
    private val mnewtestData = TreeMap<String, String>()
    private var key = "图传:"

    /**
     * Stores msg under key2, then rebuilds the overlay text from every stored value, one line
     * each, in the map's key order. Nothing is stored while the text view is unbound, which is the
     * case until initNewTestTV runs.
     */
    private fun refreshNewTestTv(key2: String, msg: String) {
        if (mnewTestTv == null) return
        mnewtestData[key2] = msg
        val stringBuffer = StringBuffer()
        for ((_, value) in mnewtestData) {
            stringBuffer.append("$key2" + value + "\n")
        }
        mnewTestTv!!.text = stringBuffer.toString()
    }

    /**
     * The whole body is posted to the UI thread, so readSize and startTime change only there.
     * Frames are counted only while isstart is true. When more than 1000 ms have passed since
     * startTime, the sum is reported as bytes*8/1024 and the window restarts. Example: 256000
     * bytes gives 256000*8/1024 = 2000 kbit.
     */
    private fun refreshNewReadfpvframe(frameInfo: FrameInfo?) {
        runOnUiThread {
            if (frameInfo != null && isstart == true) {
                readSize += frameInfo.frameSize
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - startTime > 1000) {
                    refreshNewTestTv(
                        key ,
                        String.format(
                            Locale.ENGLISH,
                            "%d kbit",
                            readSize * 8 / 1024
                        )
                    )
                    readSize = 0
                    startTime = currentTimeMillis
                }
            }
        }
    }


    /**
     * A second counter, separate from readSize, that drives tvInfo. It is updated in onReadFrame
     * itself, not on the UI thread, and ignores isstart.
     */
    private var byteSize = 0
    private var byteSizeTime = 0L

    /**
     * 启动
     */
    override fun start() {

        // start() only triggers the version check; playback and connection setup happen in
        // initView and onStart.
        BusinessUtils.checkUpdateVersion()
    }

    override fun initView() {
        super.initView()
        // floatingActionCollect must set up its views first, because the callback below and later
        // listeners use its trackerHelper, detectionTargetView and buttons.
        floatingActionCollect.initView(this, videoPresenter)
        floatingActionCollect.trackerHelper
            .updateTargetRectCallBack = object : TrackerHelper.UpdateTargetRectCallBack {
                override fun onUpdateTargetRect(viewWidth: Int, viewHeight: Int, targetRectInView: Rect) {
                    // Dead zone covering the middle 10% of each axis. With a 1000x600 view it is
                    // Rect(450, 270, 550, 330). A target centre inside it sends no PTZ command, so
                    // only the overlay is updated.
                    if (Rect(
                            (viewWidth * 0.45f).toInt(),
                            (viewHeight * 0.45f).toInt(),
                            (viewWidth * 0.55f).toInt(),
                            (viewHeight * 0.55f).toInt()
                        ).contains(targetRectInView.centerX(), targetRectInView.centerY())
                    ) {
                    } else {
                        // Off-centre target: the current zoom is read first so the PTZ gain can
                        // scale with it.
                        mPresenter?.getZoom(object : CompletionCallbackWith<Int> {
                            override fun onSuccess(p0: Int?) {
                                // Gain used when the zoom reply is null. onFailure below uses the
                                // same 4f.
                                var f = 4f

                                //（当前值-1）*k1/21 + 4
                                if (p0 != null) {
                                    val zoomSection1 = 17
                                    // Two-slope gain: zoom up to 17 uses k1 = 10, higher zoom uses
                                    // 4. Examples: zoom 1 gives 4; zoom 17 gives 16*10/21+4 ≈
                                    // 11.62; zoom 18 gives 17*4/21+4 ≈ 7.24, so the gain drops
                                    // where the slope changes.
                                    var k1 = if (p0 <= zoomSection1) 10f else 4f
                                    f = (p0 - 1) * k1 / 21f + 4

                                }
                                // Axis 0 (horizontal): range 0..viewWidth, centre viewWidth/2,
                                // target at centerX, with gain f.
                                videoPresenter?.controlPTZForTarget(
                                    0,
                                    0,
                                    viewWidth,
                                    viewWidth / 2,
                                    targetRectInView.centerX(),
                                    f
                                )
                                // Axis 1 (vertical) gets viewHeight - centerY, so the position is
                                // measured from the bottom. Example: height 600 and centre y 100
                                // give 500.
                                videoPresenter?.controlPTZForTarget(
                                    1,
                                    0,
                                    viewHeight,
                                    viewHeight / 2,
                                    viewHeight - targetRectInView.centerY(),
                                    f
                                )
                            }

                            // The same two axis commands are sent without zoom scaling, using the
                            // default gain of 4.
                            override fun onFailure(p0: SkyException?) {
                                videoPresenter?.controlPTZForTarget(
                                    0,
                                    0,
                                    viewWidth,
                                    viewWidth / 2,
                                    targetRectInView.centerX(),
                                    4f
                                )
                                videoPresenter?.controlPTZForTarget(
                                    1,
                                    0,
                                    viewHeight,
                                    viewHeight / 2,
                                    viewHeight - targetRectInView.centerY(),
                                    4f
                                )
                            }
                        })
                    }
                    // Runs in both branches, so the overlay follows the target even inside the
                    // dead zone. The zoom request above is asynchronous, so this redraw is not
                    // held back by it.
                    runOnUiThread {
                        floatingActionCollect.detectionTargetView?.updateRect(targetRectInView)
                    }
                }

                // Losing the target sends nothing: no PTZ stop, and the overlay is not cleared.
                override fun onLossTarget() {}

            }

        floatingActionCollect.floatingActionAdjust?.setOnClickListener {
            showCameraCfgPop()
        }

        videoView = findViewById(R.id.video)
        // Every decoded YUV frame is handed to the tracker, which is what the target-rect callback
        // above works from.
        videoView?.videoDecoderCallBack = object : VideoDecoderCallBack {
            override fun onYUV(data: ByteBuffer, width: Int, height: Int, pixel_format: Int) {
                floatingActionCollect.trackerHelper.receiveYUV(data, width, height)
            }

        }

        // URL, decoder choice, transport and rcType are all set before start() below.
        // onEventMainThread repeats the first three when a replay is requested.
        videoView?.url = videoPresenter?.getPath()
        // MediaCodec decoding follows the MEDIA_CODEC setting, and is on without a presenter.
        videoView?.usingMediaCodec = videoPresenter?.getMediacodec() ?: true
        // TCP is chosen only when the presenter explicitly reports true; a null presenter or false
        // gives UDP.
        videoView?.rtspTranstype = if (mPresenter?.getRTSPModeTCP() == true) RtspTransport.TCP else RtspTransport.UDP
        videoView?.rcType = RCSDKUtils.getDeviceType().value
        videoView?.onPlayerStateListener = object : OnPlayerStateListener {
            override fun onConnected() {
            }

            // A null frame adds 0 bytes but can still close a one-second window and report the
            // current total.
            override fun onReadFrame(frameInfo: FrameInfo?) {
                refreshNewReadfpvframe(frameInfo)
                byteSize += (frameInfo?.frameSize ?: 0)
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - byteSizeTime > 1000) {
                    // The total is copied and reset before posting, so bytes arriving before the
                    // UI runs go into the next window. The division happens before the
                    // multiplication: 256000 bytes shows 2000kbps, while 1500 bytes shows 8kbps.
                    var size = byteSize
                    byteSize = 0
                    runOnUiThread {
                        tvInfo?.text = "${size / 1024 * 8}kbps"
                    }
                    byteSizeTime = currentTimeMillis
                }
            }

            override fun onDisconnect() {
            }

        }
        // Starts playback right away. onStart's resetVideo then stops and restarts it according to
        // VIDEO_SWITCH.
        videoView?.start()

        val btnZoomAdd = findViewById<ImageView>(R.id.btnZoomAdd)
        // Press-and-hold pattern: ACTION_DOWN sends the move command and shows the blue icon, and
        // release restores the icon and sends STOP. Returning true on DOWN is what makes the view
        // receive the later UP or CANCEL.
        btnZoomAdd.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    mPresenter?.control(Control.ZOOM_ADD)
                    btnZoomAdd.setImageResource(R.mipmap.icon_zoom_add_blue)
                }

                // CANCEL is handled like UP, so an interrupted gesture still sends STOP and resets
                // the icon.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mPresenter?.control(Control.STOP)
                    btnZoomAdd.setImageResource(R.mipmap.icon_zoom_add)
                }
            }

            true
        }
        val btnZoomReduce = findViewById<ImageView>(R.id.btnZoomReduce)
        btnZoomReduce.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    mPresenter?.control(Control.ZOOM_REDUCE)
                    btnZoomReduce.setImageResource(R.mipmap.icon_zoom_reduce_blue)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mPresenter?.control(Control.STOP)
                    btnZoomReduce.setImageResource(R.mipmap.icon_zoom_reduce)
                }
            }

            true
        }

        // Focus buttons follow the same hold pattern as zoom and also log each command sent.
        val btnFocusAdd = findViewById<ImageView>(R.id.btnFocusAdd)
        btnFocusAdd.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    mPresenter?.control(Control.FOCUS_ADD)
                    btnFocusAdd?.setImageResource(R.drawable.ic_focal_add_blue)
                    MyLogger.kLog().e("发送 ACTION_DOWN")
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mPresenter?.control(Control.STOP)
                    btnFocusAdd?.setImageResource(R.drawable.ic_focal_add)
                    MyLogger.kLog().e("发送 STOP")
                }
            }

            true
        }
        val btnFocusReduce = findViewById<ImageView>(R.id.btnFocusReduce)
        btnFocusReduce.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    mPresenter?.control(Control.FOCUS_REDUCE)
                    MyLogger.kLog().e("发送 FOCUS_REDUCE")
                    btnFocusReduce?.setImageResource(R.drawable.ic_focal_reduce_blue)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mPresenter?.control(Control.STOP)
                    MyLogger.kLog().e("发送 STOP")
                    btnFocusReduce?.setImageResource(R.drawable.ic_focal_reduce)
                }
            }

            true
        }

        tvInfo = findViewById(R.id.tvInfo)

        // Drag gestures from the interaction widget are forwarded unchanged to the presenter's
        // gimbal rotation, with two fixed extra arguments.
        floatingActionCollect.fpvInteractionWidget?.setFPVInteractionWidgetListener(
            object : FPVInteractionWidget.FPVInteractionWidgetListener {
                override fun onRotateGimbal(
                    firstX: Float,
                    firstY: Float,
                    currentX: Float,
                    currentY: Float,
                    moveDeltaX: Float,
                    moveDeltaY: Float,
                    videoWidth: Float,
                    videoHeight: Float
                ) {
                    videoPresenter?.onRotateGimbal(
                        firstX,
                        firstY,
                        currentX,
                        currentY,
                        moveDeltaX,
                        moveDeltaY,
                        videoWidth,
                        videoHeight,
                        5,
                        3
                    )
                }

                // Ending a drag sends nothing extra to the gimbal.
                override fun onStopGimbalRotation() {

                }
            })
        // Runs last, once the test views exist, and sets isstart so the overlay counter is active
        // from the start.
        initNewTestTV()
    }

    /**
     * Popup anchored on the adjust button. Most items open a floatingActionCollect panel; camera
     * parameters and day/night mode use dialogs defined in this class.
     */
    private fun showCameraCfgPop() {
        DialogUtil.showListPop(
            this,
            floatingActionCollect.floatingActionAdjust,
            R.menu.menu_c20_video_video
        ) { item ->
            when (item.itemId) {
                R.id.item_adjustment -> {
                    floatingActionCollect.showAdjustYT(this, videoPresenter)
                }
                R.id.item_calibrate -> {
                    floatingActionCollect.showCalibrationPop(this, videoPresenter)
                }
                R.id.item_speed -> {
                    floatingActionCollect.showSpeedPop(this, videoPresenter)
                }
                R.id.item_tripod_ctrls -> {
                    floatingActionCollect.showControl(this, videoPresenter)
                }
                R.id.item_camera_para -> {
                    showC20CameraCfgDialog()
                }

                R.id.item_update -> {
                    //跳转 相机升级界面
                    val intent = Intent(this, UpdateActivity::class.java)
                    startActivity(intent)
                }

                R.id.item_day_night_mode -> {

                    showDayNightModeDialog()
                }
            }
            // The item listener returns false for every item.
            false
        }.show()
    }

    /**
     * Loads the encoding config and then the image config before opening the dialog, with a
     * loading dialog shown in the meantime. Confirming writes the encoding config first and then
     * the flip mode.
     */
    private fun showC20CameraCfgDialog() {
        val loadDialog = LoadingDialogUI.createDialog()
        val dialog = C20CameraCfgDialog(this)
        dialog.setDelegate(object : C20CameraCfgDialog.Delegate {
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
                // A separate loading dialog for the write. It is shown only after both requests
                // have been issued and the config dialog dismissed.
                val ui = LoadingDialogUI.createDialog()
                val c20EncodingConfig = C20EncodingConfig()
                c20EncodingConfig.frameRate = frameRate
                c20EncodingConfig.gop = gop
                c20EncodingConfig.bitrate = bitRate
                c20EncodingConfig.resolution = c20Resolution
                c20EncodingConfig.encodingFormat = c20EncodingFormat
                // setFlip runs inside the encoding callback, so flip is sent after the encoding
                // reply whether or not that write failed.
                C20VideoModel.c20CameraPayload?.setEncodingConfig(c20EncodingConfig) { error ->
                    C20VideoModel.c20CameraPayload?.setFlip(flipMode) { flipError ->
                        runOnUiThread {
                            // Any exception from dismissing is ignored, so the result toast below
                            // still appears.
                            try {
                                ui.dismiss()
                            } catch (_: Exception) {

                            }
                        }
                        // Outcome order: success only if both writes succeeded. Otherwise the
                        // encoding error's message is shown if there was one, and the flip error's
                        // message is shown only when the encoding write succeeded. The baud-rate
                        // argument is not used in this path.
                        if (error == null && flipError == null) {
                            ToastShow.showMsg(getString(R.string.message_tip_operation_succeed))
                        } else if (error == null) {
                            ToastShow.showMsg(getString(R.string.message_tip_operation_failed) + ":" + flipError?.message)
                        } else {
                            ToastShow.showMsg(getString(R.string.message_tip_operation_failed) + ":" + error.message)
                        }
                    }
                }
                dialog.dismiss()
                ui.show(supportFragmentManager, "showC20CameraCfgDialog")
            }
        })
        // The image config is requested only after the encoding reply, whether or not it
        // succeeded, so flip mode is always fetched.
        C20VideoModel.c20CameraPayload?.getEncodingConfig(object :
            CompletionCallbackWith<C20EncodingConfig> {
            override fun onSuccess(value: C20EncodingConfig?) {
                C20VideoModel.c20CameraPayload?.getImageConfig(object : CompletionCallbackWith<C20ImageConfig> {
                    override fun onSuccess(imageConfig: C20ImageConfig?) {
                        runOnUiThread {
                            try {
                                loadDialog.dismiss()
                            } catch (_: Exception) {

                            }
                            // Both configs must be present; if either is null the loading dialog
                            // closes and the config dialog never opens.
                            if (value == null) return@runOnUiThread
                            if (imageConfig == null) return@runOnUiThread
                            dialog.setFrameRateUI(value.frameRate)
                            dialog.setGOPUI(value.gop)
                            dialog.setBitRateUI(value.bitrate)
                            dialog.setResolutionUI(value.resolution)
                            dialog.setEncodingFormatUI(value.encodingFormat)

                            dialog.setFlipModeUI(imageConfig.flip)
                            dialog.show()
                        }
                    }

                    override fun onFailure(error: SkyException?) {
                        runOnUiThread {
                            try {
                                loadDialog.dismiss()
                            } catch (_: Exception) {

                            }
                        }
                    }
                })

            }

            // If reading encoding fails, the dialog still opens with only the flip mode filled in,
            // so the encoding fields keep the dialog's own initial values.
            override fun onFailure(error: SkyException?) {
                C20VideoModel.c20CameraPayload?.getImageConfig(object : CompletionCallbackWith<C20ImageConfig> {
                    override fun onSuccess(imageConfig: C20ImageConfig?) {
                        runOnUiThread {
                            try {
                                loadDialog.dismiss()
                            } catch (_: Exception) {

                            }
                            if (imageConfig == null) return@runOnUiThread
                            dialog.setFlipModeUI(imageConfig.flip)
                            dialog.show()
                        }
                    }

                    override fun onFailure(error: SkyException?) {
                        runOnUiThread {
                            try {
                                loadDialog.dismiss()
                            } catch (_: Exception) {

                            }
                        }
                    }
                })


            }

        })
        // When the payload is null, none of the calls above run any callback, so neither the
        // loading dialog nor the config dialog appears.
        if (C20VideoModel.c20CameraPayload != null) loadDialog.show(supportFragmentManager, "showC20CameraCfgDialog")
    }

    /**
     * Older variant that goes through the presenter with one call per setting instead of the
     * combined encoding config.
     */
    @Deprecated("")
    private fun showCameraCfgDialog() {

        val dialog = C20CameraCfgDialog(this)
        dialog.setDelegate(object : C20CameraCfgDialog.Delegate {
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
                // Each setting is sent separately with a null callback, so failures are not
                // reported. The serial baud rate is written here but not in
                // showC20CameraCfgDialog.
                mPresenter?.setSerialPortBaudRate(c20SerialPortBaudRate, null)
                mPresenter?.setFrameRate(frameRate, null)
                mPresenter?.setGOP(gop, null)
                mPresenter?.setBitRate(bitRate, null)
                mPresenter?.setFlipMode(flipMode, null)
                mPresenter?.setResolution(c20Resolution, null)
                mPresenter?.setEncodingFormat(c20EncodingFormat, null)
                dialog.dismiss()
            }
        })
        // Each getter fills one field when its reply arrives, with a fallback when the value is
        // null: 25 frame rate, 25 GOP, 2000 bitrate, or UNKNOWN for the enums. A failed read
        // leaves that field untouched.
        mPresenter?.getFrameRate(object : CompletionCallbackWith<Int> {
            override fun onSuccess(p0: Int?) {
                runOnUiThread { dialog.setFrameRateUI(p0 ?: 25) }

            }

            override fun onFailure(p0: SkyException?) {
            }
        })
        mPresenter?.getGOP(object : CompletionCallbackWith<Int> {
            override fun onSuccess(p0: Int?) {
                runOnUiThread { dialog.setGOPUI(p0 ?: 25) }

            }

            override fun onFailure(p0: SkyException?) {
            }
        })
        mPresenter?.getBitRate(object : CompletionCallbackWith<Int> {
            override fun onSuccess(p0: Int?) {
                runOnUiThread { dialog.setBitRateUI(p0 ?: 2000) }
            }

            override fun onFailure(p0: SkyException?) {
            }
        })
        mPresenter?.getFlipMode(object : CompletionCallbackWith<FlipMode> {
            override fun onSuccess(p0: FlipMode?) {
                runOnUiThread { dialog.setFlipModeUI(p0 ?: FlipMode.UNKNOWN) }

            }

            override fun onFailure(p0: SkyException?) {
            }
        })
        mPresenter?.getResolution(object : CompletionCallbackWith<C20Resolution> {
            override fun onSuccess(p0: C20Resolution?) {
                runOnUiThread { dialog.setResolutionUI(p0 ?: C20Resolution.UNKNOWN) }

            }

            override fun onFailure(p0: SkyException?) {
            }
        })
        mPresenter?.getEncodingFormat(object : CompletionCallbackWith<C20EncodingFormat> {
            override fun onSuccess(p0: C20EncodingFormat?) {
                runOnUiThread { dialog.setEncodingFormatUI(p0 ?: C20EncodingFormat.UNKNOWN) }

            }

            override fun onFailure(p0: SkyException?) {
            }
        })

        mPresenter?.getSerialPortBaudRate(object : CompletionCallbackWith<C20SerialPortBaudRate> {
            override fun onSuccess(p0: C20SerialPortBaudRate?) {
                runOnUiThread { dialog.setSerialPortBaudRateUI(p0 ?: C20SerialPortBaudRate.UNKNOWN) }
            }

            override fun onFailure(p0: SkyException?) {
            }
        })


        // Shown at once, before any reply, so the fields fill in while the dialog is already
        // visible.
        dialog.show()
    }

    override fun createPresenter(): C20VideoContract.Presenter = C20VideoPresenter()

    /**
     * The as? cast gives null when the presenter is not a VideoPresenter, and every caller treats
     * that as "do nothing".
     */
    internal val videoPresenter: VideoPresenter<*, *>?
        get() = mPresenter as? VideoPresenter<*, *>

    /**
     * Stopping first makes every onStart begin a fresh session. IOException from stop or start is
     * reported with a toast and does not propagate.
     */
    private fun resetVideo() {
        try {
            videoView?.stop()

            // VIDEO_SWITCH defaults to 1, so playback resumes unless the preference is set to
            // another value.
            val uiIsShowVideo = SPUtil.getInt(LibKit.context, "VIDEO_SWITCH", 1)
            if (uiIsShowVideo == 1) videoView?.start()
        } catch (e: IOException) {
            Toast.makeText(this, getString(R.string.playback_failed), Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Order: restart video, reset control and reconnect, apply custom buttons, start the model
     * poll, then update the test panel's visibility.
     */
    override fun onStart() {
        super.onStart()
        resetVideo()
        // closeControl runs before createConnect, so any previous control session is closed before
        // a new connection is made.
        mPresenter?.closeControl()
        mPresenter?.createConnect()
        // Custom remote-control buttons are applied only when pan-tilt remote control is enabled
        // in floatingActionCollect.
        if (floatingActionCollect.isEnableRemoteControlPanTilt) {
            videoPresenter?.useCustomRemoteControlButtons(ButtonConfigHelper.getButtonConfigs())
        }

        // Starts the self-reposting poll; onStop removes it, so only one copy runs per start/stop
        // cycle.
        LibKit.handler?.post(syncStateRunnale)
        showImageTest()
    }

    private fun showImageTest() {
        // IMAGE_SWITCH defaults to 0, so the test panel is hidden unless it is turned on. The
        // counters keep running while the panel is hidden.
        var isshow = SPUtil.getInt(LibKit.context, "IMAGE_SWITCH", 0);
        LogUtils.test("cxc-isshow= " + isshow)
        if (isshow == 1) {
            FrNewTest?.visibility = View.VISIBLE
        } else {
            FrNewTest?.visibility = View.GONE
        }
    }

    /**
     * Binds the test panel views. Until this runs, refreshNewTestTv stores nothing and
     * showImageTest changes nothing.
     */
    private fun initNewTestTV() {
        isstart = true
        FrNewTest = findViewById(R.id.fr_new_test)
        mNewTestButton = findViewById(R.id.my_new_test_button)
        mnewTestTv = findViewById(R.id.flight_data_new_test)
        // The button only flips isstart, which pauses or resumes the overlay counter. The text
        // shown and the values stored stay as they are.
        mNewTestButton?.setOnClickListener {
            if (isstart) {
                isstart = false
            } else {
                isstart = true
            }
            LogUtils.test("cxc-onlick-")
        }
    }

    override fun onStop() {
        super.onStop()
        // Stopping playback and removing the poll here undoes what onStart began. The control
        // connection is closed only in finish and onStart.
        videoView?.stop()

        LibKit.handler?.removeCallbacks(syncStateRunnale)
    }

    /**
     * finish stops the video, closes control and disconnects the RC that onCreate connected. This
     * happens only on an explicit finish, not on every destroy.
     */
    override fun finish() {
        super.finish()
        videoView?.stop()
        mPresenter?.closeControl()
        RCSDKManager.disconnectRC()

    }

    override fun attachLayoutRes() = R.layout.activity_c20_video

    override fun useEventBus() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags and settingsType are set before super.onCreate, so they are in place before
        // the base class runs its setup. The RC connect comes after it.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN)
        CacheHelper.settingsType = SelectDeviceEnum.C20
        super.onCreate(savedInstanceState)
        RCSDKManager.connectToRC()
    }


    /**
     * Although declared down here, it is initialized when the activity is constructed, so it
     * exists before onCreate and initView use it.
     */
    private val floatingActionCollect = FloatingActionCollect()
    override fun onDestroy() {
        super.onDestroy()
        // The tracker is released only once the activity is destroyed, after the base class's own
        // teardown.
        floatingActionCollect.trackerHelper.releaseTracker()
    }


    /**
     * Presenter callback; the record-state display is left to floatingActionCollect.
     */
    override fun setRecordState(isRecord: Boolean) {
        floatingActionCollect.setRecordState(this, isRecord)
    }

    /**
     * The dialog is shown right away; the current mode is applied when getDayNightMode replies,
     * and a write happens only on confirm.
     */
    private fun showDayNightModeDialog() {

        val dialog = DayNightCfgDialog(this)
        dialog.setDelegate(object : DayNightCfgDialog.Delegate {
            override fun onConfirm(mode: DayNightCfgDialog.DayNightMode) {
                // One-to-one mapping from the dialog's three modes to the payload's.
                val t = when (mode) {
                    DayNightCfgDialog.DayNightMode.AUTO -> {
                        C20DayNightMode.AUTO
                    }

                    DayNightCfgDialog.DayNightMode.DAY -> {
                        C20DayNightMode.DAY
                    }

                    DayNightCfgDialog.DayNightMode.NIGHT -> {
                        C20DayNightMode.NIGHT
                    }
                }
                // A null error means success. Any error gives the same generic failure toast,
                // without its message.
                mPresenter?.setDayNightMode(t) {
                    if (it == null) {
                        ToastShow.showMsg(R.string.message_tip_operation_succeed)
                    } else {
                        ToastShow.showMsg(R.string.message_tip_operation_failed)
                    }
                }
            }
        })

        // A null reply is reported as a failure. A value other than AUTO, DAY or NIGHT leaves the
        // dialog as initialised.
        mPresenter?.getDayNightMode(object : CompletionCallbackWith<C20DayNightMode> {
            override fun onSuccess(p0: C20DayNightMode?) {
                runOnUiThread {
                    if (p0 == null) {
                        ToastShow.showMsg(R.string.message_tip_operation_failed)
                        return@runOnUiThread
                    }
                    when (p0) {
                        C20DayNightMode.AUTO -> {
                            dialog.initUI(DayNightCfgDialog.DayNightMode.AUTO)
                        }

                        C20DayNightMode.DAY -> {
                            dialog.initUI(DayNightCfgDialog.DayNightMode.DAY)
                        }

                        C20DayNightMode.NIGHT -> {
                            dialog.initUI(DayNightCfgDialog.DayNightMode.NIGHT)
                        }

                        else -> {

                        }
                    }
                }
            }

            override fun onFailure(p0: SkyException?) {
                runOnUiThread {
                    ToastShow.showMsg(R.string.message_tip_operation_failed)
                }
            }
        })
        dialog.show()
    }

    private var isZoomRunAtTracker = false
    private val stopZoomRunnable = Runnable {
        if (isZoomRunAtTracker) {
            isZoomRunAtTracker = false
            mPresenter?.control(Control.STOP)
        }
    }
    private var isstart = false;

    /**
     * needGetCameraModel is true only between onResume and onPause, so the poll queries the camera
     * only while the screen is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        needGetCameraModel = true
    }

    override fun onPause() {
        super.onPause()
        needGetCameraModel = false
    }

    internal var needGetCameraModel = false
    /**
     * Every 2000 ms, while needGetCameraModel is true, asks the camera for its model. If it maps
     * to a different known device than C20, it offers to switch to that device's screen.
     */
    private var syncStateRunnale: Runnable = object : Runnable {
        override fun run() {
            if (needGetCameraModel) {
                C20VideoModel.getCameraModel(object : CompletionCallbackWith<String> {
                    override fun onSuccess(p0: String?) {
                        // Checked again inside the reply because the activity may have paused
                        // while the request was pending.
                        if (needGetCameraModel) {
                            val t: SelectDeviceEnum = CacheHelper.cameraModelToSelectDeviceEnum(p0)
                            // NONE (an unrecognised model) and a C20 result are both ignored, with
                            // no prompt shown.
                            if (t != SelectDeviceEnum.NONE && t != CacheHelper.settingsType) {
                                //跳转提示
                                var tipStr =
                                    getString(R.string.tips_camera_select_no_ok)
                                tipStr = String.format(tipStr, t.showName)
                                // Confirming opens the matching device's activity and finishes
                                // this one through CacheHelper.
                                DialogUtil.showDialog(
                                    this@C20VideoActivity,
                                    tipStr
                                ) { dialogInterface: DialogInterface, i: Int ->
                                    CacheHelper.gotoCameraActivityAndFinish(
                                        this@C20VideoActivity,
                                        t
                                    )
                                    dialogInterface.dismiss()
                                }.show()

                            }
                            // Cleared after any successful reply, matching or not, so the model is
                            // checked once per resume. Failures leave it set, so the poll retries.
                            needGetCameraModel = false
                        }
                    }

                    override fun onFailure(p0: SkyException?) {
                    }
                })
            }

            // The reschedule does not depend on the flag, so the runnable keeps running until
            // onStop removes it.
            LibKit.handler?.postDelayed(this, 2000)
        }
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN. It re-reads the path, decoder and
     * transport and starts playback without stopping it first, unlike resetVideo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotifyReplayVideo) {
        videoView?.url = videoPresenter?.getPath()
        videoView?.usingMediaCodec = videoPresenter?.getMediacodec() ?: true
        videoView?.rtspTranstype = if (mPresenter?.getRTSPModeTCP() == true) RtspTransport.TCP else RtspTransport.UDP
        LogUtils.test("Mediacodec:" + videoPresenter?.getMediacodec())
        videoView?.start()
    }

}
