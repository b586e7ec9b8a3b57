/*
 * Handles navigation and load events for the app's WebView, which is hosted in the given
 * FragmentActivity. Page starts and main-frame failures are passed as messages to
 * MainWebviewActivity.MHandler, and failed main frames or script loads set
 * WebViewChromeClient.pendingReload. HTTP error responses are packaged as UserSyncMsg reports and
 * sent through DeviceManager, with CrashHandler supplying device details, message formatting and
 * the timestamp format. Link clicks are intercepted: tel: and sms: links open system apps, a few
 * kinds of URL are dropped, and every other URL is loaded back into the same WebView.
 */
package com.lanlevia.dali.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.lanlevia.dali.bean.UserSyncMsg
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.utils.PermissionUtils

import java.util.Date

class MyWebViewClient(var activity: FragmentActivity) : WebViewClient() {

    private val logTag = "MyWebViewClient"

    fun showToastOnUiThread(activity: Activity, msg: String) {
        // Posting through runOnUiThread lets callers on any thread show the toast.
        activity.runOnUiThread {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun dialPhone(context: Context, activity: Activity, uri: Uri?) {
        val intent = Intent(Intent.ACTION_CALL, uri)
        // The action is replaced before use, so the activity that starts is the dialer with the
        // number filled in, not a direct call.
        intent.action = Intent.ACTION_DIAL
        // Without CALL_PHONE the method only requests the permission and does not start the dialer
        // on this call.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(logTag, "申请权限")
            PermissionUtils.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE))
        } else {
            try {
                // A failure to start, such as no app handling the intent, is caught and shown as a
                // toast instead of escaping the WebView callback.
                ContextCompat.startActivity(context, intent, null)
            } catch (e: Exception) {
                showToastOnUiThread(activity, "此设备不支持拨号")
            }
        }
    }

    fun sendSms(context: Context, activity: Activity, phone: String, msg: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.putExtra("address", phone)
        intent.putExtra("sms_body", msg)
        // The number and text travel as the address and sms_body extras, and this MIME type
        // targets the messaging app.
        intent.type = "vnd.android-dir/mms-sms"
        try {
            ContextCompat.startActivity(context, intent, null)
        } catch (e: Exception) {
            showToastOnUiThread(activity, "此设备不支持发送短信")
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.i(logTag, "页面加载中")
        // Posts what=1001 to the shared handler on every page start, including navigations that
        // shouldOverrideUrlLoading loads into this view.
        MainWebviewActivity.MHandler.sendEmptyMessage(1001)
    }

    override fun onReceivedError(
        view: WebView?,
        webResourceRequest: WebResourceRequest,
        e: WebResourceError?
    ) {
        super.onReceivedError(view, webResourceRequest, e)
        // Only main-frame failures notify the activity, with what=11 and the text under the msg
        // key; subresource failures never send a message.
        if (webResourceRequest.isForMainFrame) {
            //加载页面异常
            WebViewChromeClient.pendingReload = true
            Log.i(logTag, "网页加载失败1")

            val message = Message()
            val data = Bundle()
            data.putString("msg", "请连接网络后重新进入APP")
            message.what = 11
            message.data = data
            MainWebviewActivity.MHandler.sendMessage(message)
        } else {
            val path = webResourceRequest.url.path!!
            if (path.endsWith("js")) {
                WebViewChromeClient.pendingReload = true
                Log.i(logTag, "网页加载失败2：${webResourceRequest.url}")
            }
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(view, request, errorResponse)

        val statusCode = errorResponse.statusCode
        // Any status above 300 is reported, so 404 and 500 are, while 300 itself is not.
        if (statusCode > 300) {
            // A null request ends the method with no log line and no report.
            if (request == null) return
            Log.i(
                logTag,
                "网页加载失败2:$statusCode,${request.url},errorResponse:${errorResponse.reasonPhrase}"
            )
            val msg = UserSyncMsg()
            // The report carries the device sid as uid and tag "2", and its time string ends in a
            // newline.
            msg.uid = DeviceManager.deviceSid
            msg.tag = "2"
            msg.sender = CrashHandler.getOrCreate(activity)?.buildDeviceInfo().toString()
            msg.msg = CrashHandler.getOrCreate(activity)?.formatExceptionMsg("网页加载失败:$statusCode,${request.url}")!!
            msg.time = CrashHandler.dateFormat.format(Date()) + "\n"
            DeviceManager.newInstance.sendSyncMsgAsync(msg)

        }
    }

    override fun onReceivedSslError(
        view: WebView?,
        sslErrorHandler: SslErrorHandler,
        sslError: SslError
    ) {
        // Certificate errors take the default handling, which cancels the load
        super.onReceivedSslError(view, sslErrorHandler, sslError)
    }


    //拦截跳转
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Returning true without loading swallows .apk links, so clicking one starts no download.
        if (url.endsWith(".apk")) {
            return true
        }

        if (url.startsWith("tel:")) {
            val uri = Uri.parse(url)
            dialPhone(view.context, activity, uri)
            return true
        } else if (url.startsWith("sms:")) {
            showToastOnUiThread(activity, "发短信")
            // With limit 2 only the first colon splits, so sms:123?body=hi gives 123?body=hi, then
            // 123 and hi; without ?body= the message is empty.
            val s = url.split(":", limit = 2)
            val s1 = s[1].split("?body=")
            val msg = if (s1.size >= 2) s1[1] else ""
            sendSms(view.context, activity, s1[0], msg)
            return true
        } else if (url.startsWith("mailto:")) {
            return true
        } else if (url.startsWith("baidu")) {
            return true
        } else {
            // Everything else, including http and https, is loaded in this same WebView, and
            // returning true stops the default handling from loading it a second time.
            view.loadUrl(url)
            return true
        }

    }
}
