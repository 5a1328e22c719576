/*
 * Sends the chosen filter to the camera as a text command and remembers the choice in preferences.
 */
package com.galbedex.camerafpv.bean

import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.dialog.FilterDialog
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.SPUtil

/**
 * 滤镜代理
 */
class FloatingActionCollectFilterDelegate(
    private val mPresenter: VideoPresenter<*, *>?
) : FilterDialog.Delegate {
    override fun onFilterChange(pos: Int) {
        // Pads to at least two digits: pos 3 gives "03" and the command "AT+FILTER -a03\r\n",
        // while 12 stays "12".
        val januaryN = String.format("%02d", pos)
        val st = "AT+FILTER -a$januaryN\r\n"
        mPresenter?.sendData(st)
        // The choice is saved even when presenter is null and nothing was sent.
        SPUtil.setInt(LibKit.getContext(), "MAGONG_VALUE", pos)
    }
}
