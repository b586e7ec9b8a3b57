/*
 * Exposes phone features to script running in a WebView. Each @JavascriptInterface method can be
 * called from JavaScript once an instance is registered on the WebView. Calls that change what the
 * host screen shows are packed into a Message with a numeric what code and a Bundle, then posted
 * to MainWebviewActivity.MHandler. Other calls start activities from the held Activity, show
 * dialogs or toasts, or read and write LocalStorage. Share, login, pay, mini-program and support
 * calls all pass through checkApkExist first. The cache paths delete the app cache directory and
 * then end the process.
 */
package com.lanlevia.dali.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.lanlevia.dali.bean.ImMessage
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.dali.ui.dialog.DialogDefault
import com.lanlevia.dali.ui.fragment.VideoPlayerViewModel
import com.lanlevia.dali.wxapi.WXEntryActivity
import com.lanlevia.dali.wxapi.WXPayEntryActivity
import com.lanlevia.extend.ocr.ActivityOcrPlusActivity
import com.lanlevia.extend.pdf.PdfViewActivity
import com.lanlevia.utils.LocalStorage
import com.google.gson.Gson
import java.io.File
import java.util.UUID

class JsToAndroid4Wx(var context: Activity) {
    var TAG = "JsToAndroid4Wx"
    @JavascriptInterface
    fun check(){
        //用来检测
    }
    /**
     * Returns the companion's appVersionCode, which is read once when the class loads and not on
     * each call.
     */
    @JavascriptInterface
    fun getAppVersion() = appVersionCode
    @JavascriptInterface
    fun showHTML(html: String?) {
        Log.i("HTML内容", html!!)
    }
    /**
     * Posts the clipboard's first text item to MHandler as message code 42 under the key clipboar.
     * A null result is sent as an empty string, so the receiver always finds a String. The value
     * reaches the page through the handler, not as this method's return value.
     */
    @JavascriptInterface
    fun getClipboar() {
        if (context==null)return
        val content = getClipboardContent()
        val msg = Message()
        val b = Bundle()
        msg.what = 42
        b.putString("clipboar", content ?: "")
        msg.data = b
        MainWebviewActivity.MHandler.sendMessage(msg)
    }
    /**
     * Picks the notification kind by type: 0 sends a low-priority notification, 1 a high-priority
     * one and 3 an ad notification. Any value other than 0 to 3 does nothing.
     */
    @JavascriptInterface
    /**
     * type = 0,low    1,high  2,msg  3,ad
     */
    fun noti(type:Int,title:String,msg:String){
        Log.i(TAG, "通知:"+msg)
        when(type){
            0->{
                NotificationHelper.getInstance().sendLowNotification(title, msg, null)
            }
            1->{
                NotificationHelper.getInstance().sendHighNotification(title, msg, null);
            }
            2->{
                //调用即时信息进行通知
                var imMessage = Gson().fromJson(msg, ImMessage::class.java);
                // For type 2, msg must be JSON for ImMessage; malformed JSON makes Gson throw
                // before any notification is sent. The group is carried as the in_group extra, and
                // the notification title comes from funame rather than the title argument.
                var intent = Intent(context, MainWebviewActivity::class.java);
                var group=imMessage.group;
                intent.putExtra("in_group",group);
                intent.putExtra("in_group2","test");
                // The request code is the current time truncated to Int, so each message gets its
                // own PendingIntent and a later notification does not replace an earlier one's
                // extras. Android 12 and later require either FLAG_MUTABLE or FLAG_IMMUTABLE to be
                // given.
                var pendingIntent = PendingIntent.getActivity(
                    context, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_MUTABLE
                )
                NotificationHelper.getInstance().sendMsgNotification(imMessage.funame, "收到新消息,点击查看", pendingIntent);

            }
            3->{
                //广告通知
                NotificationHelper.getInstance().sendAdNotification(title, msg, null);
            }
        }
    }

