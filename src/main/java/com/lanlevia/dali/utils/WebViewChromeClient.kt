/*
 * A WebChromeClient that handles HTML5 fullscreen video by swapping the WebView for the page's
 * custom view inside the ConstraintLayout. It forces landscape and hides the system bars, then
 * undoes this with portrait orientation and a bar restore delayed by 400 ms. It also grants
 * geolocation to every origin and holds the page's file-chooser callback until
 * deliverFileChooserResult answers it. When loading reaches 100 it posts message 1002 or 1003 to
 * MainWebviewActivity's handler after 500 ms, choosing by pendingReload.
 */
package com.lanlevia.dali.utils

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.utils.PhotoChooser

class WebViewChromeClient(
    var activity: FragmentActivity,
    private var constraintLayout: ConstraintLayout,
    private var webView: WebView
): WebChromeClient() {
    private val logTag = "MyWebChromeClient"
    /**
     * customView and customViewCallback are set together in onShowCustomView and cleared when the
     * view is hidden, so a non-null customView means fullscreen video is showing.
     */
    var customViewCallback: CustomViewCallback? = null
    var customView: View? = null
    var isFullscreen = false
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * On API 30 and newer the insets controller hides the bars, and a swipe brings them back
     * briefly; older levels use the FLAG_FULLSCREEN window flag.
     */
    fun enterFullscreen() {
        isFullscreen = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }
            activity.window?.let {
                WindowInsetsControllerCompat(
                    it,
                    constraintLayout
                ).apply {
                    hide(WindowInsetsCompat.Type.systemBars())
                    systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
        } else {
            activity.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) // 全屏显示,隐藏状态栏
        }
    }
    fun exitFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window?.let { WindowCompat.setDecorFitsSystemWindows(it, true) }
            activity.window?.let {
                WindowInsetsControllerCompat(
                    it,
                    constraintLayout
                ).apply {
                    show(WindowInsetsCompat.Type.systemBars())
                }
            }

        } else {
            activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        isFullscreen = false
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback
    ) {
        // Allows the request from any origin, and retain=false keeps the grant from being
        // remembered past the current session.
        callback.invoke(origin, true, false)
    }

    override fun onHideCustomView() {
        //退出全屏
        webView.visibility = View.VISIBLE
        // 恢复竖屏
        activity.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Visibility and portrait orientation are restored even when no custom view is showing;
        // only the teardown below needs one.
        if (customView == null) return
        customView!!.visibility = View.GONE
        constraintLayout.removeView(customView)
        // Tells the WebView its custom view is gone; the callback is non-null here because it is
        // stored alongside customView.
        customViewCallback!!.onCustomViewHidden()
        customView = null
        // Handler() binds to the calling thread's looper. The system bars come back 400 ms later
        // through the static helper.
        Handler().postDelayed({ exitFullscreenDelayed(this) }, 400)
        super.onHideCustomView()
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (newProgress == 100) {
            Log.i(logTag, "页面加载完成：$pendingReload, ${view?.url}")
            if (pendingReload) {
                MainWebviewActivity.MHandler.sendEmptyMessageDelayed(1003, 500)
            } else {
                MainWebviewActivity.MHandler.sendEmptyMessageDelayed(1002, 500)
            }
        }
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        super.onShowCustomView(view, callback)
        // A second custom view while one is showing is refused at once through its own callback.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        constraintLayout.addView(customView)
        isFullscreen = true
        customViewCallback = callback
        webView.visibility = View.GONE
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        enterFullscreen()
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        Log.d(logTag, "openFileChooser 5.0+")
        this.filePathCallback = filePathCallback
        // Returning true below commits the app to answering filePathCallback. The dismiss lambda
        // answers with null, which gives the page an empty result and frees the callback, while
        // uploadUri keeps the Uri the dialog returns.
        uploadUri = PhotoChooser.showImageSourceDialog(activity) { deliverFileChooserResult(null) }
        return true
    }

    /**
     * Clearing after delivery means each chooser is answered at most once; later calls do nothing
     * until the next onShowFileChooser.
     */
    fun deliverFileChooserResult(uris: Array<Uri>?) {
        filePathCallback?.onReceiveValue(uris)
        filePathCallback = null
    }

    companion object {
        /**
         * Companion fields are shared by every instance of this client.
         */
        var pendingReload = false
        var uploadUri: Uri? = null

        fun exitFullscreenDelayed(client: WebViewChromeClient) {
            client.exitFullscreen() // 退出全屏
        }
    }
}
