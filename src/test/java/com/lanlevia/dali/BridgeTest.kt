/*
 * Each test launches the main screen through bridge(), which stores the activity and its WebView
 * in fields that lastJs and the other checks read. The test then calls JsBridge methods directly
 * and checks their effects through Robolectric shadows: the last URL loaded into the WebView,
 * started intents, dialogs, notifications, files and window flags. Work the bridge posts to the
 * main thread runs when the looper is idled, and work done on other threads is awaited with
 * AppHost.waitFor.
 */
package com.lanlevia.dali

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import com.google.gson.Gson
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.dali.ui.fragment.Web404Fragment
import com.lanlevia.dali.ui.fragment.WebFragment
import com.lanlevia.dali.utils.DeviceManager
import com.lanlevia.dali.utils.JsBridge
import com.lanlevia.utils.LocalStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/** The page's general commands, called on the bridge the main WebView carries, as the page does. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest : HostedTest() {
    private lateinit var main: MainWebviewActivity
    private lateinit var webView: WebView

    /**
     * Must run first in each test, because main and webView are set only here.
     */
    private fun bridge(): JsBridge {
        val (activity, view) = AppHost.launchMain()
        main = activity
        webView = view
        return shadowOf(webView).getJavascriptInterface("android") as JsBridge
    }

    private fun lastJs(): String {
        ShadowLooper.idleMainLooper()
        // Only the last loaded URL is seen, so a check must come right after the call it is about,
        // before another JS call replaces that URL.
        return shadowOf(webView).lastLoadedUrl
    }

    private fun latestDialog(): AlertDialog {
        ShadowLooper.idleMainLooper()
        // The cast fails if the latest dialog is not an android.app.AlertDialog.
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    @Test
    fun appAndDeviceInfo() {
        val bridge = bridge()
        bridge.check()
        assertEquals(48, bridge.getAppVersion())
        // devicesInfo joins the brand, the model, Android followed by the release, and the version
        // code 48, with underscores between them.
        assertEquals("${Build.BRAND}_${Build.MODEL}_Android${Build.VERSION.RELEASE}_48", bridge.devicesInfo())
        File(main.filesDir, "uuid").writeText("device-1")
        assertEquals("device-1", bridge.getUUID())
        assertEquals("000000", DeviceManager.deviceSid)
        val statusId = main.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusDp = com.telnero.utils.DensityUtils.px2dp(main, main.resources.getDimensionPixelSize(statusId))
        // getStatusHeight is the status_bar_height dimen in dp, rounded as px2dp rounds: 63 px at
        // density 2.625 gives 24.
        assertEquals(statusDp, bridge.getStatusHeight())
        assertEquals(0, bridge.bottomBarHeight())
    }

    @Test
    fun navigationToPagesAndToASecondBrowser() {
        val bridge = bridge()
        bridge.gotoPage("/pages/me")
        // The path goes into the JS call as a double-quoted string.
        assertEquals("javascript:gotoPage(\"/pages/me\")", lastJs())

        val url = "https://public.service.example/doc/list.html"
        // With these flags, the second browser shows all three bar buttons and loads with the user
        // agent the test checks.
        bridge.openNewUrl(url, true, false, true, true)
        ShadowLooper.idleMainLooper()
        val page = main.supportFragmentManager.findFragmentById(R.id.container) as WebFragment
        val second = page.requireView().findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(second).lastLoadedUrl)
        assertTrue(second.settings.userAgentString.contains("Windows NT"))
        for (id in listOf(R.id.back, R.id.change_screen, R.id.fallsreen)) {
            assertEquals(View.VISIBLE, page.requireView().findViewById<View>(id).visibility)
        }
        // extendLayout is shown while a second browser is open, and each of the closes below hides
        // it again.
        assertEquals(View.VISIBLE, main.extendLayout.visibility)

        val client = shadowOf(second).webViewClient
        // A 401 on a main-frame request for the URL with utoken brings up a dialog, and its
        // positive button sends the main page to the login path.
        client.onReceivedHttpError(second, MainScreenTest.mainFrame("$url?utoken=t1"), WebResourceResponse("text/html", "utf-8", 401, "Unauthorized", null, null))
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("javascript:gotoPage(\"/pagesLogin/page/login\")", lastJs())
        assertEquals(View.GONE, main.extendLayout.visibility)

        bridge.openNewUrl(url, true, false, false, false)
        ShadowLooper.idleMainLooper()
        val again = main.supportFragmentManager.findFragmentById(R.id.container) as WebFragment
        val third = again.requireView().findViewById<WebView>(R.id.webView)
        shadowOf(third).webViewClient.onReceivedHttpError(third, MainScreenTest.mainFrame(url), WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null))
        // A 404 also brings up a dialog, and its positive button closes the second browser.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, main.extendLayout.visibility)

        bridge.openNewUrl(url, true, false, false, false)
        ShadowLooper.idleMainLooper()
        val last = main.supportFragmentManager.findFragmentById(R.id.container) as WebFragment
        last.requireView().findViewById<View>(R.id.back).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, main.extendLayout.visibility)
        // The back button closes it as well, and the main WebView is visible again.
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun windowFullScreenAndStatusBarColour() {
        val bridge = bridge()
        bridge.fullWindows()
        ShadowLooper.idleMainLooper()
        assertTrue(main.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        // In Kotlin a hex literal above Int.MAX_VALUE is a Long; toInt keeps the ARGB bits, which
        // here make -15654349.
        bridge.setStatusBarColor(0xFF112233.toInt())
        ShadowLooper.idleMainLooper()
        assertEquals(0xFF112233.toInt(), main.window.statusBarColor)
        bridge.setStatusBarDefaultColor(0xFFFFFFFF.toInt())
        ShadowLooper.idleMainLooper()
        assertEquals(0xFFFFFFFF.toInt(), main.window.statusBarColor)
    }

    @Test
    fun networkErrorPageAndCacheCommands() {
        val bridge = bridge()
        bridge.netError()
        ShadowLooper.idleMainLooper()
        // netError swaps the container to the 404 fragment.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is Web404Fragment)

        val cached = File(main.cacheDir, "page.bin")
        // The cache directory is made again before each write, in case the previous clearing
        // removed it.
        main.cacheDir.mkdirs()
        cached.writeText("old")
        bridge.jsCallUpWebCacheDefault()
        // This deletion happens within the call, so the check needs no waiting.
        assertFalse(cached.exists())

        main.cacheDir.mkdirs()
        cached.writeText("old")
        bridge.cleanCache()
        // cleanCache deletes off the main thread, so the test polls until the file is gone before
        // it reads the dialog.
        AppHost.waitFor { !cached.exists() }
        assertEquals("缓存已清理,请重新启动app", shadowOf(latestDialog()).message)

        main.cacheDir.mkdirs()
        cached.writeText("old")
        bridge.jsCallUpWebCache()
        AppHost.waitFor { !cached.exists() }
        assertEquals("配置有更新,请重新启动app", shadowOf(latestDialog()).message)

        bridge.exit(true)
        val ask = latestDialog()
        assertEquals("是否退出", shadowOf(ask).title)
        AppHost.guardExit {
            // The click only posts the exit. The exit runs while the looper idles inside the try,
            // where the guard's ExitException is caught.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            try {
                ShadowLooper.idleMainLooper()
            } catch (e: AppHost.ExitException) {
            }
        }
        assertEquals(0, AppHost.exitStatus)
    }

    @Test
    fun otherAppsOpenWithTheIntentsBuilt() {
        val bridge = bridge()
        val started = shadowOf(main)
        bridge.openSystemWeb("https://service.example/help")
        var intent = started.nextStartedActivity
        // openSystemWeb hands the URL to another app as ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://service.example/help", intent.dataString)
        bridge.appDownload("https://service.example/app.apk")
        assertEquals("https://service.example/app.apk", started.nextStartedActivity.dataString)
        bridge.openLink("alipays://platformapi/startapp?url=", "https://service.example/pay?a=1")
        intent = started.nextStartedActivity
        assertEquals("alipays://platformapi/startapp?url=" + URLEncoder.encode("https://service.example/pay?a=1"), intent.dataString)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun cameraIsUsedOnlyWithPermission() {
        val bridge = bridge()
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.CAMERA)
        // Without the permission, useCamera returns false and later shows a dialog, which the test
        // waits for.
        assertFalse(bridge.useCamera())
        AppHost.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(bridge.useCamera())
    }

    @Test
    fun notificationsPostOnTheirChannelsAndTheChatOneOpensTheChat() {
        val bridge = bridge()
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val manager = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(setOf("01", "02", "03", "04"), manager.notificationChannels.map { (it as android.app.NotificationChannel).id }.toSet())
        bridge.noti(0, "low", "m0")
        bridge.noti(1, "high", "m1")
        bridge.noti(3, "ad", "m3")
        bridge.noti(2, "chat", "{\"group\":\"7\",\"funame\":\"Ann\"}")
        val posted = manager.allNotifications
        // For these calls, type n goes to channel 0(n+1): type 3 goes to 04 and type 2 goes to 03.
        assertEquals(listOf("01", "02", "04", "03"), posted.map { it.channelId })
        val chat = posted.last()
        // For type 2 the message is JSON, and its funame becomes the notification title.
        assertEquals("Ann", chat.extras.getString("android.title"))

        val tap = shadowOf(chat.contentIntent).savedIntent
        // The tap is replayed by handing the saved PendingIntent's intent to the activity and
        // resuming it.
        AppHost.controller.newIntent(tap).pause().resume()
        assertEquals("javascript:gotoPage(\"/pages/daliIm/main/index\")", lastJs())
        assertEquals("7", LocalStorage.newInstance.getString("in_group"))
        webView.loadUrl("javascript:stay()")
        AppHost.controller.pause().resume()
        // A later plain resume does not navigate again, so the tap's intent is acted on only once.
        assertEquals("javascript:stay()", lastJs())

        bridge.notiPlus(1, "t", "m", "2026-12-01")
        val dated = shadowOf(manager.allNotifications.last().contentIntent).savedIntent
        AppHost.controller.newIntent(dated).pause().resume()
        // notiPlus carries a date that the tap stores under _noti_date_, and a plain resume
        // afterwards does not store it again.
        assertEquals("2026-12-01", LocalStorage.newInstance.getString("_noti_date_"))
        LocalStorage.newInstance.putString("_noti_date_", "")
        AppHost.controller.pause().resume()
        assertEquals("", LocalStorage.newInstance.getString("_noti_date_"))
    }

    @Test
    fun clipboardGoesBackToThePage() {
        val bridge = bridge()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "hello"))
        assertEquals("hello", bridge.getClipboardContent())
        bridge.getClipboar()
        // getClipboar pushes the text to the page's setClipboar as a double-quoted string.
        assertEquals("javascript:setClipboar(\"hello\")", lastJs())

        LocalStorage.newInstance.putString("isAllowPrivacy", "true")
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "#修车 刹车片"))
        AppHost.controller.pause().resume()
        // With isAllowPrivacy set to true, a resume pushes the clipboard to the page.
        assertEquals("javascript:setClipboar(\"#修车 刹车片\")", lastJs())
        // Set back so that later tests start with privacy not allowed.
        LocalStorage.newInstance.putString("isAllowPrivacy", "false")
    }

    @Test
    fun webViewHandlersForLinksErrorsVideoAndLocation() {
        bridge()
        val client = shadowOf(webView).webViewClient
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.CALL_PHONE)
        // The app handles tel: links itself and returns true. With the permission denied it asks
        // for CALL_PHONE; once granted, it starts ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"))
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE)
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"))
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).nextStartedActivity.action)
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:10086?body=到店时间: 10:30"))
        val sms = shadowOf(main).nextStartedActivity
        // The number before ? becomes address, and the body after body= keeps its colons.
        assertEquals("10086", sms.getStringExtra("address"))
        assertEquals("到店时间: 10:30", sms.getStringExtra("sms_body"))
        client.shouldOverrideUrlLoading(webView, "https://service.example/h5/next.html")
        assertEquals("https://service.example/h5/next.html", shadowOf(webView).lastLoadedUrl)

        val server = AppHost.server
        client.onReceivedHttpError(webView, MainScreenTest.mainFrame("https://service.example/h5/x.js"),
            WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", null, null))
        // The 502 is reported to the server off the main thread, as a message tagged 2 that
        // contains the code, so the test polls the server until it appears.
        AppHost.waitFor { server.syncMessages().any { it.get("tag").asString == "2" && it.get("msg").asString.contains("502") } }

        val chrome = shadowOf(webView).webChromeClient
        val video = FrameLayout(main)
        chrome.onShowCustomView(video, object : WebChromeClient.CustomViewCallback {
            override fun onCustomViewHidden() {}
        })
        // A full-screen video turns the screen to landscape and attaches the view; hiding it turns
        // the screen back to portrait and detaches the view.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        assertNotNull(video.parent)
        chrome.onHideCustomView()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
        assertEquals(null, video.parent)

        var granted = false
        chrome.onGeolocationPermissionsShowPrompt("https://service.example", GeolocationPermissions.Callback { _, allow, _ -> granted = allow })
        // The page is granted geolocation without the user being asked.
        assertTrue(granted)
        ShadowToast.reset()
        // Toasts are cleared and tasks due in the next second are run, so none are left pending
        // when the test ends.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }
}
