// Stand-in for the FileSelector library (com.zlylib.fileselectorlib), which no registry here
// serves. FileSelector.from(activity) gives a SelectCreator; start() opens FileSelectorActivity.
package com.zlylib.fileselectorlib

import androidx.appcompat.app.AppCompatActivity

object FileSelector {
    fun from(activity: AppCompatActivity) = SelectCreator(activity)
}
