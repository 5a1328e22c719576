// Stand-in for the UpdateAppUtils library, which no registry here serves. update() opens a
// dialog with the given title and content; its confirm downloads apkUrl into the app's external
// files folder, as UpdateConfig says.
package update

import android.app.Application
import android.content.Intent
import model.UpdateConfig

class UpdateAppUtils private constructor() {
    private var apkUrl = ""
    private var title: CharSequence = ""
    private var content: CharSequence = ""
    private var config = UpdateConfig()

    fun apkUrl(url: String) = apply { apkUrl = url }
    fun updateTitle(title: CharSequence) = apply { this.title = title }
    fun updateContent(content: CharSequence) = apply { this.content = content }
    fun updateConfig(config: UpdateConfig) = apply { this.config = config }

    fun update() {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        app.startActivity(
            Intent(app, UpdateAppActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(UpdateAppActivity.URL, apkUrl)
                .putExtra(UpdateAppActivity.TITLE, title)
                .putExtra(UpdateAppActivity.CONTENT, content)
                .putExtra(UpdateAppActivity.CHECK_WIFI, config.checkWifi)
                .putExtra(UpdateAppActivity.NOTIFY, config.showNotification)
                .putExtra(UpdateAppActivity.KEEP_DIALOG, config.alwaysShowDownLoadDialog)
                .putExtra(UpdateAppActivity.TOAST, config.showDownloadingToast)
        )
    }

    companion object {
        private val instance = UpdateAppUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
