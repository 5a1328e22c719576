/*
 * Encoding formats. C20Camera sends and reads the ordinal as the ENC code.
 */
package com.galbedex.rcsdk.common.payload

enum class C20EncodingFormat { H264, H265, UNKNOWN }
