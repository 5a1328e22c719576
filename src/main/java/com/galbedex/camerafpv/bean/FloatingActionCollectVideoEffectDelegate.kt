/*
 * Gathers the six picture settings from the video config dialog into one VideoEffectConfig and
 * passes it to the presenter to apply.
 */
package com.galbedex.camerafpv.bean

import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.dialog.CameraVideoCfgDialog
import com.galbedex.rcsdk.common.payload.VideoEffectConfig

//视频特效
class FloatingActionCollectVideoEffectDelegate(private val presenter: VideoPresenter<*, *>?): CameraVideoCfgDialog.Delegate {
    override fun saveSettings(
        tone: Int,
        brightness: Int,
        saturation: Int,
        contrastRatio: Int,
        sharpness: Int,
        style: Int
    ) {
        // Values are copied as given, with no range checks here. Inside apply, this.x names the
        // config field and the bare name is the parameter.
        val cfg = VideoEffectConfig().apply {
            this.tone = tone
            this.brightness = brightness
            this.saturation = saturation
            this.contrastRatio = contrastRatio
            this.sharpness = sharpness
            this.style = style
        }
        // If presenter is null, the settings are dropped.
        presenter?.setVideoEffectCfg(cfg)
    }
}
