/*
 * Checks the app's start path under Robolectric: with no saved device, or a saved value that
 * matches no device, the start lands on SelectDevicesActivity, whose pager, arrows and device
 * buttons are then driven. Picking a device stores its code under the "SelectDevice" key, starts
 * that device's video screen and finishes the picker. Each device case goes through opens, which
 * starts the app for that device and checks which screen class came up. It then waits on the state
 * StandIn reports until the expected text has been received and the "554" entry of video_clients
 * is above zero.
 */
package com.galbedex.camerafpv.ui

import android.app.Activity
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.ui.activity.C10VideoActivity
import com.galbedex.camerafpv.ui.activity.C11VideoActivity
import com.galbedex.camerafpv.ui.activity.C12VideoActivity
import com.galbedex.camerafpv.ui.activity.C13VideoActivity
import com.galbedex.camerafpv.ui.activity.C14VideoActivity
import com.galbedex.camerafpv.ui.activity.C20VideoActivity
import com.galbedex.camerafpv.ui.activity.EPTZVideoActivity
import com.galbedex.camerafpv.ui.activity.SelectDevicesActivity
import com.galbedex.camerafpv.ui.fragment.DevicesFragment
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.testing.Screens
import com.galbedex.testing.StandIn
import com.galbedex.testing.awaitOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start: SplashActivity opens the saved device's screen, or the picker. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun nothingSavedOpensThePickerWhosePickSavesAndOpensTheScreen() {
        // Screens.start(null) gives no device, so the start falls through to the picker. On its
        // first page the left arrow is hidden and the right arrow shown.
        val picker = Screens.start(null).get() as SelectDevicesActivity
        assertEquals(0, picker.findViewById<ViewPager2>(R.id.viewpager).currentItem)
        assertEquals(View.INVISIBLE, picker.findViewById<View>(R.id.ivLeft).visibility)
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.ivRight).visibility)
        // Finds the pager page built for C10 among the picker's fragments and clicks its button as
        // a user would.
        picker.supportFragmentManager.fragments.filterIsInstance<DevicesFragment>()
            .first { it.selectDeviceEnum == SelectDeviceEnum.C10 }.requireView().findViewById<View>(R.id.btnContent).performClick()
        // The pick is checked through three effects: the C10 code is stored, the next started
        // activity is C10VideoActivity, and the picker is finishing.
        assertEquals(SelectDeviceEnum.C10.code, SPUtil.getInt(picker, "SelectDevice", 0))
        assertEquals(C10VideoActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun thePickerOpensOnTheSavedDevicesPage() {
        // With C20 saved, the picker opens on page 4 with the left arrow shown. The picker is
        // built directly because the start path would open C20's screen instead.
        SPUtil.setInt(RuntimeEnvironment.getApplication(), "SelectDevice", SelectDeviceEnum.C20.code)
        val picker = org.robolectric.Robolectric.buildActivity(SelectDevicesActivity::class.java).setup().get()
        assertEquals(4, picker.findViewById<ViewPager2>(R.id.viewpager).currentItem)
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.ivLeft).visibility)
    }

    @Test
    fun anUnknownSavedValueOpensThePicker() {
        // 99 matches no device, so the start treats it as if nothing were saved.
        SPUtil.setInt(RuntimeEnvironment.getApplication(), "SelectDevice", 99)
        assertTrue(Screens.start(null).get() is SelectDevicesActivity)
    }

    /**
     * Each device is paired with the screen class it must open and a text that must appear among
     * what StandIn received once it connects. C20 expects a different text from the rest.
     */
    @Test fun c10() = opens(SelectDeviceEnum.C10, C10VideoActivity::class.java, "wTIM")
    @Test fun c11() = opens(SelectDeviceEnum.C11, C11VideoActivity::class.java, "wTIM")
    @Test fun c12() = opens(SelectDeviceEnum.C12, C12VideoActivity::class.java, "wTIM")
    @Test fun c13() = opens(SelectDeviceEnum.C13, C13VideoActivity::class.java, "wTIM")
    @Test fun c14() = opens(SelectDeviceEnum.C14, C14VideoActivity::class.java, "wTIM")
    @Test fun c20() = opens(SelectDeviceEnum.C20, C20VideoActivity::class.java, "rMOD")
    @Test fun eptz() = opens(SelectDeviceEnum.EPTZ, EPTZVideoActivity::class.java, "wTIM")

    /** The saved device's screen opens, its stream connects and its link reaches the stand-in. */
    private fun opens(device: SelectDeviceEnum, screen: Class<out Activity>, sentOnConnect: String) {
        val controller = Screens.start(device)
        assertEquals(screen, controller.get().javaClass)
        // Waits for the connect text and then for a counted client under "554". Each condition is
        // asserted again after its wait.
        awaitOnMain(10) { StandIn.state().getJSONArray("received").toString().contains(sentOnConnect) }
        val state = StandIn.state()
        assertTrue(state.getJSONArray("received").toString().contains(sentOnConnect))
        awaitOnMain { StandIn.state().getJSONObject("video_clients").optInt("554") > 0 }
        assertTrue(StandIn.state().getJSONObject("video_clients").optInt("554") > 0)
        // Pauses, stops and destroys the screen in lifecycle order before the case ends.
        controller.pause().stop().destroy()
    }
}
