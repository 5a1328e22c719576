/*
 * Abstract base presenter for the video screen that turns remote-control channel data, on-screen
 * joystick input and touch drags into gimbal yaw and pitch speed commands, and routes button
 * presses to subclass handlers. Subclasses supply the actual device calls through the abstract
 * methods. initButtonHelper must run before useCustomRemoteControlButtons, because it creates the
 * button helpers that the later call configures. It also starts the virtual rocker, which feeds
 * raw channel arrays to both helpers. The record flag is shared between the button listener and
 * subclasses, and destroyButtonHelper tears the helpers and the rocker down again.
 */
package com.galbedex.camerafpv.base.mvp

import com.galbedex.camerafpv.helper.VirtualRockerHelper
import com.galbedex.camerafpv.mvp.presenter.C10VideoPresenter
import com.galbedex.camerafpv.mvp.presenter.C20VideoPresenter
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.GimbalMoveMode
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.ButtonConfig
import com.galbedex.rcsdk.common.button.ButtonHandler
import com.galbedex.rcsdk.common.button.ButtonHandlerListener
import com.galbedex.rcsdk.common.button.ButtonHelper
import com.galbedex.rcsdk.common.payload.AKey
import com.galbedex.rcsdk.common.payload.GimbalAssemblyMode
import com.galbedex.rcsdk.common.payload.GimbalCalibration
import com.galbedex.rcsdk.common.payload.GimbalControlMode
import com.galbedex.rcsdk.common.payload.GimbalFineTuning
import com.galbedex.rcsdk.common.payload.VideoEffectConfig
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Speed commands from every input path end in controlPTZ or controlPTZForTarget. Both scale their
 * output by mMoveGear, so the top speed is mMoveGear * 10, which is 20 with the default gear of 2.
 */
abstract class VideoPresenter<M : IModel, V : IVideoView> : BasePresenter<M, V>() {
    // These fields are also read and written through the Java-style accessors below.
    @get:JvmName("controlSpeedScaleValue") @set:JvmName("controlSpeedScaleValue")
    var controlSpeedScale: Float = 1.0f
    @get:JvmName("mMoveModeValue") @set:JvmName("mMoveModeValue")
    var mMoveMode: GimbalMoveMode = GimbalMoveMode.UNIFORM_SPEED

    private var buttonHelper: ButtonHelper? = null
    private var buttonHelper2: ButtonHelper? = null
    @get:JvmName("ledOpenValue") @set:JvmName("ledOpenValue")
    protected var ledOpen: Boolean = false
    /**
     * Marked volatile so a value written in the button listener callback is visible to any other
     * thread that reads it.
     */
    @Volatile
    @get:JvmName("isRecordValue") @set:JvmName("isRecordValue")
    protected var isRecord: Boolean = false
    @get:JvmName("mMoveGearValue") @set:JvmName("mMoveGearValue")
    var mMoveGear: Int = 2
    fun getControlSpeedScale() = controlSpeedScale
    fun setControlSpeedScale(scale: Float) { controlSpeedScale = scale }
    fun getMMoveMode() = mMoveMode
    fun setMMoveMode(mode: GimbalMoveMode) { mMoveMode = mode }
    fun getMMoveGear() = mMoveGear
    fun setMMoveGear(gear: Int) { mMoveGear = gear }
    protected fun getLedOpen() = ledOpen
    protected fun setLedOpen(open: Boolean) { ledOpen = open }
    protected fun isRecord() = isRecord
    protected fun setRecord(record: Boolean) { isRecord = record }

    private var virtualRockerHelper: VirtualRockerHelper? = null

    /**
     * Wall-clock time in milliseconds of the last touch-driven gimbal update, used by
     * onRotateGimbal to throttle updates to one every 40 ms.
     */
    private var lastFPVInteractionWidgetControlPTZTime = 0L

    private var lastX = 0

    private var lastY = 0

    fun initButtonHelper() {
        buttonHelper = ButtonHelper().also {
            it.removeListener(buttonHelperListener)
        }
        buttonHelper?.addListener(buttonHelperListener)

        // Only the C10 second helper gets the record listener, so recording results from the C20
        // second helper never flip isRecord. For other subclasses, buttonHelper2 keeps its
        // previous value, which is null after construction or after destroyButtonHelper.
        if (this is C10VideoPresenter) {
            buttonHelper2 = ButtonHelper().also {
                it.removeListener(buttonHelperListener)
            }
            buttonHelper2?.addListener(buttonHelperListener)
        } else if (this is C20VideoPresenter) {
            buttonHelper2 = ButtonHelper()
        }

        virtualRockerHelper =
            VirtualRockerHelper(RCSDKManager.deviceType).also {
                // Each channel array from the rocker goes to both helpers, so one stick or button
                // frame can trigger handlers on both.
                it.rcChannelValueListener = { rcChanData: IntArray ->
                    buttonHelper?.receiveButtonData(rcChanData)
                    buttonHelper2?.receiveButtonData(rcChanData)
                }
            }
        virtualRockerHelper?.start()
    }

