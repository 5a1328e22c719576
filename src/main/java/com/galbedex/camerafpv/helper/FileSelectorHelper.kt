/*
 * Opens a single-selection file picker through the zlylib FileSelector builder, results arriving
 * under the given request code. On Android 11 and later, all-files access must already be granted.
 * Without it, the system settings screen for that permission opens instead and no picker is shown,
 * so the caller has to call open again afterwards.
 */
package com.galbedex.camerafpv.helper

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.zlylib.fileselectorlib.FileSelector
import com.zlylib.fileselectorlib.SelectCreator

class FileSelectorHelper {
    companion object {

        fun open(activity: AppCompatActivity, requestCode: Int, path: String, vararg fileTypes: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    val creator = FileSelector.from(activity)
                            .isSingle()
                            .setSortType(0)
                            .requestCode(requestCode)
                    // An empty vararg leaves the picker unfiltered, and an empty path keeps the
                    // picker's default starting directory.
                    if (fileTypes.isNotEmpty()) creator.setFileTypes(*fileTypes)
                    if (!TextUtils.isEmpty(path)) creator.setTargetPath(path)
                            creator.start()
                } else {
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    activity.startActivity(intent)
                }
            } else {
                val creator = FileSelector.from(activity)
                        .isSingle()
                        .setSortType(0)
                        .requestCode(requestCode)
                if (fileTypes.isNotEmpty()) creator.setFileTypes(*fileTypes)
                if (!TextUtils.isEmpty(path)) creator.setTargetPath(path)
                        creator.start()
            }
        }
    }
}
