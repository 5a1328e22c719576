/*
 * Drives the LED of a camera payload: button events go to the base class and then to an LED
 * handler, whose overrides call the two toggleLED overloads. Each overload updates the local LEDOn
 * flag and writes an AT+LED text command through writeData, and since incoming data is ignored,
 * the flag shows only what this object has sent.
 */
package com.galbedex.rcsdk.common.payload

import com.galbedex.rcsdk.common.PayloadIndexType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.LEDButtonHandler
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.pipeline.Pipeline

class ThreeBodyCamera2(
    payloadIndexType: PayloadIndexType,
    pipeline: Pipeline,
    connectId: String
) : BasePayload(payloadIndexType, pipeline, connectId) {
    override fun getPayloadType(): PayloadType {
        return PayloadType.THREE_BODY_CAMERA2
    }

    /**
     * Starts false, so the first toggleLED() call sends "AT+LED -e1".
     */
    private var LEDOn: Boolean = false


    override fun onHandleButton(
        action: ButtonAction,
        oldValue: Int,
        newValue: Int,
        buttonValues: IntArray,
        callback: CompletionCallback
    ) {
        // Base handling runs before the LED handler receives the same event.
        super.onHandleButton(action, oldValue, newValue, buttonValues, callback)
        ledButtonHandler.onHandleButton(action, oldValue, newValue, buttonValues, callback)
    }

    /**
     * 切换三体对码得LED灯的开关状态
     */
    fun toggleLED() {
        LEDOn = !LEDOn
        sendCMDData(if (LEDOn) "AT+LED -e1\r\n" else "AT+LED -e0\r\n")
    }

    /**
     * 关闭和打开三体对码得LED灯
     * @param offON 是否关闭和打开
     */
    fun toggleLED(offON: Boolean) {
        // Overwrites the flag without comparing it, so toggleLED(true) twice sends -e1 twice.
        LEDOn = offON
        sendCMDData(if (offON) "AT+LED -e1\r\n" else "AT+LED -e0\r\n")
    }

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

    override fun onReadData(data: ByteArray) {

    }


}
