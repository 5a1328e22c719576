/*
 * Base screen that wires a presenter into the BaseActivity startup: initView creates it and
 * attaches this activity as its view, and onDestroy detaches and drops it. IView messages become
 * toasts, the loading hooks do nothing, and lifecycle callbacks are logged.
 */
package com.galbedex.camerafpv.base

import android.os.Bundle
import com.galbedex.camerafpv.base.mvp.IPresenter
import com.galbedex.camerafpv.base.mvp.IView
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.ToastShow

abstract class BaseMvpActivity<V : IView, P : IPresenter<in V>> : BaseActivity(), IView {
    // Also read through getMPresenter().
    @get:JvmName("mPresenterValue")
    var mPresenter: P? = null
        protected set
    /**
     * The property getter is renamed to mPresenterValue on the JVM so this explicit getter does
     * not clash with it.
     */
    fun getMPresenter() = mPresenter
    /**
     * Runs from BaseActivity.onCreate, so the presenter is attached before initData and start;
     * subclasses overriding initView must call super to get it.
     */
    override fun initView() {
        mPresenter = createPresenter()
        mPresenter?.attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.detachView()
        mPresenter = null
        LogUtils.test("activity onDestroy");
    }

    protected abstract fun createPresenter(): P
    override fun showLoading() {}
    override fun hideLoading() {}
    override fun showError(errorMsg: String) {
        ToastShow.showMsg(errorMsg)
    }

    override fun showDefaultMsg(msg: String) {
        ToastShow.showMsg(msg)
    }

    override fun showMsg(msg: String) {
        ToastShow.showMsg(msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.test("activity onCreate");
    }

    override fun onStart() {
        super.onStart()
        LogUtils.test("activity onStart");
    }

    override fun onPause() {
        super.onPause()
        LogUtils.test("activity onPause");
    }

    override fun onStop() {
        super.onStop()
        LogUtils.test("activity onStop");
    }

    override fun onResume() {
        super.onResume()
        LogUtils.test("activity onResume");
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils.test("activity onRestart");
    }
}
