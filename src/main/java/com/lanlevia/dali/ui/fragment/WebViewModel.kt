/*
 * Drives one WebView taken from a FragmentWebBinding: init must run first to capture the views,
 * then initWeb installs the settings and both clients, and loadWeb starts navigation. A session
 * token in the utoken query parameter is learned from page URLs into defaultToken and added to
 * later page and PDF requests that lack one. Tokenless HTML GET requests are fetched again with
 * OkHttp under the rebuilt URL and that response is handed to the WebView. PDFs also open in
 * PdfViewActivity, and HTTP 401 or 404 on .htm pages raises dialogs that post messages to
 * MainWebviewActivity.MHandler. Full-screen video swaps a custom view into the layout, rotates the
 * activity and hides the system bars.
 */
package com.lanlevia.dali.ui.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModel

import com.airbnb.lottie.LottieAnimationView
import com.lanlevia.dali.databinding.FragmentWebBinding
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.extend.pdf.PdfViewActivity

import java.util.Locale
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request

@Suppress("unused")
class WebViewModel : ViewModel() {
    val TAG = WebViewModel::class.java.simpleName

    var url: String? = null
    private lateinit var webView: WebView
    private lateinit var animationView: LottieAnimationView
    /**
     * Set by init and dereferenced with !! in onProgressChanged, so progress callbacks expect init
     * to have run.
     */
    var progressBar: ProgressBar? = null

    /**
     * Read only inside initWeb, so a change takes effect only if it is made before initWeb is
     * called.
     */
    var enableZoom = false //允许放大缩小
    var quickBack = false
    /**
     * Also read only in initWeb, where it picks the user agent and the final viewport settings.
     */
    var isPc: Boolean = true //使用PC版UA
    var revolve = false
    /**
     * Remembered utoken shared by shouldOverrideUrlLoading and shouldInterceptRequest; blank means
     * no token has been learned yet, and then tokenless requests are passed through untouched.
     */
    var defaultToken: String = ""


    private lateinit var constraintLayout: ConstraintLayout

    //记录自定义的View
    private var mCustomView: View? = null;
    /**
     * Held from onShowCustomView so onHideCustomView can tell the WebView that the full-screen
     * view has gone.
     */
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null;
    /**
     * Set when video goes full screen or the bars are hidden, and cleared only in showSystemUI.
     */
    private var mIsShowVideo = false

    private lateinit var binding: FragmentWebBinding

    /**
     * Every lateinit view field is assigned here, so this must run before initWeb, loadWeb,
     * onWebTryToBack or the system-UI methods.
     */
    fun init(binding: FragmentWebBinding) {
        this.binding = binding
        webView = binding.webView
        progressBar = binding.progressBar
        animationView = binding.avi
        constraintLayout = binding.constraintLayout2
    }

