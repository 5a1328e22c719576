/*
 * Callbacks a screen offers for loading state, errors and messages.
 */
package com.galbedex.camerafpv.base.mvp

interface IView {
    fun showLoading()
    fun hideLoading()
    fun showError(errorMsg: String)
    fun showDefaultMsg(msg: String)
    fun showMsg(msg: String)
}
