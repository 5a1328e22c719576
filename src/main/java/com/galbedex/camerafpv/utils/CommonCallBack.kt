/*
 * Single-method callback with an untyped result that each caller casts itself.
 */
package com.galbedex.camerafpv.utils

interface CommonCallBack {
    fun call(obj: Any?)
}
