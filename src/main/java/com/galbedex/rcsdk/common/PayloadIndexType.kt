package com.galbedex.rcsdk.common

/** Which payload of a link a payload object talks to. */
enum class PayloadIndexType { MAIN }
