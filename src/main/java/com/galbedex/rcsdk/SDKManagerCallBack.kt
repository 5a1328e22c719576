package com.galbedex.rcsdk

import com.galbedex.rcsdk.common.error.SkyException

/** The remote controller's link: connected, lost, or failed to connect. */
interface SDKManagerCallBack {
    fun onRcConnected()
    fun onRcDisconnect()
    fun onRcConnectFail(error: SkyException?)
}
