/*
 * Model contract to register a nullable ChildDelegate for callbacks, set a TempEnum mode, and send
 * bytes.
 */
package com.galbedex.camerafpv.bean

import com.galbedex.camerafpv.base.mvp.IModel
import com.galbedex.camerafpv.enums.TempEnum

interface ChildModel:IModel {
    fun setChildDelegate(delegate: ChildDelegate?)
    fun setTempMode(temp:TempEnum)
    fun sendData(datas:ByteArray)
}
