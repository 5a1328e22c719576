package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.GimbalMoveMode
import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import kotlin.math.abs
import kotlin.math.sign
import com.galbedex.rcsdk.common.pipeline.Pipeline
import com.galbedex.rcsdk.internal.payload.ModelCallback

/** A payload with a gimbal: the #TP gimbal frames of GalbedexGimbalControlCore. */
abstract class BaseGimbalPayload(pipeline: Pipeline, connectId: String) :
    BasePayload(PayloadIndexType.MAIN, pipeline, connectId) {

    /** How remote-controller buttons move the gimbal, and how fast (the same units as controlYaw). */
    @Volatile
    var rcButtonControlSpeedMode = GimbalMoveMode.UNIFORM_SPEED
        private set

    @Volatile
    var rcButtonControlMaxSpeed = 60f
        private set

    @Volatile
    var rcButtonControlUniformSpeed = 60f
        private set

    /** Scales every remote-controller speed, e.g. 0.4 on a zoomed-in or thermal picture. */
    @Volatile
    var rcButtonControlSpeedScale = 1f
        private set

    fun controlYaw(speed: Float) = core.controlYaw(speed)

    fun controlPitch(speed: Float) = core.controlPitch(speed)

    fun gotoYaw(angle: Float) = core.gotoYaw(angle)

    fun gotoPitch(angle: Float) = core.gotoPitch(angle)

    fun gotoRoll(angle: Float) = core.gotoRoll(angle)

    fun akey(key: AKey) = core.akey(key)

    fun setGimbalAssemblyMode(mode: GimbalAssemblyMode) = core.setGimbalAssemblyMode(mode)

    fun setGimbalCalibration(calibration: GimbalCalibration) = core.setGimbalCalibration(calibration)

    fun setGimbalControlMode(mode: GimbalControlMode) = core.setGimbalControlMode(mode)

    fun setGimbalFineTuning(fineTuning: GimbalFineTuning) = core.setGimbalFineTuning(fineTuning)

    /** The gimbal's model name, the -h option of the AT+VER -? reply. */
    fun getModel(callBack: CompletionCallbackWith<in String>) = core.sendCmdData("AT+VER -?", ModelCallback(object : CompletionCallbackWith<String> {
        override fun onSuccess(value: String) = callBack.onSuccess(value)
        override fun onFailure(error: SkyException) = callBack.onFailure(error)
    }, core))

    fun setRCButtonControlSpeedMode(mode: GimbalMoveMode) {
        rcButtonControlSpeedMode = mode
    }

    fun setRCButtonControlMaxSpeed(speed: Float) {
        rcButtonControlMaxSpeed = speed
    }

    fun setRCButtonControlUniformSpeed(speed: Float) {
        rcButtonControlUniformSpeed = speed
    }

    fun setRCButtonControlSpeedScale(scale: Float) {
        rcButtonControlSpeedScale = scale
    }

    /**
     * Channel values run 1000..2000. A stick (yaw, pitch) moves the gimbal by its distance from
     * 1500 (a 5 % dead band stops it): at the uniform speed, or up to the maximum speed, times
     * the speed scale. A switch acts when pushed above 1700; DOWN_MID goes down above 1700 and to
     * the middle otherwise, DOWN_MID_TOP down below 1300, middle between, top above 1700.
     */
    override fun onHandleButton(action: ButtonAction, oldValue: Int, newValue: Int, buttonValues: IntArray, callback: CompletionCallback) {
        val pressed = newValue > 1700
        when (action) {
            ButtonAction.GIMBAL_YAW, ButtonAction.GIMBAL_YAW_LOCK, ButtonAction.GIMBAL_YAW_REVERSE,
            ButtonAction.GIMBAL_PITCH, ButtonAction.GIMBAL_PITCH_LOCK, ButtonAction.GIMBAL_PITCH_REVERSE -> {
                val speed = stickSpeed(newValue)
                if (speed == 0f && stickSpeed(oldValue) == 0f) return
                val reverse = action == ButtonAction.GIMBAL_YAW_REVERSE || action == ButtonAction.GIMBAL_PITCH_REVERSE
                val signed = if (reverse) -speed else speed
                if (action.name.startsWith("GIMBAL_YAW")) controlYaw(signed) else controlPitch(signed)
            }
            ButtonAction.GIMBAL_TOP -> if (pressed) akey(AKey.TOP) else return
            ButtonAction.GIMBAL_MID -> if (pressed) akey(AKey.MID) else return
            ButtonAction.GIMBAL_DOWN -> if (pressed) akey(AKey.DOWN) else return
            ButtonAction.GIMBAL_DOWN_MID -> akey(if (pressed) AKey.DOWN else AKey.MID)
            ButtonAction.GIMBAL_DOWN_MID_TOP -> akey(if (newValue < 1300) AKey.DOWN else if (pressed) AKey.TOP else AKey.MID)
            else -> return
        }
        callback.onResult(null)
    }

    private fun stickSpeed(value: Int): Float {
        val d = ((value - 1500) / 500f).coerceIn(-1f, 1f)
        if (abs(d) < 0.05f) return 0f
        val speed = if (rcButtonControlSpeedMode.isUniformSpeedMode) sign(d) * rcButtonControlUniformSpeed else d * rcButtonControlMaxSpeed
        return speed * rcButtonControlSpeedScale
    }
}
