/*
 * Robolectric tests for plate recognition, reached through the JsBridge and the main activity. The
 * engine is started at launch, ends with initResult 21 and initialized false, and is released when
 * the main screen is destroyed. The live scan screen is exercised for its camera permission, zoom
 * seek bar and torch. Results are injected at each activity boundary: scan to main, picker to
 * recognition, recognition to crop and back. These chained steps pass file paths and the result
 * string through intent extras.
 */
package com.lanlevia.dali

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.net.Uri
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.lanlevia.dali.utils.JsBridge
import com.lanlevia.utils.LocalStorage
import com.telnero.camera.CommonCameraView
import com.telnero.plate.PlateAPI
import com.telnero.plate.activity.PlateCropActivity
import com.telnero.plate.activity.PlateRecogActivity
import com.telnero.plate.activity.PlateScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import com.telnero.PlateLibrary.R as PlateR

/**
 * Plate recognition. The engine is the stand-in that refuses every licence, so recognition never
 * starts: the tests of what follows a recognition begin where the scan screens hand a result on.
 */
@RunWith(RobolectricTestRunner::class)
class PlateTest : HostedTest() {
    @Test
    fun theEngineIsAskedAtStartRefusesTheLicenceAndIsReleasedWithTheMainScreen() {
        AppHost.launchBridge()
        // Polls until the instance exists and initResult has moved away from -10; 21 is then the
        // expected value, and the same code appears in the recognition screen's message.
        AppHost.waitFor { PlateAPI.instance != null && PlateAPI.instance.initResult != -10 }
        assertEquals(21, PlateAPI.getInstance().initResult)
        assertFalse(PlateAPI.initialized)
        // Destroying the main activity must clear the singleton.
        AppHost.controller.pause().stop().destroy()
        assertNull(PlateAPI.instance)
    }

    /**
     * With the camera denied, no scan screen starts and a dialog appears. With it granted, the
     * scan screen opens under PLATE_SCAN_REQUEST and toasts the refused licence, and the zoom and
     * torch controls are checked.
     */
    @Test
    fun liveScanOpensWithCameraZoomAndTorchAndTheRefusedLicenceIsSaid() {
        val bridge = AppHost.launchBridge()
        val app = AppHost.app()
        val main = AppHost.controller.get()
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        bridge.scanCarPlate()
        assertNull(shadowOf(main).nextStartedActivityForResult)
        AppHost.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        bridge.scanCarPlate()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(JsBridge.PLATE_SCAN_REQUEST, started.requestCode)
        val scan = Robolectric.buildActivity(PlateScanActivity::class.java, started.intent).setup().get()
        assertEquals("车牌识别授权失败，请联系客服", ShadowToast.getTextOfLatestToast())

        // Registers a camera so the view can open one, and calls surfaceCreated by hand because no
        // real surface is ever created.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val camera = scan.findViewById<FrameLayout>(PlateR.id.aps_frame_layout).getChildAt(0) as CommonCameraView
        camera.surfaceCreated(camera.holder)
        val seek = scan.findViewById<SeekBar>(PlateR.id.aps_seekbar)
        val roll = scan.findViewById<TextView>(PlateR.id.aps_tv_roll)
        // Progress 23 is snapped to 20. The two shown pairs fit zoom = 1 + progress / 50 (20 →
        // 1.4, 100 → 3.0).
        seek.progress = 23
        assertEquals(20, seek.progress)
        assertEquals("x1.4", roll.text)
        seek.progress = 100
        assertEquals("x3.0", roll.text)

        val torch = scan.findViewById<ImageView>(PlateR.id.aps_iv_flashlight)
        // Without the flash feature the torch only toasts. With it, the icon alternates, starting
        // with ic_shoudiantong_off after the first click.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false)
        torch.performClick()
        assertEquals("当前设备不支持闪光灯", ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        torch.performClick()
        assertEquals(com.lanlevia.utils.R.drawable.ic_shoudiantong_off, shadowOf(torch.drawable).createdFromResId)
        torch.performClick()
        assertEquals(com.lanlevia.utils.R.drawable.ic_shoudiantong_on, shadowOf(torch.drawable).createdFromResId)
    }

    /**
     * A successful scan result is stored locally, including a non-empty base64 image, and its
     * three pictures are deleted. The small picture is uploaded under a key containing the plate;
     * a result with no plate only toasts.
     */
    @Test
    fun aRecognisedPlateIsStoredUploadedAndItsPicturesDeleted() {
        AppHost.launchBridge()
        val main = AppHost.controller.get()
        // The upload manager is awaited first, so the upload started by the result has a manager
        // to use.
        AppHost.waitFor { com.lanlevia.dali.utils.qiniu.QiNiuConfig.uploadManager != null }
        val dir = File(main.cacheDir, "plate").apply { mkdirs() }
        val pictures = listOf("small", "area", "base").map { name ->
            File(dir, "$name.jpg").apply { outputStream().use { Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) } }
        }
        val scanIntent = Intent(main, PlateScanActivity::class.java)
        // The request is started and its result injected directly, so PlateScanActivity itself
        // never runs here.
        main.startActivityForResult(scanIntent, JsBridge.PLATE_SCAN_REQUEST)
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, Intent()
            .putExtra("result", "{\"plateNumber\":\"京A12345\",\"plateColor\":\"蓝\"}")
            .putExtra("imgSamllPath", pictures[0].path)
            .putExtra("imgAreaPath", pictures[1].path)
            .putExtra("imgBasePath", pictures[2].path))
        assertEquals("京A12345", LocalStorage.newInstance.getString("ScanPlate"))
        assertTrue(LocalStorage.newInstance.getString("ScanPlateImageBase64")!!.isNotEmpty())
        assertTrue(pictures.none { it.exists() })
        // The upload finishes after the result call returns, so the stored key is polled for.
        AppHost.waitFor { AppHost.qiniu.stored().keys.any { it.contains("_京A12345_true_small.jpg") } }

