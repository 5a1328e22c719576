package com.galbedex.camerafpv.enums

/**
 * @Description: 操作总线指令
 */
 enum class Control {
    /**
     *停止总线操作
     */
    STOP,
    /**
     * 聚焦+
     */
    FOCUS_ADD,
    /**
     * 聚焦-
     */
    FOCUS_REDUCE,
    /**
     * 变倍+
     */
    ZOOM_ADD,
    /**
     * 变倍-
     */
    ZOOM_REDUCE
}
