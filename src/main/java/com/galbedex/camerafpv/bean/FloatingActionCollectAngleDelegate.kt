/*
 * Turns an angle picked in the angle control dialog into a move of the matching gimbal axis
 * through the presenter, converting the whole-degree value to Float.
 */
package com.galbedex.camerafpv.bean

import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.dialog.AngleControlDialog

//角度控制代理
class FloatingActionCollectAngleDelegate(
    private val presenter: VideoPresenter<*, *>?
) : AngleControlDialog.Delegate {
    override fun onAngleChange(angleControl: GalbedexControl.AngleControl, angle: Int) {
        // Yaw, pitch and roll each go to their own presenter call. Any other AngleControl value is
        // ignored, and nothing happens when presenter is null.
        when (angleControl) {
            GalbedexControl.AngleControl.YAW -> presenter?.gotoYaw(angle.toFloat())
            GalbedexControl.AngleControl.PITCH -> presenter?.gotoPitch(angle.toFloat())
            GalbedexControl.AngleControl.ROLL -> presenter?.gotoRoll(angle.toFloat())
            else -> {}
        }
    }
}
