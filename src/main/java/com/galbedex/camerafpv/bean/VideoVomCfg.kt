/*
 * Turns two SDK video config types into one set of integer fields, with each flip flag stored as 1
 * for on and 0 for off. Each constructor copies from its source only when the source is non-null.
 * A null source leaves every field at 0.
 */
package com.galbedex.camerafpv.bean

import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.rcsdk.common.payload.FlipMode
import com.galbedex.rcsdk.common.payload.T31VideoConfig
import com.galbedex.rcsdk.common.payload.VideoConfig

class VideoVomCfg {
    // 是否开启视频水平镜像
    var HFlip: Int = 0
    // 是否开启视频垂直镜像
    var VFlip: Int = 0
    // 亮度
    var brightness: Int = 0
    // 视频帧率控制
    var frameRate: Int = 0
    // 视频关键帧间隔
    var gop: Int = 0
    // 码率
    var bitRate = 0

    constructor(videoConfig: VideoConfig?) {
        if (videoConfig != null) {
            // The SDK booleans become 1/0, so both constructors give the same integer flags.
            this.HFlip = if (videoConfig.isHFlip) 1 else 0
            this.VFlip = if (videoConfig.isVFlip) 1 else 0
            this.frameRate = videoConfig.frameRate
            this.gop = videoConfig.gop
            this.bitRate = videoConfig.bitRate
            LogUtils.test("$this")
        }
    }


    constructor(videoConfig: T31VideoConfig?) {
        if (videoConfig != null) {
            // One flip mode enum is split into two flags. For example, Horizontal gives HFlip 1
            // and VFlip 0, and any mode not listed sets both to 0.
            when (videoConfig.flip) {
                FlipMode.Horizontal_And_Vertical -> {
                    this.HFlip = 1
                    this.VFlip = 1
                }
                FlipMode.Horizontal -> {
                    this.HFlip = 1
                    this.VFlip = 0
                }
                FlipMode.Vertical -> {
                    this.HFlip = 0
                    this.VFlip = 1
                }
                else -> {
                    HFlip = 0
                    VFlip = 0
                }
            }
            this.frameRate = videoConfig.frameRate
            this.gop = videoConfig.gop
            this.bitRate = videoConfig.bitrate
            LogUtils.test("$this")
        }
    }

}
