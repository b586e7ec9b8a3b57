package com.lanlevia.dali.utils

/** The app's version code, as the page's bridge reports it. */
object AndroidTools {
    fun getAppVersionCode(): Int = JsBridge.currentAppVersion()
}