        main.startActivityForResult(scanIntent, JsBridge.PLATE_SCAN_REQUEST)
        // An empty small-picture path and no result string produce the no-plate toast.
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, Intent().putExtra("imgSamllPath", ""))
        assertEquals("图片中未识别到车牌", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Chooses a picture, crops it and runs recognition, checking that each step hands its file
     * path to the next. The recognition result finally passes through the scan screen unchanged.
     */
    @Test
    fun aPictureIsCroppedAndRecognisedAndTheRefusedLicenceIsShown() {
        AppHost.launchBridge()
        val app = AppHost.app()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        val scan = Robolectric.buildActivity(PlateScanActivity::class.java).setup().get()
        scan.findViewById<ImageView>(PlateR.id.choosepic).performClick()
        val picker = shadowOf(scan).nextStartedActivityForResult
        assertEquals(PlateRecogActivity::class.java.name, picker.intent.component!!.className)

        val recog = Robolectric.buildActivity(PlateRecogActivity::class.java, picker.intent).setup().get()
        // The message is the first child of the first child of the content view.
        val shown = (recog.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView
        assertEquals("车牌识别授权失败（21）：未读取到授权文件", shown.text.toString())

        val picked = File(scan.cacheDir, "picked.jpg")
        picked.outputStream().use { Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        // Request 105 with a file URI must start the crop screen with that file's path.
        recog.onActivityResult(105, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val cropIntent = shadowOf(recog).nextStartedActivityForResult.intent
        assertEquals(PlateCropActivity::class.java.name, cropIntent.component!!.className)
        assertEquals(picked.path, cropIntent.getStringExtra("imgpath"))
        val crop = Robolectric.buildActivity(PlateCropActivity::class.java, cropIntent).setup().get()
        val root = crop.window.decorView
        // The laid-out window is drawn once onto an off-screen bitmap of its own size before the
        // confirm button is clicked.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        // Depth-first search for the first TextView whose text equals the given string exactly.
        fun button(text: String, v: android.view.View = root): android.view.View? = when {
            v is TextView && v.text == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { button(text, v.getChildAt(it)) }
            else -> null
        }
        button("确定")!!.performClick()
        val cropped = shadowOf(crop).resultIntent.getStringExtra("imgpath")!!
        assertTrue(File(cropped).exists())
        // Cropping writes a new file and leaves the picked one in place.
        assertNotEquals(picked.path, cropped)
        assertTrue(picked.exists())

        // Request 106 passes the cropped path back. Recognition then finishes on its own with a
        // no-plate toast and returns the cropped file as imgBasePath.
        recog.onActivityResult(106, Activity.RESULT_OK, Intent().putExtra("imgpath", cropped))
        AppHost.waitFor { recog.isFinishing }
        assertEquals("图像中未发现车牌", ShadowToast.getTextOfLatestToast())
        val recognised = shadowOf(recog).resultIntent
        assertEquals(cropped, recognised.getStringExtra("imgBasePath"))

        // The scan screen forwards the recognition result as its own and finishes; both "result"
        // extras may be null and still be equal.
        scan.onActivityResult(1, Activity.RESULT_OK, recognised)
        assertTrue(scan.isFinishing)
        assertEquals(recognised.getStringExtra("result"), shadowOf(scan).resultIntent.getStringExtra("result"))
        ShadowLooper.idleMainLooper()
    }
}
