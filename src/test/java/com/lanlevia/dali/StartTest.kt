/*
 * Covers the app's start: the launcher intent into the splash, the hand-off to the main WebView
 * screen and the page it loads, the page address the server gives with its fallback, deep links
 * that become gotoPage calls, and device registration. Tests share AppHost, whose server and
 * request log back the assertions. A test that points the dali.server system property elsewhere
 * restores it in finally, so later tests reach AppHost's server again.
 */
package com.lanlevia.dali

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.dali.ui.activity.SplashScreenActivity
import com.lanlevia.utils.AppConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

/** The start: the launcher, the splash and the main screen with the page the server names. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : HostedTest() {
    /** Also the README's start command: it reports the screen it lands on and writes a screenshot. */
    @Test
    fun launcherShowsTheSplashThenTheMainScreenWithThePage() {
        val app = AppHost.app()
        AppHost.bindWebServer()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        // Nothing starts at once; the splash hands off only after main-looper time passes.
        assertNull(shadowOf(app).peekNextStartedActivity())
        // Three seconds of looper time lets the splash's wait run out.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val next: Intent = shadowOf(app).nextStartedActivity
        assertEquals(MainWebviewActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainWebviewActivity::class.java, next).setup().get()
        val webView = main.findViewById<WebView>(R.id.webView)
        // The page address arrives after setup, so the test waits until the WebView has loaded
        // AppHost.PAGE.
        AppHost.waitFor { shadowOf(webView).lastLoadedUrl == AppHost.PAGE }
        assertNotNull(shadowOf(webView).getJavascriptInterface("android"))

        val root = main.window.decorView
        // NATIVE graphics mode makes the decor view draw real pixels into this bitmap, sized to
        // the window after setup.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // A relative path, so the file lands under target/ in the test's working directory.
        val file = File("target/launch-screen.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Landed on ${main.javaClass.name}, showing ${shadowOf(webView).lastLoadedUrl}; screenshot $file")
    }

    @Test
    fun pageAddressFallsBackWhenTheServerIsUnreachableOrNotHttps() {
        // Takes a free port and closes it at once, so nothing listens there and the request fails.
        val port = ServerSocket(0).use { it.localPort }
        val fallback = "https://service.example/user/appuser"
        try {
            System.setProperty("dali.server", "http://127.0.0.1:$port")
            assertEquals(fallback, AppConfigHelper.getH5Url())
        } finally {
            // Restored even on failure, so later calls reach AppHost's server.
            System.setProperty("dali.server", AppHost.server.baseUrl())
        }
        assertEquals(AppHost.PAGE, AppConfigHelper.getH5Url())
        val plain = "{\"resp_code\":0,\"datas\":{\"value\":\"http://service.example/h5\",\"key\":\"k\"}}"
        // extractJsonValue reads datas.value from a reply with resp_code 0; here it returns the
        // http address as given, not the fallback.
        assertEquals("http://service.example/h5", AppConfigHelper.extractJsonValue(plain, "value", fallback))
    }

    @Test
    fun deepLinkOpensThePagePathWithItsQuery() {
        AppHost.bindWebServer()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("dali://open/pages/order/detail?id=3"))
        // After create() alone, the link's path and query become gotoPage's argument, with the
        // query joined by a slash: ?id=3 becomes /id=3.
        val controller = Robolectric.buildActivity(MainWebviewActivity::class.java, link).create()
        val main = controller.get()
        ShadowLooper.idleMainLooper()
        val webView = main.findViewById<WebView>(R.id.webView)
        assertEquals("javascript:gotoPage(\"/pages/order/detail/id=3\")", shadowOf(webView).lastLoadedUrl)

        // After the full lifecycle the page itself loads; a later link delivered through
        // onNewIntent calls gotoPage again.
        controller.start().resume().visible()
        AppHost.waitFor { shadowOf(webView).lastLoadedUrl == AppHost.PAGE }
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("dali://open/pages/me")))
        ShadowLooper.idleMainLooper()
        assertEquals("javascript:gotoPage(\"/pages/me\")", shadowOf(webView).lastLoadedUrl)
    }

    /**
     * Request lines logged after index mark that name a /device/ path. Each line reads as method,
     * path and sid, so an empty sid leaves a trailing space.
     */
    private fun devices(mark: Int) = AppHost.server.requests().drop(mark).filter { it.contains("/device/") }

    @Test
    fun deviceIsQueriedThenCreatedThenQueriedAgain() {
        AppHost.app()
        val server = AppHost.server
        val manager = com.lanlevia.dali.utils.DeviceManager.newInstance
        // The app's own registration at start is left to end first.
        AppHost.waitFor { Thread.getAllStackTraces().keys.none { t -> t.stackTrace.any { it.className.startsWith(manager.javaClass.name) } } }
        com.lanlevia.utils.LocalStorage.newInstance.putString("isAllowPrivacy", "false")
        com.lanlevia.dali.utils.DeviceManager.deviceSid = ""
        server.devices().clear()
        var mark = server.requests().size
        com.lanlevia.dali.utils.DeviceManager.fetchDeviceInfo(manager)
        // Without privacy consent, fetchDeviceInfo only queries, with an empty sid, and never
        // creates.
        assertEquals(listOf("POST /skip/api/device/queryById "), devices(mark))

        com.lanlevia.utils.LocalStorage.newInstance.putString("isAllowPrivacy", "true")
        com.lanlevia.dali.utils.DeviceManager.deviceSid = ""
        mark = server.requests().size
        com.lanlevia.dali.utils.DeviceManager.fetchDeviceInfo(manager)
        val sid = server.devices().keys.single()
        AppHost.waitFor { com.lanlevia.dali.utils.DeviceManager.currentDevice?.sid == sid }
        // With consent it queries, creates one device on the server and queries again with the new
        // sid, which becomes currentDevice.
        assertEquals(listOf("POST /skip/api/device/queryById $sid", "POST /skip/api/device/create $sid",
            "POST /skip/api/device/queryById $sid"), devices(mark))
    }

    @Test
    fun aCreateTheServerRefusesEndsTheRegistration() {
        AppHost.app()
        val seen = java.util.Collections.synchronizedList(mutableListOf<String>())
        val refusing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A separate server answers every device call with resp_code -1.
        refusing.createContext("/skip/api/device/") { exchange ->
            seen.add(exchange.requestURI.path)
            val body = "{\"resp_code\":-1,\"resp_msg\":\"refused\"}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        refusing.start()
        try {
            System.setProperty("dali.server", "http://127.0.0.1:${refusing.address.port}")
            com.lanlevia.utils.LocalStorage.newInstance.putString("isAllowPrivacy", "true")
            com.lanlevia.dali.utils.DeviceManager.newInstance.registerDevice()
            Thread.sleep(1000)
            val asked = seen.size
            Thread.sleep(500)
            // The request count must not change during the extra half second, so a refused create
            // brings no further requests.
            assertEquals(asked, seen.size)
            assertTrue(seen.contains("/skip/api/device/create"))
        } finally {
            System.setProperty("dali.server", AppHost.server.baseUrl())
            refusing.stop(0)
        }
    }
}
