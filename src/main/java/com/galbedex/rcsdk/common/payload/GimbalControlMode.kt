/*
 * The three gimbal control modes, with FOLLOW at ordinal 0.
 */
package com.galbedex.rcsdk.common.payload

enum class GimbalControlMode { FOLLOW, LOCK_HEAD, FOLLOW_SWITCH }
