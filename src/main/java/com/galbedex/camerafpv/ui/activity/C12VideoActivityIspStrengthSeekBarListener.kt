/*
 * Drives a seek bar for the strength of whichever ISP feature is enabled. The label shows progress
 * plus one while dragging; on release that same value is stored in the shared parameter object and
 * sent to the device.
 */
package com.galbedex.camerafpv.ui.activity

import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.rcsdk.internal.payload.SKYAIISPParameter

class C12VideoActivityIspStrengthSeekBarListener(
    private val tv_isp_strength: TextView?,
    private val ispParam: SKYAIISPParameter
) : OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        tv_isp_strength?.text = (progress + 1).toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // BLC wins when both are enabled; when neither is, nothing is stored or sent.
        if (ispParam.enableBLC) {
            ispParam.strengthBLC = (seekBar?.progress ?: 0) + 1
            CXVideoModel.getC12AI()?.setISPParameter(ispParam, null)
        } else if (ispParam.enableBMB) {
            ispParam.strengthBMB = (seekBar?.progress ?: 0) + 1
            CXVideoModel.getC12AI()?.setISPParameter(ispParam, null)
        }
    }
}
