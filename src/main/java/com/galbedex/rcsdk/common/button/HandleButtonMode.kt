package com.galbedex.rcsdk.common.button

/** ALWAYS: the action runs on every channel reading (sticks); CHANGE: only when the value changes (switches). */
enum class HandleButtonMode { ALWAYS, CHANGE }
