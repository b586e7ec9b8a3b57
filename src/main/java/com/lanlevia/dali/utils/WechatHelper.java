/*
 * Wraps the WeChat Open SDK in static methods for registering the app, handling callback intents,
 * launching mini programs, opening customer service chats, paying, requesting login authorization
 * and sharing text, web pages, images and mini program cards. All state is static: init stores one
 * Context, and each send method first calls registerWechat, which creates the IWXAPI only after
 * LocalStorage reports that privacy was accepted. Share methods wrap a media object in a
 * WXMediaMessage with a JPEG thumbnail from bitmapToJpegBytes and send it to the scene picked by 1
 * or 2. Images come from loadOrCaptureBitmap, which either downloads through a cache-directory
 * copy or draws the current MainWebviewActivity window.
 */
package com.lanlevia.dali.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanlevia.dali.R;
import com.lanlevia.dali.ui.activity.MainWebviewActivity;
import com.lanlevia.utils.BitmapHelper;
import com.lanlevia.utils.LocalStorage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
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

public abstract class WechatHelper {
  	public static String TAG = "WechatHelper";
    public static String kfCorpId = "YOUR_CORP_ID";
    public static String kfUrl = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
    public static String appId = "YOUR_WECHAT_APP_ID"; //微信AppID
    /**
     * Null until registerWechat gets past the privacy check; handleWxIntent uses it without
     * registering first.
     */
    public static IWXAPI api;
    /**
     * Set at the end of registerWechat even when registerApp returned false; after that
     * registerWechat returns true at once and never retries.
     */
    public static boolean registered;//标记已注册
    /**
     * Picks which toast a privacy-blocked call shows: the first one asks the user to accept, every
     * later one asks for a restart.
     */
    public static boolean firstPrivacyPrompt = true;//标记微信隐私拦截
    /**
     * Set by the first init call and used for toasts, resources, the broadcast receiver and the
     * cache directory.
     */
    public static Context context;
    public static Intent lastIntent;//最近一次交给微信处理的Intent
    /**
     * Top edge in pixels of the screenshot crop; the crop ends at two fifths of the window height,
     * so cropTop must stay below that or the crop height is not positive.
     */
    public static int cropTop = 0;//截图分享时裁剪的顶部高度
    /** 必须调用
     */
    public static void init(Context context){
    	// Later calls keep the first Context and skip registration entirely.
    	if(WechatHelper.context != null) return;
    	WechatHelper.context = context;
    	registerWechat();
    }

