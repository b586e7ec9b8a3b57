/*
 * Shows a camera preview and runs OCR either on live frames or on a photo the user picks and
 * crops, accepting a result only when the trimmed text is exactly 17 characters. An accepted
 * result is stored in the companion's vin and in LocalStorage under "ScanVin2", and the image is
 * passed to bitmapHelp.uploadImage. onCreateView binds the views and starts a reminder timer, and
 * onResume resets the flags and sets up the camera once. The frame callback calls doOcr only while
 * startFal is set and falOcrOk and falChoosePic are both clear. doOcr reports through handler
 * messages 1, 0 and 2, which switch the screen between the recognising, success and failure
 * states.
 */
package com.lanlevia.extend.ocr

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lanlevia.dali.R
import com.lanlevia.dali.databinding.FragmentOcrBinding
import com.lanlevia.utils.LocalStorage
import com.wang.avi.AVLoadingIndicatorView
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ActivityOcrFragment : Fragment() {
    companion object {
        /**
         * The one shared fragment that newInstance hands out and the companion onDestroy clears.
         */
        var instance: ActivityOcrFragment? = null

        /**
         * Last accepted 17-character result; cleared in onResume and shown by handler message 0.
         */
        var vin = ""

        /**
         * Returns the same fragment on every call until onDestroy clears instance.
         */
        fun newInstance(): ActivityOcrFragment {
            if (instance == null) {
                instance = ActivityOcrFragment()
            }
            return instance!!
        }

        /**
         * This is the companion's teardown, not the Fragment lifecycle method: it stops the held
         * instance's preview and drops it, and does nothing when there is none.
         */
        fun onDestroy() {
            if (instance == null) {
                return
            }
            instance!!.camera2PreviewHelp.stopPreview()
            instance = null
        }
    }

    private lateinit var viewModel: OcrViewModel
    private var _binding: FragmentOcrBinding? = null

    val _TAG = "PaddleocrHelper"
    val isDebug = true

    /**
     * Set once the user asks for recognition. Frames reach OCR only while it is set, and a button
     * press while it is set finishes the activity.
     */
    var startFal = false
    /**
     * Set when a result is accepted. It is atomic because doOcr sets it off the UI thread in the
     * photo path while the UI thread and the timer read it.
     */
    var falOcrOk = AtomicBoolean(false)

    /**
     * True from the photo pick until that photo's OCR ends, so live frames start no OCR meanwhile.
     */
    var falChoosePic = false

    private var mSurfaceView: SurfaceView? = null
    private lateinit var loadingText: TextView
    private var runnable: Runnable? = null
    private var timerHandler: Handler? = null
    var camera2PreviewHelp = Camera2PreviewHelpK()
    private lateinit var img_show: ImageView
    private lateinit var choosepic: ImageView
    private lateinit var btnLights: ImageView
    private var isLights = false
    var bitmapHelp: BitmapHelp = BitmapHelp()
    private lateinit var textViewBordTmp: ImageView
    var mediaPlayer: MediaPlayer? = null
    private lateinit var loadingIndicatorView: AVLoadingIndicatorView
    private lateinit var camera_capture_rest: ImageView
    private lateinit var camera_capture_button: Button

    /**
     * Valid only after onCreateView assigns _binding.
     */
    private val binding: FragmentOcrBinding
        get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[OcrViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentOcrBinding.inflate(inflater, container, false)
        // initViews reads from binding, so it must come after inflation.
        initViews()

        // runTimer returns early once timerHandler exists, so only one reminder loop runs.
        runTimer()
        return binding.root

    }

    override fun onResume() {
        super.onResume()
        loadingIndicatorView.visibility = View.GONE

        camera_capture_rest.visibility = View.GONE
        // With vin, startFal, the result bitmap and falOcrOk all cleared, no frame is recognised
        // until the user presses the button again.
        vin = ""
        startFal = false
        loadingText.text = "先对准铭牌,再点击【开始识别】"
        camera_capture_button.text = "开始识别"
        camera_capture_button.visibility=View.VISIBLE

        PaddleocrHelper.resBitmap = null
        falOcrOk.set(false)
        // This takes effect only on the first resume, because timeVinS stays non-zero after the
        // first call.
        initCameraManager()
    }

    private fun initViews() {
        mSurfaceView = binding.viewFinder
        img_show = binding.imgShow
        loadingIndicatorView = binding.avi
        loadingText = binding.textLab
        choosepic = binding.choosepic
        btnLights = binding.cameraCaptureLights
        textViewBordTmp = binding.textViewBordTmp
        camera_capture_rest = binding.cameraCaptureRest
        camera_capture_button = binding.cameraCaptureButton
        mediaPlayer = MediaPlayer.create(context, R.raw.ding)
        // isLights holds the current torch state; the call and the icon follow it, and then the
        // flag flips.
        btnLights.setOnClickListener {

            if (isLights) {
                camera2PreviewHelp.setLightOff()
                btnLights.setImageResource(R.drawable.ic_shoudiantong_off)
            } else {
                camera2PreviewHelp.setLightOn()
                btnLights.setImageResource(R.drawable.ic_shoudiantong_on)

            }

            isLights = !isLights

        }
        camera_capture_button.setOnClickListener {

            // The first press arms recognition and hides the button. Once a result or a failure
            // shows the button again, startFal is still true, so the same press now finishes the
            // host activity.
            if (startFal) {
                lifecycleScope.launch(Dispatchers.IO) {
                    // If activity is already null, nothing runs.
                    activity?.runOnUiThread {
                        requireActivity().finish()
                    }
                }
            } else {

                startFal = true
                falOcrOk.set(false)
                camera_capture_button.text = "确认查询"
                camera_capture_button.visibility=View.INVISIBLE
            }

        }
        // Retry clears the accepted flag and the result bitmap, so the next frame that passes the
        // checks is recognised.
        camera_capture_rest.setOnClickListener {

            falOcrOk.set(false)
            startFal = true
            camera_capture_button.text = "确认查询"
            camera_capture_button.visibility=View.INVISIBLE
            PaddleocrHelper.cleanResBitmap()
        }
        choosepic.setOnClickListener {
            // This opens the content picker limited to images; its result goes to selectPhoto,
            // then to the crop step, then to OCR.
            selectPhoto.launch("image/*")
        }
    }

    /**
     * Time of the first camera setup; zero also keeps the reminder timer quiet.
     */
    var timeVinS = 0L
    /**
     * Start time of the current doOcr run, used for the elapsed time in the log.
     */
    var time = 0L

    /**
     * 初始化相机预览，并在帧回调中进行识别
     */
    fun initCameraManager() {

        if(timeVinS !=0L ){
            return
        }
        timeVinS = System.currentTimeMillis()
        camera2PreviewHelp.initSurfaceView(requireActivity(), mSurfaceView!!)
        camera2PreviewHelp.initCameraAndPreview(requireActivity())
        camera2PreviewHelp.setImageCallBack { bitmap ->
            if (startFal) {
                // OCR starts only when the helper reports no run in progress, no result has been
                // accepted and no photo is pending; otherwise the frame falls through to the
                // preview display below.
                if (!PaddleocrHelper.getInstance(null)!!.falOcr() && !falOcrOk.get() && !falChoosePic) {
                    img_show.post {
                        if (isDebug) {
                            // Once a result bitmap exists, it stays on screen instead of being
                            // replaced by live frames.
                            if (PaddleocrHelper.resBitmap == null) {
                                img_show.setImageBitmap(bitmap)
                            }
                        }
                        camera_capture_rest.visibility = View.GONE
                        camera_capture_button.visibility=View.INVISIBLE
                    }
                    Log.w(_TAG, "识别中")
                    doOcr(bitmap, false)


                    // This returns so the block below doesn't draw the frame a second time.
                    return@setImageCallBack
                }
            }

            if (isDebug) {
                // Outside recognition, frames are mirrored into img_show while no run is active
                // and no result bitmap exists.
                if (!PaddleocrHelper.getInstance(null)!!.falOcr()) {
                    if (PaddleocrHelper.resBitmap == null) {
                        img_show.post {
                            img_show.setImageBitmap(bitmap)
                        }
                    }
                }


            }
        }

    }

    /**
     * Runs OCR synchronously on the calling thread and reports through handler. If a camera frame
     * is rejected, the method returns silently and a later frame tries again.
     */
    fun doOcr(bitmap: Bitmap, fromPhoto: Boolean) {

        try {

            // Returns at once if the helper reports a run already in progress.
            if(PaddleocrHelper.getInstance(requireContext())!!.falOcr()){
                return
            }

            handler.sendEmptyMessage(1)

            time = System.currentTimeMillis()
            val recognized = PaddleocrHelper.getInstance(requireContext())!!.runOCR(bitmap).trim()

            // For example, a 2350 ms run logs as 2.35s.
            val elapsedSeconds = (System.currentTimeMillis() - time) / 1000.0f
            Log.i(_TAG, "显示识别结果:" + recognized + ", 耗时：" + elapsedSeconds + "s")

            // For example, a 16-character read is dropped. For camera frames no message follows,
            // so the recognising state from message 1 stays until a later frame succeeds.
            if (recognized.length != 17) {
                if (fromPhoto) {
                    handler.sendEmptyMessage(2)
                }


                return
            }
            // vin must be set before message 0, which displays it.
            vin = recognized


            bitmapHelp.uploadImage(
                requireContext(),
                bitmap,
                vin
            )


            LocalStorage.newInstance.putString("ScanVin2", vin)
            vinlast = vin
            // Setting this before message 0 stops the frame callback and the timer from treating
            // the screen as still recognising.
            falOcrOk.set(true)
            System.currentTimeMillis()
            handler.sendEmptyMessage(0)
            img_show.post {
                if (isDebug) {
                    img_show.setImageBitmap(PaddleocrHelper.resBitmap)
                }
            }

        } catch (e: Exception) {
            // Any exception is logged and swallowed, and the screen keeps whatever state the last
            // message set.
            Log.e(_TAG, "识别错误")
            e.printStackTrace()

        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Message
     * 0 shows success, 1 shows recognising and 2 shows failure.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    loadingIndicatorView.visibility = View.GONE

                    loadingText.text = vin
                    camera_capture_rest.visibility = View.VISIBLE
                    camera_capture_button.visibility=View.VISIBLE
                    mediaPlayer?.start()
                    // startFal stays true, so the next press of the button finishes the activity.
                    startFal = true
                    camera_capture_button.text = "确认查询"
                }

                1 -> {
                    loadingIndicatorView.visibility = View.VISIBLE
                    camera_capture_button.visibility=View.INVISIBLE
                    camera_capture_rest.visibility = View.GONE
                    loadingText.text = "识别中···"
                }

                // Only the photo path sends this message; the button label goes back to its start
                // text.
                2 -> {
                    loadingIndicatorView.visibility = View.GONE
                    camera_capture_rest.visibility = View.VISIBLE
                    camera_capture_button.visibility=View.VISIBLE
                    loadingText.text = "识别失败，请对准VIN重新再试"
                    camera_capture_button.text = "开始识别"
                    mediaPlayer?.start()
                    Toast.makeText(
                        context,
                        "识别失败，请重新选图，并裁剪到合适尺寸",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        }
    }

    /**
     * Copy of the last accepted result, written alongside vin in doOcr.
     */
    var vinlast: String = ""

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created. A picked uri is handed to the crop contract.
     */
    private val selectPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        try {

            // A cancelled pick gives a null uri: no crop starts and live frames go on.
            if (uri == null) return@registerForActivityResult
            // Set before the crop screen opens, so live frames stop starting OCR while it is open.
            this.falChoosePic = true
            cropPhotoLauncher2.launch(uri)
        } catch (e: Exception) {

        }
    }

    /**
     * Decoding and OCR run on a plain thread, and screen updates reach the UI only through
     * handler.
     */
    private val cropPhotoLauncher2 = registerForActivityResult(CropPhotoContract2()) { result ->
        // A crop that returns nothing lets live frames be recognised again.
        if (result == null) falChoosePic = false
        result?.let { crop ->
            Thread {
                Log.i(_TAG, "裁剪成功2:" + crop.uri)
                // Shows the recognising state before the photo is decoded.
                handler.sendEmptyMessage(1)
                val bitmap = BitmapFactory.decodeStream(
                    requireActivity().contentResolver.openInputStream(crop.uri)
                )
                // 等待上一次识别完成
                while (PaddleocrHelper.getInstance(null)!!.falOcr()) {
                    Log.i(_TAG, "等待上次识别结束")
                }
                // A file that can't be decoded shows the failure state, as a rejected photo does.
                if (bitmap != null) doOcr(bitmap, true) else handler.sendEmptyMessage(2)
                // Cleared after doOcr returns, whether it succeeded or failed, so live frames can
                // be recognised again while startFal is set.
                falChoosePic = false
            }.start()
        }
    }


    /**
     * The first check runs after 1 s and then every 10 s. It shows a toast only when the camera is
     * set up, no result is accepted and a run is still in progress.
     */
    private fun runTimer() {
        if (timerHandler != null) {
            return
        }
        timerHandler = Handler()

        runnable = object : Runnable {
            override fun run() {

                // The check runs through the view's post, and the next run is scheduled whatever
                // the check finds.
                loadingText?.post {

                    if (timeVinS == 0L) {
                        return@post
                    }
                    if (falOcrOk.get()) {
                        return@post
                    }

                    if (PaddleocrHelper.getInstance(null)!!.falOcr()) {
                        Toast.makeText(
                            context,
                            "部分机型识别较慢，攻城狮正在加班优化中~感谢耐心等待，",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
                timerHandler?.postDelayed(this, (1000 * 10).toLong())
            }


        }
        timerHandler?.postDelayed(runnable!!, 1000)
    }

}
