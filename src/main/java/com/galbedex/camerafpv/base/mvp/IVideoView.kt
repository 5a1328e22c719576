/*
 * View contract that is also told whether recording is on.
 */
package com.galbedex.camerafpv.base.mvp

interface IVideoView:IView {
    fun setRecordState(isRecord: Boolean)
}
