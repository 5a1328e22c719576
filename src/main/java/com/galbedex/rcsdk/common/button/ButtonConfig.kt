package com.galbedex.rcsdk.common.button

/** What channel `button` (1-based) does, and when. */
class ButtonConfig(val button: Int, val action: ButtonAction, val mode: HandleButtonMode)
