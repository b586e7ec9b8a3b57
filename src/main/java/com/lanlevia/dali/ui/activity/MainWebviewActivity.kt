/*
 * Hosts the app's main WebView screen and routes commands to it. Other code posts numbered
 * messages to the main-thread handler published as MHandler, and handleMessage switches between
 * the WebView and a fragment container (video player, secondary web page, error page), forwards
 * payment, login, clipboard and video-time data to MainWebViewModel, and starts ads. The four ad
 * loaders share one pattern: return unless MyApplication.adReady is set, skip when the last show
 * time stored in the ad_timing_prefs SharedPreferences is too recent (loadSplash can be forced
 * past this), show a loading animation while the ad SDK runs, and pass outcomes back through
 * setAdRes. onCreate must run first, because it assigns the views, the preferences and the static
 * MHandler and activity that the handler and loaders use.
 */
package com.lanlevia.dali.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Insets
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.StrictMode
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.ads.admob.bean.FeedPosition
import com.ads.admob.bean.RewardPosition
import com.airbnb.lottie.LottieAnimationView
import com.lanlevia.dali.MyApplication
import com.lanlevia.dali.databinding.ActivityWebviewBinding
import com.lanlevia.dali.service.WebServer
import com.lanlevia.dali.ui.base.BaseActivity
import com.lanlevia.dali.ui.dialog.SqAddFloatView
import com.lanlevia.dali.ui.fragment.AdViewFragmennt
import com.lanlevia.dali.ui.fragment.VideoPlayerFragment
import com.lanlevia.dali.ui.fragment.VideoPlayerViewModel
import com.lanlevia.dali.ui.fragment.Web404Fragment
import com.lanlevia.dali.ui.fragment.WebFragment
import com.lanlevia.dali.utils.JsBridge
import com.lanlevia.dali.utils.ScreenUtils
import com.lanlevia.dali.utils.WechatHelper
import com.lanlevia.utils.DialogDefault
import com.lanlevia.utils.LocalStorage
import com.lanlevia.extend.appids.AppIds
import com.lanlevia.dali.R
import com.telnero.plate.PlateAuth
import com.telnero.vin.VinEngineLoader
import com.tb.mob.TbManager
import com.tb.mob.config.c
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

/**
 * Also receives WeChat SDK requests and responses through IWXAPIEventHandler; onReq and onResp
 * only log them.
 */
class MainWebviewActivity : BaseActivity(), IWXAPIEventHandler {

    private lateinit var sharedPreferences: SharedPreferences
    private var viewModel: MainWebViewModel? = null
    /**
     * Bound to the WebServer service in onCreate and unbound in onDestroy, so the same instance
     * must be used for both calls.
     */
    private val binderConnection = BinderConnection()
    private lateinit var loadingAnimation: LottieAnimationView
    private lateinit var bottomSpacer: ImageView
    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var _binding: ActivityWebviewBinding
    private lateinit var webView: WebView
    lateinit var extendLayout: FrameLayout
    lateinit var adFrame: FrameLayout
    lateinit var adFrame2: FrameLayout
    var adViewFragmennt: AdViewFragmennt? = null
    var videoPlayerFragment: VideoPlayerFragment? = null
    val TAG = "WebviewActivity"
    /**
     * Replaced by a new fragment on each message 31. onback reads its url to decide whether back
     * navigation belongs to this secondary page.
     */
    var webfragment = WebFragment()
    /**
     * Navigation bar height in pixels, measured once in onCreate; 0 when no bar is shown. Message
     * 2 and negative arguments to onheightDifference restore the bottom spacer to this value.
     */
    var heightDifference: Int = 0


