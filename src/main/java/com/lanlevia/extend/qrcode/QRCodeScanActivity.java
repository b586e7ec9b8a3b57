package com.lanlevia.extend.qrcode;

import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanlevia.dali.utils.JsBridge;
import com.lanlevia.utils.LocalStorage;
import com.google.zxing.h;
import com.king.camera.scan.analyze.a;
import com.king.camera.scan.j;
import com.king.zxing.BarcodeCameraScanActivity;
import com.king.zxing.analyze.c;
import com.king.zxing.b;

/**
 * QRCode 扫描页面
 *
 */
public class QRCodeScanActivity extends BarcodeCameraScanActivity {

	String tag = null;
	String funname = null;
	private Toast toast = null;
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
	public a createAnalyzer() {
		// 初始化解码配置
		com.king.zxing.a decodeConfig = new com.king.zxing.a();
		decodeConfig.p(b.c)
			   .o(false)
			   .m(0.8f)
			   .n(0)
			   .l(0);

		return new c(decodeConfig);
	}

	/**
	 * 初始化相机扫描回调
	 *
	 * @param cameraScan
	 */
	@Override
	public void initCameraScan(@NonNull j cameraScan) {
		super.initCameraScan(cameraScan);
		// 根据需要设置CameraScan相关配置
		cameraScan.h(true);
	}

	/**
	 * 扫描结果回调
	 *
	 * @param result 扫码结果
	 */
	@Override
	public void onScanResultCallback(@NonNull com.king.camera.scan.a result) {

		String str = ((h) result.a()).f();
		if(str==null||str.isEmpty()){
			getCameraScan().e(true);
			return;
		}

		if(tag!=null&&!tag.isEmpty()){
			if(!str.startsWith(tag)){
				getCameraScan().e(true);
				showToast("这不是修车助手的码哦~");
				return;
			}
		}

		// 本地存储
		LocalStorage res = LocalStorage.INSTANCE;
		res.setItem("RES_QR",str.trim());

		getCameraScan().e(false);
		Intent intent = new Intent();
		intent.putExtra(j.b, ((h) result.a()).f());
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
		return 2131492901;
	}

	@Override
	public void onStart() {
		super.onStart();

		tag = getIntent().getStringExtra("tag");
		funname = getIntent().getStringExtra("func");
	}
}
