package com.galbedex.camerafpv.bean

/**
 * Both model checks are case-sensitive substring tests, and a null productName makes them return
 * false.
 */
data class LocalMCUFirmwareInfo(
    var productName: String?, //模块名称
    var version: String?
) : BaseModel(){
    /**
     * Whether the product name contains "C10"
     * */
    fun isC10(): Boolean = productName?.contains("C10") ?: false



    /**
     * Whether the product name contains "C20"
     * */
    fun isC20(): Boolean = productName?.contains("C20") ?: false

}
