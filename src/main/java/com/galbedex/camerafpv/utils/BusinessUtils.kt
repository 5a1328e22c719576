/*
 * Checks a remote service for app versions, shows an update prompt, finds a cache directory and
 * reads files into memory. The no-argument checkUpdateVersion passes its own callback to the
 * one-argument form. That form enqueues the request on RetrofitHelper.service and posts a non-null
 * body through LibKit's main-looper handler, so the callback and any prompt run on the main
 * thread. showUpdate chooses Chinese or English text from the default locale. contrastFile
 * searches the directory that getCacheDir returns.
 */
package com.galbedex.camerafpv.utils

import android.content.Context
import android.os.Environment
import com.galbedex.camerafpv.bean.AppVersionInfo
import com.galbedex.camerafpv.http.RetrofitHelper
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale
import model.UpdateConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import update.UpdateAppUtils

object BusinessUtils {
    fun showUpdate(info: AppVersionInfo) {
        // Update options: Wi-Fi check on, no notification, the download dialog always shown and no
        // downloading toast; what each does is up to UpdateConfig.
        val updateConfig = UpdateConfig()
        updateConfig.checkWifi = true
        updateConfig.showNotification = false
        updateConfig.alwaysShowDownLoadDialog = true
        updateConfig.showDownloadingToast = false
        val title: String?
        val brief: String?
        if (isChinaLanguage) {
            // Chinese text is used only when the default locale's language code equals "zh"; every
            // other language takes the English fields.
            title = info.updateTitle
            brief = info.brief
        } else {
            title = info.updateTitleEn
            brief = info.briefEn
        }
        // Null URL, title or content fields reach the builder as empty strings, never as null.
        UpdateAppUtils.getInstance()
            .apkUrl(info.updateApkUrl ?: "")
            .updateTitle(title ?: "")
            .updateContent(brief ?: "")
            .updateConfig(updateConfig)
            .update()
    }

    /**
     * 是否是中文的环境
     */
    private val isChinaLanguage: Boolean
        get() {
            val language = Locale.getDefault().language
            return "zh" == language
        }

    /**
     * 检查更新
     */
    fun checkUpdateVersion() {
        checkUpdateVersion(object : CommonCallBack {
            override fun call(obj: Any?) {
                // The cast expects the List<AppVersionInfo> that the one-argument form delivers.
                // Only the first entry whose isUpdate() is true is shown, and later ones are
                // skipped; if no entry qualifies, nothing happens.
                val datum = obj as List<AppVersionInfo>
                for (appVersionInfo in datum) {
                    if (appVersionInfo.isUpdate()) {
                        showUpdate(appVersionInfo)
                        return
                    }
                }
            }
        })
    }

    fun checkUpdateVersion(commonCallBack: CommonCallBack) {
        RetrofitHelper.service
            .checkUpdateVersion()
            .enqueue(object : Callback<List<AppVersionInfo>> {
                override fun onResponse(
                    call: Call<List<AppVersionInfo>>,
                    response: Response<List<AppVersionInfo>>?
                ) {
                    // The callback runs only when both the response and its body are non-null.
                    val body = response?.body()
                    if (body != null) {
                        // Posting to the main-looper handler runs the callback on the main thread,
                        // after this response method has returned.
                        LibKit.getHandler()?.post { commonCallBack.call(body) }
                    }
                }

                override fun onFailure(call: Call<List<AppVersionInfo>>, t: Throwable) {
                }
            })
    }

    /**
     * 获得缓存目录
     */
    fun getCacheDir(context: Context): String {
        // External cache is chosen when external storage is mounted or not removable, but only if
        // externalCacheDir is non-null; every other case falls back to the internal cache path.
        val cachePath: String = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            || !Environment.isExternalStorageRemovable()) {
            if (context.externalCacheDir == null) {
                context.cacheDir.path
            } else {
                context.externalCacheDir!!.path
            }
        } else {
            context.cacheDir.path
        }
        return cachePath
    }

    /**
     * 遍历目录下的所有文件，如果是指定的文件则返回true
     *
     * @return 是否存在指定的文件
     */
    fun contrastFile(fileName: String, context: Context): Boolean {
        var isCheckFile = false
        try {
            val file = File(getCacheDir(context))
            // Only direct children are compared, by exact name; subdirectories are not searched.
            // Any exception while listing or comparing is caught and gives false.
            val files = file.listFiles()
            for (i in files.indices) {
                if (files[i].name == fileName) {
                    // 如果是指定的文件
                    isCheckFile = true
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isCheckFile
    }

    /**
     * 获取文件二进制
     * @param filePath 文件路径
     * @return 二进制
     */
    @Throws(IOException::class)
    fun file2Bytes(filePath: String): ByteArray? {
        var buffer: ByteArray? = null
        val file = File(filePath)
        val l = file.length()
        // A file longer than Int.MAX_VALUE bytes cannot fit in one ByteArray, so null is returned
        // and nothing is read. A missing file reports length 0 and then fails in FileInputStream
        // with an IOException.
        if (l > Int.MAX_VALUE) {
            println("file too big...")
            return null
        }
        val fi = FileInputStream(file)
        try {
            val l_int = l.toInt()
            buffer = ByteArray(l_int)
            var offset = 0
            var numRead = 0
            // read may return fewer bytes than requested, so the loop keeps filling from offset
            // until the buffer is full or read returns -1. For example, a 10-byte file read as 6
            // and then 4 bytes ends with offset 10.
            while (offset < buffer.size && fi.read(buffer, offset, buffer.size - offset).also { numRead = it } >= 0) {
                offset += numRead
            }
            // 确保所有数据均被读取
            if (offset != buffer.size) {
                // Reaching end of stream before the buffer is full, for example when the file
                // shrank after its length was taken, throws; finally still closes the stream.
                throw IOException("Could not completely read file " + file.name)
            }
        } finally {
            fi.close()
        }
        return buffer
    }
}
