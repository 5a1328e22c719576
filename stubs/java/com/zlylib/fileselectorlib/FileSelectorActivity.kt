// Stand-in for the FileSelector library (see FileSelector.kt): lists the folders and the files
// of the given types under the target path; a folder opens, a file is returned as the result.
package com.zlylib.fileselectorlib

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.ListView
import com.zlylib.fileselectorlib.bean.EssFile
import java.io.File

class FileSelectorActivity : Activity() {
    private lateinit var listView: ListView
    private var entries: List<File> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView = ListView(this)
        setContentView(listView)
        val path = intent.getStringExtra(EXTRA_PATH) ?: Environment.getExternalStorageDirectory().absolutePath
        show(File(path))
        listView.setOnItemClickListener { _, _, position, _ ->
            val file = entries[position]
            if (file.isDirectory) {
                show(file)
            } else {
                setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, arrayListOf(EssFile(file))))
                finish()
            }
        }
    }

    private fun show(folder: File) {
        val types = intent.getStringArrayExtra(EXTRA_TYPES)
        entries = (folder.listFiles() ?: emptyArray()).filter { file ->
            file.isDirectory || types == null || types.any { file.name.endsWith(".$it", ignoreCase = true) }
        }.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
        title = folder.absolutePath
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            entries.map { if (it.isDirectory) it.name + "/" else it.name })
    }

    companion object {
        const val EXTRA_RESULT = "extra_result_selection"
        const val EXTRA_PATH = "extra_target_path"
        const val EXTRA_TYPES = "extra_file_types"
    }
}
