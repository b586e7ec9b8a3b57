package com.lanlevia.dali.utils

import android.annotation.SuppressLint
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity

/**
 * Settings of the main WebView, and the page's bridge: JsBridge is attached as window.android.
 */
class MyWebSettings {
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun configure(webView: WebView, activity: FragmentActivity) {
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        webSetting.databaseEnabled = true
        webSetting.cacheMode = WebSettings.LOAD_DEFAULT
        webSetting.allowFileAccess = true
        webSetting.defaultTextEncodingName = "UTF-8"
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.setSupportZoom(false)
        webSetting.loadsImagesAutomatically = true
        webSetting.setGeolocationEnabled(true)
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.addJavascriptInterface(JsBridge(activity), JS_INTERFACE)
    }

    companion object {
        const val JS_INTERFACE = "android"
    }
}