    /**
     * Returns whatever DialogDefault.toPhotoNotiDialog reports for the camera prompt. When the
     * dialog callback receives a negative which, a toast says the camera is needed.
     */
    @JavascriptInterface
    fun useCamera(): Boolean {
        if (context==null){
            return true;
        }
        return DialogDefault().toPhotoNotiDialog(context,0L) { dialog, which ->
            if (which < 0) {
                Toast.makeText(context, "宝,这个操作需要摄像头哦", Toast.LENGTH_LONG).show();
            }
        }
    }
    @JavascriptInterface
    fun setToken(token: String){
        Log.d(TAG, "设置token");
    }
    /**
     * Same as openFileP with duration "0", so a video starts from the beginning.
     */
    @JavascriptInterface
    fun openFile(url:String,name:String){
        openFileP(url, name, "0");
    }
    @JavascriptInterface
    fun openFileP(url: String,name:String,duration:String){
        val fileUrl = if (url.startsWith("http")) url else "https://"+url;
        Log.d(TAG, "打开文件:"+fileUrl)
        var lowerUrl = url.lowercase();
        if (lowerUrl.indexOf(".pdf")>0){
            val intent = Intent(context, PdfViewActivity::class.java)
            intent.putExtra("url",fileUrl);
            context.startActivity(intent);
        }else if (lowerUrl.indexOf(".mp4")>0||lowerUrl.indexOf(".m3u8")>0){
            // The video details go into VideoPlayerViewModel's shared fields before message code 1
            // is posted, so whatever handles that message can read them.
            VideoPlayerViewModel.pendingUrl=fileUrl
            VideoPlayerViewModel.pendingName=name
            // duration is in seconds and is turned into milliseconds: "12" gives 12000, and a
            // non-numeric value such as "abc" falls back to 0.
            try {
                VideoPlayerViewModel.startPosition =duration.toInt()*1000L
            }catch (e:Exception){
                VideoPlayerViewModel.startPosition=0L
            }
            MainWebviewActivity.MHandler.sendEmptyMessage(1);
        }
    }
    /**
     * Hands the url to any app that handles ACTION_VIEW for it. When no app does, the failure is
     * only logged and the page gets no signal.
     */
    @JavascriptInterface
    fun appDownload(url:String){
        var uri = Uri.parse(url);
        var intent = Intent();
        intent.action = Intent.ACTION_VIEW
        intent.data = uri;
        try {
            context!!.startActivity(intent);
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "没有可打开的应用:$url")
        }
    }

    /**
     * Starts the OCR activity only when toPhotoNotiDialog(context) returns true; otherwise nothing
     * starts.
     */
    @JavascriptInterface
    fun scanVin(){
        if (DialogDefault().toPhotoNotiDialog(context)){
            var intent = Intent();
            intent.setClass(context, ActivityOcrPlusActivity::class.java)
            context!!.startActivity(intent);
        }
    }
    /**
     * Passes straight through to LocalStorage and returns null when the key has no value. vinOcr
     * reads from the same store.
     */
    @JavascriptInterface
    fun localStorageGet(key:String):String?{
        return LocalStorage.newInstance.getString(key);
    }
    @JavascriptInterface
    fun localStorageSet(key:String,value:String){
        LocalStorage.newInstance.putString(key, value)
    }
    /**
     * Asks the host screen to open url through message code 31, with the four display flags under
     * the bundle keys the handler reads.
     */
    @JavascriptInterface
    fun openNewUrl(url:String,quickBack:Boolean,enableZoom:Boolean,revolve:Boolean,isPc:Boolean){
        var msg = Message();
        var b = Bundle();
        msg.what=31;
        b.putString("url",url);
        b.putBoolean("quickBack",quickBack);// 是否首行返回
        b.putBoolean("enableZoom",enableZoom) //是否启用缩放
        b.putBoolean("revolve",revolve);// 是否启用竖屏
        b.putBoolean("isPc",isPc);// 是否pc模式
        msg.data = b
        MainWebviewActivity.MHandler.sendMessage(msg)
    }
    /**
     * Posts message code 21 with the page name under the key page.
     */
    @JavascriptInterface
    fun gotoPage(page:String){
        var msg = Message();
        var b = Bundle();
        b.putString("page",page);
        msg.what=21;
        msg.data = b
        MainWebviewActivity.MHandler.sendMessage(msg)
    }


    /**
     * Starts WXEntryActivity with isLogin set to the string "true" rather than a boolean, so the
     * receiver must read it as a string extra.
     */
    @JavascriptInterface
    fun toWxAppLogin(){
        if (!checkApkExist("com.tencent.mm")) {
            Toast.makeText(context, "请安装新版微信",Toast.LENGTH_LONG).show();
            return
        }
        var intent = Intent(context, WXEntryActivity::class.java);
        intent.putExtra("isLogin","true");
        context.startActivity(intent);
    }
    @JavascriptInterface
    fun openXiaochengxu(id:String,path:String){
        if (!checkApkExist("com.tencent.mm")) {
            Toast.makeText(context, "请安装新版微信",Toast.LENGTH_LONG).show();
            return
        }
        WechatFkHelper.openXiaochengxu(id, path);
    }
    /**
     * Passes order and objStr unchanged as extras to WXPayEntryActivity.
     */
    @JavascriptInterface
    fun wxPay(order:String,objStr:String){
        if (!checkApkExist("com.tencent.mm")) {
            Toast.makeText(context, "请安装新版微信",Toast.LENGTH_LONG).show();
            return
        }
        var intent = Intent(context, WXPayEntryActivity::class.java);
        intent.putExtra("order",order);
        intent.putExtra("objStr",objStr);
        context.startActivity(intent);
    }
    /**
     * Looks up a stored image by key and strips a data-URL prefix. For example,
     * "data:image/png;base64,QUJD" is split on commas and "QUJD" is returned. A missing key
     * returns "error1", and a value that does not start with data is returned as it is.
     */
    @JavascriptInterface
    fun vinOcr(key: String):String{
        val base64 =  LocalStorage.newInstance.getString(key) ?: return "error1"
        if(base64.startsWith("data")){
            return base64.split(",")[1];
        }
        return base64;
    }
    @JavascriptInterface
    fun vinOcrbyValue(base64: String):String{
        return "";
    }
    /**
     * The call to WechatFkHelper.shareMini passes path before description, the reverse of this
     * method's own parameter order.
     */
    @JavascriptInterface
    fun shareMini(type:Int,appId:String,title:String,description:String,path:String,url:String,imgUrl:String,withShareTicket:Boolean){
        //0是分享会话,1是分享朋友圈,2是分享收藏
        if (!checkApkExist("com.tencent.mm")) {
            Toast.makeText(context, "请安装新版微信",Toast.LENGTH_LONG).show();
            return
        }
        Log.i("chrome", "调用shareMini:"+path)
        WechatFkHelper.shareMini(type,appId,title,path,description,url,imgUrl,withShareTicket);
        Log.i("chrome", "调用shareMini完成:"+path)
    }
    @JavascriptInterface
    fun shareToWxText(type:Int,title:String,description:String,text:String){
        //type 0是分享会话,1是分享朋友圈,2是分享收藏
        if (!checkApkExist("com.tencent.mm")) {
            Toast.makeText(context, "请安装新版微信",Toast.LENGTH_LONG).show();
            return
        }
        WechatFkHelper.shareText(type, title, description, text);
    }
    @JavascriptInterface
    fun shareToWxWeb(type:Int,title:String,description:String,url:String){
        //type 0是分享会话,1是分享朋友圈,2是分享收藏
        if (!checkApkExist("com.tencent.mm")) {
            Toast.makeText(context, "请安装新版微信",Toast.LENGTH_LONG).show();
            return
        }
        WechatFkHelper.shareWeb(type, title, description, url);
    }
    @JavascriptInterface
    fun openKf(corpId:String,kfUrl:String){
        if (!checkApkExist("com.tencent.mm")) {
            Toast.makeText(context, "请安装新版微信",Toast.LENGTH_LONG).show();
            return
        }
        WechatFkHelper.openKf(corpId, kfUrl);
    }
    /**
     * Passes null for both corpId and kfUrl to WechatFkHelper.openKf, after the same package check
     * as the two-argument overload.
     */
    @JavascriptInterface
    fun openKf(){
        if (!checkApkExist("com.tencent.mm")) {
            Toast.makeText(context, "请安装新版微信",Toast.LENGTH_LONG).show();
            return
        }
        WechatFkHelper.openKf(null, null);
    }
    /**
     * Joins brand, model, OS release and version code with underscores. For example, brand "abc",
     * model "X1", release "13" and version 7 give "abc_X1_Android13_7".
     */
    @JavascriptInterface
    fun devicesInfo():String{
        val manufacturer = Build.BRAND //获取手机品牌
        val model = Build.MODEL // 获取手机型号
        val sdk = Build.VERSION.RELEASE //获取手机系统版本
        return "${manufacturer}_${model}_Android${sdk}_${appVersionCode}";
    }
    @JavascriptInterface
    fun getUUID():String{
        var serial = ""
        // Builds "35" followed by thirteen digits, each being the length of a Build field mod 10.
        // A BOARD of length 7 adds 7 and a MODEL of length 12 adds 2, giving a 15-character
        // string.
        val m_szDevIDShort = "35" + //we make this look like a valid IMEI 15 digits
                Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.HOST.length % 10 + Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 + Build.USER.length % 10 //13 位
        // Build.getSerial throws a SecurityException without the phone-state permission, and the
        // catch then uses ANDROID_ID instead. The UUID's high and low halves are the hash codes of
        // the two strings, so the result stays the same while those values do.
        try {
            serial = Build.getSerial()
            return UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong())
                .toString()
        } catch (exception: Exception) {
            //无法读取serial时使用Android ID
            serial = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
        return UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
    }
    /**
     * Deletes the cache directory on a separate thread and shows the restart dialog without
     * waiting for that thread. Confirming calls System.exit(0), which ends the whole process, so
     * the user must relaunch the app.
     */
    @JavascriptInterface
    fun cleanCache(){
        var cacheDir = context!!.cacheDir.path
        Log.d(TAG, "清理缓存"+cacheDir)
        Thread(Runnable {
            FileHelper.deleteFile(File(cacheDir))
        }).start()
        var builder = AlertDialog.Builder(context)
        builder.setTitle("需要重启");
        builder.setMessage("缓存已清理,请重新启动app");
        //设置正面按钮
        builder.setPositiveButton("确认") { dialog, which -> System.exit(0) }
        builder.show();
    }
    /**
     * Follows the same delete-then-restart flow as cleanCache, through jsCallUpWebCacheDefault,
     * but with a configuration-update message.
     */
    @JavascriptInterface
    fun jsCallUpWebCache(){
        Thread(Runnable {
            jsCallUpWebCacheDefault();
        }).start()
        var builder = AlertDialog.Builder(context)
        builder.setTitle("需要重启");
        builder.setMessage("配置有更新,请重新启动app");
        //设置正面按钮
        builder.setPositiveButton("确认") { dialog, which -> System.exit(0) }
        builder.show();
    }
    /**
     * Confirm deletes the cache on the calling thread before exiting, so the deletion finishes
     * first. Cancel only shows a hint. The neutral button opens support through the no-argument
     * openKf, which still runs the package check.
     */
    fun jsCallUpWebCacheDialog(){
        var builder = AlertDialog.Builder(context)
        builder.setTitle("您需要进行修复么?");
        builder.setMessage("如果您需要修复APP,请点击确定,重新进入APP即可,或者点击取消继续使用APP,感谢您的支持~");
        //设置正面按钮
        builder.setPositiveButton("确认") { dialog, which ->
            jsCallUpWebCacheDefault();
            System.exit(0)
        }
        builder.setNegativeButton("取消") { dialog, which ->
            Toast.makeText(context, "当app出现白屏等异常时请用此工具修复",Toast.LENGTH_LONG).show();
        }
        builder.setNeutralButton("客服",object :DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                openKf();
            }

        })
        builder.show();
    }
    /**
     * Deletes the cache directory synchronously on whatever thread calls it.
     */
    fun jsCallUpWebCacheDefault(){
        var cacheDir = context!!.cacheDir.path
        Log.d(TAG, "清理缓存:"+cacheDir)
        FileHelper.deleteFile(File(cacheDir))
    }
    /**
     * Launches the com.tencent.mm launcher activity by an explicit component.
     * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    fun openWx() {
        if (!checkApkExist("com.tencent.mm")) {
            Toast.makeText(context, "请安装新版微信",Toast.LENGTH_LONG)
                .show();
            return
        }
        val intent = Intent(Intent.ACTION_MAIN)
        val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.component = cmp
        context!!.startActivity(intent)
    }
     /**
      * Returns true only when WechatFkHelper.init() succeeds and the named package is found; a
      * null or empty name returns false. GET_UNINSTALLED_PACKAGES also matches apps that were
      * removed but kept their data.
      */
     fun checkApkExist(packageName: String?): Boolean {
        if (!WechatFkHelper.init()) return false
        if (packageName != null && "" != packageName) {
            try {
                context!!.packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("查找微信",e.message!!);
            }
        }
        return false
    }
    /**
     * Returns the text of the clipboard's first item, or null when the clip is empty or that item
     * has no text, such as an item holding only a URI.
     */
    fun getClipboardContent(): String? {
        // 得到剪贴板管理器
        val clipboardManager = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = clipboardManager.primaryClip
        if (clipData != null && clipData.itemCount > 0) {
            val clipboardItem = clipData.getItemAt(0)
            if (clipboardItem != null && clipboardItem.text != null) {
                val content = clipboardItem.text.toString()
                Log.i(TAG, "剪辑板内容:$content")
                return content
            }
        }
        return null
    }

    /**
     * Computed once when the companion is initialized and shared by getAppVersion and devicesInfo.
     */
    companion object {
        /**
         * 获取app版本号
         */
        var appVersionCode = AndroidTools.getAppVersionCode()
    }

}
