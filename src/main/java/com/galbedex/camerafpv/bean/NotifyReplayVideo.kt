package com.galbedex.camerafpv.bean

import java.io.Serializable

/**
 * 播放回放
 */
class NotifyReplayVideo : Serializable{
}
