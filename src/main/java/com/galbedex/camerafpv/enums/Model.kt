package com.galbedex.camerafpv.enums

/**
* @FileName: Model
 */
 enum class Model {
    /**
     * 白天模式
     */
    DAY,

    /**
     * 夜间模式
     */
    NIGHT,

    /**
     * 自动模式
     */
    AUTO
}
