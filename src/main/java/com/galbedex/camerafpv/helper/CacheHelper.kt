/*
 * Holds app-wide in-memory state: debug flags, the last C11 tracking status and the chosen
 * settings device type. It also maps camera model strings to product names and device types.
 * gotoCameraActivityAndFinish is the only method here that persists anything: it stores the chosen
 * device code under SelectDevice and then opens that device's video screen. The fields live only
 * in memory and take their initial values again in each process.
 */
package com.galbedex.camerafpv.helper

import android.app.Activity
import android.content.Intent
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.ui.activity.C10VideoActivity
import com.galbedex.camerafpv.ui.activity.C11VideoActivity
import com.galbedex.camerafpv.ui.activity.C12VideoActivity
import com.galbedex.camerafpv.ui.activity.C13VideoActivity
import com.galbedex.camerafpv.ui.activity.C14VideoActivity
import com.galbedex.camerafpv.ui.activity.C20VideoActivity
import com.galbedex.camerafpv.ui.activity.EPTZVideoActivity
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.rcsdk.common.payload.TrackStatus

object CacheHelper {
    /**
     * Starts false in every process, and this object never saves it.
     */
    var showTestButton: Boolean = false

    /**
     * Null until a caller stores a status; nothing here clears it.
     */
    var mC11status: TrackStatus? = null

    // Read and written both as a property and through getSettingsType()/setSettingsType().
    @get:JvmName("settingsType") @set:JvmName("settingsType")
    var settingsType = SelectDeviceEnum.NONE
    fun getSettingsType() = settingsType
    fun setSettingsType(type: SelectDeviceEnum) { settingsType = type }

    var developerTest: Boolean = false

    /**
     * Checks only the in-memory settingsType, not the device code saved under SelectDevice.
     */
    fun isC20(): Boolean{
        return settingsType == SelectDeviceEnum.C20
    }

    /**
     * Null or unknown models give null, and no model string maps to a C20 name.
     */
    fun cameraModelToProductName(cameraModel: String?): String? {
        return when (cameraModel) {
            "C01" -> "C01Camera"
            "C10P" -> "C10Pro"
            "C11" -> "C11Camera"
            "C12" -> "C12Camera"
            "C13" -> "C13Camera"
            "C14" -> "C14Camera"
            else -> null
        }
    }

    /**
     * C01 maps to EPTZ and C10P to C10. Null and unknown strings give NONE, and no string here
     * yields C20.
     */
    fun cameraModelToSelectDeviceEnum(cameraModel: String?): SelectDeviceEnum {
        return when (cameraModel) {
            "C01" -> SelectDeviceEnum.EPTZ
            "C10P" -> SelectDeviceEnum.C10
            "C11" -> SelectDeviceEnum.C11
            "C12" -> SelectDeviceEnum.C12
            "C13" -> SelectDeviceEnum.C13
            "C14" -> SelectDeviceEnum.C14
            else -> SelectDeviceEnum.NONE
        }
    }

    /**
     * For each supported device it saves the device code, starts the matching video activity,
     * finishes the caller and returns true. NONE or any other value does nothing and returns
     * false, which leaves the caller open.
     */
    fun gotoCameraActivityAndFinish(activity: Activity, selectDeviceEnum: SelectDeviceEnum): Boolean{
        when(selectDeviceEnum){
            SelectDeviceEnum.C10 ->{
                SPUtil.setInt(LibKit.context, "SelectDevice", SelectDeviceEnum.C10.code)
                activity.startActivity(Intent(activity, C10VideoActivity::class.java))
                activity.finish()
                return true
            }
            SelectDeviceEnum.C11 ->{
                SPUtil.setInt(LibKit.context, "SelectDevice", SelectDeviceEnum.C11.code)
                activity.startActivity(Intent(activity, C11VideoActivity::class.java))
                activity.finish()
                return true
            }
            SelectDeviceEnum.C12 ->{
                SPUtil.setInt(LibKit.context, "SelectDevice", SelectDeviceEnum.C12.code)
                activity.startActivity(Intent(activity, C12VideoActivity::class.java))
                activity.finish()
                return true
            }
            SelectDeviceEnum.C13 ->{
                SPUtil.setInt(LibKit.context, "SelectDevice", SelectDeviceEnum.C13.code)
                activity.startActivity(Intent(activity, C13VideoActivity::class.java))
                activity.finish()
                return true
            }
            SelectDeviceEnum.C14 ->{
                SPUtil.setInt(LibKit.context, "SelectDevice", SelectDeviceEnum.C14.code)
                activity.startActivity(Intent(activity, C14VideoActivity::class.java))
                activity.finish()
                return true
            }
            SelectDeviceEnum.C20 ->{
                SPUtil.setInt(LibKit.context, "SelectDevice", SelectDeviceEnum.C20.code)
                activity.startActivity(Intent(activity, C20VideoActivity::class.java))
                activity.finish()
                return true
            }
            SelectDeviceEnum.EPTZ ->{
                SPUtil.setInt(LibKit.context, "SelectDevice", SelectDeviceEnum.EPTZ.code)
                activity.startActivity(Intent(activity, EPTZVideoActivity::class.java))
                activity.finish()
                return true
            }

            else -> {
                return false
            }
        }
    }

}
