/*
 * Scans QR codes with the camera and returns the decoded text to the caller as an activity result.
 * onStart reads an expected prefix and a callback name from the launch intent. createAnalyzer
 * limits decoding to QR codes inside a centered area. onScanResultCallback rejects empty or
 * wrongly prefixed codes and resumes analysis; otherwise it stores the trimmed text in
 * LocalStorage, stops analysis and finishes with RESULT_OK.
 */
package com.lanlevia.extend.qrcode;

import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanlevia.dali.R;
import com.lanlevia.dali.utils.JsBridge;
import com.lanlevia.utils.LocalStorage;
import com.google.zxing.Result;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.CameraScan;
import com.king.camera.scan.analyze.Analyzer;
import com.king.zxing.BarcodeCameraScanActivity;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.analyze.QRCodeAnalyzer;

/**
 * QRCode 扫描页面
 *
 */
public class QRCodeScanActivity extends BarcodeCameraScanActivity {

	String tag = null;
	String funname = null;
	private Toast toast = null;
	/**
	 * Cancelling the previous toast stops repeated rejections from queueing one toast after
	 * another.
	 */
	private void showToast(String msg){
		if(toast!=null)toast.cancel();
		toast = Toast.makeText(this,msg,Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 创建BarcodeAnalyzer
	 *
	 * @return
	 */
	@Override
	@Nullable
	public Analyzer<Result> createAnalyzer() {
		// 初始化解码配置
		DecodeConfig decodeConfig = new DecodeConfig();
		// Only a centered rectangle covering 80% of the preview, with no offset, is decoded, not
		// the full frame.
		decodeConfig.setHints(DecodeFormatManager.QR_CODE_HINTS)
			   .setFullAreaScan(false)
			   .setAreaRectRatio(0.8f)
			   .setAreaRectVerticalOffset(0)
			   .setAreaRectHorizontalOffset(0);

		return new QRCodeAnalyzer(decodeConfig);
	}

	/**
	 * 初始化相机扫描回调
	 *
	 * @param cameraScan
	 */
	@Override
	public void initCameraScan(@NonNull CameraScan<Result> cameraScan) {
		super.initCameraScan(cameraScan);
		// 根据需要设置CameraScan相关配置
		cameraScan.setPlayBeep(true);
	}

	/**
	 * 扫描结果回调
	 *
	 * @param result 扫码结果
	 */
	@Override
	public void onScanResultCallback(@NonNull AnalyzeResult<Result> result) {

		String text = result.getResult().getText();
		if(text==null||text.isEmpty()){
			// Analysis is switched back on so the camera keeps scanning after an empty decode.
			getCameraScan().setAnalyzeImage(true);
			return;
		}

		// With no tag, every non-empty code is accepted; with a tag such as "ABC", "ABC123" passes
		// and "XYZ" is rejected.
		if(tag!=null&&!tag.isEmpty()){
			if(!text.startsWith(tag)){
				getCameraScan().setAnalyzeImage(true);
				showToast("这不是修车助手的码哦~");
				return;
			}
		}

		// 本地存储
		LocalStorage storage = LocalStorage.Companion.getNewInstance();
		// The stored copy is trimmed, while the result intent below carries the untrimmed text.
		storage.putString("RES_QR",text.trim());

		getCameraScan().setAnalyzeImage(false);
		Intent intent = new Intent();
		intent.putExtra(CameraScan.SCAN_RESULT, result.getResult().getText());
		// The callback name is returned under JsBridge's key; it is null when the func extra was
		// missing.
		intent.putExtra(JsBridge.Companion.getFunNameKey(), funname);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 返回扫码布局
	 *
	 * @return
	 */
	@Override
	public int getLayoutId() {
		return R.layout.activity_qrcode_scan;
	}

	@Override
	public void onStart() {
		super.onStart();

		// These are read in onStart, so they are refreshed each time the activity becomes visible.
		tag = getIntent().getStringExtra("tag");
		funname = getIntent().getStringExtra("func");
	}
}