    companion object {
        /**
         * Set to the newest instance in onCreate. Messages 11 and 12 use it for JsBridge and
         * toasts, so it points at whichever instance was created last.
         */
        lateinit var activity: Activity
        const val SPLASH_AD_LAST_SHOWN = "splash_ad_last_shown"
        const val SPLASH_AD_LAST_SHOWN_Feed = "splash_ad_last_shown_Feed"
        const val SPLASH_AD_LAST_SHOWN_Interaction = "splash_ad_last_shown_Interaction"
        const val SPLASH_AD_LAST_SHOWN_Reward = "splash_ad_last_shown_Reward"
        const val AD_PREFS_NAME = "ad_timing_prefs"
        const val THIRTY_MINUTES_IN_MILLIS = 30 * 60 * 1000L// 30分钟的毫秒数
        const val TWO_MINUTES_IN_MILLIS = 2 * 60 * 1000L // 2分钟的毫秒数

        lateinit var HostUrl: String

        /**
         * Static entry point for other classes to post messages to this screen. It is assigned in
         * onCreate, so posting before the first onCreate fails with an uninitialized lateinit.
         */
        lateinit var MHandler: Handler
        /**
         * Process-wide flag: onResume sets it to true the first time it runs and never resets it.
         */
        var tipLog = false
    }

    /**
     * Returns 0 when isNavigationBarShow reports no bar. Otherwise returns the system
     * navigation_bar_height dimension in pixels, or 0 if that resource does not exist.
     */
    private fun getNavigationBarHeight(context: Context): Int {

        if (!isNavigationBarShow(this))
            return 0
        var navigationBarHeight=0
        var resourceId =
            context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            navigationBarHeight = context.resources.getDimensionPixelSize(resourceId)
        }

