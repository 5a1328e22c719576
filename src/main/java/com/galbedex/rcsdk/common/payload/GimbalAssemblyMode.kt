/*
 * The two gimbal assembly modes, with HOISTING at ordinal 0.
 */
package com.galbedex.rcsdk.common.payload

enum class GimbalAssemblyMode { HOISTING, INVERSION }
