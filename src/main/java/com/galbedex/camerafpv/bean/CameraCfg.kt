/*
 * Mutable integer camera settings, each starting at zero until assigned.
 */
package com.galbedex.camerafpv.bean

class CameraCfg {
    var frameRate = 0
    var gop = 0
    var bitRate = 0

    var brightness = 0
    var HFlip = 0
    var VFlip = 0
}
