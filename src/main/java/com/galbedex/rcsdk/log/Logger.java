/*
 * Holds the SDK's debug flag; log and logException write to logcat only while it is set, and the
 * upgrade log reads it too.
 */
package com.galbedex.rcsdk.log;

import android.util.Log;

/** The SDK's log, written to logcat while RCSDKManager.setDebug(true) is on. */
public class Logger {
    public static final Logger instance = new Logger();
    private static final String TAG = "RCSDK";
    /**
     * Volatile, so a setDebug on one thread is seen by logging on any other.
     */
    private volatile boolean debug;

    public static Logger getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void log(String message) {
        if (debug) Log.d(TAG, String.valueOf(message));
    }

    public void logException(Exception e) {
        if (debug) Log.e(TAG, String.valueOf(e), e);
    }
}
