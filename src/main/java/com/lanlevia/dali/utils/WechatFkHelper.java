/*
 * Wraps the WeChat Open SDK in static helpers that open a customer-service chat, share web pages,
 * text and mini programs, launch a mini program, request login authorization and start a payment.
 * Each action first calls init(), which uses the Activity stored by init(Activity). Once the user
 * has accepted the privacy policy, init() creates and registers the shared IWXAPI and a receiver
 * that re-registers the app on refresh broadcasts. Actions then fill an SDK request object and
 * pass it to api.sendReq. Thumbnails come from app resources or from getBitmap, which downloads
 * and caches images, and are compressed by bmpToByteArray.
 */
package com.lanlevia.dali.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.lanlevia.dali.R;
import com.lanlevia.extend.ocr.BitmapHelp;
import com.lanlevia.utils.LocalStorage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * @desc: 联系客户类
 **/
public class WechatFkHelper {

    /**
     * 微信配置信息
     */
    static String TAG = "WechatFkHelper";
    /**
     * Used by init() for createWXAPI and registerApp, and again by the broadcast receiver when it
     * re-registers.
     */
    public static String appId = "YOUR_WECHAT_APP_ID";

    /**
     * 在企业微信管理后台的"应用管理"页面，可以找到微信客服的应用详情页，页面中的corpId即为所需的企业ID。
     */
    static String corpId = "YOUR_CORP_ID";
    /**
     * Default chat link that openKf uses when its Url argument is null.
     */
    static String kfUrl = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
    /**
     * 主页面 IWXAPI 是第三方app和微信通信的openapi接口
     */
    public static IWXAPI api;
    /**
     * Set once by init(Activity) and used for toasts, resources, the cache directory and receiver
     * registration, so init(Activity) must run before any action.
     */
    static Activity context;
    /**
     * Holds the last intent passed to handleIntent; this class only writes it.
     */
    static Intent intent;
    static boolean initialized = false;
    /**
     * Cleared after the first privacy refusal so that later refusals show the restart hint
     * instead.
     */
    static boolean firstPrivacyPrompt = true;

    //初始化
    public static void init(Activity activity) {
        // Only the first Activity is kept; later calls with another Activity return here, so
        // context stays the first one.
        if (context != null) {
            return;
        }
        context = activity;
        init();
    }

    //判断微信客服是否可用
    public static boolean init() {
        // A successful init is cached in initialized, so the API object and the broadcast receiver are
        // created only once per process.
        if (initialized)
            return true;
        // A privacy refusal returns false without setting initialized, so every later call checks
        // again. The first refusal shows one toast and later refusals show the restart hint.
        if (LocalStorage.newInstance.getBoolean("isAllowPrivacy") != true) {
            //用户没有通过隐私权限
            Log.i("微信注册", "没有通过隐私权限");
            if (firstPrivacyPrompt) Toast.makeText(context, "请同意隐私政策,否则无法体验完整功能", Toast.LENGTH_LONG).show();
            else Toast.makeText(context, "请重启APP并同意用户隐私协议,否则无法体验完整功能", Toast.LENGTH_LONG).show();
            firstPrivacyPrompt = false;
            return false;
        }
        api = WXAPIFactory.createWXAPI(context, appId, true);
        // A failed registerApp only logs and toasts. initialized is still set below, so init() returns
        // true and later calls skip registration.
        if (api.registerApp(appId)) {
            Log.i("微信注册", "成功");
        } else {
            Log.e("微信注册", "失败");
            Toast.makeText(context, "关联微信失败", Toast.LENGTH_SHORT).show();
        }
        //注册动态AppId广播
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on each refresh broadcast and registers appId again with the existing api
                // object.
                api.registerApp(appId);
                Log.i("微信注册", "动态注册成功");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_EXPORTED);
        initialized = true;
        return true;
    }

    /**
     * Does not call init() and dereferences api, so a successful init() must come before an SDK
     * callback forwards its intent here; the handler receives the parsed request or response.
     */
    public static void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        WechatFkHelper.intent = intent;
