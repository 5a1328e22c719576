package com.galbedex.rcsdk.common.callback;

/** Told each time a listened key's value changes. */
public interface KeyListener<T> {
    void onValueChange(T oldValue, T newValue);
}
