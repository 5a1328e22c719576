package com.galbedex.rcsdk;

import android.content.Context;

import com.galbedex.rcsdk.common.DeviceType;
import com.galbedex.rcsdk.log.Logger;
import com.galbedex.rcsdk.runtime.TaskExecutor;

/**
 * The SDK's entry point. initSDK keeps the application context that the links are opened with.
 * deviceType is the connected remote controller's model (UNKNOWN while none is connected).
 */
public final class RCSDKManager {
    public static volatile DeviceType deviceType = DeviceType.UNKNOWN;
    private static Context appContext;
    private static SDKManagerCallBack callBack;

    private RCSDKManager() {
    }

    public static void initSDK(Context context, SDKManagerCallBack managerCallBack) {
        appContext = context.getApplicationContext();
        callBack = managerCallBack;
    }

    public static Context getAppContext() {
        if (appContext == null) throw new IllegalStateException("RCSDKManager.initSDK was not called");
        return appContext;
    }

    public static void setDebug(boolean debug) {
        Logger.getInstance().setDebug(debug);
    }

    /** With true, every SDK callback runs on the main thread; otherwise on the SDK's callback thread. */
    public static void setMainThreadCallBack(boolean mainThread) {
        TaskExecutor.INSTANCE.setMainThreadCallBack(mainThread);
    }

    public static DeviceType getDeviceType() {
        return deviceType;
    }
}
