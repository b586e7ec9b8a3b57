/*
 * Tests VIN scanning end to end under Robolectric with native graphics, so bitmaps hold real
 * pixels the OCR can read. The companion draws a white 900×200 picture with optional black text
 * and encodes pictures as Base64 PNG for the bridge's by-value OCR call. scanner builds the OCR
 * screen and returns its fragment, frame pushes a bitmap straight into the fragment's camera
 * callback, and closeScreen tears the screen down after each test. The tests check what the
 * scanner shows, stores in LocalStorage and uploads to AppHost.qiniu, and what vinOcrbyValue
 * returns.
 */
package com.lanlevia.dali

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lanlevia.dali.utils.JsBridge
import com.lanlevia.extend.ocr.ActivityOcrFragment
import com.lanlevia.extend.ocr.ActivityOcrPlusActivity
import com.lanlevia.extend.ocr.ActivityOcrResFragment
import com.lanlevia.extend.ocr.Camera2PreviewHelpK
import com.lanlevia.extend.ocr.ImageCallBack
import com.lanlevia.extend.ocr.PaddleocrHelper
import com.lanlevia.utils.LocalStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream

/**
 * VIN scanning with the OCR module (Tesseract behind the OCR stand-in). The camera is the device's
 * part: the tests hand the preview a frame, a picture with a VIN drawn as text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VinTest : HostedTest() {
    companion object {
        const val VIN = "LSVCH2A40FN123456"

        /**
         * The text is drawn bold at size 64 from x 40 on baseline y 120. A null text leaves the
         * picture blank, which is the case where nothing should be recognised.
         */
        fun picture(text: String?): Bitmap {
            val bitmap = Bitmap.createBitmap(900, 200, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            if (text != null) {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.BLACK
                    textSize = 64f
                    typeface = Typeface.DEFAULT_BOLD
                }
                canvas.drawText(text, 40f, 120f, paint)
            }
            return bitmap
        }

        /**
         * NO_WRAP keeps the Base64 on one line, so a data-URL header can be put in front of it as
         * one test does.
         */
        fun base64(bitmap: Bitmap): String = Base64.encodeToString(
            ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray(), Base64.NO_WRAP)
    }

    private var screenController: ActivityController<ActivityOcrPlusActivity>? = null

    /** The VIN screen closes at the end of each test, as on the device, which lets go of its scanner. */
    @After
    fun closeScreen() {
        // The controller stays null in a test that never opens the screen, hence the safe call;
        // finish comes before the lifecycle steps so the activity is finishing when destroyed.
        screenController?.apply { get().finish(); pause().stop().destroy() }
    }

    private fun scanner(): Pair<ActivityOcrPlusActivity, ActivityOcrFragment> {
        // Robolectric's media player needs media info for a data source before it will prepare it.
        // This gives every source a 200 ms duration and no preparation delay, so the scanner's
        // sound can start.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(200, 0) }
        screenController = Robolectric.buildActivity(ActivityOcrPlusActivity::class.java).setup()
        val screen = screenController!!.get()
        // Idling lets work posted during setup finish before the fragment is looked up in the
        // container.
        ShadowLooper.idleMainLooper()
        return screen to (screen.supportFragmentManager.findFragmentById(R.id.container_ocr) as ActivityOcrFragment)
    }

    /** What the camera hands the scanner: one frame. */
    private fun frame(scanner: ActivityOcrFragment, bitmap: Bitmap) {
        // The preview helper's private imageCallBack is the callback a camera frame would reach.
        // Calling it directly replaces the camera, and idling the looper lets the resulting UI
        // updates land.
        val field = Camera2PreviewHelpK::class.java.getDeclaredField("imageCallBack").apply { isAccessible = true }
        (field.get(scanner.camera2PreviewHelp) as ImageCallBack).onImage(bitmap)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun scanVinOpensTheScannerWhichRecognisesStoresAndUploadsAFramesVin() {
        val bridge = AppHost.launchBridge()
        val app = AppHost.app()
        val main = AppHost.controller.get()
        // With the camera denied, scanVin starts nothing and a dialog appears later, hence the
        // poll; after the grant, the same call starts the OCR screen.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        bridge.scanVin()
        assertNull(shadowOf(main).nextStartedActivityForResult)
        AppHost.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        bridge.scanVin()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(ActivityOcrPlusActivity::class.java.name, started.intent.component!!.className)
        // The request code is JsBridge.VIN_SCAN_REQUEST, so the main screen can tell this result
        // apart when it comes back.
        assertEquals(JsBridge.VIN_SCAN_REQUEST, started.requestCode)

        // A recognised frame is uploaded, so the uploader must be configured before the frame
        // arrives.
        AppHost.waitFor { com.lanlevia.dali.utils.qiniu.QiNiuConfig.uploadManager != null }
        val (screen, scan) = scanner()
        val view = scan.requireView()
        val button = view.findViewById<Button>(R.id.camera_capture_button)
        assertEquals("开始识别", button.text)
        button.performClick()
        frame(scan, picture(VIN))
        assertEquals(VIN, view.findViewById<TextView>(R.id.textLab).text)
        // One frame leads to three results: the VIN stored under ScanVin2, a non-empty picture
        // under ScanVinImageBase64, and an upload whose key ends in _<VIN>.png.
        assertEquals(VIN, LocalStorage.newInstance.getString("ScanVin2"))
        assertTrue(LocalStorage.newInstance.getString("ScanVinImageBase64")!!.isNotEmpty())
        // The short sound may already have finished by the time of the check, so either state
        // passes.
        assertTrue(shadowOf(scan.mediaPlayer).state in setOf(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED))
        AppHost.waitFor { AppHost.qiniu.stored().keys.any { it.endsWith("_$VIN.png") } }

        val torch = view.findViewById<ImageView>(R.id.camera_capture_lights)
        torch.performClick()
        assertEquals(R.drawable.ic_shoudiantong_on, shadowOf(torch.drawable).createdFromResId)
        torch.performClick()
        assertEquals(R.drawable.ic_shoudiantong_off, shadowOf(torch.drawable).createdFromResId)

        // The reset button clears PaddleocrHelper.resBitmap, so the next frame is recognised
        // afresh.
        view.findViewById<ImageView>(R.id.camera_capture_rest).performClick()
        assertNull(PaddleocrHelper.resBitmap)
        frame(scan, picture(VIN))
        // Once a VIN is shown, the same button carries a different label, and clicking it finishes
        // the screen.
        assertEquals("确认查询", button.text)
        button.performClick()
        AppHost.waitFor { screen.isFinishing }
    }

    /** uCrop's screen needs the old support libraries, so the test starts from the crop's output. */
    @Test
    fun aChosenPictureIsRecognisedTheSameWay() {
        AppHost.launchBridge()
        val (screen, scan) = scanner()
        val view = scan.requireView()
        // The gallery button starts a GET_CONTENT pick; cancelling it returns to scanning, and a
        // camera frame is still recognised.
        view.findViewById<ImageView>(R.id.choosepic).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null)
        view.findViewById<Button>(R.id.camera_capture_button).performClick()
        frame(scan, picture(VIN))
        assertEquals(VIN, view.findViewById<TextView>(R.id.textLab).text)

        // ScanVin2 is emptied first, so the check below shows that doOcr itself stored the VIN.
        LocalStorage.newInstance.putString("ScanVin2", "")
        scan.doOcr(picture(VIN), true)
        ShadowLooper.idleMainLooper()
        assertEquals(VIN, LocalStorage.newInstance.getString("ScanVin2"))

        // A blank picture makes doOcr show the failure toast asserted below.
        scan.doOcr(picture(null), true)
        ShadowLooper.idleMainLooper()
        assertEquals("识别失败，请重新选图，并裁剪到合适尺寸", ShadowToast.getTextOfLatestToast())
    }

    /** Nothing hands over to the result screen yet, so the test places it in the VIN screen. */
    @Test
    fun theResultScreenStoresTheVinAsTheUserCorrectedIt() {
        AppHost.launchBridge()
        val (screen, _) = scanner()
        // The result fragment takes the VIN from the static ActivityOcrFragment.vin, so the field
        // is set before the fragment is committed.
        ActivityOcrFragment.vin = VIN
        screen.supportFragmentManager.beginTransaction()
            .replace(R.id.container_ocr, ActivityOcrResFragment.newInstance()).commitNow()
        val result = screen.supportFragmentManager.findFragmentById(R.id.container_ocr)!!.requireView()
        // Replaces the last character: LSVCH2A40FN123456 becomes LSVCH2A40FN123457. The corrected
        // value is stored under ScanVin, not under ScanVin2 as a scan is.
        val corrected = VIN.dropLast(1) + "7"
        result.findViewById<EditText>(R.id.editTextText).setText(corrected)
        result.findViewById<Button>(R.id.camera_capture_button).performClick()
        assertEquals(corrected, LocalStorage.newInstance.getString("ScanVin"))
    }

    @Test
    fun vinOcrByValueReadsTheVinOfAPicture() {
        val bridge = AppHost.launchBridge()
        // The engine starts in the background after launch, so the first call is polled. It also
        // shows that a data-URL prefix is accepted as well as plain Base64.
        AppHost.waitFor { bridge.vinOcrbyValue("data:image/png;base64," + base64(picture(VIN))) == VIN }
        assertEquals("", bridge.vinOcrbyValue(base64(picture(null))))
        // An 18-digit string is recognised as text but is not taken as a VIN, so it gives "" just
        // as a blank picture does.
        assertEquals("", bridge.vinOcrbyValue(base64(picture("110101199003071234"))))
    }

    @Test
    fun aMainScreenStartedAfterTheEngineIsReleasedStartsItAgain() {
        AppHost.launchBridge()
        // Destroying the main screen releases the engine; the next launch must start it again,
        // which the poll waits for.
        AppHost.controller.pause().stop().destroy()
        val bridge = AppHost.launchBridge()
        AppHost.waitFor { bridge.vinOcrbyValue(base64(picture(VIN))) == VIN }
    }
}

