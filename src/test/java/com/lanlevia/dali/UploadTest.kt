/*
 * Tests the app's picture uploads to Qiniu and the WebView's file chooser under Robolectric, with
 * AppHost launching the main screen against the hosted server and its Qiniu store (AppHost.qiniu).
 * The first test checks how the config loader turns the server's OSS_QINIU_CONFIG entry into the
 * three Qiniu values and an upload manager. The second sends files through the two upload helpers
 * and reads back the object keys. The third walks the chooser dialog through gallery, camera,
 * cancel and a denied camera permission. Each test puts back the shared static config and the
 * JVM-wide dali.server property it changes, so tests that run later in the same process see the
 * normal setup.
 */
package com.lanlevia.dali

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.lanlevia.dali.utils.qiniu.QiNiuConfig
import com.lanlevia.extend.ocr.BitmapHelp
import com.lanlevia.utils.AppConfigHelper
import com.lanlevia.utils.BitmapHelper
import com.lanlevia.utils.PhotoChooser
import com.lanlevia.utils.qiniu.QiniuConfig
import example.service.StandInServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Pictures to Qiniu (through its stand-in) and the page's file chooser. */
@RunWith(RobolectricTestRunner::class)
class UploadTest : HostedTest() {
    @Test
    fun theServersKeysConfigureTheUploaderAndTooFewLeaveItUnconfigured() {
        AppHost.launchMain()
        // The config loads in the background after launch, so the test polls until the upload
        // manager exists before it reads the three values.
        AppHost.waitFor { QiNiuConfig.uploadManager != null }
        assertEquals(listOf("stand-in-access-key", "stand-in-secret-key", "dali"),
            listOf(QiniuConfig.accessKey, QiniuConfig.secretKey, QiniuConfig.bucket))

        // Both fields are cleared first, so the null checks at the end show that the second load
        // set nothing, rather than passing on values left by the first load.
        QiNiuConfig.uploadManager = null
        QiniuConfig.bucket = null
        val dictionary = File.createTempFile("dictionary", ".properties")
        // Only two semicolon-separated parts, against the three values asserted above: this is the
        // too-few case.
        dictionary.writeText("OSS_QINIU_CONFIG=only;two\n")
        // A second server serves this one-entry dictionary, so the main server's configuration
        // stays untouched.
        val other = StandInServer(dictionary).start()
        try {
            // The finally block restores the property and stops the second server even if loading
            // throws, because the property is JVM-wide and later tests rely on AppHost.server.
            System.setProperty("dali.server", other.baseUrl())
            AppConfigHelper.loadQiniuConfig()
        } finally {
            System.setProperty("dali.server", AppHost.server.baseUrl())
            other.stop()
        }
        assertNull(QiNiuConfig.uploadManager)
        assertNull(QiniuConfig.bucket)
    }

    @Test
    fun picturesAreStoredUnderThePrefixAndNothingIsSentUnconfigured() {
        val (main, _) = AppHost.launchMain()
        AppHost.waitFor { QiNiuConfig.uploadManager != null }
        // Four known bytes let the test compare the stored object byte for byte.
        val picture = File(main.cacheDir.apply { mkdirs() }, "vin.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        BitmapHelper().uploadImageAsync(picture, "LSVAB2B01CE012345", true)
        // The upload is asynchronous, so the test polls the store. It picks the key by VIN because
        // the part between prefix and VIN is not fixed:
        // "vipdoc/vinpic/<…>_LSVAB2B01CE012345_true_vin.jpg" carries the VIN, the flag and the
        // file name.
        AppHost.waitFor { AppHost.qiniu.stored().keys.any { it.contains("LSVAB2B01CE012345") } }
        val key = AppHost.qiniu.stored().keys.first { it.contains("LSVAB2B01CE012345") }
        assertTrue(key.startsWith("vipdoc/vinpic/") && key.endsWith("_LSVAB2B01CE012345_true_vin.jpg"))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), AppHost.qiniu.stored()[key])

