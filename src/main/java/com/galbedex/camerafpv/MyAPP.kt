/*
 * Sets up app-wide services when the process starts: the LibKit helper, the remote-controller SDK
 * with callbacks that log connection changes, crash reporting, and the folder for bin files.
 */
package com.galbedex.camerafpv

import android.app.Application

import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.SDKManagerCallBack
import com.galbedex.rcsdk.common.error.SkyException
import com.tencent.bugly.crashreport.CrashReport

class MyAPP : Application() {
    override fun onCreate() {
        super.onCreate()
        LibKit.init(applicationContext)
        LibKit.getHandler()

        // Connects and disconnects are only logged, and a failed connection is ignored.
        RCSDKManager.initSDK(this,object : SDKManagerCallBack{
            override fun onRcConnected() {
                MyLogger.kLog().d("SDK遥控器已连接")
            }

            override fun onRcDisconnect() {
                MyLogger.kLog().d("SDK遥控器已断开")
            }

            override fun onRcConnectFail(error: SkyException?) {

            }
        })
        RCSDKManager.setDebug(true)

        RCSDKManager.setMainThreadCallBack(true)

        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);

        //创建bin文件目录
        val binTargetPath = AppUtils.getBinFileDirs(this)
        // mkdirs also creates missing parent folders; its result is not checked.
        if (!binTargetPath.exists()) {
            binTargetPath.mkdirs()
        }
    }
}
