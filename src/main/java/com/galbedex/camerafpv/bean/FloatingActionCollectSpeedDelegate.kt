/*
 * Reacts to a save in the gimbal speed dialog by asking the presenter to update the speed gear.
 */
package com.galbedex.camerafpv.bean

import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.dialog.GimbalSpeedDialog

//设置档位代理
class FloatingActionCollectSpeedDelegate(
    private val mPresenter: VideoPresenter<*, *>?
) : GimbalSpeedDialog.Delegate {
    /**
     * The gear argument is not forwarded, because updateSpeedGear takes no arguments. Nothing
     * happens when presenter is null.
     */
    override fun saveSettings(gear: Int) {
        mPresenter?.updateSpeedGear()
    }
}