//        接受微信返回数据
        if (!api.handleIntent(intent, handler)) {
            Log.e(TAG, "微信绑定Intent失败");
        } else
            Log.i(TAG, "微信绑定Intent成功");
    }

    /**
     * 打开客服
     *
     * @param CorpId
     * @param Url    自定义URL
     */
    public static void openKf(String CorpId, String Url) {
        if (!init()) return;

        // Null arguments fall back to the static defaults, so openKf(null, null) opens kfUrl for
        // corpId.
        String tmpCorpId = CorpId != null ? CorpId : corpId;
        String tmpUrl = Url != null ? Url : kfUrl;

        // 当前微信版本需支持打开微信客服
        if (api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            Toast.makeText(context, "打开客服", Toast.LENGTH_LONG).show();
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = tmpCorpId; //需要在企业微信管理后台的"应用管理"页面，找到微信客服的应用详情页，页面中的corpId即为所需的企业ID
            req.url = tmpUrl; //需要在"微信客服"的相关配置页面获取
            api.sendReq(req);
            Log.i("openKf", "openKf");
        } else {
            Toast.makeText(context, "当前微信版本不支持", Toast.LENGTH_LONG).show();
            Log.e("openKf", "openKf");
        }
    }

    /**
     * 分享网页
     *
     * @param scene    1:好友, 2:朋友圈
     * @param title
     * @param describe
     * @param url
     */
    public static void shareWeb(int scene, String title, String describe, String url) {
        if (!init()) return;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = describe;
        // The logo is decoded on the calling thread, and bmpToByteArray recycles it after
        // compressing.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo);
        msg.thumbData = WechatFkHelper.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "shareWeb";
        req.message = msg;
        // Scene 1 sends to a chat and 2 to moments; any other value leaves req.scene untouched by
        // this code.
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (scene == 2) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }


    /**
     * 分享小程序
     *
     * @param scene               1:好友, 2:朋友圈
     * @param appId               小程序的原始ID
     * @param title               小程序消息title
     * @param path                点击消息跳转到的指定页路径
     * @param describe            小程序消息desc
     * @param url                 兼容低版本的网页链接
     * @param imgUrl              小程序消息封面图片
     * @param withShareTicket     是否使用带 shareTicket 的分享
     */
    public static void shareMini(int scene, String appId, String title, String path, String describe, String url, String imgUrl, boolean withShareTicket) {
        if (!init()) return;
        // The body runs on a new thread because getBitmap may open a network connection, which
        // Android does not allow on the main thread; sendReq is also called from that thread.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                        miniProgramObj.webpageUrl = url; // 兼容低版本的网页链接
                        // appId here is the method parameter, which shadows the static field, so
                        // the mini program's original id fills userName.
                        miniProgramObj.userName = appId;     // 小程序原始id
                        miniProgramObj.path = path;            // 小程序页面路径
                        miniProgramObj.withShareTicket = withShareTicket;
                        WXMediaMessage mediaMsg = new WXMediaMessage(miniProgramObj);
//                小程序消息title
                        mediaMsg.title = title;
                        // 小程序消息desc
                        mediaMsg.description = describe;
                        Bitmap bmp = null;
                        // No imgUrl gives the app logo; a URL whose download or decode fails gives
                        // the share_default drawable; otherwise the fetched bitmap is used.
                        if (imgUrl == null || imgUrl.isEmpty()) bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo);
                        else {
                            bmp = getBitmap(imgUrl);
                            if (bmp == null) bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default);// 分享默认网络图
                        }
                        mediaMsg.thumbData = WechatFkHelper.bmpToByteArray(bmp, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "miniProgram";
                        req.message = mediaMsg;
                        if (scene == 1) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        } else if (scene == 2) {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        api.sendReq(req);
                    }
                }
        ).start();
    }

    /**
     * 分享文字
     *
     * @param scene
     * @param text
     */
    public static void shareText(int scene, String title, String describe, String text) {
        if (!init()) return;

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.title = title;
        msg.description = describe;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "2";
        req.message = msg;

        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (scene == 2) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        api.sendReq(req);
    }

    /**
     * 打开小程序
     *
     * @param appId
     * @param path
     */
    public static void openXiaochengxu(String appId, String path) {
        if (!init()) return;

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId; // 填小程序原始id
        req.path = path;    // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * 微信授权
     */
    public static void toWxAppLogin() {
        if (!init()) return;
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for user profile access; state is a fixed string that comes back
        // with the auth response, so the handler can match the reply to this request.
        req.scope = "snsapi_userinfo";
        req.state = "wx_getAuthorization";
        api.sendReq(req);
    }

    /**
     * 微信支付
     *
     * @param m
     */
    public static void sendPay(Map<String, String> m) {
        if (!init()) return;
        PayReq request = new PayReq();
        // Every field except packageValue comes from the map under lowercase keys, and a missing
        // key leaves that field null; the appId sent is the map's value, not the static appId.
        request.appId = m.get("appid");
        request.partnerId = m.get("partnerid");
        request.prepayId = m.get("prepayid");
        request.packageValue = "Sign=WXPay";
        request.nonceStr = m.get("noncestr");
        request.timeStamp = m.get("timestamp");
        request.sign = m.get("sign");
        api.sendReq(request);
    }

    /**
     * 微信回调
     */
    public static class WxEventHandler implements IWXAPIEventHandler {

        /**
         * Both callbacks only log, so an instance can be passed to handleIntent when no result
         * handling is needed.
         */
        @Override
        public void onReq(BaseReq baseReq) {
            Log.i(TAG, "onReq");
        }

        @Override
        public void onResp(BaseResp res) {
            Log.i(TAG, "onResp");
        }
    }

    /**
     * 微信工具类
     */

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 60 keeps thumbnails small. With needRecycle the bitmap is recycled right
        // after compressing, so the caller must not use it again; both callers pass true.
        bmp.compress(Bitmap.CompressFormat.JPEG, 60, output);
        if (needRecycle)
            bmp.recycle();

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String buildTransaction(final String type) {
        // Appends the current milliseconds to type, so "web" at time 1000 gives "web1000", and a
        // null type gives just "1000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //获取网络图片
    private static Bitmap getBitmap(String uri) {
//      是否已经缓存
        File cacheFile = new File(context.getCacheDir(), uri.hashCode() + ".jpg");
        // The cache file is the URL's hashCode plus ".jpg" in the app cache directory. A cached
        // file that fails to decode falls through to a fresh download, which savebitmap then
        // writes to the same file.
        if (cacheFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            if (bitmap != null) return bitmap;
        }
        InputStream inputStream = null;
        BufferedInputStream input = null;
        try {
            URL url = new URL(uri);
            URLConnection con = url.openConnection();
            // The content length from the response header is used as the buffer size; without one
            // (-1, a chunked response) the default size is.
            int length = ((HttpURLConnection) con).getContentLength();
            con.connect();
            inputStream = con.getInputStream();
            input = length > 0 ? new BufferedInputStream(inputStream, length) : new BufferedInputStream(inputStream);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // A response that does not decode as an image returns null without writing the cache,
            // so shareMini falls back to its default drawable.
            if (bitmap == null) return null;
            new BitmapHelp().savebitmap(bitmap, Bitmap.CompressFormat.JPEG, cacheFile);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both the raw and the buffered stream are closed, and a failure while closing either
            // one is only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
