package com.lanlevia.dali.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanlevia.dali.ui.activity.MainWebviewActivity;
import com.lanlevia.dali.utils.WechatHelper;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Map;

/**
 *  微信 sdk 固定入口接收
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492896);

		Intent intent = getIntent();
		String typeObj = intent.getStringExtra("order");
		String objStr = intent.getStringExtra("objStr");
		if(typeObj==null||objStr==null) {
			this.finish();
			return;
		}

		Gson json = new Gson();
		Map<String, Object> obj = json.fromJson(typeObj, Map.class);
		Log.i("WXPayEntryActivity","发起支付"+obj.toString());

		// 执行支付命令
		WechatHelper.sendPayRequest(obj);

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// 支付完成调用
		WechatHelper.handleWxIntent(intent, WXPayEntryActivity.this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("XWTXAPP", "onReq");
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) {
			PayResp payResp = (PayResp) resp;
			String orderId = payResp.prepayId;
			switch (resp.errCode) {
				case -2:
					Toast.makeText(this, "放弃支付", 0).show();
					break;
				case -1:
					Toast.makeText(this, "支付错误", 0).show();
					break;
				case 0:
					Toast.makeText(this, "支付成功", 0).show();
					break;
				default:
					Toast.makeText(this, "未知的支付操作", 0).show();
					break;
			}
			this.finish();
			Bundle bundle = new Bundle();
			bundle.putString("orderid", payResp.prepayId);
			bundle.putInt("state", resp.errCode);
			Message msg = new Message();
			msg.what = 4;
			msg.setData(bundle);
			MainWebviewActivity.MHandler.sendMessage(msg);
		} else {
			Log.i("WXPayEntryActivity", "其他消息");
			Toast.makeText(this, "其他消息", 0).show();
		}
	}

}
