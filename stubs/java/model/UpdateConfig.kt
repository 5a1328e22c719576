// Stand-in for the UpdateAppUtils library, which no registry here serves (see UpdateAppUtils.kt).
package model

class UpdateConfig {
    /** Download only over Wi-Fi. */
    var checkWifi = false
    /** Show the download's progress as a notification. */
    var showNotification = true
    /** Keep the dialog, with the progress, open while downloading. */
    var alwaysShowDownLoadDialog = false
    /** Toast when the download starts. */
    var showDownloadingToast = true
}
