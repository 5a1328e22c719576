/*
 * The gimbal positions and keys sent by akey.
 */
package com.galbedex.rcsdk.common.payload

enum class AKey { MID, TOP, DOWN, LEFT, RIGHT }
