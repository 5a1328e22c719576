// Stand-in for the EasyFloat library, which no registry here serves (see EasyFloat.kt).
// The overlay permission: checked with Settings.canDrawOverlays, requested by opening the
// system's overlay settings screen and checked again when the user comes back.
package com.lzf.easyfloat.permission

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.lzf.easyfloat.interfaces.OnPermissionResult

object PermissionUtils {
    private const val REQUEST_CODE = 199

    fun checkPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    @Suppress("DEPRECATION")
    fun requestPermission(activity: Activity, result: OnPermissionResult) {
        if (checkPermission(activity)) {
            result.permissionResult(true)
            return
        }
        val fragment = RequestFragment()
        fragment.result = result
        activity.fragmentManager.beginTransaction().add(fragment, "EasyFloatPermission").commitAllowingStateLoss()
        activity.fragmentManager.executePendingTransactions()
        fragment.startActivityForResult(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)),
            REQUEST_CODE
        )
    }

    @Suppress("DEPRECATION")
    class RequestFragment : Fragment() {
        var result: OnPermissionResult? = null

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != REQUEST_CODE) return
            result?.permissionResult(checkPermission(activity))
            result = null
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
