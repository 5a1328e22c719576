package com.galbedex.camerafpv.ui

import android.content.Intent
import com.galbedex.camerafpv.ui.activity.SelectDevicesActivity
import com.galbedex.camerafpv.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startWithNothingSavedOpensThePicker() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SelectDevicesActivity::class.java.name, next.component?.className)
        val picker = Robolectric.buildActivity(SelectDevicesActivity::class.java, next).setup().get()
        assertEquals(false, picker.isFinishing)
    }
}
