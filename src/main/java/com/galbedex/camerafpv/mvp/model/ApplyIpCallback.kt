/*
 * Reacts to the C10 camera's version query as one step of an IP change. Whether the query succeeds
 * or fails, it sends the stored ip and gateway as a T31NetConfig. If the camera accepts the
 * config, it waits 1000 ms, restarts the camera and reports success through
 * SettingModel.callOnResult. If the config is rejected, its error goes to the same callback.
 */
package com.galbedex.camerafpv.mvp.model

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.T31NetConfig

class ApplyIpCallback(
    private val ip: String?,
    private val gateway: String?,
    private val model: SettingModel,
    private val callback: CompletionCallback?
) : CompletionCallbackWith<String> {
    override fun onSuccess(version: String?) {
        MyLogger.kLog().d("cxc-获取到型相机版本号:${version}")
        // Only this success path calls setModiyNewIP before restarting, so stored stream paths are
        // rewritten here. The !! casts rely on applyIPAndGateway having already rejected null or
        // empty values.
        C10VideoModel.c10ProCamera?.setNetConfig(T31NetConfig(ip!!, gateway!!)) { error ->
            MyLogger.kLog().d("cxc-设置IP/网关:${error}")
            if (error == null){
                model.setModiyNewIP()
                LibKit.getHandler()?.postDelayed({
                    // Success is toasted and reported as soon as restart calls back, whatever
                    // value it passes as its error.
                    C10VideoModel.c10ProCamera?.restart {error ->
                        ToastShow.showMsg(R.string.message_tip_operation_succeed)
                        model.callOnResult(callback, null)
                    }
                },1000)
            } else {
                model.callOnResult(callback, error)
            }
        }
    }

    override fun onFailure(error: SkyException?) {
        // A failed version query still applies the same config and restart, but skips
        // setModiyNewIP, so stored paths keep the old IP.
        C10VideoModel.c10ProCamera?.setNetConfig(T31NetConfig(ip!!, gateway!!)) { error ->
            MyLogger.kLog().d("设置IP/网关:${error}")
            if (error == null){
                LibKit.getHandler()?.postDelayed({
                    C10VideoModel.c10ProCamera?.restart {error ->
                        ToastShow.showMsg(R.string.message_tip_operation_succeed)
                        model.callOnResult(callback, null)
                    }
                },1000)
            } else {
                model.callOnResult(callback, error)
            }
        }
    }

}