    //处理url
    fun getNewWebResourceRequest(
        url: String,
        request: WebResourceRequest
    ): WebResourceRequest {
        // The wrapper keeps the original request's method, headers and flags, so
        // shouldInterceptRequest can reuse the WebView's own headers for the rebuilt URL.
        return OverrideUrlRequest(url, request)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWeb() {
        val client: WebViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i(TAG, "页面加载完成")
                // The animation acts as a loading indicator: made visible in onPageStarted and
                // hidden again here.
                animationView.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                animationView.visibility = View.VISIBLE
                Log.i(TAG, "页面加载中：$url")
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                //只处理htm页面的错误
                val path = request?.url?.path
                // indexOf is case-sensitive and returns -1 when ".htm" is absent, so ".html" paths
                // match too, while images, scripts and other resources are ignored below.
                val htmPath = path?.indexOf(".htm",0, false)

                if(htmPath!! < 0) {
                    return
                }

                // Only the status code, the context for the dialog and the failing request go on,
                // and the request's own utoken decides the dialog text.
                onMyReceivedHttpError(errorResponse.statusCode, view.context, request!!)
            }

            override fun shouldOverrideUrlLoading(view: WebView?,request: WebResourceRequest?): Boolean {

                //只处理HTML
                if (request?.url?.path?.endsWith(".html") != true) {
                    return super.shouldOverrideUrlLoading(view, request)
                }
                //只处理host包含public的站点
                if (request?.url?.host?.contains("public") != true) {
                    return super.shouldOverrideUrlLoading(view, request)
                }

                //取得token
                val token = request?.url?.getQueryParameter("utoken")
                // A literal "null" in any letter case counts as missing, so utoken=NULL is treated
                // like no token at all.
                val isToken = token != null && token.lowercase(Locale.ROOT) != "null"
                // Only the first token seen on a navigation is kept here; later navigations
                // carrying a different token do not replace it, though shouldInterceptRequest can.
                if (isToken && defaultToken.isBlank()) {
                    defaultToken = token!!
                } else if(!isToken) {
                    Log.i(TAG,"异常请求0:${request?.url?.path}->${request?.url?.query}")
                }
                // Every branch returns the default result, so this method only records or logs and
                // never takes over the navigation.
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldInterceptRequest(
                view: WebView?, request: WebResourceRequest?
            ): WebResourceResponse? {
                //非HTML请求只处理PDF
                if (request!!.url?.path?.endsWith(".html") != true) {
                    //PDF交给PdfViewActivity打开
                    if (request.url?.path?.lowercase(Locale.getDefault())?.endsWith(".pdf") != true) {
                        // Non-HTML, non-PDF requests (images, scripts, styles and the like) go to
                        // the default handling with no token added.
                        return super.shouldInterceptRequest(view, request)
                    }
                    var token = request.url?.getQueryParameter("utoken")

                    var url = request.url.toString()

                    // Without a token of its own, the PDF gets the one remembered from the pages.
                    if (token.isNullOrEmpty()) {
                        // The check is > 0, so an existing query gets "&utoken=" appended; for
                        // example "/doc.pdf" with remembered token T becomes "/doc.pdf?utoken=T".
                        if (url.indexOf("?") > 0) {
                            url = "$url&utoken=$defaultToken"
                        } else {
                            url = "$url?utoken=$defaultToken"
                        }
                    }

                    // Only the tokenised URL is passed to PdfViewActivity under the extra key
                    // "url".
                    Log.i(TAG, "PDF:${request.url?.path}->${request.url?.query}")
                    val intent =Intent(view!!.context, PdfViewActivity::class.java)
                    intent.putExtra("url",url)
                    view.context.startActivity(intent)
                    // The default result lets the WebView go on loading the original PDF request
                    // itself, alongside the activity just started.
                    return super.shouldInterceptRequest(view, request)
                }
                //只处理GET请求
                if(request.method.lowercase(Locale.ROOT) != "get") {
                    // POST and other non-GET HTML requests go to the WebView untouched, since
                    // their body could not be sent again here.
                    return super.shouldInterceptRequest(view, request)
                }

                val token: String? = request.url?.getQueryParameter("utoken")
                // Same rule as in shouldOverrideUrlLoading: a missing parameter or the text "null"
                // in any case means there is no token.
                val isToken = token != null && token.lowercase(Locale.ROOT) != "null"

                //异常显示日志
                if(!isToken) {
                    Log.i(TAG,"异常请求:${request.url?.path}->${request.url?.query}")
                }

                //没有token时附加已记忆的token
                if (!isToken && defaultToken.isNotBlank()) {
                    // The remembered token is placed first and any original query follows it; for
                    // example path "/p.html" with query "id=3" and token T gives
                    // "/p.html?utoken=T&id=3". The fragment is not carried over.
                    var url = request.url.scheme!!.trim() + "://" + request.url.authority + request.url.path!! + "?utoken=" + defaultToken + (request.url.query?.let { "&$it" } ?: "")
                    val r = getNewWebResourceRequest(url,request)
                    Log.i(TAG,"处理新网页:${r.url?.path}->${r.url?.query}")
                    // The WebView ignores a rewritten request, so the page with the token is
                    // loaded here and handed to it; a failed load falls back to the WebView's own.
                    return try {
                        // A new OkHttpClient is built for each call, and execute blocks until the
                        // response arrives, which works because WebView calls
                        // shouldInterceptRequest off the UI thread. Any failure, including a
                        // thrown execute, lands in the catch below.
                        val response = OkHttpClient().newCall(Request.Builder().url(url).headers(r.requestHeaders.toHeaders()).build()).execute()
                        val body = response.body!!
                        // MIME type and charset are split out of OkHttp's content type, because
                        // WebResourceResponse takes them as separate arguments; with no content
                        // type both are null.
                        val type = body.contentType()
                        // WebResourceResponse rejects an empty reason phrase, and OkHttp reports
                        // an empty message for HTTP/2, hence "OK". When a header name repeats,
                        // toMap keeps only its last value.
                        WebResourceResponse(type?.let { "${it.type}/${it.subtype}" }, type?.charset()?.name(), response.code,
                            response.message.ifEmpty { "OK" }, response.headers.toMap(), body.byteStream())
                    } catch (e: Exception) {
                        Log.e(TAG, "加载失败:$url", e)
                        null
                    }
                } else {
                    // A present token overwrites whatever was remembered, unlike
                    // shouldOverrideUrlLoading, which keeps the first.
                    if(!token.isNullOrEmpty()) {
                        //记忆token
                        defaultToken = token
                    }
                }

                // Requests that already carry a token, or arrive while no token is known, are
                // loaded by the WebView itself.
                return super.shouldInterceptRequest(view, request)
            }

            /**
             * SSL证书错误时交给默认处理，取消加载
             */
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError
            ) {
                super.onReceivedSslError(view, handler, error)
            }
        }

