/*
 * Receives WeChat login results and forwards the authorization code to the main web view. onCreate
 * starts an auth request when launched with an isLogin extra, and otherwise closes at once. WeChat
 * then delivers the result to this activity through onNewIntent, which passes the intent and this
 * activity, an IWXAPIEventHandler, to WechatHelper.handleWxIntent. onResp either hands a
 * successful code to sendAuthCode or shows a toast for denial, cancel or other errors, and the
 * activity finishes in both cases.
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
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 *  微信 sdk 固定入口接收
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Posts message code 6 with the code under the "code" key to MainWebviewActivity.MHandler, so
     * the receiving handler must match on what == 6 and read that key; the activity finishes right
     * after posting so it does not stay on screen.
     */
    public final void sendAuthCode(String code){
        Log.i("WXEntryActivity", "微信授权：" + code);

        // 将授权 code 交给主页面的 Handler 处理
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        Message msg = new Message();
        msg.what = 6;
        msg.setData(bundle); //mes利用Bundle传递数据
        MainWebviewActivity.MHandler.sendMessage(msg);
        this.finish();
    }

    public final void handleShowMessage(ShowMessageFromWX.Req req){
        final WXMediaMessage.IMediaObject mediaObject = req.message.mediaObject;
        if (mediaObject instanceof WXMusicVideoObject) {
            String identification = ((WXMusicVideoObject)mediaObject).identification;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        String typeObj = intent.getStringExtra("isLogin");
        // Only the presence of the isLogin extra matters, not its value.
        if(typeObj!=null){ //微信授权
            WechatHelper.requestAuth();
        }else{ // 关闭空白
            this.finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that getIntent below returns the new result intent rather than
        // the one that first launched the activity.
        setIntent(intent);
        Bundle bundle = WXEntryActivity.this.getIntent().getExtras();
        if(bundle!=null){
            int errCode= bundle.getInt("_wxapi_baseresp_errcode");
            if(errCode==BaseResp.ErrCode.ERR_OK){
                String code=bundle.getString("_wxapi_sendauth_resp_token");
                bundle.putString("_wxapi_sendauth_resp_token","1234");
            }
        }
        // 收到微信 授权
        WechatHelper.handleWxIntent(intent, WXEntryActivity.this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only show-message requests from WeChat are handled; any other request type is ignored.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                handleShowMessage((ShowMessageFromWX.Req) baseReq);
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXEntryActivity", "其他消息");
        int errCode = resp.errCode;
        String justResult = null;
        switch (errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                justResult = "登录被拒绝";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                justResult = "登录取消";
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes every successful response arriving here is a login response; a
                // successful response of another type would throw ClassCastException.
                SendAuth.Resp res = (SendAuth.Resp) resp;
                String code = res.code;
                sendAuthCode(code);
                break;
            default:
                justResult = "未知错误";
                break;
        }

        // 返回消息中
        if(errCode!=BaseResp.ErrCode.ERR_OK) {
            // justResult is always set here, because only ERR_OK leaves it null and that case
            // closes through sendAuthCode instead.
            Toast.makeText(this, justResult, Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

}
