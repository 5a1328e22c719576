/*
 * Sets either the BLC or the BMB strength from a seek bar, depending on which mode the shared ISP
 * parameter has enabled.
 */
package com.galbedex.camerafpv.ui.activity

import android.widget.SeekBar
import android.widget.TextView

import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.rcsdk.internal.payload.SKYAIISPParameter

class IspStrengthSeekBarListener(
    private val tvIspStrength: TextView?, private val ispParam: SKYAIISPParameter
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Shows progress plus one, which matches the value stored on release.
        tvIspStrength?.text = "${progress + 1}"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // BLC takes precedence when both are enabled. If neither is enabled, the drag changes only
        // the label and nothing is sent.
        if (ispParam.enableBLC) {
            ispParam.strengthBLC = (seekBar?.progress ?: 0) + 1
            C13VideoModel.c12AI?.setISPParameter(ispParam, null)
        } else if (ispParam.enableBMB) {
            ispParam.strengthBMB = (seekBar?.progress ?: 0) + 1
            C13VideoModel.c12AI?.setISPParameter(ispParam, null)
        }
    }
}
