package com.galbedex.rcsdk.common.button

import com.galbedex.rcsdk.common.callback.CompletionCallback

/** Carries out a button's action when its value changes from oldValue to newValue. */
interface ButtonHandler {
    fun onHandleButton(action: ButtonAction, oldValue: Int, newValue: Int, buttonValues: IntArray, callback: CompletionCallback)
}
