/*
 * Exposes native features to page script: each @JavascriptInterface method is called from the
 * WebView's JavaScript with plain strings, numbers and booleans, and either returns a value or
 * acts on the Activity the bridge was built with. Work that the hosting MainWebviewActivity must
 * do is not done here. Instead it is posted as a Message, with a what code and a Bundle, to
 * MainWebviewActivity.MHandler, so the Bundle keys set here must match what that handler reads.
 * Scanners are started for result with the companion's request codes, so their answers return to
 * that same Activity. Every WechatHelper call first passes checkApkExist. App-wide values such as
 * the version and bar heights live in the companion and are shared by all bridges.
 */
package com.lanlevia.dali.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat

import com.lanlevia.dali.R
import com.lanlevia.dali.bean.ImMessage
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.dali.ui.fragment.VideoPlayerViewModel
import com.lanlevia.dali.wxapi.WXEntryActivity
import com.lanlevia.dali.wxapi.WXPayEntryActivity
import com.lanlevia.extend.pdf.PdfViewActivity
import com.lanlevia.extend.qrcode.QRCodeScanActivity
import com.telnero.utils.StatusBarUtils
import com.lanlevia.utils.DialogDefault
import com.lanlevia.utils.LocalStorage
import com.google.gson.Gson
import com.lanlevia.extend.ocr.ActivityOcrPlusActivity
import com.lanlevia.extend.ocr.PaddleocrHelper
import com.telnero.plate.activity.PlateScanActivity

import java.io.File
import java.net.URLEncoder
import java.util.Locale

class JsBridge {
    /**
     * 一个Bridge就是一个Activity对象
     */
    private var activity: Activity? = null
    /**
     * Tag used for most of this bridge's Log calls; a few methods log under their own tags.
     */
    private var logTag: String = "JsBridge"
    private var mainHandler: Handler? = null


    /**
     * Read-only view of the Activity passed to the constructor, so outside code can reach it
     * without being able to replace it.
     */
    val context: Activity?
        get() = this.activity

    /**
     * The Activity is held for the bridge's whole life, and every method that ends in `activity!!`
     * relies on it having been set here.
     */
    constructor(context: Activity, ) {
        this.activity = context
        this.mainHandler = Handler(Looper.getMainLooper())

    }

    @JavascriptInterface
    fun getUUID(): String {
        // The privacy flag is read from the same LocalStorage that localStorageSet writes to, so
        // the page itself can influence this branch.
        val storage = LocalStorage.newInstance
        if (!storage.getBoolean("isAllowPrivacy")) {
            // Until the isAllowPrivacy flag is true, DeviceManager.deviceSid is forced to a fixed
            // value before the UUID is built, so getDeviceUuid works from that value rather than a
            // device one.
            DeviceManager.deviceSid = "000000"
        }
        return DeviceInfoUtils.getDeviceUuid(this.activity!!)
    }

