/*
 * Checks SPUtil's stored settings on a fresh Robolectric application. Unset keys give null or the
 * caller's default, with getBoolean defaulting to false and getBooleanTrue to true, and values
 * written with setData, setInt and setBoolean come back from the matching getters.
 */
package com.galbedex.camerafpv.utils

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SPUtilTest {
    @Test
    fun settingsRoundTripWithTheirDefaults() {
        val context = RuntimeEnvironment.getApplication()
        // LibKit.init is given the application before the first read; getData, unlike the other
        // getters, is called without a context.
        LibKit.init(context)
        assertNull(SPUtil.getData("C10_PATH"))
        assertEquals(1, SPUtil.getInt(context, "VIDEO_SWITCH", 1))
        assertFalse(SPUtil.getBoolean(context, "SHOW_VERSION"))
        assertTrue(SPUtil.getBooleanTrue(context, "SHOW_OSD"))

        SPUtil.setData(context, "C10_PATH", "rtsp://192.168.77.2:554/stream=0")
        SPUtil.setInt(context, "SelectDevice", 3)
        SPUtil.setBoolean(context, "SHOW_OSD", false)
        assertEquals("rtsp://192.168.77.2:554/stream=0", SPUtil.getData("C10_PATH"))
        assertEquals(3, SPUtil.getInt(context, "SelectDevice", 0))
        // SHOW_OSD was written as false, so getBooleanTrue returns the stored value instead of its
        // true default.
        assertFalse(SPUtil.getBooleanTrue(context, "SHOW_OSD"))
    }
}
