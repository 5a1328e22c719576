package com.galbedex.rcsdk.common.callback;

import com.galbedex.rcsdk.common.error.SkyException;

/** The result of an operation: error is null on success. */
public interface CompletionCallback {
    void onResult(SkyException error);
}
