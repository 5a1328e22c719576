package com.galbedex.testing

import android.graphics.Bitmap
import android.view.TextureView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowView

/** A TextureView's picture without a GPU: a black frame of the view's size (Robolectric has no hardware layers). */
@Implements(TextureView::class)
class ShadowFrameTextureView : ShadowView() {
    @Implementation
    fun getBitmap(): Bitmap? = if (realView.width > 0 && realView.height > 0)
        Bitmap.createBitmap(realView.width, realView.height, Bitmap.Config.ARGB_8888) else null
}
