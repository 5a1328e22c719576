/*
 * Movement mode choice: constant speed or changing (accelerating) speed.
 */
package com.galbedex.camerafpv.enums

enum class MoveMode {
    /**
     * 匀速
     */
    UNIFORM_SPEED,

    /**
     * 变速
     */
    ACCELERATE
}
