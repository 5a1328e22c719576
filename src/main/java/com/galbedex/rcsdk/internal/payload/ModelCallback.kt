package com.galbedex.rcsdk.internal.payload

import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.DataAbortException
import com.galbedex.rcsdk.common.error.SkyException

/** Reads the model name, the -h option of "AT+OK -b0 -hC12 -v12", from the AT+VER -? reply. */
internal class ModelCallback(
    private val callBack: CompletionCallbackWith<String>,
    private val core: GalbedexGimbalControlCore,
) : CompletionCallbackWith<String> {
    override fun onSuccess(value: String) {
        val model = core.getResultArgument(value, "-h")
        if (model.isNullOrEmpty()) callBack.onFailure(DataAbortException()) else callBack.onSuccess(model)
    }

    override fun onFailure(error: SkyException) {
        callBack.onFailure(error)
    }
}
