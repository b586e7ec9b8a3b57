/*
 * Starts a WeChat payment from an order passed in the launch intent and reports the outcome back
 * to the main web view. onCreate parses the order JSON and calls WechatHelper.sendPayRequest. The
 * result comes back through onNewIntent, which passes it to WechatHelper.handleWxIntent with this
 * activity as the handler. onResp then shows a toast for the outcome and posts it to
 * MainWebviewActivity.MHandler.
 */
package com.lanlevia.dali.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanlevia.dali.R;
import com.lanlevia.dali.ui.activity.MainWebviewActivity;
import com.lanlevia.dali.utils.WechatHelper;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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
		setContentView(R.layout.activity_main);

		Intent intent = getIntent();
		String typeObj = intent.getStringExtra("order");
		String objStr = intent.getStringExtra("objStr");
		// Both extras must be present, though only order is parsed; objStr is used only for this
		// check.
		if(typeObj==null||objStr==null) {
			this.finish();
			return;
		}

		Gson json = new Gson();
		// Gson reads an untyped Map with JSON numbers as Double and nested objects as maps, so
		// sendPayRequest receives those types.
		Map<String, Object> obj = json.fromJson(typeObj, Map.class);
		Log.i("WXPayEntryActivity","发起支付"+obj.toString());

		// 执行支付命令
		WechatHelper.sendPayRequest(obj);

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the latest delivery from
		// WeChat.
		setIntent(intent);

		// 支付完成调用
		WechatHelper.handleWxIntent(intent, WXPayEntryActivity.this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("XWTXAPP", "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			PayResp payResp = (PayResp) resp;
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					Toast.makeText(this, "放弃支付", Toast.LENGTH_SHORT).show();
					break;
				case BaseResp.ErrCode.ERR_COMM:
					Toast.makeText(this, "支付错误", Toast.LENGTH_SHORT).show();
					break;
				case BaseResp.ErrCode.ERR_OK:
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(this, "未知的支付操作", Toast.LENGTH_SHORT).show();
					break;
			}
			// finish only schedules the close, so the message below is still posted.
			this.finish();
			Bundle bundle = new Bundle();
			bundle.putString("orderid", payResp.prepayId);
			bundle.putInt("state", resp.errCode);
			Message msg = new Message();
			// Message 4 carries the prepay id under orderid and the raw error code under state,
			// e.g. 0 for success and -2 for a cancelled payment.
			msg.what = 4;
			msg.setData(bundle);
			MainWebviewActivity.MHandler.sendMessage(msg);
		} else {
			// Non-payment responses only log and show a toast; the activity stays open.
			Log.i("WXPayEntryActivity", "其他消息");
			Toast.makeText(this, "其他消息", Toast.LENGTH_SHORT).show();
		}
	}

}