    @JavascriptInterface
    fun exit(needTip: Boolean) {
        // With needTip false the process ends at once. With needTip true the dialog has only a
        // confirm button, and dismissing it any other way leaves the app running.
        if (!needTip) {
            System.exit(0)
        } else {
            val alerDlg = AlertDialog.Builder(this.activity)
            alerDlg.setTitle("是否退出")
            alerDlg.setMessage("是否退出")
            alerDlg.setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which -> System.exit(0) })
            alerDlg.show()
        }
    }

    @JavascriptInterface
    fun showAd(adType: String, funcTag: String) {
        // Sends message 43 to the activity's handler, with the page's adType and funcTag passed
        // through unchanged under those two keys.
        val message = Message()
        val bundle = Bundle()
        message.what = 43
        bundle.putString("adType", adType)
        bundle.putString("funcTag", funcTag)
        message.data = bundle
        MainWebviewActivity.MHandler.sendMessage(message)
    }

    @JavascriptInterface
    fun noti(type: Int, title: String, msg: String) {
        Log.i(logTag, "通知:$msg")
        // Tapping any of these notifications opens MainWebviewActivity.
        var intent = Intent(this.activity, MainWebviewActivity::class.java)
        // Built on first use, so the extras that type 2 adds are in it.
        val pendingIntent by lazy {
            // The request code is the current time in milliseconds cut to an Int. Distinct codes
            // keep each notification from sharing, and so overwriting, another's PendingIntent,
            // since extras alone do not make two PendingIntents different.
            PendingIntent.getActivity(
                this.activity, System.currentTimeMillis().toInt(), intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
        // Only types 0 to 3 send anything; any other value returns silently.
        when (type) {
            3 -> NotificationHelper.getInstance().sendAdNotification(title, msg, pendingIntent)
            2 -> {
                // For type 2, msg must be JSON for ImMessage. The notification title comes from
                // its funame, the body is fixed text, and the title argument is not used.
                val imMessage = Gson().fromJson(msg, ImMessage::class.java)
                val group = imMessage.getGroup()
                // The group id goes in as a Long under in_group, so whatever reads it back must
                // ask for a long.
                intent.putExtra("in_group", group.toLong())
                intent.putExtra("in_group2", "test")
                NotificationHelper.getInstance().sendMsgNotification(imMessage.getFuname(), "收到新消息,点击查看", pendingIntent)
            }

            1 -> NotificationHelper.getInstance().sendHighNotification(title, msg, pendingIntent)
            0 -> NotificationHelper.getInstance().sendLowNotification(title, msg, pendingIntent)
        }
    }

    @JavascriptInterface
    fun notiPlus(type: Int, title: String, msg: String, date: String) {
        Log.i(logTag, "通知:$msg, $date")
        // Unlike noti, the date string always travels as the _date_ extra, and type 2 uses the
        // caller's own title and msg.
        val intent = Intent(this.activity, MainWebviewActivity::class.java)
        intent.putExtra("_date_", date)
        val pendingIntent = PendingIntent.getActivity(
            this.activity, System.currentTimeMillis().toInt(), intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        when (type) {
            3 -> NotificationHelper.getInstance().sendAdNotification(title, msg, pendingIntent)
            2 -> NotificationHelper.getInstance().sendMsgNotification(title, msg, pendingIntent)
            1 -> NotificationHelper.getInstance().sendHighNotification(title, msg, pendingIntent)
            0 -> NotificationHelper.getInstance().sendLowNotification(title, msg, pendingIntent)
        }
    }

    @JavascriptInterface
    fun netError() {
        // Posts message 11 with no delay, the same as sending it at once.
        MainWebviewActivity.MHandler.sendEmptyMessageDelayed(11, 0)
    }

    @JavascriptInterface
    fun gotoPage(page: String) {
        // Sends message 21 carrying the page string under the key "page".
        val message = Message()
        val bundle = Bundle()
        bundle.putString("page", page)
        message.what = 21
        message.data = bundle
        MainWebviewActivity.MHandler.sendMessage(message)
    }

    @JavascriptInterface
    fun cleanCache() {
        val path = this.activity!!.cacheDir.path
        Log.d(this.logTag, "清理缓存$path")
        // Deletion runs on a new thread, so the dialog appears without waiting for it to finish.
        Thread(Runnable { FileHelper.deleteFile(File(path)) }).start()
        val alerDlg = AlertDialog.Builder(this.activity)
        alerDlg.setTitle("需要重启")
        alerDlg.setMessage("缓存已清理,请重新启动app")
        // Confirming ends the process. The dialog can still be dismissed, which leaves the app
        // running on a partly cleared cache.
        alerDlg.setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which -> System.exit(0) })
        alerDlg.show()
    }

    @JavascriptInterface
    fun jsCallUpWebCache() {
        // Unlike cleanCache, this dialog cannot be cancelled, so the only way out is confirming,
        // which ends the process.
        Thread(Runnable { this.jsCallUpWebCacheDefault() }).start()
        val alerDlg = AlertDialog.Builder(this.activity)
        alerDlg.setTitle("需要重启")
        alerDlg.setMessage("配置有更新,请重新启动app")
        alerDlg.setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which -> System.exit(0) })
        alerDlg.setCancelable(false)
        alerDlg.show()
    }

    /**
     * js调用app,默认清理缓存方式
     */
    @JavascriptInterface
    fun jsCallUpWebCacheDefault() {
        val path = this.activity!!.cacheDir.path
        Log.d(this.logTag, "清理缓存:$path")
        val file = File(path)
        // Runs on the calling thread and deletes the whole cacheDir through FileHelper.deleteFile.
        FileHelper.deleteFile(file)
    }

    @JavascriptInterface
    fun jsCallUpWebCacheDialog() {
        val alerDlg = AlertDialog.Builder(this.activity)
        alerDlg.setTitle("您需要进行修复么?")
        alerDlg.setMessage("如果您需要修复APP,请点击确定,重新进入APP即可,或者点击取消继续使用APP,感谢您的支持~")
        // Here the cache is cleared on the click thread, before exit, so deletion finishes before
        // the process ends.
        alerDlg.setPositiveButton("确认", DialogInterface.OnClickListener { dialog, which ->
            jsCallUpWebCacheDefault();
            System.exit(0)
        })
        alerDlg.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
            Toast.makeText(
                activity,
                "当app出现白屏等异常时请用此工具修复",
                Toast.LENGTH_LONG
            ).show()
        })
        // The support button calls openKf with two empty strings, so it still passes through the
        // checkApkExist gate.
        alerDlg.setNeutralButton("客服", DialogInterface.OnClickListener { dialog, which ->
            openKf("", "")
        })
        alerDlg.show()
    }

    /**
     * 扫一扫车架号
     */
    @JavascriptInterface
    fun scanVin() {
        // Returns quietly when the camera check returns false. The result of the location check
        // below is not used to decide anything.
        if (DialogDefault().checkCameraPermission(this.activity!!) == false) return
        val intent = Intent(this.activity, ActivityOcrPlusActivity::class.java)
        DialogDefault().checkLocationPermission(this.activity!!)
        // The recognised VIN comes back to the activity's onActivityResult under VIN_SCAN_REQUEST.
        activity!!.startActivityForResult(intent, VIN_SCAN_REQUEST)
    }

    /**
     * 扫一扫车牌
     */
    @JavascriptInterface
    fun scanCarPlate() {
        if (DialogDefault().checkCameraPermission(this.activity!!) == false) return
        val intent = Intent(this.activity, PlateScanActivity::class.java)
        // The plate result comes back under PLATE_SCAN_REQUEST.
        activity!!.startActivityForResult(intent, PLATE_SCAN_REQUEST)
    }

    @JavascriptInterface
    fun scanQr(funname: String, tag: String) {
        if (DialogDefault().checkCameraPermission(this.activity!!) == false) return

        // 创建Activity动画选项
        val options: ActivityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(
            this.activity!!,
            R.anim.scan_left,
            R.anim.zoom_out
        )

        // 创建Intent并添加数据
        val intent = Intent(this.activity, QRCodeScanActivity::class.java)
        // Both the tag and the function name are handed to the scanner so they can travel back
        // with the result under QR_SCAN_REQUEST.
        intent.putExtra("tag", tag)
        intent.putExtra("func", funname)

        // 使用ActivityCompat.startActivityForResult传递动画选项
        ActivityCompat.startActivityForResult(
            this.activity!!,
            intent,
            QR_SCAN_REQUEST,
            options.toBundle()
        )
    }

    /**
     * Runs the VIN recognition on the picture (Base64, with or without its data-URL prefix) and
     * returns the VIN, or "" when none is found.
     */
    @JavascriptInterface
    fun vinOcrbyValue(base64: String): String {
        // For "data:image/png;base64,AAAA" only "AAAA" is decoded. Input with no comma is decoded
        // whole.
        val bytes = Base64.decode(base64.substringAfter(","), Base64.DEFAULT)
        // If the bytes do not form an image, decodeByteArray gives null and the call returns "".
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return ""
        // Only a 17-character result is a VIN, as the scanner takes it.
        return PaddleocrHelper.getInstance(activity)?.runOCR(bitmap)?.takeIf { it.length == 17 } ?: ""
    }

    @JavascriptInterface
    fun vinOcr(key: String): String {
        var result: String
        val storage = LocalStorage.newInstance
        val base64str: String? = storage.getString(key)
        if (base64str == null) {
            return "error1"
        }
        // A stored value such as "data:image/jpeg;base64,QUJD" yields "QUJD", the part between the
        // first and second comma. Any other value is returned as it is.
        if (base64str.startsWith("data")) {
            val list = base64str.split(",")
            result = list[1]
        } else {
            result = base64str
        }
        return result
    }

    @JavascriptInterface
    fun openSystemWeb(url: String) {
        // Hands the URL to whichever app handles ACTION_VIEW for it, usually the system browser.
        val uri = Uri.parse(url)
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.setData(uri)
        this.activity!!.startActivity(intent)
    }

    /**
     * 打开pdf或者视频文件
     */
    @JavascriptInterface
    fun openFile(url: String, name: String) {
        // Starts videos from zero by passing "0" as the duration.
        openFileP(url, name, "0")
    }

    @JavascriptInterface
    fun openFileP(url: String, name: String, duration: String) {
        var downloadUrl = url
        if (!url.startsWith("http")) {
            downloadUrl = "https://" + url
        }
        Log.d(this.logTag, "打开文件:" + downloadUrl)
        // The type is chosen from the URL as given, in lowercase, and the extension may appear
        // anywhere after the first character, so "a.PDF?x=1" opens the PDF viewer. URLs that are
        // neither PDF nor video do nothing.
        if (url.lowercase(Locale.ROOT).indexOf(".pdf") > 0) {
            val intent = Intent(this.activity, PdfViewActivity::class.java)
            intent.putExtra("url", downloadUrl)
            this.activity!!.startActivity(intent)
        } else if (url.lowercase(Locale.ROOT).indexOf(".mp4") > 0 || url.lowercase(Locale.ROOT)
                .indexOf(".m3u8") > 0
        ) {
            // The static pending fields are filled before message 1 is sent, so the handler finds
            // them set when it runs.
            VideoPlayerViewModel.pendingUrl = downloadUrl
            VideoPlayerViewModel.pendingName = name
            try {
                // Duration is in whole seconds, so "90" gives 90000 ms. A value such as "1.5" or
                // "" fails toInt and falls back to 0.
                val durationMs: Long = duration.toInt() * 1000L
                VideoPlayerViewModel.startPosition = durationMs
            } catch (e: Exception) {
                VideoPlayerViewModel.startPosition = 0L
            }
            MainWebviewActivity.MHandler.sendEmptyMessage(1)
        }
    }

    @JavascriptInterface
    fun openWx() {
        // Checks that the package is installed before starting its launcher activity in a new
        // task.
        if (!this.checkApkExist("com.tencent.mm")) {
            Toast.makeText(this.activity, "请安装新版微信", Toast.LENGTH_LONG).show()
            return
        }
        val intent = Intent(Intent.ACTION_MAIN)
        intent.setComponent(
            ComponentName(
                "com.tencent.mm",
                "com.tencent.mm.ui.LauncherUI"
            )
        )
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.activity!!.startActivity(intent)
    }

    @JavascriptInterface
    fun openXiaochengxu(id: String, path: String) {
        if (!this.checkApkExist("com.tencent.mm")) {
            Toast.makeText(this.activity, "请安装新版微信", Toast.LENGTH_LONG).show()
            return
        }
        // The id and path go to WechatHelper unchanged.
        WechatHelper.launchMiniProgram(id, path)
    }

    @JavascriptInterface
    fun appDownload(url: String) {
        // Same handling as openSystemWeb: the download URL is opened by whatever app handles
        // ACTION_VIEW.
        val uri = Uri.parse(url)
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.setData(uri)
        this.activity!!.startActivity(intent)
    }

    @JavascriptInterface
    fun check() {
    }

    @JavascriptInterface
    fun shareMini(
        scene: Int,
        appId: String,
        title: String,
        description: String,
        path: String,
        url: String,
        imgUrl: String,
        netImg: Boolean
    ) {
        if (!this.checkApkExist("com.tencent.mm")) {
            Toast.makeText(activity, "请安装新版微信", Toast.LENGTH_LONG).show()
            return;

        }
        Log.i("chrome", "调用shareMini:$path")
        // The two logs around this call mark its start and end under the tag "chrome".
        WechatHelper.shareMiniProgram(scene, appId, title, path, description, url, imgUrl, netImg)
        Log.i("chrome", "调用shareMini完成:$path")
    }

    @JavascriptInterface
    fun toWxAppLogin() {
        if (!this.checkApkExist("com.tencent.mm")) {
            Toast.makeText(activity, "请安装新版微信", Toast.LENGTH_LONG).show()
            return;

        }
        val intent = Intent(this.activity, WXEntryActivity::class.java)
        // The flag is passed as the string "true", not a Boolean, so the receiver must read it
        // with getStringExtra.
        intent.putExtra("isLogin", "true")
        this.activity!!.startActivity(intent)
    }

    @JavascriptInterface
    fun checkApkExist(packageName: String?): Boolean {
        // WechatHelper.isWxAppInstalled is checked first, so a false there returns false for any
        // packageName. Only after that are null, empty and not-installed names rejected.
        if (!WechatHelper.isWxAppInstalled()) {
            return false
        }

        if (packageName == null || "" == packageName) return false
        try {
            // getApplicationInfo throws NameNotFoundException for a package it cannot see, which
            // is turned into false.
            this.activity!!.packageManager.getApplicationInfo(packageName, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("查找微信", e.message!!)
            return false
        }
    }

    @JavascriptInterface
    fun setStatusBarDefaultColor(hex: Int) {
        setStatusBarColor(hex)
    }

    @JavascriptInterface
    fun setStatusBarColor(hex: Int) {
        // JavascriptInterface calls arrive on a WebView background thread, so the view change is
        // posted to the UI thread. Nothing happens when activity is null.
        activity?.runOnUiThread { StatusBarUtils.setColor(activity, hex) }
    }

    @JavascriptInterface
    fun localStorageSet(key: String, value: String) {
        // Shares its store with vinOcr, fullWindows and the privacy flag read by getUUID, so keys
        // written from the page can affect those methods.
        LocalStorage.newInstance.putString(key, value)
    }

    @JavascriptInterface
    fun localStorageGet(key: String): String? {
        return LocalStorage.newInstance.getString(key)
    }

    @JavascriptInterface
    fun useCamera(): Boolean {
        // With no Activity the answer is true without any check. Otherwise it is the camera
        // check's result, with a toast when that is false.
        if (this.activity == null) {
            return true
        }

        if (DialogDefault().checkCameraPermission(this.activity!!) == true) {
            return true
        } else {
            Toast.makeText(activity, "宝,这个操作需要摄像头哦", Toast.LENGTH_LONG).show()
            return false
        }
    }

    @JavascriptInterface
    fun openNewUrl(
        url: String,
        quickBack: Boolean,
        enableZoom: Boolean, revolve: Boolean,
        isPc: Boolean
    ) {
        // Sends message 31; each display option travels as a Boolean under its own key, next to
        // the url.
        val message = Message()
        val bundle = Bundle()
        message.what = 31
        bundle.putString("url", url)
        bundle.putBoolean("quickBack", quickBack)
        bundle.putBoolean("enableZoom", enableZoom)
        bundle.putBoolean("revolve", revolve)
        bundle.putBoolean("isPc", isPc)
        message.data = bundle
        MainWebviewActivity.MHandler.sendMessage(message)
    }

    @JavascriptInterface
    fun openLink(schema: String, url: String) {
        val uri: Uri = Uri.parse(schema + URLEncoder.encode(url))
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity!!.startActivity(intent)
    }

    /**
     * 跳转到微信客服
     */
    @JavascriptInterface
    fun openKf(corpId: String, kfUrl: String) {
        if (!this.checkApkExist("com.tencent.mm")) {
            Toast.makeText(activity, "请安装新版微信", Toast.LENGTH_LONG).show()
            return;

        }
        // Both values go to WechatHelper unchanged, including the empty strings passed from
        // jsCallUpWebCacheDialog.
        WechatHelper.openCustomerService(corpId, kfUrl)
    }

    @JavascriptInterface
    fun getAppVersion(): Int {
        // These three getters return the companion values the host set, or the defaults until it
        // does.
        return appVersion
    }

    @JavascriptInterface
    fun bottomBarHeight(): Int {
        return bottomBarHeight
    }

    @JavascriptInterface
    fun getStatusHeight(): Int {
        return statusHeight
    }

    @JavascriptInterface
    fun getClipboar() {
        if (activity != null) {
            // The text goes back through message 42 under the key "clipboar", with null turned
            // into "" so the Bundle value is never null. Nothing is sent when activity is null.
            var backTxt = getClipboardContent()
            if (backTxt == null) {
                backTxt = "";

            }
            val message = Message()
            val bundle = Bundle()
            message.what = 42
            bundle.putString("clipboar", backTxt)
            message.data = bundle
            MainWebviewActivity.MHandler.sendMessage(message)
        }
    }

    @JavascriptInterface
    fun getClipboardContent(): String? {
        val clipboardManager = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipboardData = clipboardManager.primaryClip

        // Only the first clip item is read, and a clip with no text, such as a URI-only item,
        // gives null.
        if (clipboardData != null && clipboardData.itemCount > 0) {
            val item = clipboardData.getItemAt(0)
            val text = item?.text
            if (text != null) {
                val content = text.toString()
                Log.i(this.logTag, "剪辑板内容:" + content)
                return content
            }
        }

        return null
    }

    /**
     * 打印html内容
     */
    @JavascriptInterface
    fun showHTML(html: String?) {
        Log.i("HTML内容", html!!)
    }

    /**
     * 支付
     */
    @JavascriptInterface
    fun wxPay(order: String, objStr: String) {
        if (!this.checkApkExist("com.tencent.mm")) {
            Toast.makeText(activity, "请安装新版微信", Toast.LENGTH_LONG).show()
            return;

        }
        val intent = Intent(this.activity, WXPayEntryActivity::class.java)
        // Both values are handed over as strings without parsing; WXPayEntryActivity reads them
        // under these keys.
        intent.putExtra("order", order)
        intent.putExtra("objStr", objStr)
        this.activity!!.startActivity(intent)
    }

    /**
     * 发送图片给微信
     */
    @JavascriptInterface
    fun shareToWxImage(scene: Int, title: String, description: String, url: String) {
        if (!this.checkApkExist("com.tencent.mm")) {
            Toast.makeText(activity, "请安装新版微信", Toast.LENGTH_LONG).show()
            return;

        }
        // The three share methods differ only in which WechatHelper call they make; scene is
        // passed through unchanged.
        WechatHelper.shareImage(scene, title, description, url)
    }

    /**
     * 发送网站给微信
     */
    @JavascriptInterface
    fun shareToWxWeb(scene: Int, title: String, description: String, url: String) {
        if (!this.checkApkExist("com.tencent.mm")) {
            Toast.makeText(activity, "请安装新版微信", Toast.LENGTH_LONG).show()
            return;

        }
        WechatHelper.shareWebpage(scene, title, description, url)
    }

    /**
     * 发送文字给微信
     */
    @JavascriptInterface
    fun shareToWxText(scene: Int, title: String, description: String, text: String) {
        if (!this.checkApkExist("com.tencent.mm")) {
            Toast.makeText(activity, "请安装新版微信", Toast.LENGTH_LONG).show()
            return;

        }
        WechatHelper.shareText(scene, title, description, text)
    }

    @JavascriptInterface
    fun fullWindows() {
        val storage = LocalStorage.newInstance
        // The flag is saved before message 7 is posted, so it is in place for the handler and for
        // any later read of isFullWindows.
        storage.putString("isFullWindows", "true")
        MainWebviewActivity.MHandler.sendEmptyMessage(7);
    }

    @JavascriptInterface
    fun devicesInfo(): String { 
        // Joins device facts with the bridge's version, e.g. brand "acme", model "X1", release
        // "13" and version 120 give "acme_X1_Android13_120".
        return (Build.BRAND + "_" + Build.MODEL + "_Android" + Build.VERSION.RELEASE + "_"
                + getAppVersion())
    }

    @JavascriptInterface
    fun setToken(token: String) {
        Log.d(this.logTag, "设置token")
    }

    companion object {

        /**
         * Static counterpart of getAppVersion, for callers that hold no bridge.
         */
        fun currentAppVersion(): Int {
            return appVersion
        }

        /**
         * The host sets these values once. Being companion state, they are seen by every JsBridge
         * instance.
         */
        fun setAppVersion(appVersion: Int) {
            JsBridge.appVersion = appVersion
        }

        fun setBottomBarHeight(bottomBarHeight: Int) {
            JsBridge.bottomBarHeight = bottomBarHeight
        }

        fun setStatusHeight(statusHeight: Int) {
            JsBridge.statusHeight = statusHeight
        }

        /**
         * Holds DeviceInfoUtils.defaultVersionCode until setAppVersion replaces it.
         */
        private var appVersion: Int = DeviceInfoUtils.defaultVersionCode
        private var bottomBarHeight: Int = 0
        private var statusHeight: Int = 0
        /**
         * Request codes the host activity's onActivityResult must match to tell the VIN, plate and
         * QR scanner results apart.
         */
        public val VIN_SCAN_REQUEST = 101
        public val PLATE_SCAN_REQUEST = 102
        public val QR_SCAN_REQUEST = 103
        const val DEFAULT_CODE = 8
        val funNameKey = "funname"
    }
}
