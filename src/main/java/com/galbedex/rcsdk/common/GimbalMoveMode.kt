package com.galbedex.rcsdk.common

/** How remote-controller buttons move the gimbal: at one speed, or speeding up to a maximum. */
enum class GimbalMoveMode {
    UNIFORM_SPEED, ACCELERATE_SPEED;

    val isUniformSpeedMode: Boolean
        get() = this == UNIFORM_SPEED
}
