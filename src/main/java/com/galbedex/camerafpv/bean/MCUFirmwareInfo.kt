/*
 * Mutable firmware record whose six fields are all nullable, with data-class equality and copy.
 */
package com.galbedex.camerafpv.bean

data class MCUFirmwareInfo(
    var name: String?,
    var versionCode: Double?,
    var versionCodeStr: String?,
    var versionName: String?,
    var brief: String?,
    var downloadUrl: String?
) : BaseModel()
