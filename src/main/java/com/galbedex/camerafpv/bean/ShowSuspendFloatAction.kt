/*
 * A singleton callable as a function of a View and a TakePhotoVideoMode; invoke branches on the
 * view's id.
 */
package com.galbedex.camerafpv.bean

import android.view.View
import com.galbedex.camerafpv.enums.TakePhotoVideoMode

internal object ShowSuspendFloatAction :(View,TakePhotoVideoMode) ->Unit{
    override fun invoke(view: View, takePhotoVideoMode: TakePhotoVideoMode) {
        when (view.id){

        }
    }
}
