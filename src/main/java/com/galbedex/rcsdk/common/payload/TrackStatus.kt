package com.galbedex.rcsdk.common.payload

/** The tracker's state in a target report: isStop once it no longer tracks. */
class TrackStatus(val isStop: Boolean)
