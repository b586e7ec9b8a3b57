/*
 * Each test launches the main screen through launch. launch waits for MyApplication.adReady, puts
 * a RecordingWebView in the view model's webView so that page callbacks can be read back, clears
 * the ad preferences and empties adFrame2. The tests then call JsBridge.showAd with an ad kind and
 * a callback name, and read what the page receives through results. ad and close find the shown ad
 * and its close view by their text, inside the frame or inside a dialog's window.
 * MyApplication.adReady and AppIds are shared statics, so a test that changes them puts them back.
 */
package com.lanlevia.dali

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lanlevia.dali.ui.activity.MainWebViewModel
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.dali.utils.JsBridge
import com.lanlevia.extend.appids.AppIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/** Ads through the ad SDK's stand-in: the SDK's start, the page's showAd and the splash on resume. */
@RunWith(RobolectricTestRunner::class)
class AdsTest : HostedTest() {
    /** A WebView that keeps every call the app makes into the page. */
    class RecordingWebView(context: Context) : WebView(context) {
        /**
         * Each URL is recorded before the real load, so results can read the page callbacks in the
         * order they were made.
         */
        val calls = mutableListOf<String>()
        override fun loadUrl(url: String) {
            calls.add(url)
            super.loadUrl(url)
        }
    }

    private lateinit var main: MainWebviewActivity
    private lateinit var page: RecordingWebView

    private fun launch(): JsBridge {
        val (activity, webView) = AppHost.launchMain()
        main = activity
        // Waits until MyApplication.adReady is true; failuresAndAnSdkNotReadyShowNothing shows
        // that showAd answers nothing while it is false.
        AppHost.waitFor { MyApplication.adReady }
        page = RecordingWebView(main)
        // Calls into the page now go to the recording view, while the bridge returned below is
        // still the one on the launched WebView.
        ViewModelProvider(main)[MainWebViewModel::class.java].webView = page
        // The splash's last-shown time is kept in these preferences, so clearing them lets every
        // test start with no splash time recorded.
        main.getSharedPreferences(MainWebviewActivity.AD_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit()
        ShadowLooper.idleMainLooper()
        // Emptying the frame removes whatever the launch itself put there, so ad and close find
        // only what the test asked for.
        main.adFrame2.removeAllViews()
        return shadowOf(webView).getJavascriptInterface("android") as JsBridge
    }

    private fun results(tag: String): List<String> {
        ShadowLooper.idleMainLooper()
        // Keeps only calls to the named callback and takes the text between (' and '):
        // javascript:feedCb('Load') gives Load.
        return page.calls.filter { it.startsWith("javascript:$tag(") }.map { it.substringAfter("('").substringBefore("')") }
    }

    private fun ad(root: View): TextView? = when {
        root is TextView && root.text == "Ad" -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { ad(root.getChildAt(it)) }
        else -> null
    }

    private fun close(root: View): View = when {
        root is TextView && root.text == "关闭" -> root
        // runCatching skips children that lack the close view, but if none of them has it
        // firstNotNullOf throws, so a missing close view fails the test.
        root is ViewGroup -> (0 until root.childCount).firstNotNullOf { i -> runCatching { close(root.getChildAt(i)) }.getOrNull() }
        else -> throw NoSuchElementException()
    }

    @Test
    fun theSdkStartsOnlyPastItsGates() {
        launch()
        val app = MyApplication.instance
        val prefs = app.getSharedPreferences("app_install_prefs", Context.MODE_PRIVATE)
        val started = mutableListOf<Boolean>()
        MyApplication.adReady = false
        // With an install time of now, the SDK does not start and nothing is reported.
        prefs.edit().putLong("first_install_time", System.currentTimeMillis()).commit()
        app.initAdSdk { started.add(it) }
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<Boolean>(), started)

        // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, an install three days old, which this test
        // shows is old enough.
        prefs.edit().putLong("first_install_time", System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L).commit()
        val abi = Build.CPU_ABI
        ReflectionHelpers.setStaticField(Build::class.java, "CPU_ABI", "x86_64")
        app.initAdSdk { started.add(it) }
        // CPU_ABI is put back before the looper runs, so this case relies on initAdSdk reading it
        // during the call; with x86_64, nothing starts.
        ReflectionHelpers.setStaticField(Build::class.java, "CPU_ABI", abi)
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<Boolean>(), started)

