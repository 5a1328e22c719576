/*
 * Groups helpers and a few process-wide holders in one singleton object. Package-manager queries
 * report the app's name and version. Stored RTSP paths are read with per-device fallbacks and
 * parsed for host addresses. Two Retrofit calls fetch firmware metadata and download a file into
 * the cache directory, and both hand their results to the caller's callback through LibKit's
 * handler. The mutable string fields and two listener references live on the object itself, so
 * every caller reads and changes the same values.
 */
package com.galbedex.camerafpv.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.text.TextUtils

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.bean.ChildModel
import com.galbedex.camerafpv.bean.MCUFirmwareInfo
import com.galbedex.camerafpv.download.DownloadListener
import com.galbedex.camerafpv.download.DownloadUtil
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.http.RetrofitHelper
import com.galbedex.camerafpv.interfaces.ReadSetIPInfoInterface
import com.galbedex.camerafpv.mvp.model.C10VideoModel
import com.galbedex.camerafpv.mvp.model.C13VideoModel
import com.galbedex.camerafpv.mvp.model.C20VideoModel
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

import kotlin.math.abs
import kotlin.math.atan2

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object AppUtils {
    fun isMainThread(): Boolean {
        // True only on the thread that owns the main looper; on a thread without a looper
        // myLooper() is null, so the result is false.
        return Looper.getMainLooper() == Looper.myLooper()
    }

    fun getAppName(context: Context): String? {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // labelRes is the string resource id of the application label and is resolved through
            // the context's resources; a failed package lookup returns null instead of a name.
            val labelRid = packageInfo.applicationInfo.labelRes
            return context.resources.getString(labelRid)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.exceptionCatch(e)
            return null
        }
    }

    /**
     * Returns the integer versionCode of this package, or 0 when the lookup throws
     * NameNotFoundException.
     */
    fun getVersion(context: Context): Int {
        return try {
            val pInfo: PackageInfo? =
                context.packageManager.getPackageInfo(context.packageName, 0)
             pInfo!!.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.exceptionCatch(e)
            0
        }
    }

    /**
     * Same lookup as getVersion, but returns versionName, or null when the package is not found.
     */
    fun getVersionName(context: Context): String? {
        return try {
            val pInfo: PackageInfo? =
                context.packageManager.getPackageInfo(context.packageName, 0)
            pInfo!!.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.exceptionCatch(e)
            null
        }
    }

    val isH16: Boolean
        get() = "song" == Build.MODEL

    /**
     * Maps the int stored under "SelectDevice" (default 0) through SelectDeviceEnum to a video
     * model object; C14 and every unlisted value resolve to CXVideoModel.
     */
    val childModel: ChildModel?
        get() = when (SelectDeviceEnum.Companion.valueOf(SPUtil.getInt(LibKit.getContext(), "SelectDevice", 0))) {
            SelectDeviceEnum.C20 -> {
                C20VideoModel
            }

            SelectDeviceEnum.C10 -> {
                C10VideoModel
            }

            SelectDeviceEnum.C13 -> {
                C13VideoModel
            }

            SelectDeviceEnum.C14 -> {
                CXVideoModel
            }

            else -> CXVideoModel
        }

    /**
     * The JvmName annotations rename the property's generated accessors so they do not clash with
     * the explicit getMReadSetIPInfoInterface/setMReadSetIPInfoInterface functions below.
     */
    @get:JvmName("mReadSetIPInfoInterfaceValue") @set:JvmName("mReadSetIPInfoInterfaceValue") var mReadSetIPInfoInterface: ReadSetIPInfoInterface? = null

    /**
     * Mutable strings that start empty; nothing in this object reads or writes them, so their
     * meaning comes only from callers.
     */
    var originallyPath = ""
    var originallyIP = ""

    var originallyPath2 = ""

    var originallyIP2 = ""

    var modifyPath = ""
    var modifyPath2 = ""

    var modifyNewPath = ""
    var modifyNewPath2 = ""
    var modifyOldIP = ""
    var modifyNewIP = ""

    var originallyHeaderIP = ""
    var originallyEditEndIP = ""



    /**
     * Downloads the whole firmware list and searches it locally for an entry whose name equals
     * productName. Success or failure is always posted through LibKit's handler rather than
     * invoked on the Retrofit callback thread.
     */
    fun requestFirmwareVersion(productName: String, callbackWith: CompletionCallbackWith<MCUFirmwareInfo>) {
        val string = RetrofitHelper.service.firmwareVersionJson()
        string.enqueue(object : Callback<List<MCUFirmwareInfo>> {
            override fun onFailure(call: Call<List<MCUFirmwareInfo>>, t: Throwable) {
                ToastShow.showMsg(R.string.server_request_error)
                // If getHandler() returns null, the post is skipped and the callback is never
                // called; the toast is shown either way.
                LibKit.getHandler()?.post(Runnable {
                    callbackWith.onFailure(
                        SkyException(
                            0,
                            t.message
                        )
                    )
                })
            }

            override fun onResponse(
                call: Call<List<MCUFirmwareInfo>>,
                response: Response<List<MCUFirmwareInfo>>
            ) {
                // A null body, as on an error HTTP status, or a list with no matching name falls
                // through to the "No firmware found" failure; only the first match is delivered.
                val list = response.body()
                if (list != null) {
                    for (i in list) {
                        if (productName == i.name) {
                            LibKit.getHandler()
                                ?.post(Runnable { callbackWith.onSuccess(i) })
                            return
                        }
                    }
                }
                LibKit.getHandler()?.post(Runnable {
                    callbackWith.onFailure(
                        SkyException(
                            0,
                            "No firmware found"
                        )
                    )
                })
            }
        })
    }

    /**
     * Each path getter reads its own stored key and falls back to a fixed RTSP URL when the value
     * is null or empty, so the non-null assertion cannot fail.
     */
    fun getEPTZPath(): String {
        var path = SPUtil.getData("EPTZ_PATH")
        if (TextUtils.isEmpty(path)){
            path = "rtsp://192.168.144.108:554/stream=0"
        }
        return path!!
    }

    fun getC11Path(): String {
        var path = SPUtil.getData("C11_PATH")
        if (TextUtils.isEmpty(path)){
            path = "rtsp://192.168.144.108:554/stream=0"
        }
        return path!!
    }
    /**
     * The C13 and C12 keys end in "1", and their defaults differ from the C10, C11 and EPTZ ones
     * only in the stream suffix; C20's default ends in a different path segment.
     */
    fun getC13Path(): String {
        var path = SPUtil.getData("C13_PATH1")
        if (TextUtils.isEmpty(path)){
            path = "rtsp://192.168.144.108:554/stream=1"
        }
        return path!!
    }
    fun getC20Path(): String {
        var path = SPUtil.getData("C20_PATH")
        if (TextUtils.isEmpty(path)){
            path = "rtsp://192.168.144.108:554/main"
        }
        return path!!
    }
    fun getC10Path(): String {
        var path = SPUtil.getData("C10_PATH")
        if (TextUtils.isEmpty(path)){
            path = "rtsp://192.168.144.108:554/stream=0"
        }
        return path!!
    }
    fun getC12Path(): String {
        var path = SPUtil.getData("C12_PATH1")
        if (TextUtils.isEmpty(path)){
            path = "rtsp://192.168.144.108:554/stream=1"
        }
        return path!!
    }
    /**
     * Accepts only addresses that include a port. substring(15) drops the 15-character scheme and
     * first-two-octet prefix, the text up to the first colon becomes the last two octets, and
     * these are joined back onto the prefix. Input that does not match returns the same fixed host
     * the path getters use by default.
     */
    fun readIP(videoAddress: String): String {
        val matches = Pattern.compile("rtsp://192.168.(.*).(.*):(.*)").matcher(videoAddress).matches()
        //通过IP端口形式
        if (matches){
            var tempip = videoAddress.substring(15)
            //转换后的正确IP
            val end = tempip.indexOf(":")
            tempip = tempip.substring(0, end)
            return "192.168.$tempip"
        } else {
            return "192.168.144.108"
        }

    }

    /**
     * Plain function accessors for the same property; they can exist only because the property's
     * own JVM accessors were renamed.
     */
    fun getMReadSetIPInfoInterface(): ReadSetIPInfoInterface? {
        return mReadSetIPInfoInterface
    }
    fun setMReadSetIPInfoInterface(readSetIPInfoInterface: ReadSetIPInfoInterface?) {
        mReadSetIPInfoInterface = readSetIPInfoInterface
    }

    /**
     * Saves the response under the app cache directory with the given file name. The callback
     * receives the written path or an error, always posted through LibKit's handler.
     */
    fun downloadFile(url: String, fileName: String, callbackWith: CompletionCallbackWith<String>) {
        // 下载路径
        val storagePath = BusinessUtils.getCacheDir(LibKit.getContext()) + File.separator
        val call = RetrofitHelper.downloadService.downloadFileWithDynamicUrlSync(url)
        //下载文件放在子线程
        val ab = AtomicBoolean(false)
        // If the service returns a null call, nothing is enqueued and the callback is never
        // invoked.
        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                ToastShow.showMsg(R.string.download_failed)
                if (ab.compareAndSet(false, true)) {
                    LibKit.getHandler()
                        ?.post(Runnable { callbackWith.onFailure(SkyException(0, t.message)) })
                }
            }

            //保存到本地
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                DownloadUtil.writeResponseToDisk(
                    storagePath + fileName,
                    response,
                    object : DownloadListener {
                        override fun onStart() {
                        }

                        // Starts at -1 so the first progress value is always logged; after that,
                        // only changes are logged.
                        var prevProgress: Int = -1
                        override fun onProgress(progress: Int) {
                            if (progress != prevProgress) {  //减少重复
                                prevProgress = progress
                                android.util.Log.d("UpgradeActivity", "download progress:$progress")
                            }
                        }

                        override fun onFinish(path: String?) {
                            if (ab.compareAndSet(false, true)) {
                                LibKit.getHandler()
                                    ?.post(Runnable {
                                        ToastShow.showMsg(R.string.download_complete)
                                        // A null path from the writer is passed on as an empty
                                        // string, because the callback type is non-null String.
                                        callbackWith.onSuccess(path ?: "")
                                    })
                            }
                        }

                        override fun onFail(errorInfo: String?) {
                            if (ab.compareAndSet(false, true)) {
                                LibKit.getHandler()
                                    ?.post(Runnable {
                                        ToastShow.showMsg(R.string.download_failed)
                                        callbackWith.onFailure(
                                            SkyException(
                                                0,
                                                errorInfo
                                            )
                                        )
                                    })
                            }
                        }
                    })
            }
        })
    }


    /**
     * Produces 14-digit timestamps, year down to second, in the default locale; the single
     * instance is shared through getDateFileName.
     */
    private val dateFileName: SimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")

    /**
     * Only builds the File object; the directory is not created here.
     */
    fun getBinFileDirs(context: Context): File {
        return File(Environment.getExternalStorageDirectory(), "Android/media/" + context.packageName)
    }

    /**
     * Same JvmName arrangement as mReadSetIPInfoInterface, so the explicit getter and setter below
     * can coexist with the property.
     */
    @get:JvmName("mMagongDelegateValue") @set:JvmName("mMagongDelegateValue") var mMagongDelegate: GalbedexControl.Delegate? = null

    fun getMMagongDelegate(): GalbedexControl.Delegate? {
        return mMagongDelegate
    }

    fun setMMagongDelegate(delegate: GalbedexControl.Delegate?) {
        mMagongDelegate = delegate
    }

    fun getDateFileName(): SimpleDateFormat {
        return dateFileName
    }

    //运动方向的偏移角度(弧度值)，分别对应85°和5°
    private const val Radians_85 = 1.48352986419518
    private const val Radians_5 = 0.08726646259971647
    //求运动方向与x轴的夹角，返回[夹角<85°, 夹角>5°]
    fun getMoveDeltaRadians(x: Float, y : Float): ArrayList<Boolean>{
        // atan2 of absolute values folds every direction into 0..π/2. For example, (1,1) gives
        // about 0.785, which yields [true, true]; (0,1) gives about 1.571, which yields [false,
        // true]; (3,0) and (0,0) give 0, which yields [true, false].
        val radians = atan2( abs(y), abs(x)).toFloat()
        val returnValue : Array<Boolean> = arrayOf(false,false)
        if (radians < Radians_85){
            returnValue[0] = true
        }
        if (radians > Radians_5){
            returnValue[1] = true
        }
        return returnValue.toCollection(ArrayList())
    }

    //比较版本号
    fun versionComparison(ver1:String,ver2:String):Boolean{
        // Compares the dot-separated parts as integers, left to right, and returns true when ver1
        // is greater than or equal to ver2. For example, "1.10.0" vs "1.9.9" is true, "1.2.3" vs
        // "1.2.3" is true, and "1.2.0" vs "1.3.0" is false. A part that is missing or non-numeric
        // when it is reached throws and yields false, but "2.0" vs "1.0.0" is still true because
        // the first part decides. Parts after the third are ignored.
        try {
            val a1 = ver1.split(".")
            val a2 = ver2.split(".")
            if (a1[0].toInt() > a2[0].toInt()) {
                return true
            } else if (a1[0].toInt() >= a2[0].toInt()) {
                if (a1[1].toInt() > a2[1].toInt()) {
                    return true
                } else if (a1[1].toInt() >= a2[1].toInt()) {
                    if (a1[2].toInt() > a2[2].toInt()) {
                        return true
                    } else if (a1[2].toInt() >= a2[2].toInt()) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    /**
     * Unlike readIP, the port is optional and only the last two octets are returned: the text
     * after the 15-character prefix, cut at the first colon if there is one. Without a colon, any
     * trailing path stays in the result. Input that does not match returns "0.0".
     */
    fun getHostAddress(path : String): String{
        val matches = Pattern.compile("rtsp://192.168.(.*).(.*)").matcher(path).matches()
        //通过IP端口形式
        if (matches){
            val tempip = path.substring(15)
            //转换后的正确IP
            return if (tempip.contains(":")) {
                val end = tempip.indexOf(":")
                tempip.substring(0, end)
            }else{
                tempip.substring(0)
            }

        } else {
            return "0.0"
        }
    }
}
