/*
 * Robolectric tests that drive the main activity returned by AppHost.launchMain together with its
 * WebView. The tests call the WebView's clients through shadows and then step the main looper so
 * that posted work runs before each check. They cover the loading cover and the error page, back
 * handling decided by the page's onBack answer, and the repair dialog that clears the cache and
 * exits. They also cover the repair button's repeating task, crash reporting and the update offer.
 * Exit paths run inside AppHost.guardExit and are checked through AppHost.exitStatus. The server
 * address comes from the dali.server system property, so any test that changes it must restore it.
 */
package com.lanlevia.dali

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.lanlevia.dali.service.OcrInitIntentService
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.dali.ui.dialog.SqAddFloatView
import com.lanlevia.dali.ui.fragment.Web404Fragment
import example.service.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** The main screen's own jobs: page life cycle, back, the repair button, crash reports, updates. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : HostedTest() {
    companion object {
        /**
         * Builds a minimal main-frame GET request with no redirect, no gesture and no headers, so
         * client code that branches on isForMainFrame takes the main-page path; PdfQrTest reuses
         * it for the second browser's requests.
         */
        fun mainFrame(url: String) = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
    }

    /** The repair button the main screen adds to its window. */
    private fun repairButton(v: View): SqAddFloatView? = v as? SqAddFloatView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { repairButton(g.getChildAt(it)) } }

    /**
     * Covers the cover shown at page start, its removal at full progress, and then a host-lookup
     * failure that swaps in the 404 fragment, whose retry button reloads the WebView.
     */
    @Test
    fun pageLoadCoverThenPageThenErrorPageWhoseRetryReloads() {
        val (main, webView) = AppHost.launchMain()
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, AppHost.PAGE, null)
        // onPageStarted only posts its work, so the cover is visible only after the looper idles.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, main.adFrame.visibility)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        // Advancing the clock by 500 ms lets any delayed hiding run before visibility is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, main.adFrame.visibility)
        assertEquals(View.VISIBLE, webView.visibility)

        // A file planted in the cache before the error; the check further down expects the
        // main-frame error to delete it.
        val cached = File(main.cacheDir, "page.bin").apply { writeText("old") }
        client.onReceivedError(webView, mainFrame(AppHost.PAGE), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        ShadowLooper.idleMainLooper()
        val page = main.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(page is Web404Fragment)
        assertEquals(View.VISIBLE, main.extendLayout.visibility)
        assertFalse(cached.exists())
        // The reload count is read just before the click, so the assertion demands exactly one
        // more reload whatever happened before.
        val reloads = shadowOf(webView).reloadInvocations
        page!!.requireView().findViewById<Button>(R.id.tv_error_lab2).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(reloads + 1, shadowOf(webView).reloadInvocations)
    }

    /**
     * Every back press first asks the page through javascript:onBack() and acts only when the
     * callback answers: "true" means the page handled it, and "false" falls through to goBack, or
     * to the exit toast when there is no history.
     */
    @Test
    fun backAsksThePageThenGoesBackThenExitsOnASecondPress() {
        val (main, webView) = AppHost.launchMain()
        val shadow = shadowOf(webView)
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("javascript:onBack()", shadow.lastEvaluatedJavascript)
        // The page claims the press, so the WebView must not go back.
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertEquals(0, shadow.goBackInvocations)

        shadow.setCanGoBack(true)
        main.onBackPressedDispatcher.onBackPressed()
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("false")
        assertEquals(1, shadow.goBackInvocations)

        shadow.setCanGoBack(false)
        // With no history, the first unclaimed press only shows the toast. The clock is not
        // advanced before the next press, so that press counts as the second one and finishes the
        // activity.
        main.onBackPressedDispatcher.onBackPressed()
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("false")
        assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("false")
        assertTrue(main.isFinishing)
    }

    /**
     * The repair button first asks for confirmation. Cancelling only shows a hint toast, while
     * confirming deletes the cache and exits with status 0.
     */
    @Test
    fun repairButtonAsksThenCancelsOrClearsTheCacheAndExits() {
        val (main, _) = AppHost.launchMain()
        // The button is found by walking the decor view tree depth-first; the first SqAddFloatView
        // met is the one used.
        val button = repairButton(main.window.decorView)!!
        button.performClick()
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("您需要进行修复么?", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("当app出现白屏等异常时请用此工具修复", ShadowToast.getTextOfLatestToast())

        // A planted cache file, so the confirm path can be shown to delete it.
        val cached = File(main.cacheDir, "page.bin").apply { writeText("old") }
        button.performClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        AppHost.guardExit {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The exit is raised while the looper runs the confirm work, so the ExitException is
            // swallowed here and the assertions below still run.
            try {
                ShadowLooper.idleMainLooper()
            } catch (e: AppHost.ExitException) {
            }
        }
        assertFalse(cached.exists())
        assertEquals(0, AppHost.exitStatus)
    }

    /**
     * fontScale 2 is set for the whole test, so the density check below proves that the app
     * overrides the system font scale.
     */
    @Test
    @Config(fontScale = 2f)
    fun theRepairButtonStopsWithItsScreenTheErrorTipShowsFromAnyThreadAndFontsKeepTheirSize() {
        val (main, _) = AppHost.launchMain()
        val button = repairButton(main.window.decorView)!!
        // The repeating runnable is captured now, so after destroy the check is against the very
        // same task.
        val loop = button.autoHideTask
        assertTrue(button.dragHandler.hasCallbacks(loop))

        // showErrorTip is called off the main thread. runCatching keeps any throw inside the
        // worker from reaching the default uncaught-exception handler.
        val worker = Thread { runCatching { main.showErrorTip(main, "出错了", false) } }
        worker.start()
        worker.join()
        // The dialog is shown after a hand-off between threads, so the test polls for it rather
        // than idling once.
        AppHost.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("出错了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        for (resources in listOf(AppHost.app().resources, main.resources)) {
            // Equal density and scaledDensity (within 0.001) means text is not scaled, on both the
            // application and the activity resources.
            assertEquals(resources.displayMetrics.density, resources.displayMetrics.scaledDensity, 0.001f)
        }

        AppHost.controller.pause().stop().destroy()
        assertFalse(button.dragHandler.hasCallbacks(loop))
    }

    /**
     * Feeds an exception straight to the default uncaught-exception handler set during launch,
     * then waits for the report to reach the server and for the exit status.
     */
    @Test
    fun anUncaughtExceptionIsSentToTheServerBeforeTheAppEnds() {
        AppHost.launchMain()
        val server = AppHost.server
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        try {
            AppHost.guardExit {
                handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
                // Once the app's handler has run, it is replaced by one that ignores everything,
                // so nothing thrown during the waits re-enters it; the finally block puts it back.
                Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
                AppHost.waitFor { server.syncMessages().any { it.get("msg").asString.contains("boom") } }
                // Reporting comes before exit, so the exit status is awaited for up to 5000 ms.
                AppHost.waitFor(5_000) { AppHost.exitStatus != null }
                Thread.sleep(100)
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        val sent = server.syncMessages().last { it.get("msg").asString.contains("boom") }
        // Crash reports carry tag "3"; the PDF download failure in PdfQrTest uses "4".
        assertEquals("3", sent.get("tag").asString)
        assertEquals(0, AppHost.exitStatus)
    }

    @Test
    fun aNewerServerVersionOffersTheDownloadAndAnOlderOneNothing() {
        val app = AppHost.app()
        ShadowAlertDialog.reset()
        // The double negation asserts that checkForUpdate returns true; against the default server
        // this still raises no dialog.
        assertFalse(com.lanlevia.utils.AppConfigHelper.checkForUpdate(app).not())
        ShadowLooper.idleMainLooper()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // A copy of the default dictionary whose vipdoc_version_android value is raised above the
        // default, served by a second StandInServer.
        val dictionary = File.createTempFile("dictionary", ".properties")
        dictionary.writeText(StandInServer.DEFAULT_DICTIONARY.readText()
            .replace("vipdoc_version_android=20241204", "vipdoc_version_android=20250101"))
        val newer = StandInServer(dictionary).start()
        try {
            // Points the app at the newer server; the finally block points it back at
            // AppHost.server so later tests are unaffected.
            System.setProperty("dali.server", newer.baseUrl())
            // No check is called directly here: the dialog is awaited only after this work is
            // enqueued, so the offer must come from that work.
            WorkManager.getInstance(app).enqueue(OneTimeWorkRequestBuilder<OcrInitIntentService>().build())
            AppHost.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals("发现新版本", shadowOf(dialog).title)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            val opened: Intent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            // Confirming opens a VIEW intent on the download path of whichever server the property
            // names.
            assertEquals("${newer.baseUrl()}/appDownload", opened.dataString)
        } finally {
            System.setProperty("dali.server", AppHost.server.baseUrl())
            newer.stop()
        }
    }
}
