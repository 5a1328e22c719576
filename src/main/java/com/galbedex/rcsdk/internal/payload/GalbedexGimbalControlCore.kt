/*
 * Drives a gimbal over a text command channel whose connection check and writer are supplied by a
 * subclass. Motion, mode and fine-tuning calls write and forget: each builds a command string,
 * appends a one-byte checksum through genSendControlCmd and writes it, with no reply awaited.
 * Queries such as the version go through sendCmdData, which queues a request on a RequestHandler.
 * Raw bytes passed to receiveData are cut into frames by FrameParser, and those frames are handed
 * to the same handler, which completes the pending request. Result callbacks are posted through
 * TaskExecutor, and release clears the handler.
 */
package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.DisconnectException
import com.galbedex.rcsdk.common.error.ErrorException
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.error.TimeoutException
import com.galbedex.rcsdk.common.payload.AKey
import com.galbedex.rcsdk.common.payload.GimbalAssemblyMode
import com.galbedex.rcsdk.common.payload.GimbalCalibration
import com.galbedex.rcsdk.common.payload.GimbalControlMode
import com.galbedex.rcsdk.common.payload.GimbalFineTuning
import com.galbedex.rcsdk.frame.FrameParser
import com.galbedex.rcsdk.log.Logger
import com.galbedex.rcsdk.runtime.AppSettings
import com.galbedex.rcsdk.runtime.ByteConverter
import com.galbedex.rcsdk.runtime.RequestHandler
import com.galbedex.rcsdk.runtime.TaskExecutor

internal abstract class GalbedexGimbalControlCore {

    /**
     * Only gates printLog; it does not change what is sent.
     */
    var isDebug = false

    /**
     * Shared by sendCmdData, which queues requests, and receiveData, which delivers responses;
     * every request uses tag "0".
     */
    private val asyncRequestHandler = RequestHandler<String>()

    private val atParseHelper: FrameParser = FrameParser()

    abstract fun isConnected(): Boolean

    abstract fun writeData(cmd: String)

    /**
     * These helpers post the callback through TaskExecutor instead of calling it inline, and a
     * null callback is ignored.
     */
    private fun callOnResult(callback: CompletionCallback?, error: SkyException?) {
        TaskExecutor.post { callback?.onResult(error) }
    }

    private fun <T> callOnSuccess(callBack: CompletionCallbackWith<T>?, value: T) {
        TaskExecutor.post { callBack?.onSuccess(value) }
    }

    private fun callOnFailure(callBack: CompletionCallbackWith<*>?, error: SkyException) {
        TaskExecutor.post { callBack?.onFailure(error) }
    }

    private fun printLog(log: String) {
        if (isDebug) {
            Logger.instance.log(log)
        }
    }

    /**
     * When disconnected, it fails at once with DisconnectException and queues nothing; otherwise
     * the command is written with a trailing CRLF when the handler runs send.
     */
    internal fun sendCmdData(sendData: String, callBack: CompletionCallbackWith<String>?) {
        if (!isConnected()) {
            callOnFailure(callBack, DisconnectException())
            return
        }
        val request = RequestHandler.Request(tag = "0",
            send = {
                printLog("发送数据:$sendData")
                writeData("$sendData\r\n")
            },
            matcher = ResponseMatcher(),
            responseListener = object : RequestHandler.ResponseListener<String> {
                override fun onResponse(request: RequestHandler.Request<String>, data: String) {
                    printLog("接收指令数据:$data")
                    // Any response containing "AT+OK", ignoring case, counts as success and is
                    // passed on whole; anything else fails with the response text wrapped in
                    // ErrorException.
                    if (data.contains("AT+OK", true)) {
                        callOnSuccess(callBack, data)
                    } else {
                        callOnFailure(callBack, ErrorException(Exception(data)))
                    }
                }

                override fun onResponseTimeout(request: RequestHandler.Request<String>) {
                    callOnFailure(callBack, TimeoutException())
                }
            })
        asyncRequestHandler.send(request)
    }

    /** 在指令末尾追加其 UTF-8 字节累加和的校验值 **/
    private fun genSendControlCmd(cmd: String): String {
        // The checksum is the sum of the UTF-8 bytes, kept modulo 256 by the final toByte. Signed
        // bytes can subtract, but the low 8 bits still equal the unsigned byte sum. For example,
        // "AB" gives 65+66=131, and the byte 0x83 is passed to toHexString.
        var sum = 0.toChar()
        for (byte in cmd.toByteArray(Charsets.UTF_8)) {
            sum += byte.toInt()
        }
        var appendCmd = cmd
        val value = ByteConverter.toHexString(sum.code.toByte())!!
        appendCmd += value
        return appendCmd
    }

    /**
     * Splits the trimmed response on single spaces and takes the first token that contains arg,
     * ignoring case, with arg removed. For example, "AT+OK -v12" with "-v" gives "12". It returns
     * null when no token matches.
     */
    internal fun getResultArgument(s: String, arg: String): String? {
        val cmdSplit = s.trim().split(" ")
        for (split in cmdSplit) {
            if (split.contains(arg, true)) {
                return split.replace(arg, "", true).trim()
            }
        }
        return null
    }

