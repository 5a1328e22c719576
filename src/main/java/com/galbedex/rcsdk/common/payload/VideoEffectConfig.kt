/*
 * Mutable image effect settings. Each Int starts at zero.
 */
package com.galbedex.rcsdk.common.payload

class VideoEffectConfig {
    var tone = 0
    var brightness = 0
    var saturation = 0
    var contrastRatio = 0
    var sharpness = 0
    var style = 0
}
