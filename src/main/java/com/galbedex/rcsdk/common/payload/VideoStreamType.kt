package com.galbedex.rcsdk.common.payload

enum class VideoStreamType {
    Unknown, Visible, Thermal;

    /** True when this stream is not the one isThermal names. */
    fun isDiffStatus(isThermal: Boolean) = this != valueOf(isThermal)

    companion object {
        fun valueOf(isThermal: Boolean) = if (isThermal) Thermal else Visible
    }
}
