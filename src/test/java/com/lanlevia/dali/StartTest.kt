package com.lanlevia.dali

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.dali.ui.activity.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() {
            AppHost.server
        }
    }

    @Test
    fun launcherShowsTheSplashThenTheMainScreen() {
        val app = AppHost.app()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        assertTrue(splash.findViewById<View>(android.R.id.content) != null)

        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val next: Intent = shadowOf(app).nextStartedActivity
        assertEquals(MainWebviewActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainScreenLoadsThePageTheServerNamesWithTheBridgeAttached() {
        AppHost.bindWebServer()
        val activity = Robolectric.buildActivity(MainWebviewActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        AppHost.waitFor { shadowOf(webView).lastLoadedUrl == "https://service.example/h5/index.html" }
        assertTrue(shadowOf(webView).getJavascriptInterface("android") != null)
    }
}
