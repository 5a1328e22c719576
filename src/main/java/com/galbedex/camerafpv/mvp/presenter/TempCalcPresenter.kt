/*
 * Drives temperature reading and calibration over the shared connection model taken from
 * AppUtils.childModel. initControl must run first: it installs a delegate whose onReceive passes
 * raw bytes to an ATParseHelper, and each frame that readFrame returns is stripped of CR/LF and
 * parsed by dealTempData. The query methods send requests through the model, and the answers
 * arrive asynchronously through that same delegate path. When developerTest is on, traffic in both
 * directions is also posted as TestEvent and logged.
 */
package com.galbedex.camerafpv.mvp.presenter

import android.util.Log
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.mvp.BasePresenter
import com.galbedex.camerafpv.bean.ChildDelegate
import com.galbedex.camerafpv.bean.ChildModel
import com.galbedex.camerafpv.bean.TestEvent
import com.galbedex.camerafpv.enums.ControlMode
import com.galbedex.camerafpv.enums.TempEnum
import com.galbedex.camerafpv.helper.ATParseHelper
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.mvp.contract.TempCalcContract
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.ToastShow
import org.greenrobot.eventbus.EventBus

class TempCalcPresenter : BasePresenter<ChildModel, TempCalcContract.View>(),
    TempCalcContract.Presenter {
    /**
     * Holds any partial input between onReceive calls, so one instance must serve the whole
     * connection.
     */
    private val parseHelper = ATParseHelper()
    override fun createModel(): ChildModel? {
        return AppUtils.childModel
    }

    override fun initControl() {
        mModel?.setChildDelegate(object : ChildDelegate {
            override fun onConnect() {

            }

            override fun onReceive(datas: ByteArray, size: Int) {
                // Decoded only for the developer-test log; parsing below works on the frame
                // returned by readFrame.
                val content = String(datas, Charsets.UTF_8)
                if (CacheHelper.developerTest) {
                    EventBus.getDefault()
                        .post(TestEvent(System.currentTimeMillis().toString(), "接收:${content}"))
                    Log.e("999999999", "接收:${content}")
                }

                // Nothing is parsed until readFrame returns a frame; line breaks are removed so
                // the AT checks see a single line.
                parseHelper.readFrame(datas)?.let {
                    val frame = String(it, Charsets.UTF_8).replace("\r", "").replace("\n", "")
                    // Parse failures such as non-numeric or missing fields are caught here, so one
                    // bad frame does not stop later frames.
                    try {
                        dealTempData(frame)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (CacheHelper.developerTest) {
                            EventBus.getDefault()
                                .post(
                                    TestEvent(
                                        System.currentTimeMillis().toString(), "异常:${e.message!!},${frame}"
                                    )
                                )
                            Log.e("999999999", "异常:${e.message!!},${frame}")
                        }
                    }
                }
            }

        })
    }

    /**
     * Frames without "AT+" are ignored; if a frame holds several commands, only the text from the
     * last "AT+" is checked, e.g. "AT+X...AT+Y..." gives "AT+Y...".
     */
    private fun dealTempData(cmd: String) {
        if (cmd.contains("AT+")) {
            val atCmd = cmd.substring(cmd.lastIndexOf("AT+"))
            // 温度数据
            val tempBackVal = TempEnum.TEMP_QUERY.isAckOk(atCmd)
            if (tempBackVal == null) {

                // 提示校温信息
                if (TempEnum.TEMP_CALC.isAckOk(atCmd) != null) {
                    ToastShow.showMsg(R.string.message_tip_operation_succeed)
                    return
                }
                // The payload is "status,low~high" with the bounds in tenths, e.g. "50,200~350"
                // sets progress 50 and shows 20.0 and 35.0 with the flag false.
                val calcAckOk = TempEnum.TEMP_CALC_QUERY.isAckOk(atCmd)
                // 返回校温信息
                if (calcAckOk != null) {
                    val calcSplit = calcAckOk.split(",")
                    val status = calcSplit[0].toInt()

                    mView?.setProgressValue(status)
                    when (status) {
                        // Status 0 has no range field, so calcSplit[1] is read only for other
                        // values.
                        0 -> mView?.updateUI(
                            null, LibKit.getStringByRes(R.string.menu_video_temp_calc_cur_1), false
                        )
                        else -> {
                            val rangeSplit = calcSplit[1].split("~")
                            // Only status 100 passes true to updateUI; any other non-zero status
                            // shows progress text with false.
                            if (status == 100) {

                                mView?.updateUI(
                                    null, LibKit.context.getString(
                                        R.string.menu_video_temp_calc_cur_3, rangeSplit[0].toInt() / 10f, rangeSplit[1].toInt() / 10f
                                    ), true
                                )

                            } else {

                                mView?.updateUI(
                                    null,
                                    LibKit.context.getString(R.string.menu_video_temp_calc_cur_2, status, rangeSplit[0].toInt() / 10f, rangeSplit[1].toInt() / 10f),
                                    false
                                )

                            }

                        }

                    }


                    return
                }

            } else {
                // 更新温度数据
                mView?.updateUI(
                    LibKit.context.getString(R.string.menu_video_temp_cur, tempBackVal.toInt() / 10.0f),
                    null,
                    null
                )

            }
        }
    }

    /**
     * The reply is handled later by dealTempData through the delegate, not returned here.
     */
    override fun readTempValue() {
        sendCmd(TempEnum.TEMP_QUERY)

    }

    override fun readCalcValue() {
        sendCmd(TempEnum.TEMP_CALC_QUERY)

    }

    override fun tempCalcNow() {
        sendCmd(TempEnum.TEMP_CALC)
    }

    override fun readVersion() {
        val cmd = ControlMode.VER.cmd
        // Sends the raw VER command bytes directly instead of going through setTempMode.
        mModel?.sendData(cmd.toByteArray(Charsets.UTF_8))
        if (CacheHelper.developerTest) {
            EventBus.getDefault()
                .post(TestEvent(System.currentTimeMillis().toString(), "发送:${cmd}"))
        }
    }

    override fun detachView() {
        // Clears this presenter's reference to the shared model before the base detach, so later
        // calls on this presenter do nothing through the safe calls.
        mModel = null
        super.detachView()
    }
    private fun sendCmd(temp: TempEnum){
        // The model turns the TempEnum into the outgoing command; here temp.cmd is used only for
        // the test log.
        mModel?.setTempMode(temp)
        if (CacheHelper.developerTest) {
            EventBus.getDefault()
                .post(TestEvent(System.currentTimeMillis().toString(), "发送:${temp.cmd}"))
        }
    }

}