    /** yaw（偏航角）转到指定角度，超出 -90~90 时取边界值 **/
    fun gotoYaw(angle: Float) {
        // Degrees become hundredths, truncated toward zero and clamped to ±9000. For example,
        // 45.678 becomes 4567, and 120 becomes 9000.
        val angleValue = (angle * 100).toInt()
        val safetyAngle = if (angleValue in -9000..9000) {
            angleValue
        } else if (angleValue > 9000) {
            9000
        } else if (angleValue < -9000) {
            -9000
        } else {
            0
        }
        // After clamping, the value always fits in a Short.
        var hexStr = ByteConverter.shortToHexString(safetyAngle.toShort())
        val cmd = "#TPUG6wGAY${hexStr}10"
        writeData(genSendControlCmd(cmd))
    }

    /** Pitch（俯仰角）转到指定角度，超出 -90~90 时取边界值 **/
    fun gotoPitch(angle: Float) {
        // Same scaling and clamping as gotoYaw, sent with the GAP tag.
        val angleValue = (angle * 100).toInt()
        val safetyAngle = if (angleValue in -9000..9000) {
            angleValue
        } else if (angleValue > 9000) {
            9000
        } else if (angleValue < -9000) {
            -9000
        } else {
            0
        }
        var hexStr = ByteConverter.shortToHexString(safetyAngle.toShort())
        val cmd = "#TPUG6wGAP${hexStr}10"
        writeData(genSendControlCmd(cmd))
    }

    /** Roll（滚转角）转到指定角度，超出 -90~90 时取边界值 **/
    fun gotoRoll(angle: Float) {
        // Same scaling and clamping as gotoYaw, sent with the GAR tag.
        val angleValue = (angle * 100).toInt()
        val safetyAngle = if (angleValue in -9000..9000) {
            angleValue
        } else if (angleValue > 9000) {
            9000
        } else if (angleValue < -9000) {
            -9000
        } else {
            0
        }
        var hexStr = ByteConverter.shortToHexString(safetyAngle.toShort())
        val cmd = "#TPUG6wGAR${hexStr}10"
        writeData(genSendControlCmd(cmd))
    }

    /**
     * @param pitchAngle 俯仰角，超出 -90~90 时取边界值
     * @param yawAngle 偏航角，超出 -90~90 时取边界值
     */
    fun gotoYawPitch(yawAngle: Float, pitchAngle: Float) {
        val yawAngleValue = (yawAngle * 100).toInt()
        val safetyYawAngle = if (yawAngleValue in -9000..9000) {
            yawAngleValue
        } else if (yawAngleValue > 9000) {
            9000
        } else if (yawAngleValue < -9000) {
            -9000
        } else {
            0
        }
        var hexStr = ByteConverter.shortToHexString(safetyYawAngle.toShort())

        val pitchAngleValue = (pitchAngle * 100).toInt()
        val safetyPitchAngle = if (pitchAngleValue in -9000..9000) {
            pitchAngleValue
        } else if (pitchAngleValue > 9000) {
            9000
        } else if (pitchAngleValue < -9000) {
            -9000
        } else {
            0
        }
        var pitchHexStr = ByteConverter.shortToHexString(safetyPitchAngle.toShort())

        // Yaw and pitch are each clamped as in gotoYaw, and each hex value is followed by "10", in
        // yaw-then-pitch order.
        val cmd = "#TPUGCwGAM${hexStr}10${pitchHexStr}10"
        writeData(genSendControlCmd(cmd))
        printLog("发送数据:" + genSendControlCmd(cmd))
    }

    /** yaw（偏航角）移动速度 **/
    fun controlYaw(speed: Float) {
        // The speed is divided by AppSettings.speedDivisor, truncated and clamped to
        // minValue..maxValue, and only the low 8 bits are sent. For example, with a divisor of 2,
        // a speed of 7.9 gives 3.
        val speedValue = (speed / AppSettings.speedDivisor).toInt()
            .coerceAtMost(AppSettings.maxValue)
            .coerceAtLeast(AppSettings.minValue)
        var hexStr = ByteConverter.toHexString(speedValue.toByte())
        val cmd = "#TPUG2wGSY${hexStr}"
        writeData(genSendControlCmd(cmd))
    }

    /** Pitch（俯仰角）移动速度 **/
    fun controlPitch(speed: Float) {
        val speedValue = (speed / AppSettings.speedDivisor).toInt()
            .coerceAtMost(AppSettings.maxValue)
            .coerceAtLeast(AppSettings.minValue)
        var hexStr = ByteConverter.toHexString(speedValue.toByte())
        val cmd = "#TPUG2wGSP${hexStr}"
        writeData(genSendControlCmd(cmd))
    }