        return navigationBarHeight

    }

    /**
     * Bound to the main looper, so every branch may touch views directly. The message number in
     * what selects the branch; the extras each branch reads come from msg.data.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Reloads the page UI through the view model and then hides the fragment container so the
        // WebView shows again. Message 12 runs it after a delay.
        private fun showWebViewUi(activity: MainWebviewActivity) {
            viewModel?.loadUI()
            activity.extendLayout.visibility = View.GONE
            activity.webView.visibility = View.VISIBLE
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Covers the WebView with a new video player fragment and zeroes the bottom spacer
                // so the player can use the full height. commitNow attaches the fragment at once,
                // so the focus call on the next line reaches an added fragment.
                1 -> {
                    extendLayout.visibility = View.VISIBLE
                    webView.visibility = View.INVISIBLE
                    videoPlayerFragment = VideoPlayerFragment.create()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, videoPlayerFragment!!)
                        .commitNow()

                    videoPlayerFragment!!.onWindowFocusChanged(true)
                    onheightDifference(0)
                }

                // Expects message 1 to have run first, since the player field is dereferenced with
                // !!. It closes the player, returns to portrait and restores the spacer to the
                // measured navigation bar height.
                2 -> {
                    videoPlayerFragment!!.onWindowFocusChanged(false)
                    videoPlayerFragment!!.onDestroy()
                    extendLayout.visibility = View.GONE
                    webView.visibility = View.VISIBLE

                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    onheightDifference(heightDifference)
                }

                // currentPosition is divided by 1000, so a position of 65,400 becomes 65 before it
                // is passed to loadVideoTime.
                3 -> viewModel?.loadVideoTime(VideoPlayerViewModel.currentPosition / 1000)
                // A state of 0 reports success for the order and any other value, including a
                // missing key (getInt returns 0 then), follows the same rule. Without an orderid
                // nothing is reported in either case.
                4 -> if (msg.data.getInt("state") == 0) {
                    val orderPayId = msg.data.getString("orderid")
                    if (orderPayId != null) {
                        viewModel?.setPayRes(true, orderPayId)
                    }
                } else {
                    val orderPayId = msg.data.getString("orderid")
                    if (orderPayId != null) {
                        viewModel?.setPayRes(false, orderPayId)
                    }
                }

                // Runs only when both the view model and openbid exist. The token is then read
                // with !!, so a message without a token throws here.
                5 -> {
                    val openbid = msg.data.getString("openbid")
                    if (viewModel != null && openbid != null) {
                        viewModel!!.loadWechatLoginOk(openbid, msg.data.getString("token")!!)
                    }
                }

                6 -> {
                    val wxlogoncode = msg.data.getString("code")
                    if (wxlogoncode != null) {
                        viewModel?.loadWechatLoginOk2(wxlogoncode)
                    }
                }

                7 -> hideSystemUI()
                1001 -> adFrame.visibility = View.VISIBLE
                1002 -> {
                    adFrame.visibility = View.GONE
                    extendLayout.visibility = View.GONE
                    webView.visibility = View.VISIBLE
                }

                1003 -> {
                    extendLayout.visibility = View.VISIBLE
                    adFrame.visibility = View.GONE
                }


                // Shows the error page fragment in place of the WebView, then asks the page
                // through JsBridge to fall back to its default cache.
                11 -> {

                    webView.visibility = View.INVISIBLE
                    extendLayout.visibility = View.VISIBLE
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, Web404Fragment()).commitNow()


                    JsBridge(activity).jsCallUpWebCacheDefault()
                }

                // With a msg extra, a toast is shown and the WebView returns after 2000 ms so the
                // toast can be read. Without one, the delay is 10 ms.
                12 -> {
                    var delayMills = 10
                    if (msg.data != null && msg.data.getString("msg") != null) {
                        val s = msg.data.getString("msg").toString()

                        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show()
                        delayMills = 2000
                    }
                    JsBridge(activity).jsCallUpWebCacheDefault()

                    // Handler() with no looper argument binds to the current thread's looper,
                    // which here is the main looper because handleMessage runs on it.
                    Handler().postDelayed(
                        { showWebViewUi(this@MainWebviewActivity) },
                        delayMills.toLong()
                    )
                }

                13 -> viewModel?.reload()

                // The page extra is required: a message without it throws at the !!.
                21 -> {
                    val page = msg.data.getString("page")
                    viewModel?.loadGotoPage(page!!)
                }

                // Builds a new WebFragment from the extras and shows it over the hidden WebView.
                // url is required (!!). The boolean flags default to false when absent.
                31 -> {
                    Log.i(TAG, "打开新web")
                    extendLayout.visibility = View.VISIBLE
                    webView.visibility = View.GONE

                    webfragment = WebFragment()
                    webfragment.url = msg.data.getString("url")!!

                    webfragment.quickBack = msg.data.getBoolean("quickBack")
                    webfragment.enableZoom = msg.data.getBoolean("enableZoom")
                    webfragment.revolve = msg.data.getBoolean("revolve")
                    webfragment.isPc = msg.data.getBoolean("isPc")

                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, webfragment).commitNow()
                }

                // Returns to the main WebView in portrait. onback sends this message when the
                // secondary page has no history left.
                32 -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    extendLayout.visibility = View.GONE
                    webView.visibility = View.VISIBLE
                }

                // Same as message 32, then sends the main page to the login route.
                33 -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    extendLayout.visibility = View.GONE
                    webView.visibility = View.VISIBLE
                    viewModel?.loadGotoPage("/pagesLogin/page/login")

                }

                41 -> {
                }

                // The clipboar extra is required; a missing value throws at the !!.
                42 -> {
                    val josn = msg.data.getString("clipboar")
                    viewModel?.loadClipboar(josn!!)
                }

                // Dispatches on adType: only Reward, Splash, Feed and Interaction start anything,
                // and any other value or a missing one does nothing. Splash is forced past its
                // time check because the first argument is true, and both Splash and Feed use
                // adFrame2 as their container.
                43 -> {
                    val adType = msg.data.getString("adType")
                    val funcTag = msg.data.getString("funcTag")
                    when (adType) {
                        "Reward" -> loadRewardVideo(
                            true,
                            TbManager.Orientation.VIDEO_VERTICAL,funcTag
                        )

                        "Splash" -> loadSplash(
                            true,
                            AppIds.secondaryId,
                            adFrame2,funcTag
                        )

                        "Feed" -> loadFeed(adFrame2,funcTag)

                        "Interaction" -> loadInteraction(true,funcTag)
                    }
                }

                else -> {}
            }
        }
    }

// 隐藏加载动画
    private fun hideLoadingAnimation() {
        loadingAnimation.visibility = View.GONE
        loadingAnimation.cancelAnimation()
    }

    /**
     * Shows a feed ad in group when ads are ready and at least two minutes have passed since the
     * last recorded exposure. Every listener callback except the video ones reports its outcome to
     * the page through setAdRes.
     */
    fun loadFeed(group: FrameLayout? = null,funcTag: String? = null) {
        val lastShowTime = sharedPreferences.getLong(SPLASH_AD_LAST_SHOWN_Feed, 0)
        val currentTime = System.currentTimeMillis()
        if (!MyApplication.adReady) {
            return
        }
        // The stored time defaults to 0, so the first request passes. If the last exposure was at
        // 1,000,000 ms and now is 1,090,000 ms, the gap is 90,000, which is below 120,000, so the
        // request is skipped.
        if (currentTime - lastShowTime < TWO_MINUTES_IN_MILLIS) {
            Log.d(TAG, "距离上次显示广告不足10分钟，跳过本次广告显示")
            return
        }


        // The animation shown here is hidden again by onDismiss, a, onFail or onLoad.
        showloadingAnimation()
        group?.visibility = View.VISIBLE
        TbManager.b(
            com.tb.mob.config.a.a()
                .b(AppIds.quinaryId)
                .c(ScreenUtils.pxToDp(ScreenUtils.getScreenWidth(this).toFloat(), this))
                .a(),
            this,
            object : TbManager.g {
                override fun onDismiss() {
                    hideLoadingAnimation()


                    group?.visibility = View.GONE
                   setAdRes(funcTag, "Dismiss")
                }

                // Only this callback stores the show time, so failed or never-shown ads do not
                // start the two-minute wait.
                override fun a(currentPos: com.tb.mob.bean.a?) {
                    hideLoadingAnimation()
                    sharedPreferences.edit().putLong(SPLASH_AD_LAST_SHOWN_Feed, System.currentTimeMillis())
                        .apply()
                    setAdRes(funcTag, "Exposure")
                }

                override fun onClicked() {
                    setAdRes(funcTag, "Click")
                }

                override fun onFail(s: String) {
                    hideLoadingAnimation()
                    group?.visibility = View.GONE
                    setAdRes(funcTag, "Fail")
                }

                // The SDK hands back a position object, and it is this call that puts the feed
                // view into group; with a null group that decision rests with showFeed.
                override fun onLoad(baseBannerPositin: FeedPosition) {
                    baseBannerPositin.showFeed(this@MainWebviewActivity, group)
                    hideLoadingAnimation()
                    setAdRes(funcTag, "Load")
                }

                override fun onVideoReady() {}
                override fun onVideoComplete() {}
            })
    }

    /**
     * Same gating as loadFeed, but waits thirty minutes between exposures, keyed on
     * SPLASH_AD_LAST_SHOWN_Interaction. The funcTag, if given, receives Fail, Exposure, Click or
     * Dismiss.
     */
    private fun loadInteraction(b: Boolean,funcTag: String? = null) {
        val lastShowTime = sharedPreferences.getLong(SPLASH_AD_LAST_SHOWN_Interaction, 0)
        val currentTime = System.currentTimeMillis()
        if (!MyApplication.adReady) {
            return
        }
        // Example: a last exposure 20 minutes ago gives a gap of 1,200,000 ms, below 1,800,000, so
        // nothing is loaded and no outcome is reported.
        if (currentTime - lastShowTime < THIRTY_MINUTES_IN_MILLIS) {
            Log.d(TAG, "距离上次显示广告不足10分钟，跳过本次广告显示")
            return
        }
        showloadingAnimation()


        TbManager.c(
            c.a()
                .b(AppIds.tertiaryId)
                .c(600)
                .a(),
            this,
            object : TbManager.h {
                override fun onFail(s: String?) {
                    hideLoadingAnimation()
                    setAdRes(funcTag, "Fail")
                }

                // Stores the show time and reports Exposure; this is the only place the
                // thirty-minute wait is restarted.
                override fun a(currentPos: com.tb.mob.bean.a?) {
                    hideLoadingAnimation()
                    sharedPreferences.edit().putLong(SPLASH_AD_LAST_SHOWN_Interaction, System.currentTimeMillis())
                        .apply()
                    setAdRes(funcTag, "Exposure")
                }

                override fun onClicked() {
                    setAdRes(funcTag, "Click")
                }



                override fun onDismiss() {
                    hideLoadingAnimation()
                    setAdRes(funcTag, "Dismiss")
                }

                override fun onVideoReady() {}
                override fun onVideoComplete() {}
                override fun getSDKID(id: Int?, name: String?) {

                }
            })

    }

    /**
     * Gated like loadFeed with a two-minute wait keyed on SPLASH_AD_LAST_SHOWN_Reward. The page
     * hears only Click, Fail and Exposure; close, skip, cache and reward-verify events are only
     * logged.
     */
    private fun loadRewardVideo(b: Boolean, vertical: TbManager.Orientation,funcTag: String? = null) {


        val lastShowTime = sharedPreferences.getLong(SPLASH_AD_LAST_SHOWN_Reward, 0)
        val currentTime = System.currentTimeMillis()
        if (!MyApplication.adReady) {
            return
        }
        // The stored time is written in callback a, so the wait counts from the last exposure, not
        // from the last request.
        if (currentTime - lastShowTime < TWO_MINUTES_IN_MILLIS) {
            Log.d(TAG, "距离上次显示广告不足10分钟，跳过本次广告显示")
            return
        }
        showloadingAnimation()
        TbManager.d(
            com.tb.mob.config.d.a()
                .c(AppIds.quaternaryId)
                .e("userId")//透传参数
                .b("extraData")
                .d(vertical)
                .a(),
            this,
            object : TbManager.j {
                override fun onRewardVideoCached(position: RewardPosition) {
                    Log.d("激励视频", "onRewardVideoCached")
                }

                override fun onClick() {
                    setAdRes(funcTag, "Click")
                }

                override fun onFail(msg: String) {
                    Log.d("激励视频", "onFail---" + msg)
                    hideLoadingAnimation()
                    setAdRes(funcTag, "Fail")
                }

                // Records the show time before hiding the animation and reporting Exposure.
                override fun a(orderNo: String, currentPos: com.tb.mob.bean.a) {
                    sharedPreferences.edit().putLong(
                        SPLASH_AD_LAST_SHOWN_Reward, System
                            .currentTimeMillis()
                    ).apply()
                    hideLoadingAnimation()
                    setAdRes(funcTag, "Exposure")
                }

                override fun onRewardVerify() {
                    Log.d(
                        "激励视频",
                        "onRewardVerify---激励视频触发激励（观看视频大于一定时长或者视频播放完毕"
                    )
                }

                // Hides the loading animation without reporting to the page, so a funcTag caller
                // gets no close outcome.
                override fun onClose() {
                    Log.d("激励视频", "onClose---视频关闭")
                    hideLoadingAnimation()
                }

                override fun onSkippedVideo() {
                    Log.d("激励视频", "onSkippedVideo---激励视频点击跳过")
                }


                override fun getSDKID(id: Int?, name: String?) {

                }
            })
    }





    /**
     * Shows a splash ad inside splashViewGroup. onResume calls it with b false, so it runs at most
     * once per thirty minutes; message 43 passes true, which skips the time check but not the
     * adReady check.
     */
    private fun loadSplash(b: Boolean, posId: String, splashViewGroup: ViewGroup,funcTag: String? = null) {
        val lastShowTime = sharedPreferences.getLong(SPLASH_AD_LAST_SHOWN, 0)
        val currentTime = System.currentTimeMillis()
        if (!MyApplication.adReady) {
            return
        }
        // Because of the !b test, a forced call never reaches this skip. On a skip adFrame2 is
        // hidden, even when another container was passed.
        if (!b && currentTime - lastShowTime < THIRTY_MINUTES_IN_MILLIS) {
            // 非强制显示且距离上次显示未超过间隔，跳过本次广告显示
            Log.d(TAG, "距离上次显示广告不足10分钟，跳过本次广告显示")
            adFrame2.visibility = View.GONE
            return
        }


        showloadingAnimation()

        // The container is made visible before the SDK call, and onFail or onDismiss hide adFrame2
        // again.
        splashViewGroup.visibility = View.VISIBLE
        TbManager.e(
            com.tb.mob.config.e.a()
                .b(posId)
                .c(splashViewGroup)
                .a(),
            this,
            object : TbManager.k {
                override fun onFail(s: String) {
                    Log.d(TAG, "___开屏广告加载失败:" + s)
                    adFrame2.visibility = View.GONE
                    hideLoadingAnimation()
                    setAdRes(funcTag, "Fail")
                }

                // Stores SPLASH_AD_LAST_SHOWN, which is what the thirty-minute check in the next
                // onResume compares against.
                override fun a(currentPos: com.tb.mob.bean.a) {
                    adFrame2.visibility = View.VISIBLE

                    Log.d(TAG, "___开屏广告onExposure")
                    sharedPreferences.edit().putLong(SPLASH_AD_LAST_SHOWN, System.currentTimeMillis())
                        .apply()
                    Log.d(TAG, "___广告曝光，更新最后显示时间")
                    hideLoadingAnimation()
                    setAdRes(funcTag, "Exposure")
                }

                override fun onClicked() {
                    Log.d(TAG, "___开屏广告onClicked")


                    setAdRes(funcTag, "Clicked")
                }

                // Removing all child views clears the finished ad from adFrame2 so the next splash
                // starts with an empty container.
                override fun onDismiss() {
                    Log.d(TAG, "___开屏广告onDismiss")
                    adFrame2.visibility = View.GONE
                    adFrame2.removeAllViews()

                    hideLoadingAnimation()
                    setAdRes(funcTag, "Dismiss")
                }

                override fun onTick(l: Long) {
                    Log.d(TAG, "___开屏广告onTick")

                }

            })
    }
   /**
    * Outcomes go to the view model only when a funcTag was supplied, so ads started from onResume
    * report nothing.
    */
   private fun setAdRes(funcTag: String? = null, res: String) {
        if (funcTag != null) viewModel?.setAdRes(funcTag, res)
    }

    /**
     * Paired with hideLoadingAnimation; each ad loader calls this before starting the SDK and
     * hides it again in its callbacks.
     */
    private fun showloadingAnimation() {
        loadingAnimation.visibility = View.VISIBLE
        loadingAnimation.playAnimation()
    }



    /**
     * Returns the display's real size in pixels as [width, height], calling getRealMetrics by
     * reflection. If the call throws, the array stays [0, 0].
     */
    fun getAccurateScreenDpi(): IntArray {
        val wh = IntArray(2)
        val display = windowManager.defaultDisplay

        val displayMetrics = DisplayMetrics()
        try {
            val c = Class.forName("android.view.Display")
            val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(display, displayMetrics)
            wh[0] = displayMetrics.widthPixels
            wh[1] = displayMetrics.heightPixels
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return wh
    }

    /**
     * Returns the status bar height converted to dp for JsBridge. As a side effect it stores the
     * same height in pixels in WechatHelper.cropTop. It returns 0 and leaves cropTop unchanged
     * when the resource is missing.
     */
    fun getStatusHeight(context: Context): Int {
        var statusHeight = 0
        val resourceId =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {

            statusHeight = com.telnero.utils.DensityUtils.px2dp(
                this, resources.getDimensionPixelSize(resourceId).also {
                 WechatHelper.cropTop=it
                }
            )
        }
        return statusHeight
    }


    /**
     * Decides whether a navigation bar takes up screen space. On API 30 and above it reads window
     * insets; on older versions it compares the usable display size with the real size.
     */
    fun isNavigationBarShow(mActivity: Activity): Boolean {
        var show: Boolean
        if (Build.VERSION.SDK_INT >= 30) {
            val wm = mActivity.getSystemService(WindowManager::class.java)
            val mWindowMetrics = wm.currentWindowMetrics
            val windowInsets = mWindowMetrics.windowInsets
            val insets: Insets
            // API 33 and above reads insets while ignoring visibility; API 30 to 32 falls back to
            // systemWindowInsets.
            insets = if (Build.VERSION.SDK_INT >= 33) {
                windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
                            or WindowInsets.Type.navigationBars()
                )
            } else {
                windowInsets.systemWindowInsets
            }
            val isPad = insets.bottom > 0
            //横屏时，并且insets.right>0,说明底部在右边，也就是消息条
            val isLandSpace = mActivity.resources.configuration.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE
            // Simplifies to isPad || (isLandSpace && insets.right > 0). Example: in landscape with
            // bottom 0 and right 126 the result is true; in portrait with bottom 0 it is false.
            show = !(!isPad && !(isLandSpace && insets.right > 0))
        } else {
            val mWindowManager = mActivity.windowManager
            val display = mWindowManager.defaultDisplay
            val point = Point()
            val realPoint = Point()
            display.getSize(point)
            display.getRealSize(realPoint)
            val isLandSpace =
                mActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // In landscape a side bar shrinks the width, so x is compared; in portrait y is
            // compared. Example: a real height of 2400 against a usable 2280 means a bar is shown.
            show = if (isLandSpace) {
                realPoint.x != point.x
            } else {
                realPoint.y != point.y
            }
        }
        return show
    }


    /**
     * Only RESULT_OK and RESULT_CANCELED reach the view model; any other result code is dropped
     * after the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK ->  viewModel?.onActivityResult(requestCode, resultCode, data)
            Activity.RESULT_CANCELED -> viewModel?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Order matters: insets are measured before the layout is sized, MHandler and activity are
     * published before anything can post to them, views are assigned before onheightDifference and
     * the view model's WebView setup, and scheme() runs after initwebView so a deep link finds a
     * ready page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.telnero.utils.StatusBarUtils.setColor(this, 0)
        // Status and bottom bar heights are handed to JsBridge in dp, while heightDifference
        // itself stays in pixels for sizing the spacer.
        JsBridge.setStatusHeight(getStatusHeight(this))

        heightDifference=  getNavigationBarHeight(this)
        JsBridge.setBottomBarHeight(com.telnero.utils.DensityUtils.px2dp(this, heightDifference))
   Log.e(TAG,"虚拟按键高度:"+heightDifference)


        MHandler = mHandler
        try {
            _binding = ActivityWebviewBinding.inflate(layoutInflater)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        activity = this
        setContentView(_binding.root)
        LocalStorage.getOrCreate(this)

        // 获取 SharedPreferences
        sharedPreferences = getSharedPreferences(AD_PREFS_NAME, MODE_PRIVATE)

        // commitNow attaches the ad fragment synchronously, so it exists before the view model and
        // WebView are set up below.
        adViewFragmennt = AdViewFragmennt.create()
        supportFragmentManager.beginTransaction()
            .replace(R.id.adFrameLayout, adViewFragmennt!!)
            .commitNow()
        // Scoped to this activity through ViewModelProvider, so the same MainWebViewModel survives
        // configuration changes; every handler branch uses it through ?. calls.
        viewModel = ViewModelProvider(this).get(MainWebViewModel::class.java)
        webView = _binding.webView
        loadingAnimation = _binding.animationView
        bottomSpacer = _binding.imageView4
        constraintLayout = _binding.constraintLayout
        extendLayout = _binding.container
        adFrame = _binding.adFrame
        adFrame2 = _binding.adFrame2

        // Both overlay areas start hidden, so the WebView is what shows first; handler messages
        // and ad callbacks reveal them later.
        adFrame2.visibility = View.GONE
        extendLayout.visibility = View.GONE
        // Needs bottomSpacer, assigned above, and heightDifference from the start of onCreate.
        onheightDifference(heightDifference)

        // The animation asset is loaded now but hidden at once; the ad loaders show it only while
        // an ad is loading.
        loadingAnimation.setAnimation("static/car-loading2-data.json")
        hideLoadingAnimation()
        makePressedCallback()

        // BIND_AUTO_CREATE starts WebServer if needed and keeps it alive while this activity stays
        // bound, until onDestroy unbinds.
        val intent = Intent(this, WebServer::class.java)
        bindService(intent, binderConnection, Context.BIND_AUTO_CREATE)
        viewModel?.initwebView(this, this, webView, constraintLayout)
        viewModel?.loadUI()
        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder()
                .build()
        )

        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );
        //处理远程打开APP自定义链接跳转
        scheme()
        // The VIN engine was started with the app; a release (exit, onDestroy) needs a new start.
        if (!MyApplication.instance.isX86Device()) Thread { VinEngineLoader.restart(application) }.start()

        // Writes "true" under FAL_QR in LocalStorage; getCachedValue() is dereferenced with !!, so
        // it relies on getOrCreate having run earlier in this method.
        SqAddFloatView(this, R.drawable.ic_repair_float).attachToActivity(this)
        LocalStorage.getCachedValue()!!
            .putString("FAL_QR", "true")

        try {
            WechatHelper.init(this)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "关联微信异常", Toast.LENGTH_SHORT).show()
        }
        // Devices below API 26 see a dialog from DialogDefault; startup goes on either way.
        if (Build.VERSION.SDK_INT < 26) {
            DialogDefault().showAndroidVersionDialog(this)
        }
    }

    /**
     * Undoes onCreate's binding and releases the VIN and plate engines; a later onCreate restarts
     * the VIN engine on non-x86 devices.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindService(binderConnection)
        VinEngineLoader.release()
        PlateAuth.release()
    }


    override fun onReq(req: BaseReq?) {
        Log.i(TAG, "onReq" + req)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 5 is checked, and each denied result is just logged; nothing is
        // retried or reported to the page.
        if (requestCode == 5) {
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "授权失败！")
                }
            }
        }
    }

    override fun onResp(resp: BaseResp?) {
        Log.i(TAG, "onResp" + resp)
    }

    // A notification tapped while the app runs comes here; onResume reads its extras from getIntent().
    // A deep link arriving while the screen runs opens its page as at onCreate.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        scheme()
    }

    //定时广告
    override fun onResume() {
        super.onResume()

        viewModel?.onResume(getIntent())

        // Flips the companion flag the first time any instance resumes.
        if (!tipLog) {
            tipLog = true
        }
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // If ads are not ready, SDK initialization is requested and its callback sets adReady. If
        // the flag is still false when loadSplash runs on the next line, loadSplash returns at its
        // adReady check.
        if (!MyApplication.adReady) {

            MyApplication.instance
                .initAdSdk { isInitAdReady: Boolean -> MyApplication.adReady = isInitAdReady }

        }
        // Passes no funcTag, so this automatic splash reports no outcome to the page.
        loadSplash(false, AppIds.secondaryId, adFrame2)

    }

    /**
     * Back handling tries the video player first, then the secondary web page while the container
     * is visible, and finally the view model; returning true means the press was consumed.
     */
    override fun onback(): Boolean {
        if (videoPlayerFragment != null) {
            if (videoPlayerFragment!!.onback()) {
                return true
            }
        }
        // When the secondary page cannot go back, message 32 closes it and the press is still
        // consumed. Any exception in this branch is swallowed and handling falls through to the
        // view model.
        try {
            if (webfragment.url != null&&extendLayout.visibility== View.VISIBLE) {
                if (webfragment.onWebTryToBack()) {
                    return true
                }
                mHandler.sendEmptyMessage(32)
                return true
            }
        } catch (_: Exception) {
        }
        // Returns false when there is no view model, leaving the press unhandled here.
        return viewModel?.onBackPressed() ?: false
    }


    /**
     * Sets the bottom spacer's height in pixels; a negative argument falls back to
     * heightDifference, so -1 restores the navigation bar height while 0 removes the spacer.
     */
    fun onheightDifference(height: Int) {
var p = bottomSpacer.getLayoutParams()
        // Example: with heightDifference 126, onheightDifference(-5) sets 126 and
        // onheightDifference(40) sets 40.
        if (height < 0) p.height = heightDifference
        else p.height =  height
bottomSpacer.setLayoutParams(p)
    }

