/*
 * Controls a camera payload with an LED by sending AT-style text commands, encoded with
 * toByteArray, through the inherited writeData. onHandleButton passes each event to the base
 * class, then to a camera handler, then to an LED handler, and their overrides call the recording,
 * snapshot and LED methods. The object keeps its own recording flag, LED flag and last exposure
 * settings, and setResolution resends those settings after each video command. Because onReadData
 * ignores incoming bytes, the flags reflect only what this object has sent.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.CameraButtonHandler
import com.galbedex.rcsdk.common.button.LEDButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.pipeline.Pipeline
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 三体相机
 */
class ThreeBodyCamera(
    payloadIndexType: PayloadIndexType,
    pipeline: Pipeline,
    connectId: String
) : BasePayload(payloadIndexType, pipeline, connectId) {
    override fun getPayloadType(): PayloadType {
        return PayloadType.THREE_BODY_CAMERA
    }

    // 相机是否正在录像
    private var isReCord: Boolean = false

    // LED灯是否亮着
    private var LEDOn: Boolean = false

    fun getReCord(): Boolean {
        return isReCord
    }

    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
        // Base handling runs first, then the camera handler and the LED handler, each given the
        // same event and callback.
        super.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        cameraButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        ledButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
    }

    /**
     * 设置CSC参数
     * @param brightness 亮度
     * @param contrast 对比度
     * @param hue 色调
     * @param saturation 饱和度
     */
    fun setCSC(brightness: Int, contrast: Int, hue: Int, saturation: Int) {
        // Locale.US fixes the digit characters; setCSC(10, 20, 30, 40) sends "AT+CSC -l10 -c20
        // -h30 -s40" ending in CR LF.
        val cmd = String.format(
            Locale.US,
            "AT+CSC -l%d -c%d -h%d -s%d\r\n",
            brightness,
            contrast,
            hue,
            saturation
        )
        sendCMDData(cmd)
    }

    /**
     * 切换三体对码得LED灯的开关状态
     */
    fun toggleLED() {
        // The flag flips before the command is chosen, so starting from false the first call sends
        // -e1 and the second sends -e0.
        LEDOn = !LEDOn
        sendCMDData(if (LEDOn) "AT+LED -e1\r\n" else "AT+LED -e0\r\n")
    }

    /**
     * 关闭和打开三体对码得LED灯
     * @param offON 是否关闭和打开
     */
    fun toggleLED(offON: Boolean) {
        // Overwrites the flag without comparing it, so calling toggleLED(false) twice sends -e0
        // twice.
        LEDOn = offON
        sendCMDData(if (offON) "AT+LED -e1\r\n" else "AT+LED -e0\r\n")
    }

    /**
     * 切换相机
     */
    fun switchCamera() {
        sendCMDData("AT+SWITCH -e1\r\n")
    }

    /**
     * 切换成前置云台相机
     */
    fun switch2FrontCamera() {
        sendCMDData("AT+SWITCH -d0\r\n")
    }

    /**
     * 切换成后置附加相机
     */
    fun switch2AttachedCamera() {
        sendCMDData("AT+SWITCH -d1\r\n")
    }

    /**
     * 快拍
     */
    fun snapshot() {
        atAzP(2)
    }

    /**
     * 开始或停止录像
     * @return 是否正在录像
     */
    fun toggleReCord(): Boolean {
        // While recording this sends 1 and clears the flag; otherwise it sends 0 and sets it,
        // returning the new value.
        if (isReCord) {
            atAzP(1)
        } else {
            atAzP(0)
        }
        isReCord = !isReCord
        return isReCord
    }

    fun toggleReCord(reCord: Boolean) {
        // true sends code 0 and false sends code 1, matching what the flipping overload sends for
        // start and stop.
        if (!reCord) {
            atAzP(1)
        } else {
            atAzP(0)
        }
        isReCord = reCord
    }


    private val cameraButtonHandler = object : CameraButtonHandler() {
        override fun onStartRecordVideo(callBack: CompletionCallback?) {
            toggleReCord(true)
        }

        override fun onStopRecordVideo(callBack: CompletionCallback?) {
            toggleReCord(false)
        }

        override fun onTakePicture(callBack: CompletionCallback?) {
            snapshot()
        }

        override fun onRecordVideo(callBack: CompletionCallback?) {
            toggleReCord()
        }
    }
    /**
     * onLedOnOrOff flips the LED; onLedOn and onLedOff force a state through the Boolean overload.
     */
    private val ledButtonHandler = object : LEDButtonHandler() {
        override fun onLedOnOrOff() {
            toggleLED()
        }

        override fun onLedOn() {
            toggleLED(true)
        }

        override fun onLedOff() {
            toggleLED(false)
        }
    }

    private fun sendCMDData(cmd: String) {
        writeData(cmd.toByteArray())
    }

    fun atAzP(p: Int) {
        val cmd = String.format(Locale.ENGLISH, "AT+AZ -p%d\r\n", p)
        sendCMDData(cmd)
    }

    override fun onReadData(data: ByteArray) {

    }

    /**
     * Used by setResolution until setExposureTime runs: mode 0 and time 8192.
     */
    private var lastExposureTime: Int = 8192
    private var lastExposureMode: Int = 0

    /**
     * 设置曝光时间
     * @param time 快门值
     * @param auto 是否自动曝光
     */
    fun setExposureTime(time: Int, auto: Boolean) {
        // Mode is 0 for auto and 1 for manual; setExposureTime(2000, true) sends -o0, -a0 and
        // -e2000 in a single write.
        val mode = if (auto) 0 else 1
        val cmd = String.format(
            Locale.US,
            "AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n",
            mode,
            mode,
            time,
        )
        sendCMDData(cmd)
        // Recorded so that setResolution can repeat the latest exposure after changing video
        // settings.
        lastExposureTime = time
        lastExposureMode = mode
    }

    fun flip(flip: Boolean) {
        sendCMDData(if (flip) "AT+VIDEO -x1 -y1\n" else "AT+VIDEO -x0 -y0\n")
    }

    /**
     * 设置分辨率
     * @param sizes 分辨率
     */
    fun setResolution(sizes: ThreeBodyCameraSizes?) {
        // A null or unmatched size produces an empty video command, yet the exposure commands are
        // still written.
        val cmd = when (sizes) {
            ThreeBodyCameraSizes.Size_320x240 -> {
                "AT+VIDEO -m0 -p1 -f15 -b300 -e1 -g8\r\n"
            }

            ThreeBodyCameraSizes.Size_640x480 -> {
                "AT+VIDEO -m0 -p2 -f15 -b600 -e1 -g8\n"
            }

            ThreeBodyCameraSizes.Size_640x480_900k -> {
                "AT+VIDEO -m0 -p2 -f15 -b900 -e1 -g8\n"
            }

            ThreeBodyCameraSizes.Size_1280x720_1500k -> {
                "AT+VIDEO -m0 -p2 -f15 -b1200 -e1 -g8\n"
            }

            else -> {
                ""
            }
        }
        // The exposure part always follows the video part in the same write, using the stored mode
        // for both -o and -a.
        val other = String.format(
            Locale.US,
            "AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n",
            lastExposureMode,
            lastExposureMode,
            lastExposureTime,
        )
        sendCMDData(cmd + other)

    }

    /**
     * 设置时间
     * @param timestamp_ms 时间戳
     */
    fun setTime(timestamp_ms: Long) {
        // SimpleDateFormat renders the timestamp in the default time zone, for example as
        // 2000-01-02 03:04:05 after -s.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.format(timestamp_ms)
        val cmd = String.format(
            Locale.ENGLISH,
            "AT+DATE -s%s\r\n",
            date,
        )
        sendCMDData(cmd)
    }
}