        // The OCR module's helper names its objects differently: the key ends in _<VIN>_false.png,
        // with no file name, even though the file is vin.jpg.
        BitmapHelp().uploadImage(picture, "LSVAB2B01CE099999", false)
        AppHost.waitFor { AppHost.qiniu.stored().keys.any { it.endsWith("_LSVAB2B01CE099999_false.png") } }

        // Removing the manager models the unconfigured state; the finally block puts it back so
        // that later uploads in this JVM still work.
        val manager = QiNiuConfig.uploadManager
        QiNiuConfig.uploadManager = null
        try {
            val before = AppHost.qiniu.stored().size
            BitmapHelper().uploadImageAsync(picture, "UNSENT", true)
            // There is nothing to poll for when nothing should arrive, so the test waits a fixed
            // half second and then checks that the store's size did not change.
            Thread.sleep(500)
            assertEquals(before, AppHost.qiniu.stored().size)
        } finally {
            QiNiuConfig.uploadManager = manager
        }
    }

    @Test
    fun theFileChooserOffersCameraOrGalleryAndAnswersThePage() {
        val (main, webView) = AppHost.launchMain()
        // All three permissions are granted up front so the chooser goes straight to its dialog;
        // the last part of the test denies the camera again to reach the prompt path.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        val chrome = shadowOf(webView).webChromeClient
        val answers = mutableListOf<List<Uri>?>()
        // Every answer the page would get is recorded; a null array is recorded as null, which is
        // how a cancel shows up.
        val callback = ValueCallback<Array<Uri>> { answers.add(it?.toList()) }
        // Only an image-only open request is needed; the intents asserted below show that the
        // chooser builds its own pick and capture intents rather than using createIntent.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }

        // Opens the chooser and taps item which (0 is the camera, 1 the gallery). It then idles
        // the main looper so the click's work runs, and returns the intent started for a result. A
        // true return from onShowFileChooser means the app takes charge of answering the callback.
        fun choose(which: Int): Intent {
            assertTrue(chrome.onShowFileChooser(webView, callback, params))
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            shadowOf(dialog).clickOnItem(which)
            ShadowLooper.idleMainLooper()
            return shadowOf(main).nextStartedActivityForResult.intent
        }

        val gallery = choose(1)
        assertEquals(Intent.ACTION_PICK, gallery.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        // A gallery answer is RESULT_OK with a data Uri, and the page receives exactly that Uri as
        // a one-element list.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), answers.last())

        val camera = choose(0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // For the camera, the app passes an output Uri in the capture intent; because the camera's
        // result intent is null, that Uri is what the page receives.
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        assertNotNull(output)
        // The photo file gets content before the result arrives, as a camera would write it.
        PhotoChooser.getCurrentPhotoFile()!!.writeBytes(byteArrayOf(9))
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null)
        assertEquals(listOf(output), answers.last())

        val cancelled = choose(1)
        shadowOf(main).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        assertNull(answers.last())
        // The count is taken before the pause and resume, so a second, stray answer caused by the
        // lifecycle would show up as a larger count.
        val answered = answers.size
        AppHost.controller.pause().resume()
        assertEquals(answered, answers.size)

        // Dismissing the dialog without picking an item also answers null, exactly once.
        assertTrue(chrome.onShowFileChooser(webView, callback, params))
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        ShadowLooper.idleMainLooper()
        assertEquals(answered + 1, answers.size)
        assertNull(answers.last())

        // With the camera denied, choosing it brings up a prompt dialog some time later, so its
        // title is polled for. Its negative button answers the page with null.
        shadowOf(main.application).denyPermissions(Manifest.permission.CAMERA)
        assertTrue(chrome.onShowFileChooser(webView, callback, params))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        AppHost.waitFor { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title == "提示" }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(answered + 2, answers.size)
        assertNull(answers.last())
    }
}
