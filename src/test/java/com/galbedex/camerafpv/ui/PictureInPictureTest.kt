/*
 * Checks the floating picture-in-picture window that the C10 screen opens through EasyFloat,
 * looked up by its RTSP URL as the window's tag. The first test grants overlay permission up front
 * and follows the window through snapshot, record, close and enlarge, comparing StandIn's client
 * count on port 554 before and after to see that the window opens its own stream. The second
 * starts without permission, accepts the prompt and delivers the settings result so the window
 * opens afterwards. Each test ends its own controller, with no shared teardown.
 */
package com.galbedex.camerafpv.ui

import android.app.Activity
import android.provider.Settings
import android.view.View
import com.galbedex.testing.latestDialog
import com.galbedex.testing.pressButton
import org.junit.Assert.assertEquals
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.testing.Screens
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import com.lzf.easyfloat.EasyFloat
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/**
 * Both tests start on C10 with Robolectric's default configuration.
 */
@RunWith(RobolectricTestRunner::class)
class PictureInPictureTest {
    /** The overlay's PiP button opens float_app playing the screen's stream; its close button dismisses it. */
    @Test
    fun pipWindowPlaysTheStreamAndCloses() {
        // Permission is granted before the screen starts, so the PiP tap opens the window
        // directly.
        ShadowSettings.setCanDrawOverlays(true)
        val screen = Screens.start(SelectDeviceEnum.C10)
        val url = "rtsp://${StandIn.IP}:554/stream=0"
        awaitOnMain(10) { StandIn.state().getJSONObject("video_clients").optInt("554") > 0 }
        // Waits up to 10 seconds for the screen's own stream, then keeps that count so the
        // window's extra connection shows as an increase.
        val before = StandIn.state().getJSONObject("video_clients").optInt("554")
        screen.get().findViewById<View>(R.id.floating_action_pip).performClick()
        // EasyFloat returns null for a tag with no window, so non-null means the window opened
        // under this URL.
        val window = EasyFloat.getFloatView(url)
        assertNotNull(window)
        awaitOnMain(10) { StandIn.state().getJSONObject("video_clients").optInt("554") > before }
        assertTrue(StandIn.state().getJSONObject("video_clients").optInt("554") > before)
        val photos = StandIn.state().getInt("photos")
        // The window's snapshot and record buttons act on the camera just like the overlay's
        // buttons.
        window!!.findViewById<View>(R.id.ivSnapshot).performClick()
        awaitOnMain { StandIn.state().getInt("photos") > photos }
        assertTrue(StandIn.state().getInt("photos") > photos)
        window.findViewById<View>(R.id.ivRecord).performClick()
        awaitOnMain { StandIn.state().getJSONObject("camera").getString("REC") == "01" }
        assertTrue(StandIn.state().getJSONObject("camera").getString("REC") == "01")
        window.findViewById<View>(R.id.ivClose).performClick()
        // Close removes the window, so its tag no longer resolves.
        assertNull(EasyFloat.getFloatView(url))

        screen.get().findViewById<View>(R.id.floating_action_pip).performClick()
        EasyFloat.getFloatView(url)!!.findViewById<View>(R.id.ivEnlarge).performClick()
        assertNull(EasyFloat.getFloatView(url))
        // Enlarge dismisses the window and starts the same screen class again.
        assertTrue(shadowOf(screen.get()).nextStartedActivity.component?.className == screen.get().javaClass.name)
        screen.pause().stop().destroy()
    }

    /** Without the overlay permission the app asks for it first; the window opens once it is granted. */
    @Test
    fun withoutTheOverlayPermissionTheWindowOpensOnceGranted() {
        // Without permission the PiP tap must not open a window yet.
        ShadowSettings.setCanDrawOverlays(false)
        val screen = Screens.start(SelectDeviceEnum.C10)
        val url = "rtsp://${StandIn.IP}:554/stream=0"
        screen.get().findViewById<View>(R.id.floating_action_pip).performClick()
        assertNull(EasyFloat.getFloatView(url))
        // Accepting the prompt sends the user to the overlay settings through
        // startActivityForResult.
        latestDialog()!!.pressButton()
        val request = shadowOf(screen.get()).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        // Permission is granted before the result arrives, so the screen's check on that result
        // finds it granted and opens the window.
        shadowOf(screen.get()).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertNotNull(EasyFloat.getFloatView(url))
        // The window is closed before teardown.
        EasyFloat.getFloatView(url)!!.findViewById<View>(R.id.ivClose).performClick()
        screen.pause().stop().destroy()
    }
}
