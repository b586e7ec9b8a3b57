/*
 * Robolectric tests for the PDF viewer and the QR scanner, both reached through the JsBridge that
 * AppHost.launchBridge returns. PDFs come from throwaway loopback HttpServers bound to port 0. The
 * viewer caches each download under the MD5 of the URL without its token, which md5 reproduces so
 * the test can find the file. The scanner's analyzer is given frames built by frame, and the
 * decoded text flows back through the activity result into a JavaScript call on the main page.
 */
package com.lanlevia.dali

import android.Manifest
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.webkit.WebView
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.qrcode.QRCodeWriter
import com.king.camera.scan.AnalyzeResult
import com.king.camera.scan.CameraScan
import com.king.camera.scan.analyze.Analyzer
import com.lanlevia.dali.ui.fragment.WebFragment
import com.lanlevia.dali.utils.JsBridge
import com.lanlevia.extend.pdf.PdfViewActivity
import com.lanlevia.extend.pdf.PdfViewModel
import com.lanlevia.extend.qrcode.QRCodeScanActivity
import com.lanlevia.utils.LocalStorage
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger

/**
 * The PDF viewer (up to where the file is handed to PDFView: its renderer is native to Android) and
 * the QR scanner (the camera is the device's part: the test hands its analyzer a frame).
 */
