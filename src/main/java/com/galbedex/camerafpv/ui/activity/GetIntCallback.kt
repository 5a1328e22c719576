/*
 * Adapts an integer completion callback to a plain lambda.
 */
package com.galbedex.camerafpv.ui.activity

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class GetIntCallback(private val callback: (Int) -> Unit) : CompletionCallbackWith<Int> {
    override fun onSuccess(value: Int?) {
        // The lambda runs only for non-null values; a failure never calls it.
        value?.let {
            callback(it)
        }
    }

    override fun onFailure(error: SkyException) {
    }
}
