/*
 * Shows a temperature reading and its calibration value from the device, and lets the user start a
 * temperature calibration through the presenter. A WatchdogHelper calls onReadInfo on each tick.
 * That method asks the presenter for the temperature or the calibration value in turn, then arms
 * the watchdog again. onResume starts this loop, onStop stops it, and onDestroy releases it and
 * clears the child delegates of the C10 and C20 video models. The presenter reports back through
 * updateUI and setProgressValue, which both switch to the UI thread. The calibration flag it
 * supplies decides whether the menu item is enabled and how many confirmations it asks for.
 */
package com.galbedex.camerafpv.ui.activity

import android.content.DialogInterface
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.BaseMvpActivity
import com.galbedex.camerafpv.dialog.DialogUtil
import com.galbedex.camerafpv.helper.WatchdogHelper
import com.galbedex.camerafpv.mvp.contract.TempCalcContract
import com.galbedex.camerafpv.mvp.model.C10VideoModel
import com.galbedex.camerafpv.mvp.model.C20VideoModel
import com.galbedex.camerafpv.mvp.presenter.TempCalcPresenter

class TempCalcActivity : BaseMvpActivity<TempCalcContract.View, TempCalcContract.Presenter>(),
    TempCalcContract.View {

    private var btnUpgradeNow: Button? = null
    private var pbUpdate: ProgressBar? = null
    private var tvTempCalcData: TextView? = null
    private var tvTempData: TextView? = null
    /**
     * Has three states: null while the calibration status is unknown, which keeps the menu item
     * disabled, then true or false once updateUI has reported it.
     */
    private var isTempCalibrated: Boolean? = null

    /**
     * Fires onReadInfo, and fires again only because onReadInfo resets it, so the reads repeat as
     * a loop until stopWatchdog is called.
     */
    private var mWatchdogHelper = WatchdogHelper({ onReadInfo() }, 1000)
    /**
     * Starts true, so the first tick flips it to false and reads the calibration value, the second
     * tick reads the temperature, and so on in turn.
     */
    private var isReadTemp = true

    override fun start() {
        mPresenter?.initControl()
    }

    override fun createPresenter(): TempCalcContract.Presenter {
        return TempCalcPresenter()
    }

    override fun initView() {
        super.initView()
        btnUpgradeNow = findViewById(R.id.btn_temp_calc_now)
        // Calibration is started from the options menu instead, so this button stays hidden.
        btnUpgradeNow?.visibility = View.GONE
        pbUpdate = findViewById(R.id.pb_update)
        tvTempData = findViewById(R.id.tv_temp_data)
        tvTempCalcData = findViewById(R.id.tv_temp_calc_data)

        findViewById<View?>(R.id.btn_test_read)?.setOnClickListener {
            mPresenter?.readVersion()
        }
    }

    override fun updateUI(currentValue: String?, calcValue: String?, isCalibrated: Boolean?) {
        runOnUiThread {
            // A null argument leaves the matching view as it is, so the presenter can update one
            // value without clearing the other.
            currentValue?.let {
                tvTempData?.text = it
            }
            calcValue?.let {
                tvTempCalcData?.text = it
            }
            isCalibrated?.let {
                isTempCalibrated = it
                // Rebuilds the menu so onCreateOptionsMenu enables the calibration item now that
                // the status is known.
                invalidateOptionsMenu()
            }
        }
    }

    override fun setProgressValue(progress: Int) {
        runOnUiThread {
            // Any value above zero shows the bar. Zero or less hides it as INVISIBLE, which keeps
            // its space in the layout.
            if (progress > 0) {
                if (!(pbUpdate?.visibility == View.VISIBLE)) {
                    pbUpdate?.visibility = View.VISIBLE
                }
            } else {
                if (!(pbUpdate?.visibility == View.INVISIBLE)) {
                    pbUpdate?.visibility = View.INVISIBLE
                }
            }
            pbUpdate?.progress = progress

        }
    }

    override fun onResume() {
        super.onResume()
        invalidateOptionsMenu()
        // Arms the watchdog again, so polling resumes each time the screen comes back to the
        // foreground.
        mWatchdogHelper.resetWatchdog()
    }

    override fun onStop() {
        super.onStop()
        mWatchdogHelper.stopWatchdog()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWatchdogHelper.onDestroy()
        C10VideoModel.setChildDelegate(null)
        C20VideoModel.setChildDelegate(null)
    }


    // Alternates between reading the temperature and the calibration value on each watchdog tick
    private fun onReadInfo() {
        isReadTemp = !isReadTemp
        if (isReadTemp) {
            mPresenter?.readTempValue()
        } else {
            mPresenter?.readCalcValue()
        }
        mWatchdogHelper.resetWatchdog()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_temp_calc, menu)
        // Enabled only after updateUI has delivered a calibration status.
        menu!!.findItem(R.id.item_temp_calc_now).isEnabled = isTempCalibrated != null
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.item_temp_calc_now) {
            isTempCalibrated?.let {
                // A device already marked as calibrated first gets an extra warning dialog, so
                // tempCalcNow runs only after two confirmations. Otherwise one confirmation is
                // enough.
                if (it) {
                    DialogUtil.remindCalibratedDialog(this) { _: DialogInterface?, _: Int ->
                        DialogUtil.remindDialog(this, R.string.menu_video_temp_calc_remind) { _: DialogInterface?, _: Int ->
                            mPresenter?.tempCalcNow()
                        }.show()
                    }.show()
                } else {
                    DialogUtil.remindDialog(this, R.string.menu_video_temp_calc_remind) { _: DialogInterface?, _: Int ->
                        mPresenter?.tempCalcNow()
                    }.show()
                }
            }

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_temp_calc
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