        // Installing the client here is what routes every page load through the token logic above,
        // so loadWeb should only be called after initWeb.
        webView.webViewClient = client

        //去掉滚动条
        webView.isHorizontalScrollBarEnabled = false
        //初始化WebView参数
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.fitsSystemWindows = true
        //WebSetting是WebView的一个设置类
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true


        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.domStorageEnabled = true
        webSetting.databaseEnabled = true

        webSetting.cacheMode = WebSettings.LOAD_DEFAULT
        webSetting.blockNetworkImage = false
        webSetting.loadWithOverviewMode = true
        //设置webview支持插件
        webSetting.pluginState = WebSettings.PluginState.ON
        //支持缩放
        webSetting.setSupportZoom(true)

        webSetting.allowFileAccess = true // 允许访问文件

        webSetting.allowFileAccessFromFileURLs = true //允许file URL中的JS访问其他file URL

        webSetting.allowUniversalAccessFromFileURLs = true //允许file URL中的JS访问任意来源

        webSetting.defaultTextEncodingName = "UTF-8"//设置编码格式

        webSetting.allowContentAccess = true // 是否可访问Content Provider的资源，默认值 true

        webSetting.allowFileAccess = true



        // 是否使用宽视口
        webSetting.useWideViewPort = true

        //不支持多窗口
        webSetting.setSupportMultipleWindows(false)

        // This call runs after setSupportZoom(true) above, so enableZoom alone decides whether
        // pinch zoom and the built-in controls work.
        webSetting.setSupportZoom(enableZoom)

        //是否使用宽视口
        webSetting.useWideViewPort = enableZoom

        //启用WebView内置的缩放功能,若为false，则该WebView不可缩放
        webSetting.builtInZoomControls = enableZoom

        //不显示内置缩放控件
        webSetting.displayZoomControls = false


        webSetting.blockNetworkImage = false //允许加载图片

