/*
 * Adds a ranging toggle on top of the C12 video screen. The button turns a repeating poll on and
 * off on the shared LibKit handler. Each poll asks the camera for a range, and C14RangingCallback
 * writes the answer into mTvGetRang. The public mIsGetRang flag is read by both the poll loop and
 * the callback to stop further updates.
 */
package com.galbedex.camerafpv.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils

class C14VideoActivity : C12VideoActivity() {

    private var floating_action_ranging: View? = null
    var mTvGetRang: TextView? = null
    /**
     * Read by C14RangingCallback and the poll loop; setting it false stops both the label updates
     * and the rescheduling.
     */
    var mIsGetRang = false

    override fun getVideoMenuId(): Int = R.menu.menu_c14_video

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so it overrides any settings type the parent sets.
        CacheHelper.setSettingsType(SelectDeviceEnum.C14)

        floating_action_ranging = findViewById(R.id.floating_action_ranging)
        floating_action_ranging?.visibility = View.VISIBLE
        mTvGetRang = findViewById(R.id.tv_get_rang)
        mIsGetRang = false
        floating_action_ranging?.setOnClickListener {
            floatingActionRanging()
        }
    }

    private fun floatingActionRanging() {
        if (!mIsGetRang) {
            floatingActionCollect?.sightView?.visibility = View.VISIBLE
            mTvGetRang?.visibility = View.VISIBLE
            mIsGetRang = true
            floating_action_ranging?.setBackgroundResource(R.drawable.bg_shape_circle_red_48dp)
            val handler = LibKit.handler!!
            // Clears any pending run first, so repeated taps never start two 500 ms loops at once.
            handler.removeCallbacks(syncGetRangRunnale)
            handler.post(syncGetRangRunnale)
            // The aim button is disabled while ranging and re-enabled when ranging is turned off.
            floatingActionCollect?.floatingActionAim?.isClickable = false
        } else {
            floatingActionCollect?.sightView?.visibility = View.GONE
            mTvGetRang?.visibility = View.GONE
            mIsGetRang = false
            floating_action_ranging?.setBackgroundResource(R.drawable.bg_shape_circle_black_48dp)
            val handler = LibKit.handler!!
            // Only removes the queued run; a poll already in flight can still answer, but the
            // callback drops it because mIsGetRang is now false.
            handler.removeCallbacks(syncGetRangRunnale)
            floatingActionCollect?.floatingActionAim?.isClickable = true
        }
    }

    // Polls the ranging value every 500 ms while ranging is on
    private val syncGetRangRunnale = object : Runnable {
        override fun run() {
            LogUtils.test("cxc-syncGetRangRunnale-500-")
            CXVideoModel.getCXCamera()?.getRanging(C14RangingCallback(this@C14VideoActivity))
            // The next run is scheduled only while the flag is set, so clearing it ends the loop
            // after the current request.
            if (mIsGetRang) {
                LibKit.handler?.postDelayed(this, 500L)
            }
        }
    }

    override fun onDestroy() {
        // Clearing the flag first means a run already executing will not reschedule itself after
        // removeCallbacks.
        mIsGetRang = false
        LibKit.handler?.removeCallbacks(syncGetRangRunnale)
        super.onDestroy()
    }

}
