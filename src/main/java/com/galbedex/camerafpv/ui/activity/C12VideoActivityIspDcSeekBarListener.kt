/*
 * Drives a seek bar for DC strength: the label follows the raw progress while dragging, and the
 * value is written into the shared ISP parameter object and sent to the device only when the touch
 * ends.
 */
package com.galbedex.camerafpv.ui.activity

import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.rcsdk.internal.payload.SKYAIISPParameter

class C12VideoActivityIspDcSeekBarListener(
    private val tv_dc_strength: TextView,
    private val ispParam: SKYAIISPParameter,
) : OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        tv_dc_strength.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Stored value is progress plus one, so progress 0, or a null seek bar, sends 1.
        ispParam.strengthDC = (seekBar?.progress ?: 0) + 1
        CXVideoModel.getC12AI()?.setISPParameter(ispParam, null)
    }
}
