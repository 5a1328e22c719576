/*
 * Collects RxJava subscriptions in a lazily created CompositeDisposable and disposes all of them
 * when onDetach is called; it also removes itself from a lifecycle when that lifecycle is
 * destroyed.
 */
package com.galbedex.camerafpv.base.mvp

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

abstract class BaseModel : IModel, LifecycleObserver {
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Null disposables are ignored.
     */
    override fun addDisposable(disposable: Disposable?) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        if (null != mCompositeDisposable && disposable != null) {
            mCompositeDisposable!!.add(disposable)
        }
    }

    override fun onDetach() {
        unDispose()
    }

    /**
     * Nulling the container after clear means a later addDisposable starts a fresh one.
     */
    private fun unDispose() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.clear()
            mCompositeDisposable = null
        }
    }

    /**
     * Removes itself so the owner no longer notifies it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
    }
}