//关联url
    fun scheme() {
        // Reads the current intent, so after onNewIntent's setIntent it sees the new deep link. It
        // acts only when scheme, data URI and path are all present.
        val intent = intent
        val uri = intent.data
        val action = intent.action

        val scheme = intent.scheme
        // 获取跳转的路径和查询参数
        if (scheme != null && uri != null && uri.path != null) {
            val categories = intent.categories
            Log.e("TAG", "scheme===========$scheme")
            Log.e("TAG", "path===========" + uri.path)
            //获取查询参数
            Log.e("TAG", "id ===========" + uri.query)
            // A path of "/a/b" with query "id=3" gives "/a/b/id=3"; without a query it stays "/a/b".
            viewModel?.loadGotoPage(uri.path!! + (uri.query?.let { "/$it" } ?: ""))
        }}



    /**
     * Can be called from any thread, because the builder creates and shows the dialog on the main
     * dispatcher. Confirming with isExit ends the process with status 0.
     */
    fun showErrorTip(
        context: Context,
        msg: String,
        isExit: Boolean
    ) {
        // 在主线程中显示对话框
        val dialog = AlertDialog.Builder(context)
            .setTitle("提示").setIcon(R.drawable.icon_error_tip)
            .setMessage(msg)
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                if (isExit) {
                    exitProcess(0)
                }
            }.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
        // The dialog is built on the calling thread, but show() runs on the main dispatcher in a
        // new scope that nothing cancels.
        CoroutineScope(Dispatchers.Main).launch {
            dialog.show()
        }
    }
}
