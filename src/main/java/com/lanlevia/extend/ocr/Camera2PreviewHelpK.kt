/*
 * Shows a live camera preview in a SurfaceView and, from the same capture session, sends each
 * frame as a JPEG to an ImageReader; every frame is decoded off the main thread, rotated 90
 * degrees, cropped to a horizontal band and passed to an ImageCallBack. The path is:
 * initSurfaceView registers a holder callback, surfaceCreated calls initCameraAndPreview, which
 * opens camera "0", and deviceStateCallback.onOpened then builds the session in takePreview.
 * mCameraManager marks that setup has been done, and surfaceDestroyed clears it. The torch methods
 * reuse the stored builder and session, so they only work once onConfigured has run.
 */
package com.lanlevia.extend.ocr

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.DisplayMetrics
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import java.util.Arrays

/**
 * The CAMERA permission is checked at runtime inside initCameraAndPreview before openCamera is
 * reached. Most fields are nullable and read with !!, so calls must follow the order
 * initSurfaceView, then surface creation, then camera open, then session configuration.
 */
@SuppressLint("MissingPermission")
class Camera2PreviewHelpK {
    companion object {
        /**
         * Screen density, set by initSurfaceView and shared by every instance. Until it is set,
         * dp2px returns 0 for any input, because (dp * 0 + 0.5).toInt() is 0.
         */
        var scale = 0f

        fun getScreen(context: Context): Point {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(outMetrics)
            val widthPixels = outMetrics.widthPixels
            val heightPixels = outMetrics.heightPixels
            val size = Point()
            // The indexed assignment compiles to Point.set(x, y), so x holds the width in pixels
            // and y holds the height.
            size[widthPixels] = heightPixels
            return size
        }
        /**
         * Rounds to the nearest pixel: with scale 3, 18dp gives 18 * 3 + 0.5 = 54.5, which becomes
         * 54.
         */
        fun dp2px(dpValue: Float): Int {
            return (dpValue * scale + 0.5f).toInt()
        }
    }

    val TAG = "CameraManagerHelp"
    var activity: Activity? = null

    private var imageCallBack: ImageCallBack? = null // 视频帧返回接口

    private var mHandler: Handler? = null
    private var mImageReader: ImageReader? = null
    private var mCameraId // 这个不能瞎编，我这里使用 0 是后置
            : String? = null
    private var mSurfaceHolder: SurfaceHolder? = null
    private var mSurfaceView: SurfaceView? = null
    private var mPreviewBuilder: CaptureRequest.Builder? = null
    private var mCameraManager: CameraManager? = null
    private var mCameraDevice: CameraDevice? = null
    private var mSession: CameraCaptureSession? = null

    /**
     * The first SurfaceTexture output size, oriented so that getWidth is the shorter side. For
     * example, 1920x1080 gives getWidth 1080 and getHeight 1920.
     */
    var getWidth: Int = 0
    var getHeight: Int = 0
    /**
     * The view size captured at setup. adjustPhotoRotation divides by these values, so they must
     * be set before any frame arrives.
     */
    var mSurfaceViewW: Float = 0f
    var mSurfaceViewH: Float = 0f

    private var mainHandler: Handler? = null

