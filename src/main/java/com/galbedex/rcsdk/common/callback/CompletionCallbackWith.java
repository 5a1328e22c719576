package com.galbedex.rcsdk.common.callback;

import com.galbedex.rcsdk.common.error.SkyException;

/** The value an operation reads, or why it failed. */
public interface CompletionCallbackWith<T> {
    void onSuccess(T value);

    void onFailure(SkyException error);
}
