package com.galbedex.rcsdk.common.button

/** What the channel at index `button` (0 is the first) does, and when. */
class ButtonConfig(val button: Int, val action: ButtonAction, val mode: HandleButtonMode)
