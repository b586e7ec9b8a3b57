/*
 * Runs a live camera scan for vehicle plates and returns the first recognized plate to the caller
 * as a JSON result, with optional saved image paths. onStart authorizes and configures the shared
 * PlateAPI instance, and the camera size callback then sets the recognition region from the
 * preview size. Each preview frame passes through onFrame, where the volatile recognizeReady flag
 * lets only one frame at a time reach the single-thread executor that runs recognizePlate. A
 * successful recognition vibrates, may save images, sets the result and finishes. A gallery button
 * can delegate to PlateRecogActivity, and that activity's result is forwarded in onActivityResult.
 */
package com.telnero.plate.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanlevia.utils.DialogDefault;
import com.lanlevia.utils.PermissionUtils;
import com.telnero.PlateLibrary.R;
import com.telnero.camera.CommonCameraView;
import com.telnero.plate.PlateAPI;
import com.telnero.plate.PlateAuth;
import com.telnero.plate.utils.PlateConfig;
import com.telnero.plate.utils.LicenseInfoUtils;
import com.telnero.plate.utils.ScreenUtils;
import com.telnero.plate.utils.ImageUtils;
import com.telnero.plate.view.PlateScanRectView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PlateScanActivity extends Activity implements View.OnClickListener, CommonCameraView.OnPreviewFrameListener {

    /**
     * Created in initViews and added to the frame layout; zoom, flash and frame delivery all go
     * through it.
     */
    CommonCameraView cameraView;

    //缩放倍数，以5为步长
    private final SeekBar.OnSeekBarChangeListener rollChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Integer division snaps zoom to steps of 5, e.g. progress 37 becomes step 7, the bar
            // is reset to 35 and the label reads "x1.7".
            progress /= 5;
            cameraView.setSeekNumber(progress);
            rollSeekBar.setProgress(progress * 5);
            rollText.setText("x" + (progress / 10.0 + 1.0));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Stays null until onStart runs; recognizePlate and setPlateRoi do nothing while it is null.
     */
    private PlateAPI plateApi;
    private ImageView flashlightImage;
    private ImageView choosePicImage;
    private ImageView scanLineImage;//扫描线
    /**
     * Toggled before the camera reports whether the flash mode change succeeded.
     */
    private boolean flashOn = false;//记录闪光灯状态
    private LinearLayout panelLayout;//包含闪光灯按钮
    private LinearLayout seekBarLayout;
    private TextView cueText;//提示文本 或车牌识别结果显示
    private int screenWidth;
    private int screenHeight;
    /**
     * Filled by the camera size callback and used both for the recognition region and as the frame
     * dimensions passed to the engine.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Gate between the camera thread and the recognizer: true means the next frame may be
     * submitted. onFrame clears it before queuing, recognizePlate sets it again after a failed
     * attempt or in trace mode, and it stays false after success or back press.
     */
    private volatile boolean recognizeReady = false;

    /**
     * Start of the scan, used only to log elapsed seconds when a result is returned.
     */
    private long startTime;

    private SeekBar rollSeekBar;
    private TextView rollText;
    private RelativeLayout titleLayout;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.initStatusBar(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // 防止手机息屏
        setContentView(R.layout.activity_plate_scan);
        //初始化存储路径
        File file = new File(PlateConfig.storagePath);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        initViews();
        // The listeners are attached after initViews because cameraView is only created there.
        cameraView.setOnPreviewFrameListener(this);
        //监听相机预览尺寸的变化
        cameraView.setOnCameraSizeListener(new CommonCameraView.OnCameraSizeListener() {
            @Override
            public void onSizesChanged(int[] widthAndHeight) {
                if (widthAndHeight != null) {
                    previewWidth = widthAndHeight[0];
                    previewHeight = widthAndHeight[1];
                    // The region depends on the preview size, so it is recomputed on every size
                    // change; it is skipped while plateApi is still null.
                    setPlateRoi(PlateConfig.enableSave);
                } else {
                    //请开启相机权限
                    cueText.setText("请开启相机权限！");
                }
            }
        });


        // 能自动对焦时延时后再开始识别
        PackageManager pm = this.getPackageManager();
        // With autofocus the first recognition waits 1500 ms so early frames are not submitted;
        // otherwise scanning starts immediately.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            // 是否能自动对焦
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recognizeReady = true;
                }
            }, 1500);
        } else {
            recognizeReady = true;
        }
        startTime = System.currentTimeMillis();

    }

    @Override
    public void onFrame(final byte[] frame) {
        // Checking and clearing the flag here keeps at most one recognition task queued or
        // running, so later frames are dropped instead of piling up in the unbounded queue.
        if (recognizeReady) {
            recognizeReady = false;
            recogExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        recognizePlate(frame);
                    }
                }
            });
        }
    }

    private void initViews() {
        //获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics give the full display size including system bars, which the overlay and
        // layout ratios below are based on.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        //采用自定义视图 设置矩形框宽高
        PlateScanRectView plateScanRectView = findViewById(R.id.aps_psrv_view);
        plateScanRectView.setRectHeight(screenHeight, screenWidth);// View区域大小
        // PlateConfig.enableSave picks the overlay orientation here and the same flag is passed to
        // applyLayout, setPlateRoi and the recognizer, so all of them agree on one orientation.
        boolean flag = PlateConfig.enableSave;
        plateScanRectView.setHorizontal(flag);

        FrameLayout frameLayout = findViewById(R.id.aps_frame_layout);
        cameraView = new CommonCameraView(this, screenWidth, screenHeight, 333, 0);
        frameLayout.addView(cameraView);

        ImageButton leftBackBt = findViewById(R.id.title_ib_left);
        cueText = findViewById(R.id.aps_tv_cue);
        flashlightImage = findViewById(R.id.aps_iv_flashlight);
        panelLayout = findViewById(R.id.linearLayout);
        choosePicImage = findViewById(R.id.choosepic);
        seekBarLayout = findViewById(R.id.seekbar_layout);
        //扫描线
        scanLineImage = findViewById(R.id.aps_iv_scanline);
        rollText = findViewById(R.id.aps_tv_roll);
        rollSeekBar = findViewById(R.id.aps_seekbar);
        titleLayout = findViewById(R.id.title_rl_layout);
        applyLayout(PlateConfig.enableSave);
        rollSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        rollSeekBar.setOnSeekBarChangeListener(rollChangeListener);

        flashlightImage.setOnClickListener(this);
        leftBackBt.setOnClickListener(this);
        choosePicImage.setOnClickListener(this);

        // The gallery button is only offered when PlateConfig.enableCache is set.
        if (PlateConfig.enableCache) {
            choosePicImage.setVisibility(View.VISIBLE);
        } else {
            choosePicImage.setVisibility(View.GONE);
        }
    }

    public final void applyLayout(boolean hasRotationSensor) {
        // The title bar is pushed below the status bar, using at least 70 px even if the reported
        // height is smaller.
        int delta = ScreenUtils.getStatusBarHeight(PlateScanActivity.this);
        if (delta < 70) {
            delta = 70;
        }
        Log.e("状态栏高度:", "" + delta);
        {
            RelativeLayout.LayoutParams tlLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            tlLayoutParams.topMargin = delta;
            titleLayout.setLayoutParams(tlLayoutParams);
        }
        if (!hasRotationSensor) {
            // Unrotated layout: the scan band spans topRatio to bottomRatio of the screen height.
            // For example with height 2000, topRatio 0.3 and bottomRatio 0.5, the band is 400 px
            // high and the cue text sits at 600 + 200 = 800 px, its midline.
            int deltaTopToBt = (int) (screenHeight * (PlateConfig.bottomRatio - PlateConfig.topRatio));
            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) cueText.getLayoutParams();
            textLayoutParams.topMargin = (int) (screenHeight * PlateConfig.topRatio) + deltaTopToBt / 2;
            cueText.setLayoutParams(textLayoutParams);
            RelativeLayout.LayoutParams scanLineParams = (RelativeLayout.LayoutParams) scanLineImage.getLayoutParams();
            // The scan line starts 5 px above the cue text, at the band's midline.
            scanLineParams.topMargin = (int) (screenHeight * PlateConfig.topRatio) + deltaTopToBt / 2 - 5;
            scanLineImage.setLayoutParams(scanLineParams);
            RelativeLayout.LayoutParams panelLayoutParams = (RelativeLayout.LayoutParams) panelLayout.getLayoutParams();
            panelLayoutParams.topMargin = (int) (screenHeight * 0.65);
            panelLayout.setLayoutParams(panelLayoutParams);
            // The line sweeps from half the band above its start to 0.48 of the band below, e.g.
            // from -200 to +192 px for a 400 px band, reversing every 2 s forever.
            TranslateAnimation animation = new TranslateAnimation(0, 0, -deltaTopToBt / 2f, (float) (deltaTopToBt * 0.48));
            animation.setDuration(2000);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            scanLineImage.startAnimation(animation);
        } else {
            // Rotated layout: the control panel is placed just below bottomLineRatio of the screen
            // height and the seek bar gets 60 px side margins and a bottom margin of 3% of the
            // height.
            RelativeLayout.LayoutParams panelLayoutParams = (RelativeLayout.LayoutParams) panelLayout.getLayoutParams();
            panelLayoutParams.topMargin = (int) (screenHeight * (PlateConfig.bottomLineRatio + 0.008));
            panelLayout.setLayoutParams(panelLayoutParams);
            RelativeLayout.LayoutParams seekBarLayoutParams = (RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams();
            seekBarLayoutParams.setMargins(60, 0, 60, (int) (screenHeight * 0.03));
            seekBarLayout.setLayoutParams(seekBarLayoutParams);

            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) cueText.getLayoutParams();
            textLayoutParams.topMargin = (int) (screenHeight * 0.45);
            cueText.setLayoutParams(textLayoutParams);
            // Text and scan line are turned 90 degrees so they read correctly when the device is
            // held sideways.
            cueText.setRotation(90);
            RelativeLayout.LayoutParams scanLineParams = (RelativeLayout.LayoutParams) scanLineImage.getLayoutParams();
            scanLineParams.topMargin = (int) (screenHeight * 0.45);
            scanLineImage.setLayoutParams(scanLineParams);
            scanLineImage.setRotation(90);
            // 扫描线左右移动的范围，相对父布局宽度的比例
            float offset = (screenWidth - (float) (screenWidth * PlateConfig.sideRatio) * 2.0F) / 2.0F / screenWidth;
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -offset, Animation.RELATIVE_TO_PARENT, offset, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
            animation.setDuration(2000);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            scanLineImage.startAnimation(animation);
        }
        scanLineImage.setVisibility(View.VISIBLE);
    }

    /**
     * One worker thread runs recognitions one after another, so the shared output buffers below
     * are never used by two calls at once.
     */
    private final ThreadPoolExecutor recogExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private final int resultCapacity = 256;
    /**
     * Output buffer handed to the engine with its capacity of 256 characters.
     */
    private final char[] plateNumber = new char[resultCapacity];
    /**
     * Reused scratch buffer of 400 * 360 ints passed to every recognition call.
     */
    private final int[] antiShakeBuffer = new int[400 * 360];

    public final void recognizePlate(final byte[] frame) {
        int recogCode = -1;
        String pathArea = "";
        String pathSmall = "";
        String pathBase = "";
        // If the engine is not available the flag is never set back, so no further frames are
        // submitted.
        if (plateApi != null) {
            // The engine and the optional full-frame JPEG both work on this copy of the frame
            // rather than the array delivered by onFrame.
            byte[] yuvByteArr = new byte[frame.length];
            ByteBuffer buffer = ByteBuffer.wrap(frame);
            buffer.get(yuvByteArr);
            // The second argument is 0 in the rotated mode and 1 otherwise; a return code of 0 is
            // treated as success.
            recogCode = plateApi.RecognizePlateNV21Deep(yuvByteArr, PlateConfig.enableSave ? 0 : 1, previewWidth, previewHeight, plateNumber, resultCapacity, antiShakeBuffer);
            if (recogCode == 0) {
                // Cleared again so no other frame is submitted while this result is being saved
                // and returned.
                recognizeReady = false;
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);

                JSONObject jsonObject = new JSONObject();
                try {
                    // Index 0 of the engine result becomes plateNumber and index 1 becomes
                    // plateColor; the JSON string is the activity's result value.
                    jsonObject.put("plateNumber", plateApi.GetRecogResult(0));
                    jsonObject.put("plateColor", plateApi.GetRecogResult(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String result = jsonObject.toString();

                // 保存识别出的图像
                File dir = new File(PlateConfig.storagePath);
                // Images are saved only when the storage directory exists; otherwise the image
                // paths stay empty strings in the result.
                if (dir.exists() && dir.isDirectory()) {
                    long currentTime = System.currentTimeMillis();
                    if (PlateConfig.trueValueAlt) {
                        // In trace mode the image is written under the external storage
                        // plate_debug folder, named after the JSON result string, instead of the
                        // timestamped name.
                        if (PlateConfig.enableTrace) {

                            File file = new File(Environment.getExternalStorageDirectory() + "/plate_debug/");
                            if (!file.exists() || !file.isDirectory()) {
                                file.mkdirs();
                            }

                            pathArea = Environment.getExternalStorageDirectory() + "/plate_debug/" + result + ".jpg";
                        } else {
                            pathArea = PlateConfig.storagePath + "Plate_" + currentTime + ".jpg";
                        }
                        plateApi.SavePlateImg(pathArea, 0);

                        // In trace mode the activity shows the plate on screen and goes on
                        // scanning instead of returning a result, so the ROI and full-frame images
                        // are not saved.
                        if (PlateConfig.enableTrace) {
                            // Read before the next frame may recognise again.
                            final String traced = plateApi.GetRecogResult(0);
                            recognizeReady = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cueText.setText(traced);
                                }
                            });

                            return;

                        }
                    }
                    // All saved files share currentTime, so images from one recognition carry the
                    // same timestamp.
                    if (PlateConfig.trueValue) {
                        pathSmall = PlateConfig.storagePath + "Plate_ROI_" + currentTime + ".jpg";
                        plateApi.SavePlateImg(pathSmall, 1);
                    }
                    if (PlateConfig.trueValueCopy) {
                        pathBase = PlateConfig.storagePath + "Plate_Base_" + currentTime + ".jpg";
                        // The full preview frame is encoded from the copied NV21 bytes, with the
                        // orientation flag passed along.
                        ImageUtils.saveYuvAsJpeg(yuvByteArr, previewWidth, previewHeight, pathBase, PlateConfig.enableSave);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("result", result);
                // The ROI image path goes under imgAreaPath and the image saved with index 0 under
                // imgSamllPath; callers read these exact keys.
                if (PlateConfig.trueValue) {
                    intent.putExtra("imgAreaPath", pathSmall);
                }
                if (PlateConfig.trueValueAlt) {
                    intent.putExtra("imgSamllPath", pathArea);
                }
                if (PlateConfig.trueValueCopy) {
                    intent.putExtra("imgBasePath", pathBase);
                }
                // Always 0 here, since this path is only reached after a successful recognition.
                intent.putExtra("recogCode", recogCode);
                setResult(RESULT_OK, intent);
                Log.e("PlateScanActivity", "recogPlateNumber: 识别时间:" + (System.currentTimeMillis() - startTime) / 1000f);
                finish();
            } else {
                // Failed attempt: reopen the gate so the next preview frame is tried.
                recognizeReady = true;
            }
        }

    }

    public void setPlateRoi(boolean enableRotate) {
        if (plateApi == null) {
            return;
        }
        int left;
        int top;
        int right;
        int bottom;

        // Unrotated: the region is a full-height vertical strip from topRatio to bottomRatio of
        // the preview width, e.g. 1280 x 720 with ratios 0.3 and 0.5 gives {384, 0, 640, 720}.
        if (!enableRotate) {
            left = (int) (previewWidth * PlateConfig.topRatio);
            top = 0;
            right = (int) (previewWidth * PlateConfig.bottomRatio);
            bottom = previewHeight;
        } else {
            // Rotated: horizontal limits come from topLineRatio and bottomLineRatio, and the
            // region is symmetric vertically, e.g. height 720 and sideRatio 0.1 give top 72 and
            // bottom 648.
            left = (int) (previewWidth * PlateConfig.topLineRatio);
            top = (int) (previewHeight * PlateConfig.sideRatio);
            right = (int) (previewWidth * PlateConfig.bottomLineRatio);
            bottom = previewHeight - top;
        }

        int[] plateROI = {left, top, right, bottom};
        plateApi.ETSetPlateROI(plateROI, previewWidth, previewHeight);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result returned by PlateRecogActivity, copying only the image path keys
        // enabled by the same PlateConfig flags; recogCode is not forwarded, and a cancelled or
        // empty result leaves scanning running.
        if (resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("result");

            Intent intent = new Intent();
            intent.putExtra("result", result);
            if (PlateConfig.trueValue) {
                String imgAreaPath = data.getStringExtra("imgAreaPath");
                intent.putExtra("imgAreaPath", imgAreaPath);
            }
            if (PlateConfig.trueValueAlt) {
                String imgSamllPath = data.getStringExtra("imgSamllPath");
                intent.putExtra("imgSamllPath", imgSamllPath);
            }
            if (PlateConfig.trueValueCopy) {
                String imgBasePath = data.getStringExtra("imgBasePath");
                intent.putExtra("imgBasePath", imgBasePath);
            }
            setResult(RESULT_OK, intent);
            Log.e("PlateScanActivity", "onActivityResult: 识别时间:" + (System.currentTimeMillis() - startTime) / 1000f);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_ib_left) {
            // Closing the gate stops any further frame from being queued while the activity
            // finishes.
            recognizeReady = false;
            finish();

        } else if (id == R.id.aps_iv_flashlight) {
            flashOn = !flashOn;
            // The icon is switched only when the camera accepts the requested flash mode;
            // otherwise a toast says the device has no flash.
            if (cameraView.setFlashMode(flashOn ? 3 : 2)) {
                flashlightImage.setImageResource(flashOn ? com.lanlevia.utils.R.drawable.ic_shoudiantong_on : com.lanlevia.utils.R.drawable.ic_shoudiantong_off);
            } else {
                Toast.makeText(this, "当前设备不支持闪光灯", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.choosepic) {
            DialogDefault dialog = new DialogDefault();
            if (dialog.checkGalleryPermission(this)) {
                // On Android 13 and later the picker activity is opened whether or not
                // READ_MEDIA_IMAGES is granted; below 13 a missing storage permission triggers a
                // request and the picker is not opened on this tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    int hasImage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
                    if (hasImage != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1; onActivityResult does not check it.
                        startActivityForResult(new Intent(PlateScanActivity.this, PlateRecogActivity.class), 1);
                        return;
                    }
                } else {
                    int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                        // 没有存储权限去进行申请
                        dialog.requestPermission(
                                this,
                                PermissionUtils.STORAGE_PERMISSIONS,
                                "宝，选取车牌图片需要您授权存储权限,用于选择图片进行识别。"
                        );
                        return;
                    }
                }

                startActivityForResult(new Intent(PlateScanActivity.this, PlateRecogActivity.class), 1);
            }

        }
    }


    /**
     * 授权和初始化工作
     */
    @Override
    public void onStart() {
        super.onStart();
        // 授权
        PlateAuth.authorize(this);
        // 获取PlateSDK单例对象
        plateApi = PlateAPI.getInstance();
        int initResult = plateApi.getInitResult();
        LicenseInfoUtils.saveLicenseInfo(this, plateApi);
        // A failed init triggers one more authorization attempt, and any exception from it is
        // mapped to -10 so the failure branch below runs.
        if (initResult != 0) {
            try {
                initResult = PlateAuth.authorize(this);
            } catch (Exception e) {
                e.printStackTrace();
                initResult = -10;
            }
        }
        if (initResult != 0) {
            //车牌识别授权失败
            Toast.makeText(getApplicationContext(), "车牌识别授权失败，请联系客服", Toast.LENGTH_SHORT).show();
        } else {
            // 授权成功后，调用设置接口
            plateApi.SetFramePlateRecog(2);
            if (PlateConfig.allowOverwrite) {
                plateApi.SetMotorPlateRecog(1);
            } else {
                plateApi.SetMotorPlateRecog(0);
            }
            Log.e("endTime:", plateApi.GetEndTime());
        }
    }

    @Override
    public void onDestroy() {
        // Shutdown accepts no new tasks but lets a queued or running recognition complete, and
        // that recognition may still call setResult and finish.
        if (!recogExecutor.isShutdown()) {
            recogExecutor.shutdown();
        }
        super.onDestroy();
    }
}
