/*
 * Holds six integer picture settings for a video effect, each starting at zero, and toString lists
 * them all.
 */
package com.galbedex.camerafpv.bean

class VideoEffectCfg {
    var tone: Int = 0 //色调

    var style: Int = 0 //风格

    var brightness: Int = 0 //亮度

    var saturation: Int = 0 //饱和度

    var contrastRatio: Int = 0 //对比度

    var sharpness: Int = 0 //锐度

    override fun toString(): String {
        return "VideoCfg(tone=$tone, brightness=$brightness, saturation=$saturation, contrastRatio=$contrastRatio, sharpness=$sharpness, style=$style)"
    }
}