        app.initAdSdk { started.add(it) }
        app.initAdSdk { started.add(it) }
        ShadowLooper.idleMainLooper()
        // Two calls that pass both gates report true once, so a repeated start adds no second
        // report.
        assertEquals(listOf(true), started)
    }

    @Test
    fun feedAndSplashShowInTheirFrameAndReportToThePage() {
        val bridge = launch()
        bridge.showAd("Feed", "feedCb")
        ShadowLooper.idleMainLooper()
        val feed = ad(main.adFrame2)!!
        // Once a feed is in adFrame2, it reports Exposure and then Load.
        assertEquals(listOf("Exposure", "Load"), results("feedCb"))
        feed.performClick()
        close(main.adFrame2).performClick()
        assertEquals(listOf("Exposure", "Load", "Click", "Dismiss"), results("feedCb"))
        // Closing the feed hides the whole frame.
        assertEquals(View.GONE, main.adFrame2.visibility)

        bridge.showAd("Feed", "again")
        // Asking for a feed again after it was closed reports nothing.
        assertEquals(emptyList<String>(), results("again"))

        bridge.showAd("Splash", "splashCb")
        assertEquals(listOf("Exposure"), results("splashCb"))
        ShadowLooper.idleMainLooper()
        ad(main.adFrame2)!!.performClick()
        close(main.adFrame2).performClick()
        // The splash reports Clicked, where the other kinds report Click.
        assertEquals(listOf("Exposure", "Clicked", "Dismiss"), results("splashCb"))

        bridge.showAd("Banner", "bannerCb")
        // showAd does not answer Banner: no callback arrives at all.
        assertEquals(emptyList<String>(), results("bannerCb"))
    }

    @Test
    fun interstitialAndRewardShowOverTheScreen() {
        val bridge = launch()
        bridge.showAd("Interaction", "popCb")
        ShadowLooper.idleMainLooper()
        // Interstitial and reward ads appear in their own dialog, so their views are searched in
        // that dialog window's decor view.
        var dialog: Dialog = ShadowDialog.getLatestDialog()
        ad(dialog.window!!.decorView)!!.performClick()
        close(dialog.window!!.decorView).performClick()
        assertEquals(listOf("Exposure", "Click", "Dismiss"), results("popCb"))

        bridge.showAd("Reward", "rewardCb")
        ShadowLooper.idleMainLooper()
        dialog = ShadowDialog.getLatestDialog()
        ad(dialog.window!!.decorView)!!.performClick()
        close(dialog.window!!.decorView).performClick()
        // Closing a reward ad reports no Dismiss, yet the dialog is gone.
        assertEquals(listOf("Exposure", "Click"), results("rewardCb"))
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun failuresAndAnSdkNotReadyShowNothing() {
        val bridge = launch()
        val feedId = AppIds.quinaryId
        // An id the SDK does not know makes the feed report Fail and show nothing; try/finally
        // puts the shared id back for later tests.
        AppIds.quinaryId = "TB_ID_UNKNOWN"
        try {
            bridge.showAd("Feed", "feedCb")
            assertEquals(listOf("Fail"), results("feedCb"))
            assertNull(ad(main.adFrame2))
        } finally {
            AppIds.quinaryId = feedId
        }
        MyApplication.adReady = false
        bridge.showAd("Feed", "notReady")
        // While the SDK is not ready, showAd reports nothing, not even Fail.
        assertEquals(emptyList<String>(), results("notReady"))
        MyApplication.adReady = true
    }

    @Test
    fun theSplashComesBackOnResumeOnceTheGapHasPassed() {
        launch()
        AppHost.controller.pause().resume()
        ShadowLooper.idleMainLooper()
        // The looper is idled twice so that work posted by the first pass also runs before the
        // test looks for the splash.
        ShadowLooper.idleMainLooper()
        assertNotNull(ad(main.adFrame2))
        close(main.adFrame2).performClick()

        AppHost.controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertNull(ad(main.adFrame2))

        val prefs = main.getSharedPreferences(MainWebviewActivity.AD_PREFS_NAME, Context.MODE_PRIVATE)
        // 31 * 60 * 1000 = 1,860,000 ms back gives a last-shown time 31 minutes old, far enough
        // back that a resume shows the splash again; the resume just before, straight after a
        // splash, showed none.
        prefs.edit().putLong(MainWebviewActivity.SPLASH_AD_LAST_SHOWN, System.currentTimeMillis() - 31 * 60 * 1000L).commit()
        AppHost.controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertNotNull(ad(main.adFrame2))
        assertEquals("TB_ID_PLACEHOLDER_2", AppIds.secondaryId)
    }
}
