/*
 * Writes a Retrofit response body to a file on a new thread and reports to a DownloadListener.
 * writeResponseToDisk passes the body stream and content length to writeFileFromIS, so every
 * listener callback runs on that new thread. writeFileFromIS calls onStart, recreates the file,
 * copies 8192-byte chunks while reporting percent, then calls onFinish, or onFail on an
 * IOException, and closes both streams.
 */
package com.galbedex.camerafpv.download

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 下载工具类
 */
object DownloadUtil {

    /**
     * 下载的缓冲区大小（byte）
     */
    private const val sBufferSize = 8192

    /**
     * 将response响应流中的数据写入到文件中
     * @param path 目标文件路径
     */
    fun writeResponseToDisk(path: String, response: Response<out ResponseBody?>, downloadListener: DownloadListener) {
        //写文件是耗时操作，所以启动线程去完成
        Thread(Runnable {
            // The body stream and length are read on the new thread; OkHttp gives -1 as
            // contentLength when the length is unknown, which later turns off progress reports.
            writeFileFromIS(File(path), response.body()!!.byteStream(), response.body()!!.contentLength(), downloadListener)
        }).start()
    }

    /**
     * 将输入流写入文件
     */
    private fun writeFileFromIS(destFile: File, inputStream: InputStream, totalLength: Long, downloadListener: DownloadListener) {
        // onStart fires before any file work, so a listener sees it even if file creation then
        // fails.
        downloadListener.onStart()
        //目标路径确保是新的
        destFile.delete()
        //确保父路径存在
        destFile.parentFile?.mkdir()
        try {
            destFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            // The input stream is closed here because returning now skips the try/finally below
            // that would otherwise close it.
            downloadListener.onFail("createNewFile IOException")
            runCatching { inputStream.close() }
            return
        }
        // 下载完成的大小
        var currentLength: Long = 0
        var os: OutputStream? = null
        return try {
            //将下载的数据写入目标文件中
            os = BufferedOutputStream(FileOutputStream(destFile))
            val data = ByteArray(sBufferSize)
            var len: Int
            // read returns the count of bytes read, or -1 at end of stream, which ends the loop;
            // only len bytes of the buffer are written.
            while (inputStream.read(data, 0, sBufferSize).also { len = it } != -1) {
                os.write(data, 0, len)
                // Flushing after every chunk pushes data to the file as it arrives rather than
                // holding it in the buffer.
                os.flush()
                currentLength += len.toLong()
                // Multiplying before dividing in Long keeps a whole percent: 250 of 1000 bytes
                // gives 100*250/1000 = 25. With a length of 0 or -1 no progress is sent, which
                // also avoids dividing by zero.
                if (totalLength > 0) downloadListener.onProgress((100 * currentLength / totalLength).toInt())
            }
            downloadListener.onFinish(destFile.absolutePath)
        } catch (e: IOException) {
            e.printStackTrace()
            // An IOException while opening, reading or writing ends the copy; the partly written
            // file stays on disk.
            downloadListener.onFail("IOException")
        } finally {
            // 关闭输入流
            try {
                // Each stream closes in its own try so a failed input close still lets the output
                // close; os stays null if the file stream never opened.
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // 关闭输出流
            try {
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
