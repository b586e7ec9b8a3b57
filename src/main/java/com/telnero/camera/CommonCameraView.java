/*
 * Shows a live camera preview on a surface and sets the camera up once the surface exists.
 * surfaceCreated opens the camera by cameraId and calls configureCamera. That step filters preview
 * and picture sizes through CameraSizeSelector, picks one of each by captureMode, sets rotation,
 * focus and exposure, then starts preview. It reports the chosen sizes to the size listener and
 * forwards every preview frame to the frame listener. The camera and focusTimer fields are shared
 * between the surface callbacks, the setters and the focus timer thread. surfaceDestroyed releases
 * both.
 */
package com.telnero.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommonCameraView extends SurfaceView implements SurfaceHolder.Callback , Camera.PreviewCallback{
    public SurfaceHolder surfaceHolder;
    public Camera camera;
    public Activity activity;
    /**
     * The screen sizes come from the constructor and drive size filtering. The preview and picture
     * fields are filled in by configureCamera.
     */
    public int screenWidth,screenHeight,pictureWidth,pictureHeight,previewWidth,previewHeight;
    /**
     * Values 111, 222 and 333 select the large, medium and small picture size. 111 also selects
     * the taller preview band.
     */
    public int captureMode;
    public int cameraId;
    /**
     * Stored by setInitExposureCompensationLevel and applied in configureCamera only when it is
     * nonzero.
     */
    public int exposureLevel;
    public Camera.Size largePictureSize,mediumPictureSize,smallPictureSize;
    public final String logTag = "CommonCameraView";
    public Camera.Parameters cameraParameters;
    /**
     * Indexed by the mode argument of setFlashMode, so the order must match that method's
     * documented codes 0 to 3.
     */
    public String[] flashModes = new String[]{"auto","on","off","torch"};
    public boolean shutterEnabled = false;
    public OnCameraSizeListener cameraSizeListener;
    public OnPreviewFrameListener previewFrameListener;
    public boolean autoFocusEnabled = false;
    /**
     * A cancelled java.util.Timer cannot schedule again, which is why surfaceDestroyed swaps in a
     * new one.
     */
    public Timer focusTimer = new Timer();
    public boolean initialized = true;
    /**
     * 初始化相机尺寸监听
     */
    public interface OnCameraSizeListener{
        void onSizesChanged(int[] cameraSizes);
    }

    /**
     * 初始化相机回调函数 data为图片数据
     */
    public interface OnPreviewFrameListener{
        void onFrame(byte[] data);
    }

    public CommonCameraView(Context context, int screenWidth, int screenHeight, int captureMode, int cameraId){
        super(context);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        activity = (Activity) context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.captureMode = captureMode;
        this.cameraId = cameraId;
        surfaceHolder = getHolder();
        // Registering the callback is all the constructor does with the camera; opening waits for
        // surfaceCreated.
        surfaceHolder.addCallback(this);
    }

    /**
     * 获取预览旋转角度
     * @return 返回角度
     */
    private int getPreviewRotateDegree(){
        int rotateDegree = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0:
                rotateDegree = 0;
                break;
            case Surface.ROTATION_90:
                rotateDegree = 90;
                break;
            case Surface.ROTATION_180:
                rotateDegree = 180;
                break;
            case Surface.ROTATION_270:
                rotateDegree = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            // Front cameras are mirrored, so the sum is negated. For example, sensor 270 plus
            // display 90 gives 0, which becomes 0. A back camera with sensor 90 on display 0 gives
            // (90-0+360)%360 = 90.
            rotateDegree = (info.orientation + rotateDegree) % 360;
            rotateDegree = (360 - rotateDegree) % 360;
        } else{
            rotateDegree = (info.orientation - rotateDegree + 360) % 360;
        }
        return rotateDegree;
    }

    public int getVersion(){
        return 2;
    }

    /**
     * 闪光控制
     * @param mode 0 AUTO,1 ON,2 OFF,3 TORCH
     */
    public boolean setFlashMode(int mode){
        if(camera == null){
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        if (params == null) {
            return false;
        }
        // Flash support is checked as a device feature, not per camera. A mode outside 0 to 3
        // throws ArrayIndexOutOfBoundsException on flashModes.
        boolean isSupportFlash = getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (isSupportFlash) {
            params.setFlashMode(flashModes[mode]);
            camera.setParameters(params);
            return true;
        }
        return false;
    }

    /**
     * 设置相机条件
     */
    public void configureCamera(){
        // Requires camera to be open; surfaceCreated only calls this after a successful open.
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> listPreviewSizes = params.getSupportedPreviewSizes();
        List<Camera.Size> listPictureSizes = params.getSupportedPictureSizes();
        CameraSizeSelector cameraHelper = new CameraSizeSelector();
        List<Camera.Size> filteredPreviewSizes = cameraHelper.filterPreviewSizes(listPreviewSizes, screenWidth, screenHeight);
        if(filteredPreviewSizes != null && filteredPreviewSizes.size() > 0){
            if (filteredPreviewSizes.size() > 1){
                // The list is widest first. The first size whose height falls in the band wins via
                // break. If none does, the assignments before break leave the last, narrowest
                // size. For example, heights 1080, 720, 480 in mode 222 give 720.
                for(Camera.Size size : filteredPreviewSizes){
                    if (captureMode == 111){
                        if (size.height > 900 && size.height < 1300){
                            previewWidth = size.width;
                            previewHeight = size.height;
                            break;
                        }
                        previewWidth = size.width;
                        previewHeight = size.height;
                    }else {
                        if (size.height > 600 && size.height < 900){
                            previewWidth = size.width;
                            previewHeight = size.height;
                            break;
                        }
                        previewWidth = size.width;
                        previewHeight = size.height;
                    }
                }
            }else{
                previewWidth = filteredPreviewSizes.get(0).width;
                previewHeight = filteredPreviewSizes.get(0).height;
            }
        }
        List<Camera.Size> filteredPictureSizes = cameraHelper.filterPictureSizes(listPictureSizes,screenWidth,screenHeight);
        if (filteredPictureSizes != null && filteredPictureSizes.size() >0){
            // With three or fewer sizes, large, medium and small are taken in list order,
            // repeating the last when there are fewer.
            if (filteredPictureSizes.size() == 1){
                largePictureSize = filteredPictureSizes.get(0);
                mediumPictureSize = filteredPictureSizes.get(0);
                smallPictureSize = filteredPictureSizes.get(0);
            }else if (filteredPictureSizes.size() == 2){
                largePictureSize = filteredPictureSizes.get(0);
                mediumPictureSize = filteredPictureSizes.get(1);
                smallPictureSize = filteredPictureSizes.get(1);
            }else if (filteredPictureSizes.size() == 3){
                largePictureSize = filteredPictureSizes.get(0);
                mediumPictureSize = filteredPictureSizes.get(1);
                smallPictureSize = filteredPictureSizes.get(2);
            }else if (filteredPictureSizes.size() > 3) {
                // Because the list is widest first, the first size found in each height band is
                // the widest one in that band.
                for (Camera.Size size : filteredPictureSizes) {
                    if (size.height > 3000 && size.height < 4000) {
                        if (largePictureSize == null) {
                            largePictureSize = size;
                        }
                    } else if (size.height > 2000 && size.height < 3000) {
                        if (mediumPictureSize == null) {
                            mediumPictureSize = size;
                        }
                    } else if (size.height > 1000 && size.height < 2000) {
                        if (smallPictureSize == null){
                            smallPictureSize = size;
                        }
                    }
                }
                if (largePictureSize == null){
                    // Without a large-band match, medium is overwritten with index 1 even if the
                    // band loop already set it.
                    largePictureSize = filteredPictureSizes.get(0);
                    mediumPictureSize = filteredPictureSizes.get(1);
                }
                if (mediumPictureSize == null){
                    // Picks about the middle entry, for example 5 sizes give index (int)(0.5*6) =
                    // 3, and 4 sizes give index 2.
                    mediumPictureSize = filteredPictureSizes.get((int) (0.5 * (filteredPictureSizes.size() + 1)));
                }
                if (smallPictureSize == null){
                    smallPictureSize = filteredPictureSizes.get(filteredPictureSizes.size() - 1);
                }
            }
            // For any other captureMode the picture width and height keep their earlier values, 0
            // on first use.
            switch (captureMode){
                case 111:
                    pictureWidth = largePictureSize.width;
                    pictureHeight = largePictureSize.height;
                    break;
                case 222:
                    pictureWidth = mediumPictureSize.width;
                    pictureHeight = mediumPictureSize.height;
                    break;
                case 333:
                    pictureWidth = smallPictureSize.width;
                    pictureHeight = smallPictureSize.height;
                default:
                    break;
            }
            // Preview size is applied only inside this block, so with no matching picture sizes
            // the camera keeps its default preview size too.
            params.setPreviewSize(previewWidth,previewHeight);
            params.setPictureSize(pictureWidth,pictureHeight);
        }
        params.setPictureFormat(PixelFormat.JPEG);
        Log.e("previewSize","preWidth:"+previewWidth+",preHeight:"+previewHeight);
        Log.e("pictureSize","pictureWidth:"+pictureWidth+",pictureHeight:"+pictureHeight);
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous-picture focus is preferred. Only the plain auto fallback sets
        // autoFocusEnabled and starts the periodic focus task.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
            autoFocusEnabled = true;
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        int previewRotationDegress = getPreviewRotateDegree();
        camera.setDisplayOrientation(previewRotationDegress);
        // Routes every preview frame to onPreviewFrame and on to previewFrameListener.
        camera.setPreviewCallback(this);
        camera.setParameters(params);
        // Applied after params, which would otherwise overwrite it. A level of 0 is skipped,
        // leaving the camera's own compensation in place.
        if (exposureLevel != 0){
            setExposureCompensationLevel(exposureLevel);
        }
        // Preview starts only after all parameters are set, so the first frames already use the
        // chosen sizes.
        camera.startPreview();
        if (cameraSizeListener != null){
            // The array order is preview width, preview height, picture width, picture height.
            // surfaceCreated sends null instead when opening fails.
            int[] cameraSizes = {previewWidth,previewHeight,pictureWidth,pictureHeight};
            cameraSizeListener.onSizesChanged(cameraSizes);
        }
        Log.e(logTag,""+autoFocusEnabled);
        if (autoFocusEnabled){
            // 不支持连续对焦时每2.5秒触发一次自动对焦
            focusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the timer thread, so the camera is read again on each tick. It
                    // is null after surfaceDestroyed, and a released camera throws the
                    // RuntimeException caught below.
                    if(CommonCameraView.getCamera(CommonCameraView.this) != null){
                        try {
                            CommonCameraView.getCamera(CommonCameraView.this).cancelAutoFocus();
                            CommonCameraView.getCamera(CommonCameraView.this).autoFocus(null);
                            Log.e(logTag,"对焦");
                        } catch (RuntimeException r){
                            Log.e(logTag,"对焦异常！");
                        }
                    }
                }
            },0,2500);
        }
    }

    /**
     * 获取SystemModel
     */
    public String getSystemModel() {
        return Build.MODEL;
    }

    public static Camera getCamera(CommonCameraView view) {
        return view.camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If a camera is still held, it is reused and only reconfigured.
        if (camera == null){
            try {
                camera = Camera.open(cameraId);
                camera.setPreviewDisplay(holder);
            } catch (Exception e){
                e.printStackTrace();
                // Frees a camera that opened but failed in setPreviewDisplay, so a later open of
                // the same id can succeed.
                if (camera != null){
                    camera.release();
                    camera = null;
                }
                if (cameraSizeListener != null){
                    cameraSizeListener.onSizesChanged(null);
                }
                Log.e(logTag,"提示相机权限为打开");
                return;
            }
        }
        configureCamera();
    }

    /**
     * Nothing reacts to surface size changes; sizes are fixed by the constructor's screen
     * dimensions.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The frame callback is cleared before stopping and releasing, so no frame reaches the
            // listener for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // The focus task ends with the surface; surfaceCreated schedules it on a new timer.
        focusTimer.cancel();
        focusTimer = new Timer();
    }

    /**
     * 拍照函数回调函数
     */
    public void setTakePicture(Camera.PictureCallback pictureCallback){
        if (camera != null){
            // The shutter callback is passed only when enabled. The raw callback is null, and
            // pictureCallback receives the JPEG data set in configureCamera.
            camera.takePicture(shutterEnabled ? this.shutterCallback : null,null,pictureCallback);
        }
    }

    public Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // A new ToneGenerator is created for every shutter event to play a single beep.
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 0);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
    };

    public void setOnShutter(boolean shutterEnabled){
        this.shutterEnabled = shutterEnabled;
    }

    /**
     * 按档位调节焦距
     */
    public void setSeekNumber(int seekNumber){
        try {
            if (camera!=null){
                cameraParameters = camera.getParameters();
                // Maps seekNumber to a fraction of the maximum zoom in steps of 1/20. For example,
                // max zoom 60 with seek 10 gives 30. RuntimeExceptions from the camera are caught
                // and logged.
                int maxZoom = (cameraParameters.getMaxZoom()*seekNumber)/20;
                Log.e(seekNumber+"",maxZoom+"");
                cameraParameters.setZoom(maxZoom);
                camera.setParameters(cameraParameters);
            }
        } catch (RuntimeException r){
            Log.e(logTag,"调节焦距异常！");
        }
    }

    /** 设置初始化曝光补偿 */
    public void setInitExposureCompensationLevel(int level){
        exposureLevel = level;
    }

    /**
     * 曝光补偿计算
     * @param mLevel 曝光补偿的档位值
     */
    public void setExposureCompensationLevel(int mLevel) {
        try {
            if (camera != null) {
                //每次使用一个新的Camera的Parameters需要重新getParameters
                cameraParameters = camera.getParameters();
                int mExposureCompensation = cameraParameters.getExposureCompensation();     //曝光值（可改）(当前相机的曝光补偿系数)
                int mMinExposureCompensation = cameraParameters.getMinExposureCompensation();      //曝光最小值（可能小于0）
                int mMaxExposureCompensation = cameraParameters.getMaxExposureCompensation();      //曝光最大值（可能大于0）
                float mExposureCompensationStep = cameraParameters.getExposureCompensationStep();     //曝光值参数梯度系数（可能大于0）
                // One level is a quarter of the positive range measured in steps, truncated to an
                // integer before the division. For example, max 12 with step 1 gives 3, so level 2
                // gives 1*2*3 = 6.
                float realOneLevel = (int) (mMaxExposureCompensation / mExposureCompensationStep) / 4;    //One Level曝光补偿计算标准
                mExposureCompensation = (int) (mExposureCompensationStep * mLevel * realOneLevel);
                // The result is clamped into the camera's range; for example, level -5 with the
                // numbers above gives -15, which clamps to the minimum.
                if (mExposureCompensation < mMinExposureCompensation) {//防止下界溢出
                    mExposureCompensation = mMinExposureCompensation;
                }
                if (mExposureCompensation > mMaxExposureCompensation) {//防止上界溢出
                    mExposureCompensation = mMaxExposureCompensation;
                }
                cameraParameters.setExposureCompensation(mExposureCompensation);//设置相机的曝光补偿系数
                camera.setParameters(cameraParameters);
            }
        } catch (RuntimeException r){
            Log.e(logTag,"曝光补偿设置异常！");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped while no listener is set.
        if (previewFrameListener != null){
            previewFrameListener.onFrame(data);
        }
    }

    /**
     * 设置回调接口
     */
    public void setOnCameraSizeListener(OnCameraSizeListener cameraSizeListener){
        // Must be set before the surface is created to receive the sizes, or the open-failure
        // null, from configureCamera and surfaceCreated.
        this.cameraSizeListener = cameraSizeListener;
    }

    /**
     * 回调接口
     */
    public void setOnPreviewFrameListener(OnPreviewFrameListener previewFrameListener){
        this.previewFrameListener = previewFrameListener;
    }
}
