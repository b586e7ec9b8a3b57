/*
 * Wraps an existing WebResourceRequest and replaces only its URL: getUrl parses the stored string
 * on every call, while the method, headers, gesture, main-frame and redirect flags are all read
 * through from the wrapped request unchanged.
 */
package com.lanlevia.dali.ui.fragment

import android.net.Uri
import android.webkit.WebResourceRequest

@Suppress("unused")
class OverrideUrlRequest(_url:String, _request:WebResourceRequest): WebResourceRequest {
    private val url = _url
    private val request = _request

    override fun getMethod(): String {
        return request.method
    }

    override fun getUrl(): Uri {
        return Uri.parse(url)
    }

    override fun getRequestHeaders(): MutableMap<String, String> {
        return request.requestHeaders
    }

    override fun hasGesture(): Boolean {
        return request.hasGesture()
    }

    override fun isForMainFrame(): Boolean {
        return request.isForMainFrame
    }

    override fun isRedirect(): Boolean {
        return request.isRedirect
    }
}
