/*
 * Relays a string result to the wrapped callback by posting both onSuccess and onFailure through
 * LibKit's handler. When getHandler returns null, the result is dropped. SettingModel.getGateway
 * uses this wrapper for C14.
 */
package com.galbedex.camerafpv.mvp.model

import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class ForwardingGatewayCallback3(private val callbackWith: CompletionCallbackWith<String>) :
        CompletionCallbackWith<String> {
    override fun onSuccess(t: String?) {
        LibKit.getHandler()?.post {
            callbackWith.onSuccess(t)
        }
    }

    override fun onFailure(error: SkyException?) {
        LibKit.getHandler()?.post {
            callbackWith.onFailure(error)
        }
    }

}