        webSetting.loadsImagesAutomatically = true // 支持自动加载图片

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSetting.safeBrowsingEnabled = true //  是否开启安全模式
        }

        // This overrides the earlier true setting, so in the end scripts cannot open windows
        // automatically.
        webSetting.javaScriptCanOpenWindowsAutomatically = false // 不允许JS自动打开新窗口

        webSetting.setSupportMultipleWindows(false) // 不支持多窗口

        webSetting.allowFileAccess = true // 允许访问文件

        webSetting.setGeolocationEnabled(true) // 启用地理定位


        // HTTPS pages will not load any HTTP subresources under this mode.
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // This branch runs after the viewport and overview settings above, so isPc fixes their
        // final values: false with the desktop user agent, true otherwise, whatever enableZoom is.
        if (isPc) {
            webView.settings.userAgentString =
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36 Edg/126.0.0.0"
            webSetting.useWideViewPort = false
            webSetting.loadWithOverviewMode = false
        } else {
            //WebView适合移动设备
            webSetting.useWideViewPort = true
            webSetting.loadWithOverviewMode = true
        }


        val webChromeClient: WebChromeClient = object : WebChromeClient() {
            /**
             *当WebChromeClient被激活时在UI中声明视频内容。
             * @param view
             * @param callback
             */
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                super.onShowCustomView(view, callback)
                // If a custom view is already showing, the new request is refused by reporting it
                // hidden right away, and the current view stays.
                if (null != mCustomView) {
                    callback.onCustomViewHidden()
                    return
                }
                mCustomView = view
                mIsShowVideo = true
                constraintLayout.addView(mCustomView)
                mCustomViewCallback = callback
                // The WebView is hidden while the custom view sits in constraintLayout in its
                // place.
                webView.visibility =
                    View.GONE
                MainWebviewActivity.activity!!.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE //横屏
                // Bars are hidden on a short delay posted to the current thread's looper, after
                // the orientation request has been made.
                Handler().postDelayed({ hideSystemUI() }, 100)
            }

            /**
             * 当WebChromeClient被激活时在UI中隐藏视频内容。
             */
            override fun onHideCustomView() {
                // Visibility and portrait orientation are restored even when no custom view is
                // recorded, before the early return below.
                webView.visibility = View.VISIBLE
                MainWebviewActivity.activity!!.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                if (mCustomView == null) {
                    return
                }
                mCustomView!!.visibility = View.GONE
                constraintLayout.removeView(mCustomView)
                // Tells the WebView the full-screen view is gone, using the callback stored in
                // onShowCustomView.
                mCustomViewCallback!!.onCustomViewHidden()
                mCustomView = null
                // The longer 400 ms delay brings the bars back only after the removal and the
                // rotation request.
                Handler().postDelayed({ showSystemUI() }, 400)
                super.onHideCustomView()
            }

            /**
             * 自定义进度响应
             * @param view
             * @param newProgress
             */
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar hides; any other value shows it again, so a new load makes it
                // reappear from its first progress report.
                if(newProgress == 100) {
                    //完成进度
                    progressBar!!.visibility = View.GONE
                } else {
                    progressBar!!.visibility = View.VISIBLE
                    progressBar!!.progress = newProgress
                }
            }
        }

        webView.webChromeClient = webChromeClient
    }

    /**
     * Relies on init having set webView, and on initWeb having installed the clients, for the
     * token handling to apply.
     */
    fun loadWeb(url: String) {
        webView.loadUrl(url)
    }

    /**
     * 错误主要提示为登陆和资源文件的404错误
     */
    fun onMyReceivedHttpError(
        code: Int, context: Context, request: WebResourceRequest
    ) {
        val token: String? = request.url?.getQueryParameter("utoken")
        val isToken = token != null && token.lowercase(Locale.ROOT) != "null"

        // Only 401 and 404 raise a dialog; every other status is ignored. Both dialogs can be
        // closed only with their buttons, because they are not cancelable.
        when (code) {
            401 -> {
                AlertDialog.Builder(context).apply {
                    // The wording depends on whether the failing request carried a token: present
                    // means the login failed, absent means the user is not logged in.
                    setTitle(if (isToken) "授权失败" else "没有授权")
                    setMessage(if (isToken) "请重新登陆或咨询客服" else "没有授权，请先登陆或咨询客服")
                    setCancelable(false)
                    setPositiveButton("确定") { _, _ ->
                        if (isToken) {
                            // Message 33 is sent when the request had a token and 32 when it had
                            // none; what each does is decided by MHandler.
                            MainWebviewActivity.MHandler.sendEmptyMessage(33)
                        } else {
                            MainWebviewActivity.MHandler.sendEmptyMessage(32)
                        }
                    }
                    setNegativeButton("忽略") { dialog, _ ->
                        dialog.dismiss()
                    }
                    show()
                }
            }
            404 -> {
                AlertDialog.Builder(context).apply {
                    setTitle("文件不存在")
                    setMessage("文件或在上传中，请稍后再试或联系客服进行咨询")
                    setCancelable(false)
                    setPositiveButton("确定") { _, _ ->
                        MainWebviewActivity.MHandler.sendEmptyMessage(32)
                    }
                    setNegativeButton("忽略") { dialog, _ ->
                        dialog.dismiss()
                    }
                    show()
                }
            }
            else -> return
        }
    }

    /**
     * 尝试返回
     *
     * @return true:已返回上一页
     */
    fun onWebTryToBack(): Boolean {
        // Returns true only when the WebView had history and went back, so a caller can handle the
        // back press some other way when this returns false.
        var back = false
        if (webView.canGoBack()) {
            Log.i(TAG, "web-返回")
            webView.goBack()
            back = true
        }
        return back
    }

    fun hideSystemUI() {
        mIsShowVideo = true
        val window: Window?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above the window stops fitting the system windows, so the custom view
            // can draw under the hidden bars.
            window = MainWebviewActivity.activity?.window
            if (window != null) {
                WindowCompat.setDecorFitsSystemWindows(
                    window,
                    false
                )
            }
            val windowInsetsController =
                MainWebviewActivity.activity?.window?.let {
                    WindowInsetsControllerCompat(
                        it, constraintLayout
                    )
                }
            windowInsetsController?.hide(WindowInsetsCompat.Type.systemBars())
            // The bars stay hidden but can be swiped in for a moment without leaving full screen.
            windowInsetsController?.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
        } else {
            // Older releases get full screen through the window flag instead, which showSystemUI
            // clears again.
            MainWebviewActivity.activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun showSystemUI() {
        val window: Window?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window = MainWebviewActivity.activity?.window
            if (window != null) {
                WindowCompat.setDecorFitsSystemWindows(
                    window,
                    true
                )
            }
            val windowInsetsController =
                MainWebviewActivity.activity?.window?.let {
                    WindowInsetsControllerCompat(
                        it, constraintLayout
                    )
                }
            // Undoes hideSystemUI: decor fitting is restored and the system bars are shown again.
            windowInsetsController?.show(WindowInsetsCompat.Type.systemBars())
        } else {
            MainWebviewActivity.activity?.window
                ?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // mIsShowVideo is cleared only here, after the bars are back.
        mIsShowVideo = false
    }
}
