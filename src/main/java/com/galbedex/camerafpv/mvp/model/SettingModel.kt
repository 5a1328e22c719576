/*
 * Settings model bound to one device type. It saves stream paths and player options through
 * SPUtil, and holds a pending IP and gateway until applyIPAndGateway sends them to that type's
 * camera object. After a successful IP change, setModiyNewIP swaps the new IP into the saved paths
 * and notifies the AppUtils listener. Results reach callers by posting through LibKit's handler in
 * callOnResult. setIP and setGateway must be called first, or applying fails with
 * InvalidArgumentExecption.
 */
package com.galbedex.camerafpv.mvp.model

import android.text.TextUtils
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.GalbedexControl
import com.galbedex.camerafpv.base.mvp.BaseModel
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.mvp.contract.SettingContract
import com.galbedex.camerafpv.utils.AppUtils
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.fpvplayer.MyLogger
import com.galbedex.rcsdk.common.callback.CompletionCallback
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.InvalidArgumentExecption
import com.galbedex.rcsdk.common.error.NotSupportedException
import com.galbedex.rcsdk.common.error.SkyException

class SettingModel(private val settingType: SelectDeviceEnum) : BaseModel(), SettingContract.Model {

    /**
     * Pending values; they stay null until set and are only read by applyIPAndGateway.
     */
    private var ip: String? = null
    private var gateway: String? = null
    override fun setPath(path: String) {
        // Each device type has its own preference key. C12, C13 and C14 use a "_PATH1" key because
        // setPath2 stores a second path for them. Types not listed are silently ignored.
        when(settingType){
            SelectDeviceEnum.C10 -> SPUtil.setData(LibKit.getContext(),"C10_PATH",path)
            SelectDeviceEnum.C11 ->SPUtil.setData(LibKit.getContext(),"C11_PATH",path)
            SelectDeviceEnum.C12 -> SPUtil.setData(LibKit.getContext(),"C12_PATH1",path)
            SelectDeviceEnum.C13 -> SPUtil.setData(LibKit.getContext(),"C13_PATH1",path)
            SelectDeviceEnum.C14 -> SPUtil.setData(LibKit.getContext(),"C14_PATH1",path)
            SelectDeviceEnum.C20 -> SPUtil.setData(LibKit.getContext(),"C20_PATH",path)
            SelectDeviceEnum.EPTZ -> SPUtil.setData(LibKit.getContext(),"EPTZ_PATH",path)
            else ->{}
        }
    }

    override fun setPath2(path: String) {
        // Only C12, C13 and C14 keep a second stream path. For every other type this does nothing.
        when(settingType){
            SelectDeviceEnum.C12 -> SPUtil.setData(LibKit.getContext(),"C12_PATH2",path)
            SelectDeviceEnum.C13 -> SPUtil.setData(LibKit.getContext(),"C13_PATH2",path)
            SelectDeviceEnum.C14 -> SPUtil.setData(LibKit.getContext(),"C14_PATH2",path)
            else ->{}
        }
    }

    override fun setMediacodec(mediacodec: Int) {
        // Saved under one key shared by every device type, unlike the paths.
        SPUtil.setInt(LibKit.getContext(), "MEDIA_CODEC",mediacodec)
    }

    override fun setRTSPModeTcp(tcp: Boolean) {
        SPUtil.setBoolean(LibKit.getContext(), "RTSP_TCP",tcp)
    }

    override fun setIP(ip: String) {
        this.ip = ip
    }

    override fun setGateway(gateway: String) {
        this.gateway = gateway
    }