    fun destroyButtonHelper() {
        buttonHelper?.removeListener(buttonHelperListener)
        buttonHelper?.stop()
        buttonHelper = null
        if (this is C10VideoPresenter) {
            buttonHelper2?.removeListener(buttonHelperListener)
        }
        buttonHelper2?.stop()
        buttonHelper2 = null

        // The rocker is closed but its reference is kept, so calling initButtonHelper again
        // creates and starts a new one.
        virtualRockerHelper?.close()
    }

    /**
     * A null list stops both helpers and leaves them stopped. Otherwise each helper is stopped,
     * reconfigured, then restarted. If a handler getter returns null, setConfig is skipped, but
     * that helper still restarts with whatever configuration it already had.
     */
    fun useCustomRemoteControlButtons(configs: List<ButtonConfig>?) { // 设置遥控器按键对应的处理函数
        if (configs == null) {
            buttonHelper?.stop()
            buttonHelper2?.stop()
        } else {
            buttonHelper?.stop()
            val buttonHandler1 = getButtonHandler1()
            if (buttonHandler1 != null)
                buttonHelper?.setConfig(configs, buttonHandler1)
            buttonHelper?.start()

            buttonHelper2?.stop()
            val buttonHandler2 = getButtonHandler2()
            if (buttonHandler2 != null)
                buttonHelper2?.setConfig(configs, buttonHandler2)
            buttonHelper2?.start()
        }
    }

    private val buttonHelperListener: ButtonHandlerListener =
        object : ButtonHandlerListener {
            override fun onButtonActionResult(buttonAction: ButtonAction, success: Boolean) {
                // 录像操作成功后同步录像状态
                if (buttonAction == ButtonAction.CAMERA_RECORDVIDEO && success) {
                    // The flag is flipped rather than read from the device. It stays correct only
                    // while every successful record action alternates between start and stop.
                    isRecord = !isRecord
                    mView?.setRecordState(isRecord)
                }
            }
        }

    abstract fun getButtonHandler1(): ButtonHandler?
    abstract fun getButtonHandler2(): ButtonHandler?

    abstract fun setGimbalModel(mode: GimbalControlMode)
    abstract fun gotoYaw(angle: Float)

    abstract fun gotoPitch(angle: Float)

    abstract fun gotoRoll(angle: Float)

    abstract fun moveYaw(speed: Float)

    abstract fun movePitch(speed: Float)

    abstract fun workPattern(ptz: GimbalAssemblyMode)

    abstract fun calibration(ptz: GimbalCalibration)

    abstract fun adjustment(ptz: GimbalFineTuning)

    abstract fun takePicture()

    abstract fun startRecord()

    abstract fun toggleLed()

    abstract fun updateSpeedGear()

    abstract fun setVideoEffectCfg(config: VideoEffectConfig)

    abstract fun akey(aKey: AKey)

    abstract fun getPath2(): String?

    abstract fun getPath(): String?

    abstract fun getMediacodec(): Boolean

    abstract fun sendData(cmd: String)

    @Deprecated("C10使用TCP5001端口发送AT指令，C10Pro分为2条协议")
    abstract fun setIPAndGateway(ip: String, gateway: String)

    /**
     * The angle is in degrees, with 0 pointing straight up: the cosine component drives yaw (xy 0)
     * and the sine component drives pitch (xy 1). Both are scaled by √2. For example, angle 90 and
     * strength 50 give fSpeedX ≈ 70.7, so speedX is 70, while Y is about 0 and is skipped. Then
     * controlPTZ(1, -99, 99, 0, 70) in proportional mode computes 70/99 ≈ 0.707 of 20, and calls
     * movePitch(≈14.1).
     */
    fun movePTZ(angle: Float, strength: Float) {
        val radian = Math.toRadians(angle.toDouble())
        val fSpeedX =
            (strength * sin(radian)) * sqrt(2.0)
        val fSpeedY =
            (strength * cos(radian)) * sqrt(2.0)

        val speedX = fSpeedX.toInt()
        val speedY = fSpeedY.toInt()
        // Both components truncate to 0 for small strengths, so nothing is sent.
        if (speedX == 0 && speedY == 0) return
        if (abs(fSpeedY) > 5) {
            controlPTZ(
                0,
                -99,
                99,
                0,
                speedY,
                1.0f
            )
        }

        if (abs(fSpeedX) > 5) {
            controlPTZ(
                1,
                -99,
                99,
                0,
                speedX,
                1.0f
            )
        }
    }

