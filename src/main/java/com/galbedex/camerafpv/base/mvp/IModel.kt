/*
 * Contract for holding subscriptions and releasing them when detached.
 */
package com.galbedex.camerafpv.base.mvp

import io.reactivex.rxjava3.disposables.Disposable

interface IModel {
    fun addDisposable(disposable: Disposable?)
    fun onDetach()
}
