/*
 * Runs an FPVWidget forced onto ijkplayer inside a Robolectric activity and reports whether its
 * listener's onConnected fires for a given RTSP URL. The frame shadows give the widget's
 * TextureView a SurfaceTexture on its first draw and stamp a timestamp on that texture whenever a
 * frame is posted to its Surface. The test expects a connection to StandIn's port 554 and none to
 * port 556.
 */
package com.galbedex.fpvplayer

import android.app.Activity
import com.galbedex.fpvplayer.ffmpeg.FrameInfo
import com.galbedex.fpvplayer.ijk.IjkVideoView2
import com.galbedex.testing.ShadowFrameSurface
import com.galbedex.testing.ShadowFrameSurfaceTexture
import com.galbedex.testing.ShadowFrameTextureView
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import com.galbedex.testing.drawFrame
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFrameTextureView::class, ShadowFrameSurface::class, ShadowFrameSurfaceTexture::class])
class FPVWidgetTest {
    /** Whether an FPVWidget playing url on ijkplayer reports that it connected (its watcher looks every 5 s). */
    private fun connectsOnIjk(url: String): Boolean {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val connected = AtomicBoolean()
        val widget = FPVWidget(screen).apply {
            playerType = PlayerType.ONLY_IJK
            this.url = url
            onPlayerStateListener = object : OnPlayerStateListener {
                override fun onConnected() = connected.set(true)
                override fun onDisconnect() {}
                override fun onReadFrame(info: FrameInfo?) {}
            }
        }
        screen.setContentView(widget)
        widget.start()
        // Forces a draw so ShadowFrameTextureView creates the SurfaceTexture and hands it to the
        // view's surface listener.
        drawFrame(widget)
        // Seven seconds leaves room for one 5 s look by the watcher, and the wait ends early once
        // onConnected sets the flag. awaitOnMain does not fail on timeout, so the flag is read
        // again at the end.
        awaitOnMain(7) { connected.get() }
        // An IjkVideoView2 child shows that PlayerType.ONLY_IJK took effect.
        assertTrue((0 until widget.childCount).any { widget.getChildAt(it) is IjkVideoView2 })
        widget.stop()
        return connected.get()
    }

    @Test
    fun ijkPlayerConnectsToAStreamThatAcceptsOnly() {
        assertTrue(connectsOnIjk("rtsp://${StandIn.IP}:554/stream=0"))
        // The same widget setup on port 556 must not report a connection within the wait.
        assertFalse(connectsOnIjk("rtsp://${StandIn.IP}:556/stream=0"))
    }
}
