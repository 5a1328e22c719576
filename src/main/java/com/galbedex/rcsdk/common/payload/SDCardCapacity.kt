package com.galbedex.rcsdk.common.payload

/** Sizes in MB. */
class SDCardCapacity(val totalCapacity: Int, val remainingCapacity: Int)
