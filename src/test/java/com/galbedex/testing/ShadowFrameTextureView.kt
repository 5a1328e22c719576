package com.galbedex.testing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSurface
import org.robolectric.shadows.ShadowView

/**
 * The GPU renderer's part of a TextureView, which Robolectric lacks: its picture is a black frame of the view's size,
 * and its first draw makes its SurfaceTexture and hands it to the listener. With ShadowFrameSurface and
 * ShadowFrameSurfaceTexture, a frame posted to that texture's Surface becomes the texture's timestamp.
 */
@Implements(TextureView::class)
class ShadowFrameTextureView : ShadowView() {
    @Implementation
    fun getBitmap(): Bitmap? = if (realView.width > 0 && realView.height > 0)
        Bitmap.createBitmap(realView.width, realView.height, Bitmap.Config.ARGB_8888) else null

    @Implementation
    override fun draw(canvas: Canvas) {
        val view = realView as TextureView
        if (view.surfaceTexture != null) return
        val texture = SurfaceTexture(false)
        view.setSurfaceTexture(texture)
        view.surfaceTextureListener?.onSurfaceTextureAvailable(texture, view.width, view.height)
    }
}

@Implements(Surface::class)
class ShadowFrameSurface : ShadowSurface() {
    @Implementation
    override fun unlockCanvasAndPost(canvas: Canvas) {
        super.unlockCanvasAndPost(canvas)
        Shadow.extract<ShadowFrameSurfaceTexture>(surfaceTexture).frameTime = System.nanoTime()
    }
}

@Implements(SurfaceTexture::class)
class ShadowFrameSurfaceTexture {
    @Volatile
    var frameTime = 0L

    @Implementation
    fun getTimestamp() = frameTime
}
