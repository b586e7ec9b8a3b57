package com.lanlevia.dali

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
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
import org.junit.Assert.assertFalse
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
    }

    private var screenController: ActivityController<ActivityOcrPlusActivity>? = null

    /** The VIN screen closes at the end of each test, as on the device, which lets go of its scanner. */
    @After
    fun closeScreen() {
        screenController?.apply { get().finish(); pause().stop().destroy() }
    }

    private fun scanner(): Pair<ActivityOcrPlusActivity, ActivityOcrFragment> {
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(200, 0) }
        screenController = Robolectric.buildActivity(ActivityOcrPlusActivity::class.java).setup()
        val screen = screenController!!.get()
        ShadowLooper.idleMainLooper()
        return screen to (screen.supportFragmentManager.findFragmentById(R.id.container_ocr) as ActivityOcrFragment)
    }

    /** What the camera hands the scanner: one frame. */
    private fun frame(scanner: ActivityOcrFragment, bitmap: Bitmap) {
        val field = Camera2PreviewHelpK::class.java.getDeclaredField("imageCallBack").apply { isAccessible = true }
        (field.get(scanner.camera2PreviewHelp) as ImageCallBack).onImage(bitmap)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun scanVinOpensTheScannerWhichRecognisesStoresAndUploadsAFramesVin() {
        val bridge = AppHost.launchBridge()
        val app = AppHost.app()
        val main = AppHost.controller.get()
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        bridge.scanVin()
        assertNull(shadowOf(main).nextStartedActivityForResult)
        AppHost.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        bridge.scanVin()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(ActivityOcrPlusActivity::class.java.name, started.intent.component!!.className)
        assertEquals(JsBridge.VIN_SCAN_REQUEST, started.requestCode)

        AppHost.waitFor { com.lanlevia.dali.utils.qiniu.QiNiuConfig.uploadManager != null }
        val (screen, scan) = scanner()
        val view = scan.requireView()
        val button = view.findViewById<Button>(R.id.camera_capture_button)
        assertEquals("开始识别", button.text)
        button.performClick()
        frame(scan, picture(VIN))
        assertEquals(VIN, view.findViewById<TextView>(R.id.textLab).text)
        assertEquals(VIN, LocalStorage.newInstance.getString("ScanVin2"))
        assertTrue(LocalStorage.newInstance.getString("ScanVinImageBase64")!!.isNotEmpty())
        assertTrue(shadowOf(scan.mediaPlayer).state in setOf(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED))
        AppHost.waitFor { AppHost.qiniu.stored().keys.any { it.endsWith("_$VIN.png") } }

        val torch = view.findViewById<ImageView>(R.id.camera_capture_lights)
        torch.performClick()
        assertEquals(R.drawable.ic_shoudiantong_on, shadowOf(torch.drawable).createdFromResId)
        torch.performClick()
        assertEquals(R.drawable.ic_shoudiantong_off, shadowOf(torch.drawable).createdFromResId)

        view.findViewById<ImageView>(R.id.camera_capture_rest).performClick()
        assertNull(PaddleocrHelper.resBitmap)
        frame(scan, picture(VIN))
        assertEquals("确认查询", button.text)
        button.performClick()
        AppHost.waitFor { screen.isFinishing }
    }

    /** uCrop's screen needs the old support libraries, so the test starts from the crop's output. */
    @Test
    fun aChosenPictureIsRecognisedTheSameWay() {
        AppHost.launchBridge()
        val (screen, scan) = scanner()
        scan.requireView().findViewById<ImageView>(R.id.choosepic).performClick()
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen).nextStartedActivityForResult.intent.action)

        LocalStorage.newInstance.putString("ScanVin2", "")
        scan.doOcr(picture(VIN), true)
        ShadowLooper.idleMainLooper()
        assertEquals(VIN, LocalStorage.newInstance.getString("ScanVin2"))

        scan.doOcr(picture(null), true)
        ShadowLooper.idleMainLooper()
        assertEquals("识别失败，请重新选图，并裁剪到合适尺寸", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun vinOcrByValueReadsTheVinOfAPicture() {
        val bridge = AppHost.launchBridge()
        fun base64(bitmap: Bitmap) = Base64.encodeToString(
            ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray(), Base64.NO_WRAP)
        assertEquals(VIN, bridge.vinOcrbyValue("data:image/png;base64," + base64(picture(VIN))))
        assertEquals("", bridge.vinOcrbyValue(base64(picture(null))))
    }
}


/** The VIN result screen, hosted by the VIN screen; its picture shows only with the legacy graphics. */
@RunWith(RobolectricTestRunner::class)
class VinResultTest : HostedTest() {
    private val VIN = VinTest.VIN

    @Test
    fun theResultScreenEditsCopiesAndConfirmsTheVin() {
        AppHost.launchMain()
        val screen = Robolectric.buildActivity(ActivityOcrPlusActivity::class.java).setup().get()
        ActivityOcrFragment.vin = VIN
        screen.supportFragmentManager.beginTransaction()
            .replace(R.id.container_ocr, ActivityOcrResFragment.newInstance()).commitNow()
        val result = screen.supportFragmentManager.findFragmentById(R.id.container_ocr)!!.requireView()
        val edit = result.findViewById<EditText>(R.id.editTextText)
        val confirm = result.findViewById<Button>(R.id.camera_capture_button)
        assertEquals(VIN, edit.text.toString())
        edit.setText(VIN.dropLast(1))
        assertFalse(confirm.isEnabled)
        assertEquals("VIN不合法", confirm.text)
        edit.setText(VIN)
        assertTrue(confirm.isEnabled)

        result.findViewById<TextView>(R.id.textView_copy).performClick()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "已复VIN到剪贴板" }
        assertEquals(VIN, clipboard.primaryClip?.getItemAt(0)?.text)

        result.findViewById<TextView>(R.id.textView_rel).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.container_ocr) is ActivityOcrFragment)

        ActivityOcrFragment.vin = VIN
        screen.supportFragmentManager.beginTransaction()
            .replace(R.id.container_ocr, ActivityOcrResFragment.newInstance()).commitNow()
        screen.supportFragmentManager.findFragmentById(R.id.container_ocr)!!.requireView()
            .findViewById<Button>(R.id.camera_capture_button).performClick()
        assertEquals(VIN, LocalStorage.newInstance.getString("ScanVin"))
        assertTrue(screen.isFinishing)
    }

}
