/*
 * Defines the contract for a temperature calibration screen: the Presenter reads values and
 * version and starts calibration, and the View shows the values and progress.
 */
package com.galbedex.camerafpv.mvp.contract

import com.galbedex.camerafpv.base.mvp.IPresenter
import com.galbedex.camerafpv.base.mvp.IView

interface TempCalcContract {
    interface View : IView {
        /**
         * Every argument is nullable.
         */
        fun updateUI(currentValue: String?, calcValue: String?, isCalibrated: Boolean?)
        fun setProgressValue(progress: Int)
    }

    interface Presenter : IPresenter<View> {
        fun tempCalcNow()
        fun readTempValue()
        fun readCalcValue()
        fun readVersion()
        fun initControl()
    }
}
