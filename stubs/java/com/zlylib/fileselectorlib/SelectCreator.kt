// Stand-in for the FileSelector library (see FileSelector.kt).
package com.zlylib.fileselectorlib

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class SelectCreator(private val activity: AppCompatActivity) {
    private val intent = Intent(activity, FileSelectorActivity::class.java)
    private var requestCode = 0

    /** One file is chosen, and the picker closes on it. */
    fun isSingle() = this

    /** Only 0, by name, is known: folders first, then files by name. */
    fun setSortType(@Suppress("UNUSED_PARAMETER") sortType: Int) = this

    fun requestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    /** File name endings shown, without the dot ("bin", "zip"). */
    fun setFileTypes(vararg types: String) = apply { intent.putExtra(FileSelectorActivity.EXTRA_TYPES, types) }

    fun setTargetPath(path: String) = apply { intent.putExtra(FileSelectorActivity.EXTRA_PATH, path) }

    @Suppress("DEPRECATION")
    fun start() = activity.startActivityForResult(intent, requestCode)
}
