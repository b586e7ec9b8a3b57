package com.lanlevia.dali

import android.app.Application
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.lanlevia.dali.utils.DeviceInfoUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuildTest {
    @Test
    fun manifestAndResourcesComeFromTheBuild() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(48, DeviceInfoUtils.getVersionCode(app.packageManager, app.packageName))
        app.setTheme(R.style.AppTheme)
        val view = LayoutInflater.from(app).inflate(2131492896, null)
        assertTrue(view is FrameLayout)
    }
}
