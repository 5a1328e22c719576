package com.galbedex.rcsdk.common

/** The value of a key that only triggers an action. */
class EmptyMsg
