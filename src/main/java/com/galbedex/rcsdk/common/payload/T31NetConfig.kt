/*
 * The address and gateway that C10ProCamera's setNetConfig puts into AT+NET.
 */
package com.galbedex.rcsdk.common.payload

class T31NetConfig(val ip: String, val gateway: String)
