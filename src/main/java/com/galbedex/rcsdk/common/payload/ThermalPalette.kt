/*
 * Thermal palettes. CommonPayload sends the ordinal as TPL, WHITE_HOT as 00.
 */
package com.galbedex.rcsdk.common.payload

enum class ThermalPalette { WHITE_HOT, BLACK_HOT, IRONBOW, SEPIA, RAINBOW, NIGHT, AURORA, JUNGLE, MEDICAL, RED_HOT, GLORY_HOT }
