/*
 * Turns the eight values saved in the PID dialog into one AT+PIDX command line and sends it
 * through the presenter, passing it to LogUtils.test first.
 */
package com.galbedex.camerafpv.bean

import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.dialog.PidDialog
import com.galbedex.camerafpv.utils.LogUtils

class FloatingActionCollectPidXDelegate(val mPresenter: VideoPresenter<*,*>?) : PidDialog.Delegate {
    override fun onSave(
        januaryN_A: Int,
        juneN_B: Int,
        julyN_C: Int,
        augustN_D: Int,
        septemberN_E: Int,
        octoberN_F: Int,
        novemberN_G: Int,
        decemberN_H: Int
    ) {
        // Each value is zero-padded to at least two digits, so 5 becomes "05" and 123 stays "123".
        val januaryN = String.format("%02d",januaryN_A)
        val februaryN = String.format("%02d",juneN_B)
        val marchN = String.format("%02d",julyN_C)
        val aprilN = String.format("%02d",augustN_D)
        val mayN = String.format("%02d",septemberN_E)
        val juneN = String.format("%02d",octoberN_F)
        val julyN = String.format("%02d",novemberN_G)
        val augustN = String.format("%02d",decemberN_H)
        // Values 1 to 8 give "AT+PIDX -a01 -b02 -c03 -d04 -e05 -f06 -g07 -h08\r\n". The letters a
        // to h follow the parameter order, and CR LF ends the line.
        val st = "AT+PIDX -a$januaryN -b$februaryN -c$marchN -d$aprilN -e$mayN -f$juneN" +
                " -g$julyN -h$augustN\r\n"
        LogUtils.test(st)
        mPresenter?.sendData(st)
    }
}
