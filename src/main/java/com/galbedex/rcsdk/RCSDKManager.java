package com.galbedex.rcsdk;

import android.content.Context;

import com.galbedex.rcsdk.common.DeviceType;
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith;
import com.galbedex.rcsdk.common.error.SkyException;
import com.galbedex.rcsdk.key.RemoteControllerKey;
import com.galbedex.rcsdk.log.Logger;
import com.galbedex.rcsdk.runtime.TaskExecutor;

/**
 * The SDK's entry point. initSDK keeps the application context that the links are opened with.
 * connectToRC opens the remote controller's serial link (AppSettings.rcSerialPath); once it is up
 * the controller's model is read, deviceType set to it (UNKNOWN while none is connected) and
 * onRcConnected called.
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

    public static void connectToRC() {
        if (!KeyManager.INSTANCE.isLinkConnected()) KeyManager.INSTANCE.connectLink();
    }

    public static void disconnectRC() {
        KeyManager.INSTANCE.disconnectLink();
    }

    static void onRcLinkUp() {
        KeyManager.INSTANCE.get(RemoteControllerKey.INSTANCE.keyModel(), new CompletionCallbackWith<String>() {
            @Override
            public void onSuccess(String model) {
                DeviceType type = DeviceType.UNKNOWN;
                for (DeviceType t : DeviceType.values()) if (t.name().equals(model)) type = t;
                deviceType = type;
                if (callBack != null) callBack.onRcConnected();
            }

            @Override
            public void onFailure(SkyException error) {
                onRcLinkFail(error);
            }
        });
    }

    static void onRcLinkFail(SkyException error) {
        deviceType = DeviceType.UNKNOWN;
        if (callBack != null) TaskExecutor.INSTANCE.post(() -> { callBack.onRcConnectFail(error); return kotlin.Unit.INSTANCE; });
    }

    static void onRcLinkDown() {
        deviceType = DeviceType.UNKNOWN;
        if (callBack != null) TaskExecutor.INSTANCE.post(() -> { callBack.onRcDisconnect(); return kotlin.Unit.INSTANCE; });
    }
}
