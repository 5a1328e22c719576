package com.galbedex.camerafpv.bean

import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit

/**
 * Every field is optional, so partial update info from a server still builds; forceUpdate defaults
 * to false.
 */
data class AppVersionInfo(
    var appName:String? = null,
    var versionCode:Int? = null,
    var versionName:String? = null,
    var updateTitle:String? = null,
    var updateTitleEn:String? = null,
    var forceUpdate:Boolean = false,
    var brief:String? = null,
    var briefEn:String? = null,
    var updateApkUrl:String? = null,
) : BaseModel(){
    // True when this info is for this app and its version code is newer than the installed one
    fun isUpdate():Boolean{
        // A missing versionCode counts as 0, and appName must match exactly, case included.
        return appName == "GalbedexCameraFPV" && (versionCode?:0) > AppUtils.getVersion(LibKit.context)
    }
}
