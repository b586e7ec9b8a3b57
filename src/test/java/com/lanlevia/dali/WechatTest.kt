/*
 * Tests the WeChat calls behind the page's bridge with no WeChat present. bridge() launches the
 * main screen, sets the privacy flag, can register a com.tencent.mm package, and returns the
 * JsBridge the page sees as "android". sentToWeChat reads back the requests the SDK starts as
 * activities for WeChat, and WeChatProvider records the requests it routes through WeChat's
 * provider. fromWeChat builds the intent WeChat would send back; it is delivered to the entry
 * activities through newIntent, and the tests then check the javascript loaded into the WebView
 * and the toasts. The last test checks that without the package every call stops at the install
 * prompt.
 */
package com.lanlevia.dali

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.database.MatrixCursor
import android.net.Uri
import android.content.pm.Signature
import android.os.Bundle
import com.lanlevia.dali.utils.JsBridge
import com.lanlevia.dali.wxapi.WXEntryActivity
import com.lanlevia.dali.wxapi.WXPayEntryActivity
import com.lanlevia.utils.LocalStorage
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * WeChat through the real SDK. WeChat itself is the device's part: a test installs its package (with
 * the signature the SDK checks) and delivers the intents it would send back.
 */
@RunWith(RobolectricTestRunner::class)
class WechatTest : HostedTest() {
    /**
     * The privacy flag is written before any bridge call, and installed=false leaves
     * com.tencent.mm absent for the test without WeChat.
     */
    private fun bridge(installed: Boolean = true): JsBridge {
        val (_, webView) = AppHost.launchMain()
        LocalStorage.newInstance.putString("isAllowPrivacy", "true")
        if (installed) installWeChat()
        return shadowOf(webView).getJavascriptInterface("android") as JsBridge
    }

