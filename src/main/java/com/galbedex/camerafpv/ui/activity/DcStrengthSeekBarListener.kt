/*
 * Updates the DC strength label while the seek bar moves, and sends the value to the camera only
 * when the drag ends.
 */
package com.galbedex.camerafpv.ui.activity

import android.widget.SeekBar
import android.widget.TextView

import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.rcsdk.internal.payload.SKYAIISPParameter

class DcStrengthSeekBarListener(
    private val tvDcStrength: TextView,
    private val ispParam: SKYAIISPParameter
): SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        tvDcStrength.text = "$progress"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The stored value is progress plus one, so progress 0 sends 1. A null seek bar also sends
        // 1. Nothing is sent if c12AI is null.
        ispParam.strengthDC = (seekBar?.progress ?: 0) + 1
        C13VideoModel.c12AI?.setISPParameter(ispParam, null)
    }
}
