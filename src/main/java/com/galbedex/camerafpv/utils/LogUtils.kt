/*
 * Writes messages to logcat under fixed tags and prints nothing until setIsDebug(true). Most
 * public methods pick a tag and go through logDebug, which writes one line. logAll, and the
 * methods built on it, split long messages into fixed-size pieces. The setCrashLog methods ignore
 * the debug flag. They forward the level, the caller's simple class name, the method name and the
 * message to crashReportListener when one is set, and otherwise do nothing.
 */
package com.galbedex.camerafpv.utils

import android.text.TextUtils
import android.util.Log

object LogUtils {
    /**
     * Starts false, so all logcat output stays off until setIsDebug(true) is called.
     */
    var isDebug: Boolean = false// 是否需要打印日志
        private set

    fun setIsDebug(debug: Boolean) {
        isDebug = debug
    }

    fun http(msg: String) {
        logDebug(HTTP_TAG, msg)
    }

    fun pay(msg: String) {
        logDebug(PAY_TAG, msg)
    }

    fun httpOverTime(msg: String) {
        logDebug(HTTP_OVER_TIME, msg)
    }

    /**
     * Only toString is logged, which gives the class name and message but not the stack trace; a
     * null argument is ignored.
     */
    fun errorCatch(e: Error?) {
        if (e != null) {
            logDebug(ERROR_TAG, e.toString())
        }
    }

    fun exceptionCatch(e: Exception?) {
        if (e != null) {
            logDebug(ERROR_CATCH_EXCEPTION, e.toString())
        }
    }

    /**
     * 调式模式下记录的异常
     *
     * @param e
     */
    fun exceptionCatchLog(e: Exception?) {
        if (e != null) {
            logDebug(CATCH_EXCEPTION, e.toString())
        }
    }

    fun webLog(msg: String) {
        logDebug(WEB_LOG, msg)
    }


    fun errorLog(msg: String) {
        logDebug(ERROR_TAG, msg)
    }

    fun test(msg: String) {
        logDebug(TAG, msg)
    }

    fun dnsLog(msg: String) {
        logDebug(HTTP_DNS_LOG, msg)
    }

    fun cookie(msg: String) {
        logDebug(COOKIE_TAG, msg)
    }

    fun IM(msg: String) {
        logDebug(NIMTAG, msg)
    }

    fun image(msg: String) {
        logDebug(IMAGE_TAG, msg)
    }

    /**
     * 网络请求
     * @param msg
     */
    fun network(msg: String) {
        logDebug(NETWORK_TAG, msg)
    }

    fun db(msg: String) {
        logDebug(ERROR_DB_TAG, msg)
    }

    fun dbLog(msg: String) {
        logDebug(DB_TAG, msg)
    }

    /**
     * Same as the tagged helpers, but the caller chooses the tag.
     */
    fun d(tag: String, msg: String) {
        logDebug(tag, msg)
    }

    fun router(msg: String) {
        logDebug(ROUTER, msg)
    }


    fun miPush(msg: String) {
        logDebug(MI_PUSH, msg)
    }

    fun printLog(msg: String) {
        logDebug(PRINT_LOG, msg)
    }


    fun debugCookieAll(msg: String) {
        logDebug(DEBUGCOOKIE, msg)
    }

    fun debugCookie(msg: String) {
        // Unlike debugCookieAll, this goes through logAll, so long text is split into segments.
        logAll(DEBUGCOOKIE, msg)
    }

    fun service(msg: String) {
        logDebug(SERVICE_TAG, msg)
    }

    fun sophix(msg: String) {
        logDebug(Sophix_TAG, msg)
    }

    /**
     * Segmented counterpart of http under the same tag.
     */
    fun httpAll(msg: String) {
        logAll(HTTP_TAG, msg)
    }


    fun fileUpload(msg: String) {
        logDebug(FILE_UPLOAD_TAG, msg)
    }

    /**
     * 权限控制
     */
    fun permissionLog(msg: String) {
        logDebug(PERMISSION_LOG, msg)
    }

    /**
     * 调试模式下输出日志
     *
     * @param name
     * @param msg 需要打印的内容
     */
    private fun logDebug(name: String, msg: String) {
        if (!isDebug) {
            return
        }
        // An empty message is replaced by a fixed placeholder line.
        if (TextUtils.isEmpty(msg)) {
            Log.d(name, "println needs a message")
            return
        } else {
            Log.d(name, msg)
        }
    }

