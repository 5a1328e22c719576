/*
 * Told whether each button-triggered action succeeded.
 */
package com.galbedex.rcsdk.common.button

interface ButtonHandlerListener {
    fun onButtonActionResult(buttonAction: ButtonAction, success: Boolean)
}
