/*
 * Logs to Android logcat under one fixed tag, prefixing each message with the caller's thread,
 * file, line and method found by walking the current stack. Long messages are split into
 * 3072-character pieces, each logged as its own entry at the chosen level. Instances are cached
 * per name by getLogger, and kLog() hands out one shared instance named by the KESEN prefix.
 */
package com.galbedex.fpvplayer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyLogger {
    public static final String tag           = "Galbedex";     // LogCat 输出标记
    private static final String KESEN         = "@FPV Player@ ";  // 输出标记起始文字
    private static final boolean logFlag     = true;
    private static final int logLevel       = 2;
    private String mClassName;                               // 调用类名
    /**
     * Keyed by name; getLogger is synchronized so the lookup and insert happen together and one
     * name gets one instance.
     */
    private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<String, MyLogger>();
    private static MyLogger klog = null;

    private MyLogger(String name) {
        mClassName = name;
    }

    private static synchronized MyLogger getLogger(String name) {
        MyLogger logger = sLoggerTable.get(name);
        if (logger == null) {
            logger = new MyLogger(name);
            sLoggerTable.put(name, logger);
        }
        return logger;
    }

    // 如果需要过滤，可以使用 Android 自带工具 LOGCAT 的过滤功能。
    public static synchronized MyLogger kLog() {
        if (null == klog) {
            klog = new MyLogger(KESEN);
        }
        return klog;
    }

    /**
     * 获取调用位置信息（线程名、文件、行号、函数名）
     * @return string of function name;
     */
    private String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            // Skips the Thread.getStackTrace frame at the top of the array.
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            // Skips every frame of this logger, including the level methods and this one.
            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }

            return mClassName + "[ " +
                    Thread.currentThread().getName() + ": " +
                    st.getFileName() + ":" + st.getLineNumber() + " " +
                    st.getMethodName() + " ]";
        }
        return null;
    }

    // 按照信息的重要性，可以分为 v < d < i < w < e ;

    public void i(Object str) {
        String name = getFunctionName();
        // A null location leaves the message without a prefix.
        if (name != null) {
            str = name + " - " + str;
        }

        // Each piece goes out separately with the same tag and level.
        List<String> lines = getLogArray(str.toString());

        for (String line : lines) {
            Log.i(tag, line);
        }
    }

    public void d(Object str) {
        String name = getFunctionName();
        if (name != null) {
            str = name + " - " + str;
        }

        List<String> lines = getLogArray(str.toString());

        for (String line : lines) {
            Log.d(tag, line);
        }
    }

    public void v(Object str) {
        String name = getFunctionName();
        if (name != null) {
            str = name + " - " + str;
        }

        List<String> lines = getLogArray(str.toString());

        for (String line : lines) {
            Log.v(tag, line);
        }
    }

    public void w(Object str) {
        String name = getFunctionName();
        if (name != null) {
            str = name + " - " + str;
        }
        List<String> lines = getLogArray(str.toString());

        for (String line : lines) {
            Log.w(tag, line);
        }
    }

    public void e(Object str) {
        String name = getFunctionName();
        if (name != null) {
            str = name + " - " + str;
        }

        List<String> lines = getLogArray(str.toString());

        for (String line : lines) {
            Log.e(tag, line);
        }
    }

    /**
     * Logs the exception with its stack trace but without the caller-location prefix.
     */
    public void e(Exception exception) {
        Log.e(tag, "error", exception);
    }

    public void e(String paramString, Throwable paramThrowable) {
        String str = getFunctionName();

        // The location text follows the class name directly, and a null location prints as "null"
        // through string concatenation.
        Log.e(tag, "{Thread:" + Thread.currentThread().getName()
                + "}[" + mClassName + str + ":] "
                + paramString + "\n", paramThrowable);
    }

    private static List<String> getLogArray(String data) {
        List<String> logArray = new ArrayList<String>();
        // A 7000-character trimmed message yields pieces of 3072, 3072 and 856 characters.
        int MAX_LENGTH = 3072;
        // Length is taken after trimming and pieces are cut from the trimmed text, so an empty or
        // whitespace-only message yields no pieces and nothing is logged.
        int length = data.trim().length();

        int startIndex = 0;
        while (startIndex < length) {
            String clip;
            if (length <= startIndex + MAX_LENGTH) {
                clip = data.trim().substring(startIndex);
            } else {
                clip = data.trim().substring(startIndex, startIndex + MAX_LENGTH);
            }

            startIndex += MAX_LENGTH;
            logArray.add(clip);
        }
        return logArray;
    }
}