    /**
     * 这里使用自己分节的方式来输出足够长度的message
     */
    fun logAll(tag: String?, msg: String) {
        if (!isDebug) {
            return
        }
        if (TextUtils.isEmpty(msg)) {
            Log.d(tag, "println needs a message")
            return
        }

        // For example, a 7000-character message prints as characters 0–3072, 3072–6144 and
        // 6144–7000, three calls in order. A message of exactly 3072 characters goes out whole.
        if (msg.length > SEGMENT_SIZE) {
            var i = 0
            while (i < msg.length) {
                val max: Int = i + SEGMENT_SIZE
                // The end index is clamped to msg.length, so the last, shorter piece stays inside
                // substring's range.
                val sub = msg.substring(i, if (max < msg.length) max else msg.length)
                Log.d(tag, sub)

                i = max
            }
        } else {
            Log.d(tag, msg)
        }
    }

    /**
     * 支付秘钥相关
     * @param msg
     */
    fun paySecret(msg: String) {
        logDebug(PAY_SECRET, msg)
    }


    /** * 引导页使用  */
    fun welcomeLog(msg: String) {
        logDebug(WELCOME_LOG, msg)
    }


    /**
     * 异常日志记录
     *
     * @param o
     * @param msg
     */
    fun setCrashLogE(o: Any, msg: String?) {
        // A new Exception's stack has this method at index 0, so index 1 names the method that
        // called setCrashLogE; setCrashLogI and setCrashLogD use the same lookup.
        val methodName =
            Exception()
                .stackTrace[1].methodName
        setCrashLog("E", o, methodName, msg)
    }

    /**
     * 日常操作记录
     *
     * @param o
     * @param msg
     */
    fun setCrashLogI(o: Any, msg: String?) {
        val methodName =
            Exception()
                .stackTrace[1].methodName
        setCrashLog("I", o, methodName, msg)
    }

    /**
     * 调试日志
     *
     * @param o
     * @param msg
     */
    fun setCrashLogD(o: Any, msg: String?) {
        val methodName =
            Exception()
                .stackTrace[1].methodName
        setCrashLog("D", o, methodName, msg)

    }


    /**
     * 日志记录
     *
     * @param level
     * @param o
     * @param msg
     */
    fun setCrashLog(level: String, o: Any, methodName: String, msg: String?) {

        // With no listener set, nothing is reported. From o, only its runtime class's simple name
        // is used.
        if (null != crashReportListener) {
            val simpleName =
                o.javaClass.simpleName
            crashReportListener!!.onCrashLog(level, simpleName, methodName, msg)
        }
    }


    var crashReportListener: CrashReportListener? =
        null

    private val TAG = "test_log"
    private val WEB_LOG = "webLog"
    private val HTTP_TAG = "http_log"
    private val ROUTER = "fc_router_tag"
    private val HTTP_OVER_TIME = "http_over"
    private val ERROR_TAG = "error_tag"
    private val COOKIE_TAG = "cookie_tag"
    private val NIMTAG = "nim_tag"
    private val IMAGE_TAG = "image_tag"
    private val ERROR_DB_TAG = "error_db_tag"
    private val DB_TAG = "db_tag"
    private val HTTP_DNS_LOG = "HttpDnsLog"
    private val PAY_TAG = "fc_pay_tag"
    private val MI_PUSH = "miPush_tag"


    private val DEBUGCOOKIE = "debugCookie"

    private val SERVICE_TAG = "service_tag"

    private val Sophix_TAG = "Sophix_tag"

    private val ERROR_CATCH_EXCEPTION = "error_catch_exception"
    private val CATCH_EXCEPTION = "catch_exception"

    /**
     * Characters per logAll segment: 3 * 1024 = 3072.
     */
    private val SEGMENT_SIZE = 3 * 1024
    private val PAY_SECRET = "fc_paysecret_tag"

    private val NETWORK_TAG = "network_tag"

    private val FILE_UPLOAD_TAG = "FileUpLoader"

    private val PRINT_LOG = "printLog"

    private val PERMISSION_LOG = "permission_log"

    private val WELCOME_LOG = "welcome_log"


    /**
     * 日志记录接口
     */
    interface CrashReportListener {
        /**
         * methodName comes from the stack lookup unless setCrashLog was called directly with a
         * name of its own; msg may be null.
         */
        fun onCrashLog(level: String, className: String, methodName: String, msg: String?)
    }
}
