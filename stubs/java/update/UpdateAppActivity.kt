// Stand-in for the UpdateAppUtils library (see UpdateAppUtils.kt): the update dialog and its
// download.
package update

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Notification
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import android.widget.Toast
import java.io.File
import java.net.URL

class UpdateAppActivity : Activity() {
    private val main = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this)
            .setTitle(intent.getCharSequenceExtra(TITLE))
            .setMessage(intent.getCharSequenceExtra(CONTENT))
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            .setPositiveButton(android.R.string.ok) { _, _ -> confirm() }
            .setOnCancelListener { finish() }
            .show()
    }

    private fun confirm() {
        if (intent.getBooleanExtra(CHECK_WIFI, false) && !onWifi()) {
            Toast.makeText(this, "Not on Wi-Fi: the update is not downloaded", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (intent.getBooleanExtra(TOAST, true)) {
            Toast.makeText(this, "Downloading…", Toast.LENGTH_SHORT).show()
        }
        val bar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        val dialog = if (intent.getBooleanExtra(KEEP_DIALOG, false)) {
            AlertDialog.Builder(this).setTitle(intent.getCharSequenceExtra(TITLE)).setView(bar).setCancelable(false).show()
        } else null
        val notify = intent.getBooleanExtra(NOTIFY, true)
        val url = intent.getStringExtra(URL) ?: ""
        val target = File(getExternalFilesDir(null) ?: filesDir, url.substringAfterLast('/').ifEmpty { "update.apk" })
        Thread {
            val ok = try {
                val connection = URL(url).openConnection()
                val length = connection.contentLengthLong
                connection.getInputStream().use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            if (length > 0) {
                                val percent = (done * 100 / length).toInt()
                                main.post { bar.progress = percent; if (notify) notifyProgress(percent) }
                            }
                        }
                    }
                }
                true
            } catch (e: Exception) {
                false
            }
            // Here the download ends with a toast of the saved path or of the failure.
            // UpdateAppUtils instead goes on to open the system installer for the downloaded APK.
            main.post {
                dialog?.dismiss()
                Toast.makeText(this, if (ok) "Downloaded: ${target.absolutePath}" else "Download failed", Toast.LENGTH_SHORT).show()
                finish()
            }
        }.start()
    }

    private fun onWifi(): Boolean {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    private fun notifyProgress(percent: Int) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "Update", NotificationManager.IMPORTANCE_LOW))
        manager.notify(1, Notification.Builder(this, CHANNEL).setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(intent.getCharSequenceExtra(TITLE)).setProgress(100, percent, false).build())
    }

    companion object {
        const val URL = "url"
        const val TITLE = "title"
        const val CONTENT = "content"
        const val CHECK_WIFI = "check_wifi"
        const val NOTIFY = "notify"
        const val KEEP_DIALOG = "keep_dialog"
        const val TOAST = "toast"
        private const val CHANNEL = "update"
    }
}
