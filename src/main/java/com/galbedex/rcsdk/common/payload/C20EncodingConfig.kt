/*
 * Holds C20Camera's ECF fields. Resolution and format stay UNKNOWN until filled.
 */
package com.galbedex.rcsdk.common.payload

class C20EncodingConfig {
    var frameRate = 0
    var gop = 0
    var bitrate = 0
    var resolution = C20Resolution.UNKNOWN
    var encodingFormat = C20EncodingFormat.UNKNOWN
}
