/*
 * Flip modes. C20Camera sends the ordinal, while C10ProCamera sends two flags.
 */
package com.galbedex.rcsdk.common.payload

enum class FlipMode { None, Horizontal, Vertical, Horizontal_And_Vertical, UNKNOWN }
