package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.GimbalMoveMode
import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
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
    fun getModel(callBack: CompletionCallbackWith<String>) = core.sendCmdData("AT+VER -?", ModelCallback(callBack, core))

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
}
