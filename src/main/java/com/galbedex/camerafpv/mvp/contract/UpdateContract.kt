/*
 * Defines the contract for a firmware upgrade screen. The Presenter reads versions, downloads
 * firmware or opens a local file, and starts the upgrade, while the View shows remote and local
 * firmware info and progress.
 */
package com.galbedex.camerafpv.mvp.contract

import com.galbedex.camerafpv.base.mvp.IPresenter
import com.galbedex.camerafpv.base.mvp.IView
import com.galbedex.camerafpv.bean.LocalMCUFirmwareInfo
import com.galbedex.camerafpv.bean.MCUFirmwareInfo
import com.zlylib.fileselectorlib.bean.EssFile

import java.util.ArrayList

interface UpdateContract {
    interface View : IView {
        /**
         * Both the remote and local info are nullable.
         */
        fun updateUI(info: MCUFirmwareInfo?, mLocalMCUFirmwareInfo: LocalMCUFirmwareInfo?)

        fun setProgressValue(progress: Int)

        fun showProcessBar(show: Boolean)
    }

    interface Presenter : IPresenter<View> {
        fun readVersion()
        fun upgradeNow()
        fun initControl()
        fun downloadFirmwareFile(info: MCUFirmwareInfo?)
        fun getLocalMCUFirmwareInfo(): LocalMCUFirmwareInfo?
        fun openLocalFile(essFileList: ArrayList<EssFile>?): String?
    }
}