    private fun installWeChat() {
        // Reads the SDK's private WX_APP_SIGNATURE constant so the installed package carries the
        // very signature the SDK compares against. The meta-data adds the SDK version value and
        // the pay entry class name the SDK reads from the installed app.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        val info = PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 671090490)
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity")
                }
            }
        }
        shadowOf(AppHost.app().packageManager).installPackage(info)
        // Registering the provider under this authority lets the requests the SDK sends through
        // the provider complete and be recorded.
        Robolectric.buildContentProvider(WeChatProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.tencent.mm.sdk.comm.provider" })
    }

    /** WeChat's provider, through which the SDK hands over some requests: the queries it gets. */
    class WeChatProvider : ContentProvider() {
        companion object {
            /**
             * The list is static, so it keeps growing across calls in the class loader; the tests
             * only read its last entry.
             */
            val queries = mutableListOf<Pair<String, List<String>>>()
        }

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            // Each entry is the URI's last path segment, used as the request kind, with the
            // selection arguments. The cursor has one column and no rows.
            queries.add(uri.lastPathSegment!! to (args?.toList() ?: emptyList()))
            return MatrixCursor(arrayOf("_id"))
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** The next request the SDK handed to WeChat, as WeChat reads it. */
    private fun sentToWeChat(): Bundle {
        // Idling first lets posted starts happen. The loop consumes and drops started activities
        // not aimed at com.tencent.mm, such as the app's own entry activities, and the !! fails
        // the test if none is found.
        ShadowLooper.idleMainLooper()
        var intent: Intent? = shadowOf(AppHost.app()).nextStartedActivity
        while (intent != null && intent.component?.packageName != "com.tencent.mm") {
            intent = shadowOf(AppHost.app()).nextStartedActivity
        }
        return intent!!.extras!!
    }

    /** The intent WeChat sends back to an entry activity with its answer. */
    private fun fromWeChat(resp: BaseResp, command: Int): Intent {
        // The response goes into the extras through toBundle. Next to it go the message extras the
        // SDK reads when it handles an incoming intent: content, SDK version, sender package, and
        // the bytes the SDK's reflected method returns for those three values. The command type is
        // 1 for sign-in and 5 for pay in the tests below.
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        val sdkVersion = 0x28000000
        val checksum = Class.forName("com.tencent.mm.opensdk.channel.a.b")
            .getMethod("a", String::class.java, Int::class.javaPrimitiveType, String::class.java)
            .invoke(null, content, sdkVersion, "com.tencent.mm") as ByteArray
        val extras = Bundle()
        resp.toBundle(extras)
        return Intent().putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", checksum)
            .putExtra("_wxapi_command_type", command)
    }

    @Test
    fun signInSendsTheAuthRequestAndTheCodeReachesThePage() {
        val bridge = bridge()
        bridge.toWxAppLogin()
        val login = shadowOf(AppHost.app()).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, login.component!!.className)
        // The entry activity is built from the intent the bridge started; setting it up sends the
        // auth request, which sentToWeChat then reads.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, login).setup()
        val req = SendAuth.Req().apply { fromBundle(sentToWeChat()) }
        assertEquals("snsapi_userinfo", req.scope)
        assertEquals("wx_getAuthorization", req.state)

        // An errCode of 0 with code c-42 makes the WebView load wechatLoginOk2("c-42"), and the
        // entry activity finishes.
        entry.newIntent(fromWeChat(SendAuth.Resp().apply { errCode = 0; code = "c-42"; state = req.state }, 1))
        ShadowLooper.idleMainLooper()
        val webView = AppHost.controller.get().findViewById<android.webkit.WebView>(R.id.webView)
        assertEquals("javascript:wechatLoginOk2(\"c-42\")", shadowOf(webView).lastLoadedUrl)
        assertTrue(entry.get().isFinishing)

        // Each refusal needs a fresh entry activity, because the earlier one has finished. Codes
        // -4 and -2 each show their own toast and finish.
        for ((code, text) in listOf(-4 to "登录被拒绝", -2 to "登录取消")) {
            val refused = Robolectric.buildActivity(WXEntryActivity::class.java, login).setup()
            refused.newIntent(fromWeChat(SendAuth.Resp().apply { errCode = code }, 1))
            assertEquals(text, ShadowToast.getTextOfLatestToast())
            assertTrue(refused.get().isFinishing)
        }
    }

    @Test
    fun payBuildsThePayRequestAndTheResultReachesThePage() {
        val bridge = bridge()
        // Each JSON field maps to one PayReq field. packageValue is not in the JSON; it comes out
        // as the fixed "Sign=WXPay".
        val order = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre-1\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}"
        bridge.wxPay(order, "{}")
        val pay = shadowOf(AppHost.app()).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, pay.component!!.className)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, pay).setup()
        val req = PayReq().apply { fromBundle(sentToWeChat()) }
        assertEquals(listOf("wx1", "p1", "pre-1", "n1", "1700000000", "s1", "Sign=WXPay"),
            listOf(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.sign, req.packageValue))

        val webView = AppHost.controller.get().findViewById<android.webkit.WebView>(R.id.webView)
        // A success echoes the prepayId to the page as payOk("true","pre-1") and shows the success
        // toast.
        entry.newIntent(fromWeChat(PayResp().apply { errCode = 0; prepayId = "pre-1" }, 5))
        ShadowLooper.idleMainLooper()
        assertEquals("javascript:payOk(\"true\",\"pre-1\")", shadowOf(webView).lastLoadedUrl)
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())

        // A second entry from the same intent sends the request again; sentToWeChat consumes it so
        // the queue stays in step. Then errCode -1 leads to payError with the same prepayId.
        val failed = Robolectric.buildActivity(WXPayEntryActivity::class.java, pay).setup()
        sentToWeChat()
        failed.newIntent(fromWeChat(PayResp().apply { errCode = -1; prepayId = "pre-1" }, 5))
        ShadowLooper.idleMainLooper()
        assertEquals("javascript:payError(\"false\",\"pre-1\")", shadowOf(webView).lastLoadedUrl)
        assertEquals("支付错误", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sharesBuildTheMessagesDescribed() {
        val bridge = bridge()
        // The first argument picks the scene: 1 gives WXSceneSession, 2 gives WXSceneTimeline.
        bridge.shareToWxText(1, "t", "d", "hello")
        var req = SendMessageToWX.Req().apply { fromBundle(sentToWeChat()) }
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals("hello", (req.message.mediaObject as WXTextObject).text)

        bridge.shareToWxWeb(2, "title", "desc", "https://service.example/a")
        req = SendMessageToWX.Req().apply { fromBundle(sentToWeChat()) }
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals("https://service.example/a", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals("title", req.message.title)
        // A web share carries a thumbnail even though no picture address is given.
        assertNotNull(req.message.thumbData)

        // An empty picture address still produces an image message with a thumbnail.
        bridge.shareToWxImage(1, "t", "d", "")
        req = SendMessageToWX.Req().apply { fromBundle(sentToWeChat()) }
        assertTrue(req.message.mediaObject is WXImageObject)
        assertNotNull(req.message.thumbData)

        bridge.shareMini(1, "gh_1", "mini", "desc", "pages/a", "https://service.example/m", "", false)
        // The mini-program share starts asynchronously. peekNextStartedActivity waits for the
        // start without consuming it, so sentToWeChat still finds it; only prefixes of the user
        // name and path are asserted.
        AppHost.waitFor { shadowOf(AppHost.app()).peekNextStartedActivity() != null }
        req = SendMessageToWX.Req().apply { fromBundle(sentToWeChat()) }
        val mini = req.message.mediaObject as WXMiniProgramObject
        assertTrue(mini.userName.startsWith("gh_1") && mini.path.startsWith("pages/a"))
        assertEquals("https://service.example/m", mini.webpageUrl)
    }

    /** A picture served without a content length (chunked), far larger than a thumbnail may be. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPictureSharedFromAChunkedAddressGoesWithASmallThumbnail() {
        val bridge = bridge()
        // A fixed seed makes the picture repeatable. Random opaque pixels (alpha forced to ff)
        // keep the 1000×1000 PNG large, because such data barely compresses.
        val random = java.util.Random(7)
        val picture = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)
        picture.setPixels(IntArray(1000 * 1000) { random.nextInt() or 0xff000000.toInt() }, 0, 1000, 0, 0, 1000, 1000)
        val png = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val files = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // In HttpServer a response length of 0 means chunked encoding, so the app gets no
        // Content-Length to size its read by. Port 0 lets the system pick a free port.
        files.createContext("/big.png") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(png) }
        }
        files.start()
        try {
            bridge.shareToWxImage(1, "t", "d", "http://127.0.0.1:${files.address.port}/big.png")
            val req = SendMessageToWX.Req().apply { fromBundle(sentToWeChat()) }
            val image = (req.message.mediaObject as WXImageObject).imageData
            // The full picture goes through at its 1000-pixel width, while the thumbnail must stay
            // within 65536 bytes.
            assertEquals(1000, BitmapFactory.decodeByteArray(image, 0, image.size).width)
            assertTrue(req.message.thumbData.size <= 65536)
        } finally {
            // The server is stopped in finally, with no delay, so its port is released even when
            // an assertion fails.
            files.stop(0)
        }
    }

    @Test
    fun miniProgramCustomerServiceAndWeChatItself() {
        val bridge = bridge()
        // Launching a mini program goes through WeChat's provider rather than an activity, so the
        // test reads the last recorded query.
        bridge.openXiaochengxu("gh_2", "pages/b")
        val (kind, launch) = WeChatProvider.queries.last()
        assertEquals("launchWXMiniprogram", kind)
        assertTrue(launch.any { it.startsWith("gh_2") } && launch.any { it.startsWith("pages/b") })

        // Empty arguments still produce a request carrying the corp id and kfid address, so those
        // values come from the app's own configuration and not from the arguments.
        bridge.openKf("", "")
        val (kfKind, kf) = WeChatProvider.queries.last()
        assertEquals("openCustomerServiceChat", kfKind)
        assertTrue(kf.contains("YOUR_CORP_ID") && kf.contains("https://work.weixin.qq.com/kfid/YOUR_KF_ID"))

        bridge.openWx()
        val wx = shadowOf(AppHost.app()).nextStartedActivity
        assertEquals("com.tencent.mm.ui.LauncherUI", wx.component!!.className)
    }

    @Test
    fun withoutWeChatNothingIsSent() {
        // nextStartedActivity consumes what it returns, so each pass of the loop checks only the
        // call it just made: the install toast appears and no activity starts.
        val bridge = bridge(installed = false)
        assertFalse(bridge.checkApkExist("com.tencent.mm"))
        for (call in listOf<() -> Unit>({ bridge.toWxAppLogin() }, { bridge.wxPay("{}", "{}") },
                { bridge.shareToWxText(1, "t", "d", "x") }, { bridge.openXiaochengxu("gh", "p") },
                { bridge.openKf("", "") }, { bridge.openWx() })) {
            call()
            assertEquals("请安装新版微信", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(AppHost.app()).nextStartedActivity)
        }
    }
}
