package com.galbedex.camerafpv.helper

import org.jcodec.api.SequenceEncoder
import org.jcodec.scale.ColorUtil
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors

/**
 * Records the decoded frames it is handed (YUV 4:2:0 planar) into an H.264 MP4 file, encoded by
 * JCodec on a thread of its own, at 25 frames a second.
 */
class MP4RecordHelper {
    private val worker = Executors.newSingleThreadExecutor()
    private var encoder: SequenceEncoder? = null
    private var path: String? = null
    private var error: String? = null

    /** Returns why recording cannot start, or null when it has started. */
    @Synchronized
    fun start(path: String): String? {
        if (encoder != null) return "already recording"
        return try {
            File(path).parentFile?.mkdirs()
            encoder = SequenceEncoder.createSequenceEncoder(File(path), 25)
            this.path = path
            error = null
            null
        } catch (e: Exception) {
            e.toString()
        }
    }

    /** Only whole frames of even size are kept; others are dropped. */
    @Synchronized
    fun putYUV(data: ByteBuffer, width: Int, height: Int, pixelFormat: Int) {
        val target = encoder ?: return
        val ySize = width * height
        if (width % 2 != 0 || height % 2 != 0 || data.capacity() < ySize * 3 / 2) return
        val picture = Picture.create(width, height, ColorSpace.YUV420J)
        val source = data.duplicate().apply { position(0) }
        for (plane in 0..2) {
            val bytes = picture.getPlaneData(plane)
            for (i in bytes.indices) bytes[i] = ((source.get().toInt() and 0xFF) - 128).toByte()
        }
        worker.execute {
            try {
                // The encoder takes RGB pictures and turns them into YUV itself.
                val rgb = Picture.create(width, height, ColorSpace.RGB)
                ColorUtil.getTransform(ColorSpace.YUV420J, ColorSpace.RGB).transform(picture, rgb)
                target.encodeNativeFrame(rgb)
            } catch (e: Exception) {
                error = e.toString()
            }
        }
    }

    /** Ends the file; result gets its path and the error that spoilt it, or null. */
    @Synchronized
    fun stop(result: (savePath: String, errMsg: String?) -> Unit) {
        val target = encoder ?: return
        val file = path!!
        encoder = null
        worker.execute {
            try {
                target.finish()
            } catch (e: Exception) {
                error = e.toString()
            }
            result(file, error)
        }
    }
}