    private var timerHandler: Handler? = null
    private var runnable: Runnable? = null
        /**
         * Only the first non-null callback is kept, and later calls are ignored. If null is passed
         * first, a later non-null value can still be set.
         */
        fun setImageCallBack(imageCallBack: ImageCallBack?) {
        if (this.imageCallBack != null) return
        this.imageCallBack = imageCallBack
    }
        /**
         * The holder callback is registered only while mSurfaceHolder is null, so it happens once
         * per helper. A second call with another view replaces mSurfaceView, but the first holder
         * and the activity captured by its callback are kept.
         */
        fun initSurfaceView(activity: Activity, mSurfaceView: SurfaceView) {
        scale = activity.resources.displayMetrics.density
        this.activity = activity
        this.mSurfaceView = mSurfaceView
        if (null == mSurfaceHolder) {
            mSurfaceHolder = mSurfaceView.holder
            mSurfaceHolder!!.addCallback(object : SurfaceHolder.Callback {
                // Runs camera setup whenever the surface appears. If the view still has width 0,
                // initCameraAndPreview returns without opening anything.
                override fun surfaceCreated(holder: SurfaceHolder) {
                    initCameraAndPreview(activity)
                    Log.i("视频帧-surfaceChanged", "surfaceCreated" )
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    mCameraDevice ?.let {
                        Log.i("视频帧-close", "释放camera");
                        it.close();
                        mCameraDevice = null
                    }
                    // The next surfaceCreated sets the camera up and opens it again.
                    mCameraManager = null
                }
                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                    Log.i("视频帧-surfaceChanged", "width:$width,height:$height" )
                }
            })
        }
    }

    /**
     * Creates the background camera thread and the main-thread handler once each and keeps them
     * across calls. Camera state and capture callbacks run on mHandler's thread, and the
     * ImageReader listener runs on the main thread.
     */
    fun initCameraAndPreview(activity: Activity) {
        mHandler ?: run {
            val handlerThread = HandlerThread("My First Camera2")
             handlerThread.start()
             mHandler = Handler(handlerThread.looper)
        }
        mainHandler ?: run { mainHandler = Handler(activity.mainLooper) }
        if (mSurfaceView!!.width == 0) return

        try {
            // This block runs only while mCameraManager is null, so setup and openCamera happen
            // once per surface: surfaceDestroyed clears it.
            mCameraManager ?: run {
                // Without the permission nothing is set up, so a later call, once it is granted,
                // opens the camera.
                if (ActivityCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                mCameraId = "0"
                mCameraManager = activity
                    .getSystemService(Context.CAMERA_SERVICE) as CameraManager
                // mCameraManager is assigned before this call, so if the call throws, later
                // invocations skip setup until surfaceDestroyed clears the field.
                val characteristics = mCameraManager!!
                    .getCameraCharacteristics(mCameraId!!)
                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                // 一些支持的比例
                val size = map!!.getOutputSizes(SurfaceTexture::class.java)
                getScreen(activity)
                if (size[0].width > size[0].height) {
                    getWidth = size[0].height
                    getHeight = size[0].width
                }else{
                    getWidth = size[0].width
                    getHeight = size[0].height
                }
                Log.i("预览辨率","${mSurfaceView!!.width},${mSurfaceView!!.height}" )
                Log.i("相机分辨率","$getWidth,$getHeight" )

                mSurfaceViewW = mSurfaceView!!.width*1f
                mSurfaceViewH = mSurfaceView!!.height*1f
                // The reader is sized to the view in pixels. Its maxImages is 1, so the listener
                // must close each image before the next one can be acquired.
                mImageReader = ImageReader.newInstance(
                    mSurfaceView!!.width,
                    mSurfaceView!!.height,
                    ImageFormat.JPEG,
                    1
                )
                mImageReader!!.setOnImageAvailableListener(mOnImageAvailableListener, mainHandler)
                // The result arrives through deviceStateCallback on mHandler's thread, and the
                // preview is built there.
                mCameraManager!!.openCamera(mCameraId!!, deviceStateCallback, mHandler)
            }
        } catch (e: CameraAccessException) {
            Toast.makeText(
                activity,
                "相机初始化失败,请关闭其他相机应用后重试",
                Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace()
        }
    }

    /**
     * 对外的关闭调用
     */
    fun stopPreview() {
        // Once mSurfaceView is cleared, adjustPhotoRotation returns null, so frames still being
        // decoded are dropped.
        mSurfaceView?.apply {
            this.releasePointerCapture()
            mSurfaceView = null
        }
        mCameraDevice?.let {
            it.close()
            mCameraDevice = null
        }
        mHandler?.let {
            it.removeCallbacksAndMessages(null)
            mHandler = null
        }
        mainHandler?.let {
            it.removeCallbacksAndMessages(null)
            mainHandler = null
        }
        // The device was closed just above, so the session may already be closed and these calls
        // can throw. Any exception is ignored, and the reference is dropped anyway.
        mSession ?.let {
            try {
                it.stopRepeating()
                it.abortCaptures()
            } catch (e: Exception) {
            }
            mSession = null
        }
    }

    /**
     * 设备状态的监听
     */
    private val deviceStateCallback: CameraDevice.StateCallback = object : CameraDevice.StateCallback() {
        // The device must be stored before takePreview runs, because takePreview and onConfigured
        // both read mCameraDevice.
        override fun onOpened(camera: CameraDevice) {
            mCameraDevice = camera
            Log.i("视频帧", "onOpened")
            try {
                takePreview()
                // Runs on the camera thread, so the Handler() created in runTimer binds to that
                // thread's Looper.
                runTimer()
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            }
        }
        override fun onDisconnected(camera: CameraDevice) {
            if (mCameraDevice != null) {
                Log.i("视频帧-close", "onDisconnected" )
                mCameraDevice!!.close()
                mCameraDevice = null
            }
        }

        override fun onError(camera: CameraDevice, error: Int) {
            camera.close()
            mCameraDevice = null
            Log.e(TAG, "打开摄像头失败")
            Toast.makeText(activity, "打开摄像头失败", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * 实时预览
     * @throws CameraAccessException
     */
    @Throws(CameraAccessException::class)
    fun takePreview() {
        // Both surfaces are targets, so every preview frame also reaches the ImageReader as a
        // JPEG. A new builder is made on each open, so a torch setting from an earlier session
        // does not carry over.
        mPreviewBuilder = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        mPreviewBuilder!!.addTarget(mSurfaceHolder!!.surface)
        mPreviewBuilder!!.addTarget(mImageReader!!.surface)
        mCameraDevice!!.createCaptureSession(
            Arrays.asList(
                mSurfaceHolder!!.surface, mImageReader!!.surface
            ), mSessionPreviewStateCallback, mHandler
        )
    }
    /**
     * 创建预览回话的回调
     */
    private val mSessionPreviewStateCallback = object : CameraCaptureSession.StateCallback() {
        // 配置
        override fun onConfigured(session: CameraCaptureSession) {
            // If the device was closed while the session was being configured, the session is
            // ignored and mSession stays unset.
            if (null == mCameraDevice) {
                return
            }
            mSession = session
            Log.i("视频帧", "onConfigured" )
            try {
                // The builder keeps this autofocus mode, so the torch methods, which rebuild from
                // the same builder, keep continuous autofocus.
                mPreviewBuilder!!.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )
                session.setRepeatingRequest(
                    mPreviewBuilder!!.build(),
                    object : CameraCaptureSession.CaptureCallback() {
                        fun onConfigured(session: CameraCaptureSession) {
                           Log.i("视频帧", "onConfigured-session" )
                        }

                    },
                    mHandler
                )
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            }
        }

        // 配置失败的回调
        override fun onConfigureFailed(session: CameraCaptureSession) {
            Toast.makeText(activity, "相机配置失败", Toast.LENGTH_SHORT).show()
            Log.e(TAG, "摄像头初始化失败")
        }
    }

    /**
     * 视频帧的回调
     */
    private val mOnImageAvailableListener =
        ImageReader.OnImageAvailableListener { reader ->
            val image = reader.acquireNextImage()
            // The bytes are copied before the worker thread starts, so the image can be closed
            // right away to free the reader's single slot.
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer[bytes]
            // Each frame gets its own thread, so onImage is called off the main thread, and
            // callbacks from different frames may arrive in any order.
            Thread {

                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bitmap != null) {
                    val middle = adjustPhotoRotation(bitmap, 90)
                    if (middle != null) {
                        imageCallBack?.onImage(middle)
                    }
                }
            }.start()
            image.close()
        }
    /**
     * 获取到图片后，有时会竖着，不正
     */
    fun adjustPhotoRotation(bm: Bitmap?, orientationDegree: Int): Bitmap? {
        val matrix = Matrix()
        // For a 90 degree turn the result's width and height are swapped relative to bm.
        matrix.setRotate(orientationDegree.toFloat(), bm!!.width.toFloat(), bm.height.toFloat())
        return if (mSurfaceView == null) null
        else try {

//            获取到的bitmap需要截取一部分出来
            val rotated = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
            val width = rotated.width
            val height = rotated.height
            // These ratios map view pixels to bitmap pixels. With a 1080x1920 view, a 1080x1920
            // rotated bitmap and scale 3, both ratios are 1: x is 54, the band height y is 540 and
            // top is 480, so the crop is 972 wide and covers rows 480 to 1019.
            val xRate = width / mSurfaceViewW
            val yRate = height / mSurfaceViewH
            val x = (dp2px(18f) * xRate).toInt()
            val y = (dp2px(180f) * yRate).toInt()
            val top = (dp2px(160f) * yRate).toInt()
            // y is the band's height, not a coordinate. The margins are 18dp on each side, the
            // band starts 160dp from the top, and it is 180dp tall.
            val finalBm = Bitmap.createBitmap(rotated, x, top, width - x * 2 , y, null, true)

            // finalBm 直接就是裁剪后的范围
            finalBm
        } catch (e: OutOfMemoryError) {
            // If memory runs out, the frame is dropped and no callback is made.
            null
        } catch (e: IllegalArgumentException) {
            // The band reaches past the bottom of a short frame: the frame is skipped.
            null
        }
    }

    /**
     * If no session is configured yet, the !! throws inside the try and the call does nothing. The
     * repeating request is replaced without a capture callback.
     */
    fun setLightOn() {
        try {
            mPreviewBuilder!!.set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_TORCH)
            mSession!!.setRepeatingRequest(mPreviewBuilder!!.build(), null, null)
        } catch (ex: Exception) {

        }
    }

    /**
     * Mirrors setLightOn; the other settings in the builder, such as the autofocus mode, stay in
     * place.
     */
    fun setLightOff() {
        try {
            mPreviewBuilder!!.set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_OFF)
            mSession!!.setRepeatingRequest(mPreviewBuilder!!.build(), null, null)
        } catch (ex: Exception) {

        }
    }

    /**
     * The handler and runnable are created only once per helper, on the thread that first calls
     * this method.
     */
    private fun runTimer() {
        timerHandler?: run {
            timerHandler = Handler()
            runnable = object: Runnable{
                override fun run() {
                    // Reposts itself, so after its first run at 1000 ms it runs every 2000 ms on
                    // that thread's Looper.
                    timerHandler?.postDelayed(this, 2000)
                }

            }
            timerHandler?.postDelayed(runnable!!, 1000)
        }
    }
}