@RunWith(RobolectricTestRunner::class)
class PdfQrTest : HostedTest() {
    /**
     * BigInteger with sign 1 keeps the digest positive, and toString(16) drops leading zeros: a
     * digest starting with byte 0x0a gives "a…", not "0a…". The names only match if the app builds
     * them the same way.
     */
    private fun md5(text: String) = BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray())).toString(16)

    /**
     * The same viewer intent is opened twice, and the served counter shows that the second opening
     * reads the cache instead of downloading again.
     */
    @Test
    fun aPdfIsDownloadedOnceIntoTheCacheAndHandedToTheViewer() {
        val bridge = AppHost.launchBridge()
        val served = AtomicInteger()
        // Port 0 picks any free port on the loopback address, so parallel runs cannot collide.
        val files = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        files.createContext("/doc.pdf") { exchange ->
            served.incrementAndGet()
            val body = "%PDF-1.4 stand-in".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        files.start()
        try {
            val url = "http://127.0.0.1:${files.address.port}/doc.pdf"
            // The URL carries the token ?utoken=t, but the cache name below is derived from the
            // bare URL, so the token does not split the cache.
            bridge.openFileP("$url?utoken=t", "doc", "0")
            val open = shadowOf(AppHost.app()).nextStartedActivity
            assertEquals(PdfViewActivity::class.java.name, open.component!!.className)
            for (round in 1..2) {
                val viewer = Robolectric.buildActivity(PdfViewActivity::class.java, open).setup()
                val model = ViewModelProvider(viewer.get())[PdfViewModel::class.java]
                val cached = File(viewer.get().cacheDir, md5(url))
                // The viewer is ready once the file exists and configurator can be read. The read
                // is wrapped so that a throw before the download finishes counts as not ready yet.
                AppHost.waitFor { cached.exists() && runCatching { model.configurator }.isSuccess }
                assertEquals("%PDF-1.4 stand-in", cached.readText())
                assertEquals(1, served.get())
                // The change button switches to landscape, and back finishes the viewer, on both
                // rounds.
                viewer.get().findViewById<android.view.View>(R.id.change).performClick()
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.get().requestedOrientation)
                viewer.get().findViewById<android.view.View>(R.id.back).performClick()
                assertTrue(viewer.get().isFinishing)
            }
        } finally {
            files.stop(0)
        }
    }

    /**
     * Two failures, a refused connection and a truncated body, must both end in the toast. The
     * first must also be reported with tag "4", and the second must leave no cache file.
     */
    @Test
    fun aFailedDownloadShowsTheToastAndIsReported() {
        AppHost.launchBridge()
        // Binding and closing a ServerSocket gives a port that nothing listens on, so the
        // download's connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        val open = android.content.Intent(AppHost.app(), PdfViewActivity::class.java)
            .putExtra("url", "http://127.0.0.1:$port/missing.pdf")
        // Nothing is called after setup; the toast and the report below must come from setup
        // alone.
        Robolectric.buildActivity(PdfViewActivity::class.java, open).setup()
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "权限失效，请重新登陆\n多次尝试失败后请联系客服" }
        AppHost.waitFor { AppHost.server.syncMessages().any { it.get("tag").asString == "4" && it.get("msg").asString.contains("missing.pdf") } }

        val cut = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Declares 1000 bytes but writes far fewer, then closes, so the client sees a body cut
        // short.
        cut.createContext("/cut.pdf") { exchange ->
            exchange.sendResponseHeaders(200, 1000)
            exchange.responseBody.write("%PDF-1.4 cut".toByteArray())
            exchange.close()
        }
        cut.start()
        try {
            val url = "http://127.0.0.1:${cut.address.port}/cut.pdf"
            // Clears the first failure's toast so the wait below can only pass on a new one.
            ShadowToast.reset()
            // putExtra changes the earlier intent in place, so only the URL differs from the first
            // attempt.
            Robolectric.buildActivity(PdfViewActivity::class.java, open.putExtra("url", url)).setup()
            AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "权限失效，请重新登陆\n多次尝试失败后请联系客服" }
            // The partly downloaded file must not be left under the cache name.
            assertFalse(File(AppHost.app().cacheDir, md5(url)).exists())
        } finally {
            cut.stop(0)
        }
    }

    /**
     * The second browser remembers the utoken from a page it navigates to and adds it to the
     * requests it intercepts: a PDF goes to the viewer, and a page is fetched by the app itself
     * with the token placed before the page's own query.
     */
    @Test
    fun aPdfLinkInTheSecondBrowserOpensTheViewerWithTheRememberedToken() {
        val bridge = AppHost.launchBridge()
        bridge.openNewUrl("https://public.service.example/doc/list.html?utoken=tk", true, false, false, false)
        ShadowLooper.idleMainLooper()
        val main = AppHost.controller.get()
        val page = main.supportFragmentManager.findFragmentById(R.id.container) as WebFragment
        val second = page.requireView().findViewById<WebView>(R.id.webView)
        val client = shadowOf(second).webViewClient
        // This navigation is what gives the client the token tk that later requests receive.
        client.shouldOverrideUrlLoading(second, MainScreenTest.mainFrame("https://public.service.example/doc/list.html?utoken=tk"))
        client.shouldInterceptRequest(second, MainScreenTest.mainFrame("https://files.service.example/a/b.pdf"))
        val open = shadowOf(AppHost.app()).nextStartedActivity
        assertEquals(PdfViewActivity::class.java.name, open.component!!.className)
        assertEquals("https://files.service.example/a/b.pdf?utoken=tk", open.getStringExtra("url"))

        // A null response lets the WebView load about:blank itself.
        assertNull(client.shouldInterceptRequest(second, MainScreenTest.mainFrame("about:blank")))
        // Synchronized because the server handler runs on the server's own thread.
        val asked = java.util.Collections.synchronizedList(mutableListOf<String>())
        val pages = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        pages.createContext("/doc/next.html") { exchange ->
            asked.add(exchange.requestURI.query)
            val body = "<p>next</p>".toByteArray()
            exchange.responseHeaders.set("Content-Type", "text/html; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        pages.start()
        try {
            val next = client.shouldInterceptRequest(second, MainScreenTest.mainFrame("http://127.0.0.1:${pages.address.port}/doc/next.html?p=2"))!!
            assertEquals("<p>next</p>", next.data.reader().readText())
            // "utoken=tk&p=2" shows the token is placed first and the page's own query p=2 is kept
            // after it.
            assertEquals(listOf("utoken=tk&p=2"), asked)
        } finally {
            pages.stop(0)
        }
    }

    /** A camera frame (YUV_420_888) showing the QR code of text. */
    private fun frame(text: String): ImageProxy {
        // 240×240 pixels: the Y plane is 57600 bytes, and each chroma plane is 120×120 = 14400
        // bytes.
        val size = 240
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        // Index i maps to column i % size and row i / size, so i = 241 is pixel (1, 1). Set
        // modules become 0 (dark) and the rest 0xff (light).
        val y = ByteArray(size * size) { i -> if (matrix.get(i % size, i / size)) 0 else 0xff.toByte() }
        // 0x80 is neutral chroma, so the frame carries only the luminance pattern.
        val chroma = ByteArray(size * size / 4) { 0x80.toByte() }
        fun plane(bytes: ByteArray, rowStride: Int) = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        }
        // U and V get separate arrays, each with a row stride of 120 and a pixel stride of 1,
        // matching 4:2:0 subsampling.
        val planes = arrayOf<ImageProxy.PlaneProxy>(plane(y, size), plane(chroma, size / 2), plane(chroma.copyOf(), size / 2))
        return object : ImageProxy {
            private var crop = Rect(0, 0, size, size)
            override fun close() {}
            override fun getCropRect() = crop
            // A null crop keeps the current rectangle instead of clearing it.
            override fun setCropRect(rect: Rect?) { crop = rect ?: crop }
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getHeight() = size
            override fun getWidth() = size
            override fun getPlanes(): Array<ImageProxy.PlaneProxy> = planes
            override fun getImageInfo(): ImageInfo = object : ImageInfo {
                override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
                override fun getTimestamp() = 0L
                override fun getRotationDegrees() = 0
                override fun getSensorToBufferTransformMatrix() = Matrix()
                override fun populateExifData(exifBuilder: ExifData.Builder) {}
            }
            override fun getImage() = null
        }
    }

    /**
     * With the camera denied, the scanner is not started and a dialog is shown instead. Once the
     * camera is granted, a code without the required prefix only shows a toast, while a code with
     * it is stored and finishes the scanner. The code is then passed to the page through the
     * callback named in scanQr.
     */
    @Test
    fun scanQrOpensTheScannerAndACodeWithTheTagComesBackToThePage() {
        val bridge = AppHost.launchBridge()
        val app = AppHost.app()
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        bridge.scanQr("onQr", "DALI-")
        assertNull(shadowOf(AppHost.controller.get()).nextStartedActivityForResult)
        AppHost.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        bridge.scanQr("onQr", "DALI-")
        val started = shadowOf(AppHost.controller.get()).nextStartedActivityForResult
        assertEquals(QRCodeScanActivity::class.java.name, started.intent.component!!.className)
        val scanner = Robolectric.buildActivity(QRCodeScanActivity::class.java, started.intent).setup().get()

        // Success goes into the scanner's own result callback. Failure throws, so a frame the
        // decoder cannot read fails the test instead of passing silently.
        val analyzer = scanner.createAnalyzer()!!
        val listener = object : Analyzer.OnAnalyzeListener<Result> {
            override fun onSuccess(result: AnalyzeResult<Result>) = scanner.onScanResultCallback(result)
            override fun onFailure(e: Exception?) = throw AssertionError(e)
        }
        // "OTHER-1" lacks the "DALI-" prefix, so the scanner stays open.
        analyzer.analyze(frame("OTHER-1"), listener)
        assertEquals("这不是修车助手的码哦~", ShadowToast.getTextOfLatestToast())
        assertTrue(!scanner.isFinishing)

        analyzer.analyze(frame("DALI-123"), listener)
        assertTrue(scanner.isFinishing)
        assertEquals("DALI-123", LocalStorage.newInstance.getString("RES_QR"))
        val result = shadowOf(scanner).resultIntent
        assertEquals("DALI-123", result.getStringExtra(CameraScan.SCAN_RESULT))
        // Hands the scanner's result intent to the main activity as if the scanner had returned;
        // the page is then called through the name onQr passed to scanQr.
        shadowOf(AppHost.controller.get()).receiveResult(started.intent, Activity.RESULT_OK, result)
        val webView = AppHost.controller.get().findViewById<WebView>(R.id.webView)
        ShadowLooper.idleMainLooper()
        assertEquals("javascript:onQr(\"DALI-123\")", shadowOf(webView).lastLoadedUrl)
    }
}
