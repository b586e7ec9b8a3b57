/*
 * Wraps the WeChat Open SDK for payment on Android. createWXAPI must run first: it stores the
 * activity, creates the IWXAPI for the fixed app id and passes the launching intent to the SDK.
 * handleIntent and sendPay both dereference the api field and would throw NullPointerException
 * before it is set. sendPay fills a PayReq from fixed fields plus the current time and hands it to
 * the SDK.
 */
package com.lanlevia.wechatpay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatPayHelper {
    static String TAG = "WechatPayHelper";
    static String appId= "YOUR_WECHAT_APP_ID";
    static String partnerId ="YOUR_PARTNER_ID";

    private IWXAPI api;

    Activity activity;

    public void createWXAPI(Activity activity, Intent intent, IWXAPIEventHandler iwxapiEventHandler){

        this.activity = activity;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(activity, appId);

        boolean handled = api.handleIntent(intent, iwxapiEventHandler);
        if (!handled) {
            Toast.makeText(activity, "关联微信失败", Toast.LENGTH_SHORT).show();
        }

    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler iwxapiEventHandler)
    {
        return api.handleIntent(intent, iwxapiEventHandler);
    }



    public void sendPay() {

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = "1101000000140415649af9fc314aa427";
        request.packageValue = "Sign=WXPay";
        request.nonceStr= "1101000000140429eb40476f8896f4c9";
        // Unix time in seconds as a string, so 1234567 ms divided by 1000 gives "1234".
        request.timeStamp= System.currentTimeMillis()/1000 + "";
        request.sign= "7FFECB600D7157C5AA49810D2D8F28BC2811827B";
        api.sendReq(request);
    }


}