    //触屏控制云台旋转
    fun onRotateGimbal(
        firstX: Float,
        firstY: Float,
        x: Float,
        y: Float,
        moveDeltaX: Float,
        moveDeltaY: Float,
        viewWidth: Float,
        viewHeight: Float,
        minStepping: Int,
        z: Int
    ) {
        val currentTime = System.currentTimeMillis()
        // Calls within 40 ms of the last accepted one are dropped without sending any command.
        if (currentTime - lastFPVInteractionWidgetControlPTZTime < 40) return

        val minValue = 5f
        // The range is half the shorter view side minus 5. For a 1920×1080 view that is 535, so a
        // drag delta of 200 in proportional mode gives 200/535 ≈ 0.374 of 20, or about 7.5 of yaw
        // speed.
        val maxValue = if (viewWidth > viewHeight) viewHeight / 2 - minValue else viewWidth / 2 - minValue
        val maxValue2 = abs(maxValue).toInt()

        if (abs(moveDeltaX) > minValue) {
            controlPTZ(
                0,
                -maxValue2,
                maxValue2,
                0,
                moveDeltaX.toInt(),
                1.0f
            )
        }

        if (abs(moveDeltaY) > minValue) {
            controlPTZ(
                1,
                -maxValue2,
                maxValue2,
                0,
                -moveDeltaY.toInt(),
                1.0f
            )
        }

        // The timestamp is updated even when neither delta passed the 5-pixel threshold, so that
        // call still starts a new 40 ms window.
        lastFPVInteractionWidgetControlPTZTime = currentTime
    }

    /**
     * This is the same proportional formula as the non-uniform branch of controlPTZ, but it
     * ignores mMoveMode and always scales with stick deflection.
     */
    fun controlPTZForTarget(
        xy: Int,
        minChanValue: Int,
        maxChanValue: Int,
        centerChanValue: Int,
        currChanValue: Int,
        scale: Float
    ) {
        MyLogger.kLog().d("速度： min:$minChanValue,max:$maxChanValue,center:$centerChanValue,curr:$currChanValue")

        val dValue = currChanValue - centerChanValue
        val dAbsDValue = abs(dValue)
        // Half the channel span is the full deflection in one direction. If min equals max, this
        // is 0 and the Int/Float division yields Infinity, which the clamp below turns into 1.
        val dLineValue = abs(maxChanValue - minChanValue) * 0.5f

        // Deflections under 2 from center are treated as a dead zone and send nothing.
        if (abs(dValue) < 2) return
        // 通道值到中间，还有多远的百分比
        var lScale = dAbsDValue / dLineValue
        lScale = if (lScale > 1) 1.0f else if (lScale < 0) 0.0f else lScale
        // 最大速度 = mMoveGear *10
        var speed = lScale * (mMoveGear * 10.0f)
        speed = if (currChanValue > centerChanValue) speed else -speed

        if (xy == 0) {
            moveYaw(speed * scale)
        } else {
            movePitch(speed * scale)
        }
    }

    // 根据遥控器摇杆通道值控制云台运动速度
    fun controlPTZ(
        xy: Int,
        minChanValue: Int,
        maxChanValue: Int,
        centerChanValue: Int,
        currChanValue: Int,
        scale: Float
    ) {
        val dValue = currChanValue - centerChanValue
        val dAbsDValue = abs(dValue)
        val dLineValue = abs(maxChanValue - minChanValue) * 0.5f
        if (abs(dValue) < 2) return

        val speed = mMoveGear * 10.0f
        // In uniform-speed mode any deflection past the dead zone gives full speed (mMoveGear *
        // 10) with the stick's sign. Otherwise the speed grows linearly with deflection up to that
        // maximum. For example, with gear 2, current 50, center 0 and span -99..99, uniform mode
        // gives 20, and proportional mode gives 50/99 × 20 ≈ 10.1.
        var rockerValue: Float = when (mMoveMode.isUniformSpeedMode) {
            true -> if (currChanValue > centerChanValue) speed else -speed
            false -> {
                // 通道值到中间，还有多远的百分比
                var lScale = dAbsDValue / dLineValue
                lScale = if (lScale > 1) 1.0f else if (lScale < 0) 0.0f else lScale
                // 最大速度 = mMoveGear *10
                val speedValue = lScale * (mMoveGear * 10.0f)
                if (currChanValue > centerChanValue) speedValue else -speedValue
            }
        }

        // xy 0 selects yaw, and any other value selects pitch.
        if (xy == 0) {
            moveYaw(rockerValue * scale)
        } else {
            movePitch(rockerValue * scale)
        }
    }

}
