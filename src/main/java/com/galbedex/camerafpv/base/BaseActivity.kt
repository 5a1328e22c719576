/*
 * Base screen that runs a fixed startup sequence: set the layout from attachLayoutRes, register
 * with EventBus when useEventBus is true, then call initView, initTestTv, initData and start in
 * that order. It also hides the keyboard on touch, treats the home button as back, and drives a
 * developer test panel where TestEvent messages are logged with the newest line first.
 */
package com.galbedex.camerafpv.base

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.bean.TestEvent
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.utils.KeyBoardUtil
import com.tbruyelle.rxpermissions3.RxPermissions
import java.util.TreeMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {
    protected val rxPermissions: RxPermissions by lazy { RxPermissions(this) };
    override fun onCreate(savedInstanceState: Bundle?) {
        // Pan mode shifts the window content up rather than resizing it when the soft keyboard
        // opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.onCreate(savedInstanceState)
        // The layout must be set first because initView and initTestTv look up views with
        // findViewById.
        setContentView(attachLayoutRes())
        // Registering before initView lets events posted during setup reach this screen; onDestroy
        // unregisters under the same check, so useEventBus should return one value for the whole
        // lifetime.
        if (useEventBus())
            EventBus.getDefault().register(this)
        initView()
        initTestTv()
        initData()
        start()
    }

    protected abstract fun attachLayoutRes(): Int

    abstract fun initView()

    open fun initData() {}

    abstract fun start()

    open fun useEventBus(): Boolean = false
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On finger lift, KeyBoardUtil decides from the focused view and touch point whether to
        // hide the keyboard; the event is still passed on to super.
        if (ev != null && ev.action == MotionEvent.ACTION_UP) {
            val v: View? = currentFocus
            if (KeyBoardUtil.isHideKeyboard(v, ev)) KeyBoardUtil.hideKeyBoard(this, v)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useEventBus()) EventBus.getDefault().unregister(this)
    }

    private var testTv: TextView? = null
    protected open fun initTestTv() {
        // The ?. calls and null checks let layouts without the test panel skip this setup.
        if (CacheHelper.showTestButton) {
            findViewById<View>(R.id.rl_test)?.visibility = View.VISIBLE
        }else {
            findViewById<View>(R.id.rl_test)?.visibility = View.GONE
        }
        val btnTestOn = findViewById<Button>(R.id.btn_test_on)
        if (btnTestOn != null) {
            if (CacheHelper.developerTest) {
                btnTestOn.text = "要关闭?"
                btnTestOn.setTextColor(Color.BLUE)
            }else {
                btnTestOn.text = "要打开?"
                btnTestOn.setTextColor(Color.WHITE)
            }
            // Each click flips the stored developerTest flag and relabels the button to match.
            btnTestOn.setOnClickListener {
                CacheHelper.developerTest = !CacheHelper.developerTest
                if (CacheHelper.developerTest) {
                    btnTestOn.text = "要关闭?"
                    btnTestOn.setTextColor(Color.BLUE)
                }else {
                    btnTestOn.text = "要打开?"
                    btnTestOn.setTextColor(Color.WHITE)
                }
            }
        }
        testTv = findViewById<TextView>(R.id.tv_data_test)
        val btnTestClear = findViewById<Button>(R.id.btn_test_clear)
        if (btnTestClear != null) {
            btnTestClear.setOnClickListener {
                testData.clear()
                testTv!!.text = ""
                index = 1
            }
        }
    }

    private val testData: MutableMap<String, String> = TreeMap<String, String>()
    private var index: Long = 1
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(event: TestEvent?) {
        event?:return
        // Descending keys keep the newest line first in the sorted map
        var key = (999999 - index).toString()
        var msg = String.format("%5d. ",index) + event.msg.replace("\n","")
        refreshTestTv(key,msg)
        if (index >= 999999) index = 0
        else index++
    }

    /**
     * Does nothing when the layout had no tv_data_test. Each call rebuilds the whole text from
     * every stored entry, so the log grows until the clear button empties it.
     */
    private fun refreshTestTv(key: String, msg: String) {
        if (testTv == null) return
        testData[key] = msg
        val now = StringBuffer()
        for (info in testData.entries) {
            now.append(info.value+"\n")
        }
        testTv!!.text = now.toString()
    }

}
