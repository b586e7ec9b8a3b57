/*
 * Lets the user pick one gallery image, optionally passes it through PlateCropActivity, and
 * recognises a plate in it on a worker thread. The result goes back to the caller and the activity
 * then finishes. onCreate checks the init code already stored in the PlateAPI singleton and shows
 * an error text instead of the picker when that code is not 0. The chosen image flows from the
 * picker callback or onActivityResult through openCROP to importRecog. importRecog returns a JSON
 * string, the saved plate image path, the input image path and the native recognition code as
 * Intent extras.
 */
package com.telnero.plate.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.telnero.PlateLibrary.R;
import com.telnero.plate.PlateAPI;
import com.telnero.plate.utils.FilePathUtils;
import com.telnero.plate.utils.LicenseInfoUtils;
import com.telnero.plate.utils.PlateConfig;
import com.telnero.plate.view.LoadingDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PlateRecogActivity  extends AppCompatActivity {

    /**
     * The two request codes tell a gallery result apart from a crop result in onActivityResult.
     */
    private static final int IMPORT_PHOTO = 105;
    private static final int CROP_PHOTO = 106;

    private LoadingDialog progress;
    private PlateAPI plateAPI;

    /**
     * Set only on API 33 and above, where the system photo picker is used instead of ACTION_PICK.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia = null;


    private void importRecog(final String path){
        // A null or empty path does nothing: no dialog is shown, no result is set and the activity
        // stays open.
        if(!TextUtils.isEmpty(path)){
            progress = new LoadingDialog(this);
            progress.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // errorCode only decides whether images are saved; the caller receives
                    // recogCode instead.
                    int errorCode = 0;
                    JSONObject jsonObject = new JSONObject();
                    String resultJson = "";
                    String imgSmallPath = "";
                    String imgPath = "";

                    final int recogCode = plateAPI.RecognizeImageFile(path);

                    // A return of 0 is success; any other code takes the failure path and is
                    // passed back unchanged as recogCode.
                    if(recogCode == 0){
                        Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                        vib.vibrate(50); //震动时间(ms)
                        try{
                            // Result types 0 and 1 are queried only after RecognizeImageFile has
                            // returned 0 on this thread.
                            String recog = plateAPI.GetRecogResult(0); //车牌号码
                            jsonObject.put("plateNumber", recog);
                            recog = plateAPI.GetRecogResult(1); //车牌颜色
                            jsonObject.put("plateColor", recog);
                            resultJson = jsonObject.toString();
                        }catch(JSONException e){
                            e.printStackTrace();
                            // A JSON failure counts as an error, so no images are saved, although
                            // recogCode is still 0.
                            errorCode = -1;
                        }
                    }else {
                        errorCode = -1;
                        // On failure the input path is still reported as imgBasePath, and
                        // imgSamllPath stays empty.
                        imgPath = path;
                        try{
                            jsonObject.put("plateNumber", "识别失败,图像中未发现车牌 errocode = "+recogCode);
                            resultJson = jsonObject.toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "图像中未发现车牌",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }catch(JSONException e){
                            e.printStackTrace();
                        }

                    }


                    final  String jsonStr = resultJson;

                    // Images are saved only after a successful recognition and JSON build, and
                    // only when the storage directory exists.
                    if(errorCode == 0){
                        File filePath = new File(PlateConfig.storagePath);

                        // 存储目录不可用时不保存图片
                        if (filePath.exists() && filePath.isDirectory()) {
                            // The saved crop is named by the current millisecond; for example,
                            // 12345 gives storagePath + "Plate_12345.jpg". storagePath is joined
                            // without a separator, so it has to end with one.
                            long curTime = System.currentTimeMillis();
                            if (PlateConfig.trueValue) {
                                imgSmallPath = PlateConfig.storagePath + "Plate_"
                                        + curTime + ".jpg";
                                plateAPI.SavePlateImg(imgSmallPath, 0);
                            }

                            // When trueValueCopy is off, a successful result reports an empty
                            // imgBasePath.
                            if (PlateConfig.trueValueCopy) {
                                imgPath = path;
                            }
                        }

                    }


                    final String imgBasePath = imgPath;
                    final String imgSamllPath = imgSmallPath;

                    // Dialog dismissal and result delivery run on the UI thread, and finish
                    // follows setResult so the caller receives this Intent.
                    PlateRecogActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (progress != null) {
                                progress.dismiss();
                            }

                            Intent intent = new Intent();
                            intent.putExtra("result", jsonStr);
                            // The extra keys are spelled exactly as written here, so callers must
                            // read "imgSamllPath" with this spelling.
                            intent.putExtra("imgSamllPath", imgSamllPath);
                            intent.putExtra("imgBasePath", imgBasePath);
                            intent.putExtra("recogCode", recogCode);
                            PlateRecogActivity.this.setResult(RESULT_OK, intent);
                            PlateRecogActivity.this.finish();
                        }
                    });
                }
            }).start();
        }
    }





    //获取图片路径，按需裁剪后再识别
    private void openCROP(Uri uri) {
        // FilePathUtils turns the picked Uri into a file path. With enableScan on and a path
        // found, the crop screen runs first and its result returns under CROP_PHOTO.
        String imagePath = FilePathUtils.getPath(this, uri);
        Log.e("imagepath", "" + imagePath);
        if(PlateConfig.enableScan
                &&!TextUtils.isEmpty(imagePath)){
            Intent intent = new Intent(this, PlateCropActivity.class);
            intent.putExtra("imgpath", imagePath);
            startActivityForResult(intent, CROP_PHOTO);
        }else{
            // Otherwise the path, which may be empty, goes straight to recognition.
            importRecog(imagePath);
        }
    }


    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A crop result carries the cropped image's path under "imgpath" and is recognised
        // directly.
        if (resultCode == RESULT_OK && data != null && requestCode == CROP_PHOTO) {
            String path = data.getStringExtra("imgpath");
            Log.e("imagepath",path);
            importRecog(path);
        }
        else if (resultCode == RESULT_OK && data != null && requestCode == IMPORT_PHOTO) {
            // A gallery result goes through openCROP, which may start a crop before recognition.
            Uri uri = data.getData();
            openCROP(uri);
        }else if(resultCode == RESULT_CANCELED){
            // Cancelling either the gallery or the crop screen ends this activity without setting
            // a result.
            PlateRecogActivity.this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes sure the storage directory exists before any image is saved into it.
        File filePath = new File(PlateConfig.storagePath);

        if (!filePath.exists() && !filePath.isDirectory()) {
            filePath.mkdirs();
        }

        plateAPI = PlateAPI.getInstance();

        // This activity never initialises the kernel; it relies on an earlier initKernel call, and
        // without one initResult is still -10 and the error view is shown.
        int initResult = plateAPI.getInitResult();

        LicenseInfoUtils.saveLicenseInfo(this, plateAPI);

        // On failure the error text is the only content and no picker opens.
        if(initResult != 0){
            LinearLayout layout = new LinearLayout(this);
            setContentView(layout);
            TextView textView = new TextView(this);
            String errorMsg =  getResources().getString(R.string.ocr_plate_error,initResult,PlateConfig.getErrorMessage(initResult));
            textView.setText(errorMsg);
            textView.setTextColor(Color.BLACK);
            layout.addView(textView);
        }else{
            // Motorcycle plate recognition is switched on (1) or off (0) according to
            // allowOverwrite, before any image is recognised.
            if(PlateConfig.allowOverwrite){
                plateAPI.SetMotorPlateRecog(1);
            }else{
                plateAPI.SetMotorPlateRecog(0);
            }

            //请选择需要导入的图片
            if (Build.VERSION.SDK_INT >= 33) {
                // Registers a photo picker activity launcher that allows selecting up to two items.
                pickMultipleMedia =
                        registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(2), uris -> {
                            // Callback is invoked after the user selects media items or closes the
                            // photo picker.
                            if (!uris.isEmpty()) {
                                // Although up to two items may be picked, only the first Uri is
                                // recognised.
                                Log.d("PhotoPicker", "Number of items selected: " + uris.size());
                                openCROP(uris.get(0));
                            } else {
                                // An empty list means the picker was closed without a choice, so
                                // the activity finishes.
                                Log.d("PhotoPicker", "No media selected");
                                Toast.makeText(getApplicationContext(), "取消选择",Toast.LENGTH_SHORT).show();
                                PlateRecogActivity.this.finish();
                            }
                        });

                // Launch the photo picker and let the user choose images.
                pickMultipleMedia.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
            }else {
                // Before API 33 the gallery opens through ACTION_PICK; if no app handles it,
                // nothing starts and the activity is left with no content view.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, IMPORT_PHOTO);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        if(progress != null){
            progress.dismiss();
            progress = null;
        }
        super.onDestroy();
    }
}