    public static boolean registerWechat(){
		// Returning here also keeps the broadcast receiver below from being registered more than
		// once.
		if(registered) return true;
    	// The check comes before createWXAPI, so no SDK object exists until the user accepts;
    	// until then every caller gets false plus a toast.
    	if(!LocalStorage.Companion.getNewInstance().getBoolean("isAllowPrivacy")){//隐私拦截
            Log.i("微信注册", "没有通过隐私权限");
    		if(firstPrivacyPrompt)
        		Toast.makeText(context, "请同意隐私政策,否则无法体验完整功能", Toast.LENGTH_LONG).show();
    		else
        		Toast.makeText(context, "请重启APP并同意用户隐私协议,否则无法体验完整功能", Toast.LENGTH_LONG).show();
    		firstPrivacyPrompt = false;
    		return false;
    	}
    	api = WXAPIFactory.createWXAPI(context, appId, true);
    	// A false result only logs and toasts; the method still marks itself registered and
    	// returns true.
    	if(api.registerApp(appId)){
            Log.i("微信注册", "成功");
    	}else{
            Log.e("微信注册", "失败");
    		Toast.makeText(context, "关联微信失败", Toast.LENGTH_SHORT).show();
    		
    	}
    	
		// The receiver runs registerApp again each time WeChat broadcasts its refresh action,
		// renewing the registration while the app keeps running.
		if (Build.VERSION.SDK_INT >= 26) { //适配安卓8
			BroadcastReceiver appReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					api.registerApp(appId);
                    Log.i("微信注册", "动态注册成功");
				}
			};
			context.registerReceiver(appReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_EXPORTED);
		}
    	registered = true;
    	return true;
    }
    /**
     * The SDK's check that WeChat is on the device; needs registration, as every other call.
     */
    public static boolean isWxAppInstalled(){
    	// When registration is blocked the && stops before touching api, which is still null then.
    	return registerWechat() && api.isWXAppInstalled();
    }
    /**
     * Unlike the send methods this does not call registerWechat, so a successful registration must
     * come first; the handler's result is only logged.
     */
    public static void handleWxIntent(Intent intent, IWXAPIEventHandler listener){
    	lastIntent = intent;
    	boolean flag = api.handleIntent(intent, listener);//绑定主活动和微信Api的意图
    	if(flag == false){
            Log.e(TAG, "微信绑定Intent失败");
    	}else{
            Log.i(TAG, "微信绑定Intent成功");
    	}
    }
    /**
     * 拉起微信小程序
     * @param origId 填写微信小程序的原始id(userName)
     * @param path 拉起小程序页面的可带参路径
     */
	public static void launchMiniProgram(String origId, String path){
		if(!registerWechat()) return;
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = origId;//小程序原始id
		req.path = path;//拉起小程序页面的可带参路径
		// Always opens the release build of the mini program.
		req.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;//正式版
		api.sendReq(req);
	}
    public static void openCustomerService(String corpId, String myKF){
    	if(!registerWechat()) return;
    	// A null or empty argument falls back to the default corp ID or customer service URL.
    	if(corpId == null || corpId.isEmpty()) corpId = kfCorpId;
    	if(myKF == null || myKF.isEmpty()) myKF = kfUrl;
    	int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {//支持打开客服会话的最低微信版本
        	Toast.makeText(context, "打开客服", Toast.LENGTH_LONG).show();
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = corpId;
            req.url = myKF;
            api.sendReq(req);
            Log.i("openKf", "openKf");
        } else {
        	// Below the minimum WeChat API level no request is sent; the user only sees this
        	// toast.
        	Toast.makeText(context, "当前微信版本不支持", Toast.LENGTH_LONG).show();
            Log.e("openKf", "openKf");
          }
    }


/**
 * 调起微信支付(APP)
 * @param orderData 后台下单后返回的签名和订单数据
 */
public static void sendPayRequest(Map orderData){
    if(!registerWechat()) return;
    PayReq req = new PayReq();
    // Each value is cast to String, so a non-String entry throws ClassCastException and a missing
    // key leaves that field null.
    req.appId = (String) orderData.get("appid");//微信开放平台审核通过的应用APPID
    req.partnerId = (String) orderData.get("partnerid");// 微信支付分配的商户号
    req.prepayId = (String) orderData.get("prepayid");// 预支付订单号
    req.packageValue = "Sign=WXPay";// 固定值Sign=WXPay
    req.nonceStr = (String) orderData.get("noncestr");
    req.timeStamp = (String) orderData.get("timestamp");
    req.sign = (String) orderData.get("sign");// 签名
    api.sendReq(req);
}
/**
 * 授权获取临时code&state(APP)
 */