    fun callOnResult(callback: CompletionCallback?, error: SkyException? = null) {
        // A null error means success. If the handler or the callback is null, nothing is
        // delivered.
        LibKit.getHandler()?.post {
            callback?.onResult(error)
        }
    }
    /**
     * 设置完新的IP之后所需要修改的地方
     */
    fun setModiyNewIP(){
        val mOldIP = AppUtils.modifyOldIP.toString()
        val mNewIP = AppUtils.modifyNewIP.toString()
        val path = AppUtils.modifyPath.toString()
        val path2 = AppUtils.modifyPath2.toString()
        AppUtils.modifyNewPath = path.replace(mOldIP, mNewIP,false)
        AppUtils.modifyNewPath2 = path2.replace(mOldIP, mNewIP,false)
        // Both rewritten paths are saved under the current settingType's keys. The second save
        // only takes effect for C12 to C14.
        setPath(AppUtils.modifyNewPath)
        setPath2(AppUtils.modifyNewPath2)
        // A registered listener gets the rewritten paths together with originallyEditEndIP. With
        // no listener, only the saved preferences change.
        if (AppUtils.mReadSetIPInfoInterface != null) {
            AppUtils.mReadSetIPInfoInterface!!.onReadSetIPInfoOnClick(
                true, 0, 0, AppUtils.originallyEditEndIP,
                AppUtils.modifyNewPath,
                AppUtils.modifyNewPath2
            )
        }
    }
    override fun applyIPAndGateway(callback: CompletionCallback) {
        // Catches both null and "" before the !! copies below.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(gateway)) {
            callOnResult(callback, InvalidArgumentExecption("ip/gateway"))
            return
        }
        // Non-null local copies shadow the fields, so the lambdas and callbacks capture fixed
        // values even if setIP is called again later.
        val ip = ip!!
        val gateway= gateway!!
        when(settingType){
            SelectDeviceEnum.C10 -> {
                // Installs the raw-data listener that confirms the change. Any received chunk
                // whose UTF-8 text contains "AT+OK" triggers the path rewrite, the toast and a
                // success result. onDetach clears it.
                C10VideoModel.delegate2 = object : GalbedexControl.Delegate{
                    override fun onConnect() {
                    }

                    override fun onReceive(datas: ByteArray, size: Int) {
                        val revDataString = String(datas, Charsets.UTF_8)
                        if (revDataString.contains("AT+OK")){
                            LogUtils.test("cxc-C10-applyIPAndGateway-成功-")
                            when(settingType){
                                SelectDeviceEnum.C10 -> {
                                    LogUtils.test("cxc-C10-applyIPAndGateway-成功-")
                                    setModiyNewIP()
                                }
                                else ->{}
                            }
                            ToastShow.showMsg(R.string.message_tip_operation_succeed)
                            callOnResult(callback, null)
                        }
                    }
                }
                C10VideoModel.sendData2("AT+NET -a"+ip+" -g"+gateway+"\r\n")
                LibKit.getHandler()?.postDelayed({
                    C10VideoModel.sendData2("AT+RSTNET -f1\r\n")
                },1000)
                // Alongside the raw commands, the version query leads through ApplyIpCallback to
                // an SDK net-config set and a restart, and that path also reports to callback.
                C10VideoModel.c10ProCamera?.getVersion(ApplyIpCallback(ip, gateway,this,callback))
            }
            SelectDeviceEnum.C13 -> {
                MyLogger.kLog().d("cxc-设置IP和网关")
                // Gateway and IP requests are issued together without waiting on each other.
                // callback receives only the gateway result. The IP result only decides whether
                // paths are rewritten and the toast is shown.
                C13VideoModel.c13?.setGateway(gateway){error ->
                    MyLogger.kLog().d("cxc-设置网关:${error}")
                    callOnResult(callback, error)
                }
                C13VideoModel.c13?.setIP(ip){ error ->
                    MyLogger.kLog().d("cxc-设置IP:${error}")
                    if (error == null){
                        when(settingType){
                            SelectDeviceEnum.C13 -> {
                                LogUtils.test("cxc-C13-applyIPAndGateway-成功-")
                                setModiyNewIP()
                            }
                            else ->{}
                        }
                        ToastShow.showMsg(R.string.message_tip_operation_succeed)
                    }
                }

            }
            // Same parallel gateway/IP flow as C13, sent to the shared CX camera object. Again,
            // only the gateway result reaches callback.
            SelectDeviceEnum.C14, SelectDeviceEnum.EPTZ, SelectDeviceEnum.C11, SelectDeviceEnum.C12 -> {
                MyLogger.kLog().d("cxc-设置IP和网关")
                CXVideoModel.cxCamera?.setGateway(gateway){error ->
                    MyLogger.kLog().d("cxc-设置网关:${error}")
                    callOnResult(callback, error)
                }
                CXVideoModel.cxCamera?.setIP(ip){ error ->
                    MyLogger.kLog().d("cxc-设置IP:${error}")
                    if (error == null){
                        // The inner match only picks a log tag; each listed type calls
                        // setModiyNewIP in the same way.
                        when(settingType){
                            SelectDeviceEnum.C11 -> {
                                LogUtils.test("cxc-IP-C11-applyIPAndGateway-成功-")
                                setModiyNewIP()
                            }
                            SelectDeviceEnum.C12 -> {
                                LogUtils.test("cxc-IP-C12-applyIPAndGateway-成功-")
                                setModiyNewIP()
                            }
                            SelectDeviceEnum.C14 -> {
                                LogUtils.test("cxc-IP-C14-applyIPAndGateway-成功-")
                                setModiyNewIP()
                            }
                            SelectDeviceEnum.EPTZ -> {
                                LogUtils.test("cxc-IP-C01(EPTZ)-applyIPAndGateway-成功-")
                                setModiyNewIP()
                            }
                            else ->{}
                        }
                        ToastShow.showMsg(R.string.message_tip_operation_succeed)
                    }
                }
            }
            else ->{}
        }
    }

    override fun getGateway(callbackWith: CompletionCallbackWith<String>) {
        // Only C12, C13 and C14 can read the gateway, each through a wrapper that posts the reply
        // through LibKit's handler. Every other type gets a posted NotSupportedException.
        when(settingType){
            SelectDeviceEnum.C12 -> {
                CXVideoModel.cxCamera?.getGateway(ForwardingGatewayCallback(callbackWith))
            }
            SelectDeviceEnum.C13 -> {
                C13VideoModel.c13?.getGateway(ForwardingGatewayCallback2(callbackWith))
            }
            SelectDeviceEnum.C14 -> {
                CXVideoModel.cxCamera?.getGateway(ForwardingGatewayCallback3(callbackWith))
            }
            else ->{
                LibKit.getHandler()?.post {
                    callbackWith.onFailure(NotSupportedException())
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the C10 listener, which holds this model and the apply callback, so later replies
        // no longer trigger path rewrites or results.
        C10VideoModel.delegate2 = null
    }
}
