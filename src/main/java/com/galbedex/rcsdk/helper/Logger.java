/*
 * Writes upgrade messages to logcat under the RCSDK-Upgrade tag: info only while the SDK log's
 * debug flag is set, error always.
 */
package com.galbedex.rcsdk.helper;

import android.util.Log;

/** The upgraders' log, written to logcat while RCSDKManager.setDebug(true) is on. */
public class Logger {
    private static final Logger instance = new Logger();
    private static final String TAG = "RCSDK-Upgrade";

    public static Logger getInstance() {
        return instance;
    }

    public void info(String message) {
        if (com.galbedex.rcsdk.log.Logger.getInstance().isDebug()) Log.i(TAG, String.valueOf(message));
    }

    public void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
