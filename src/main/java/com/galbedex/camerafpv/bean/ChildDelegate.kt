/*
 * Callback for a connect event and for received bytes with a size.
 */
package com.galbedex.camerafpv.bean

interface ChildDelegate {
    fun onConnect()
    fun onReceive(datas: ByteArray, size: Int)
}
