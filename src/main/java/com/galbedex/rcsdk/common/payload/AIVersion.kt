package com.galbedex.rcsdk.common.payload

/** The AI camera's software version. */
class AIVersion(val halVer: String?)