public static void requestAuth(){
    if(!registerWechat()) return;
    final SendAuth.Req req = new SendAuth.Req();
    // The code and state arrive later through the IWXAPIEventHandler given to handleWxIntent, not
    // from this method.
    req.scope = "snsapi_userinfo";
    req.state = "wx_getAuthorization";
    api.sendReq(req);
}

    /**
     * 分享文本(APP)
     * @param scene 1:分享到好友会话 2:分享到朋友圈
     * @param title 分享标题
     * @param description 分享描述
     * @param text  分享原文
     */
    public static void shareText(int scene, String title, String description, String text){
    	if(!registerWechat()) return;
    	WXTextObject object = new WXTextObject();
    	object.text = text;
    	
    	WXMediaMessage msg = new WXMediaMessage(object);
    	msg.title = title;
    	msg.description = description;
    	
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	// The same id is sent on every text share, unlike shareImage, which appends a timestamp.
    	req.transaction = "2";//transaction用做分享消息的唯一标识，当微信回调时会返回该ID
    	req.message = msg;
    	// Any scene other than 1 or 2 leaves req.scene at its default value.
    	if(scene == 1)
    		req.scene = SendMessageToWX.Req.WXSceneSession;
    	else if(scene == 2)
    		 req.scene = SendMessageToWX.Req.WXSceneTimeline;
    	api.sendReq(req);
    }

    /**
     * 分享网页(APP)
     * @param scene 1:分享到好友会话 2:分享到朋友圈
     * @param title 分享标题
     * @param description 分享说明
     * @param url 网页链接
     */
    public static void shareWebpage(int scene, String title, String description, String url){
    	if(!registerWechat()) return;
		WXWebpageObject object = new WXWebpageObject();
		object.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(object);
		msg.title = title;
		msg.description = description;
		
    	// A fresh icon bitmap is decoded each time because bitmapToJpegBytes recycles it.
    	Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round);//应用图标
    	msg.thumbData =bitmapToJpegBytes(bitmap, true);
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = "shareWeb";//transaction用做分享消息的唯一标识，当微信回调时会返回该ID
    	req.message = msg;
    	if(scene == 1)
    		req.scene = SendMessageToWX.Req.WXSceneSession;
    	else if(scene == 2)
    		 req.scene = SendMessageToWX.Req.WXSceneTimeline;
    	api.sendReq(req);
    }

	/**纯图分享
	 * @param scene 1:好友 2:朋友圈
	 * @param url 图片地址，为空时截取当前页面
	 */
	public static void shareImage(int scene, String title, String description, String url){
		if(!registerWechat()) return;
		Toast.makeText(context, "操作中，请稍后", Toast.LENGTH_SHORT).show();
		// Runs on the calling thread, including any network download in downloadBitmap.
		Bitmap picture = loadOrCaptureBitmap(url);
		// The image object must be built before bitmapToJpegBytes recycles picture on the next
		// lines, so these steps can't be swapped.
		WXImageObject object = new WXImageObject(picture);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = object;
		msg.thumbData = bitmapToJpegBytes(picture, true);//缩略图本质上也是图像
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// For example, with the clock at 1234 ms this yields "img1234", so each image share gets
		// its own id.
		req.transaction = appendTimestamp("img");//transaction用做分享消息的唯一标识，当微信回调时会返回该ID
		req.message = msg;
		if(scene == 1)
			req.scene = SendMessageToWX.Req.WXSceneSession;
		else if(scene == 2)
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
	/** 分享微信小程序
	 * @param scene 1=微信好友窗口  2=微信朋友圈
	 * @param userName 小程序原始ID
	 * @param title 分享标题
	 * @param path 小程序路径
	 * @param description 分享说明
	 * @param webpageUrl 网页链接
	 * @param thumbUrl 缩略图地址，为空时截取当前页面
	 * @param withShareTicket 是否使用带shareTicket的分享
	 */
public static void shareMiniProgram(int scene, String userName, String title, String path, String description, String webpageUrl, String thumbUrl, boolean withShareTicket){
	if(!registerWechat()) return;
	Toast.makeText(context, "操作中，请稍后", Toast.LENGTH_SHORT).show();
	// The new thread keeps a thumbnail download off the calling thread; the toast above is shown
	// before it starts.
	new Thread(new Runnable() {
		@Override
   	 	public void run() {
   	 	WXMiniProgramObject object = new WXMiniProgramObject();
		object.webpageUrl = webpageUrl;
		object.userName = userName;
		object.path = path;
	    object.withShareTicket = withShareTicket;
	    WXMediaMessage msg = new WXMediaMessage(object);
	    msg.title = title;
	    msg.description = description;
		// The loaded or captured bitmap is recycled right after encoding, since recycle is true.
		msg.thumbData = bitmapToJpegBytes(loadOrCaptureBitmap(thumbUrl), true);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
       	req.transaction = "miniProgram";//transaction用做分享消息的唯一标识，当微信回调时会返回该ID
       	req.message = msg;
       	if(scene == 1)
       		req.scene = SendMessageToWX.Req.WXSceneSession;
       	else if(scene == 2)
       		 req.scene = SendMessageToWX.Req.WXSceneTimeline;
       	api.sendReq(req);
	}}).start();
}

/**
 * 加载远程图片，地址为空时截取当前页面
 * @param url 远程图片地址
 */
	public static Bitmap loadOrCaptureBitmap(String url) {
		Bitmap picture;
		// A download that yields null falls back to the launcher icon; a null or empty url
		// captures the window instead.
		if(url != null && !url.isEmpty()) {
			picture = downloadBitmap(url);
			if(picture == null)
				picture = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round);//应用图标
		} else {
			// 使用Canvas截图
			View decor = MainWebviewActivity.activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			decor.draw(canvas);
			// Integer division comes first: a 1999 px tall window gives 1999/5 = 399, times 2 =
			// 798 as the bottom edge.
			Rect bounds = new Rect(0, cropTop, bitmap.getWidth(), bitmap.getHeight() / 5 * 2);
			picture = Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
		}
		return picture;
	}
    public static String appendTimestamp(String prefix) {
    	// A null prefix yields the milliseconds alone, e.g. "1234"; prefix "img" gives "img1234".
    	prefix = (prefix==null)?String.valueOf(System.currentTimeMillis()):prefix+System.currentTimeMillis();
        return prefix;
    }
	/**
	 * Encodes a thumbnail, at most 150 px on its longer side, as JPEG at quality 60, which keeps
	 * it under the SDK's 64 KB. With recycle set to true, the caller must not use the bitmap
	 * afterwards.
	 */
	public static byte[] bitmapToJpegBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// A 600x300 bitmap gets 150/600 = 0.25 and becomes 150x75; a 100x80 one gets min(1, 1.5) =
		// 1 and keeps its size.
		float scale = Math.min(1f, 150f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Math.max(1, …) keeps thin images valid: 1500x4 scales its height to round(0.4) = 0,
		// raised to 1.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		thumb.compress(Bitmap.CompressFormat.JPEG, 60, output);
		// createScaledBitmap can hand back the same object when the size is unchanged, so only a
		// separate thumb is recycled here; otherwise the caller's bitmap would be recycled
		// whatever the flag says.
		if (thumb != bitmap) {
			thumb.recycle();
		}
		if (recycle) {
			bitmap.recycle();
		}
		byte[] bytes = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
/**
 * 下载图片，优先读取缓存目录中的副本，下载成功后写入缓存
 */
public static Bitmap downloadBitmap(String src){
	// The cache name is src.hashCode() plus ".jpg", so URLs with equal hash codes map to the same
	// file, and a negative hash gives names like "-42.jpg".
	File file = new File(context.getCacheDir(), src.hashCode() + ".jpg");
	if(file.exists()) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// A cache file that fails to decode falls through to a fresh download, whose result is
		// saved to the same path.
		if (bitmap != null) return bitmap;
	}
	InputStream in = null;
	BufferedInputStream bis = null;
	try {
		URL url = new URL(src);
		URLConnection urlConnection = url.openConnection();
		// The cast requires an http or https URL; any other scheme throws ClassCastException,
		// caught below, and the method returns null.
		int contentLength = ((HttpURLConnection) urlConnection).getContentLength();
		urlConnection.connect();
		in = urlConnection.getInputStream();
		// Without a content length (-1, a chunked response) the buffer takes its default size.
		bis = contentLength > 0 ? new BufferedInputStream(in, contentLength) : new BufferedInputStream(in);
		// decodeStream returns null for data that isn't an image; then nothing is cached and null
		// is returned after the streams close.
		final Bitmap bitmap = BitmapFactory.decodeStream(bis);
		if(bitmap != null) {
			new BitmapHelper().saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, file);
			return bitmap;
		}
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		try {
			if (in != null) in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bis != null) bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Reached on any exception or undecodable response; loadOrCaptureBitmap then substitutes the
	// launcher icon.
	return null;
}

}
