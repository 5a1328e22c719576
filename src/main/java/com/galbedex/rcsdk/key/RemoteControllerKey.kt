/*
 * Declares the remote controller's keys as KeyInfo objects, each built with a codec that turns its
 * value into key text and back.
 */
package com.galbedex.rcsdk.key

import com.galbedex.rcsdk.keys.ConfigKeys
import com.galbedex.rcsdk.key.info.KeyCodec
import com.galbedex.rcsdk.key.info.KeyInfo

/** The remote controller's keys. Channel values are comma-separated (1000..2000, centre 1500). */
object RemoteControllerKey {
    /**
     * Encodes with bare commas; decode trims each part, so "1500, 1000" gives [1500, 1000]. Empty
     * or non-numeric text throws NumberFormatException.
     */
    private object ChannelsCodec : KeyCodec<IntArray> {
        override fun encode(value: IntArray) = value.joinToString(",")
        override fun decode(text: String) = text.split(",").map { it.trim().toInt() }.toIntArray()
    }

    internal object TextCodec : KeyCodec<String> {
        override fun encode(value: String) = value
        override fun decode(text: String) = text
    }

    /**
     * Read-only, while the H16 channel key may only be listened to.
     */
    val keyChannels: KeyInfo<IntArray> = KeyInfo.Builder<IntArray>().canGet(true)
        .build(ConfigKeys.remoteChannels, ChannelsCodec, RemoteControllerKey::class.java)

    val keyH16Channels: KeyInfo<IntArray> = KeyInfo.Builder<IntArray>().canListen(true)
        .build(ConfigKeys.remoteH16Channels, ChannelsCodec, RemoteControllerKey::class.java)

    /**
     * JvmName makes Java callers use keyModel() instead of getKeyModel().
     */
    @get:JvmName("keyModel")
    internal val keyModel: KeyInfo<String> = KeyInfo.Builder<String>().canGet(true)
        .build(ConfigKeys.remoteModel, TextCodec, RemoteControllerKey::class.java)
}