    /**
     * @param yawSpeed 偏航角移动速度
     * @param pitchSpeed 俯仰角移动速度
     */
    fun controlYawPitch(yawSpeed: Float, pitchSpeed: Float) {
        val speedValue = (yawSpeed / AppSettings.speedDivisor).toInt()
            .coerceAtMost(AppSettings.maxValue)
            .coerceAtLeast(AppSettings.minValue)
        val hexStr1 = ByteConverter.toHexString(speedValue.toByte())

        val speedValue2 = (pitchSpeed / AppSettings.speedDivisor).toInt()
            .coerceAtMost(AppSettings.maxValue)
            .coerceAtLeast(AppSettings.minValue)
        val hexStr2 = ByteConverter.toHexString(speedValue2.toByte())

        // The yaw byte comes first, then the pitch byte.
        val cmd = "#TPUG4wGSM${hexStr1}${hexStr2}"
        writeData(genSendControlCmd(cmd))
    }

    /**
     * The two commands differ only in the final 01/00.
     */
    fun setPushAttitudeEnable(enable: Boolean) {
        if (enable) {
            writeData(genSendControlCmd("#TPUG2wGAA01"))
        } else {
            writeData(genSendControlCmd("#TPUG2wGAA00"))
        }
    }

    /**
     * Each direction maps to a fixed PTZ code. Any other value maps to an empty command, which
     * still gets a checksum and is written.
     */
    fun akey(key: AKey) {
        val cmd: String = when (key) {
            AKey.MID -> "#TPUG2wPTZ05"
            AKey.TOP -> "#TPUG2wPTZ01"
            AKey.DOWN -> "#TPUG2wPTZ02"
            AKey.LEFT -> "#TPUG2wPTZ03"
            AKey.RIGHT -> "#TPUG2wPTZ04"
            else -> ""
        }
        writeData(genSendControlCmd(cmd))
    }

    fun setGimbalAssemblyMode(mode: GimbalAssemblyMode) {
        val cmd: String = when (mode) {
            GimbalAssemblyMode.HOISTING -> "#TPUG2wPTZ0A"
            GimbalAssemblyMode.INVERSION -> "#TPUG2wPTZ0B"
            else -> ""
        }
        writeData(genSendControlCmd(cmd))
    }

    fun setGimbalCalibration(calibration: GimbalCalibration) {
        val cmd: String = when (calibration) {
            GimbalCalibration.V_CALIBRATION -> "#TPUG2wPTZ0D"
            GimbalCalibration.H_CALIBRATION -> "#TPUG2wPTZ0C"
            else -> ""
        }
        writeData(genSendControlCmd(cmd))
    }

    fun setGimbalControlMode(mode: GimbalControlMode) {
        val cmd: String = when (mode) {
            GimbalControlMode.FOLLOW -> "#TPUG2wPTZ06"
            GimbalControlMode.LOCK_HEAD -> "#TPUG2wPTZ07"
            GimbalControlMode.FOLLOW_SWITCH -> "#TPUG2wPTZ08"
            else -> ""
        }
        writeData(genSendControlCmd(cmd))
    }

    fun setGimbalFineTuning(fineTuning: GimbalFineTuning) {
        val cmd: String = when (fineTuning) {
            GimbalFineTuning.X_ADD -> "#TPUG2wPTZ0E"
            GimbalFineTuning.X_SUBTRACT -> "#TPUG2wPTZ0F"
            GimbalFineTuning.Y_ADD -> "#TPUG2wPTZ10"
            GimbalFineTuning.Y_SUBTRACT -> "#TPUG2wPTZ11"
            GimbalFineTuning.Z_ADD -> "#TPUG2wPTZ12"
            GimbalFineTuning.Z_SUBTRACT -> "#TPUG2wPTZ13"
            GimbalFineTuning.CLEAR -> "#TPUG2wPTZ14"
            else -> ""
        }
        writeData(genSendControlCmd(cmd))
    }

    /**
     * The "-v" argument is read as an integer number of tenths, so "12" gives "1.2", formatted
     * with the default locale. A missing argument becomes "", and toInt then throws, which gives
     * DataAbortException.
     */
    fun getVersion(callBack: CompletionCallbackWith<String>) {
        sendCmdData("AT+VER -?", object : CompletionCallbackWith<String> {
            override fun onSuccess(result: String) {
                try {
                    val getVersion = getResultArgument(result, "-v") ?: ""
                    callBack.onSuccess(String.format("%.1f", getVersion.toInt() / 10f))
                } catch (e: Exception) {
                    callBack.onFailure(DataAbortException())
                }
            }

            override fun onFailure(error: SkyException) {
                callBack.onFailure(error)
            }
        })
    }


    /**
     * Sends the same AT+VER query as getVersion; ModelCallback gets this core along with the
     * caller's callback.
     */
    fun getModel(callBack: CompletionCallbackWith<String>) {
        sendCmdData("AT+VER -?", ModelCallback(callBack, this))
    }


    /**
     * Only when extractFrame returns a frame are its bytes decoded with the default charset and
     * delivered to the pending request.
     */
    fun receiveData(data: ByteArray) {
        atParseHelper.extractFrame(data)?.let { asyncRequestHandler.deliver(String(it)) }
    }

    /**
     * Calls clear on the request handler shared by sendCmdData and receiveData.
     */
    fun release() {
        asyncRequestHandler.clear()
    }
}
