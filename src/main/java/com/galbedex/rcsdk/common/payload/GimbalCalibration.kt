/*
 * The two gimbal calibration kinds, with H_CALIBRATION at ordinal 0.
 */
package com.galbedex.rcsdk.common.payload

enum class GimbalCalibration { H_CALIBRATION, V_CALIBRATION }
