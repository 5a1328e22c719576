/*
 * Contract binding a presenter to its view through attach and detach.
 */
package com.galbedex.camerafpv.base.mvp

interface IPresenter<V : IView> {
    fun attachView(mView: V)
    fun detachView()
}
