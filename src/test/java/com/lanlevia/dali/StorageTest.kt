/*
 * Checks the page's key-value store through the JavaScript bridge: a stored value reads back and
 * is written as a JSON map to localStorage.txt in the app's files directory. vinOcr returns a
 * stored picture without its data URL prefix, returns a bare value as it is, and gives "error1"
 * for a missing key.
 */
package com.lanlevia.dali

import com.google.gson.Gson
import com.lanlevia.dali.utils.JsBridge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The page's store. It is one per process, in the first Application's files, so this class has its
 * own JVM and test.
 */
@RunWith(RobolectricTestRunner::class)
class StorageTest : HostedTest() {
    @Test
    fun storageIsKeptInTheFileAndVinPicturesComeBackWithoutPrefix() {
        val (main, webView) = AppHost.launchMain()
        val bridge = shadowOf(webView).getJavascriptInterface("android") as JsBridge
        bridge.localStorageSet("token", "abc")
        assertEquals("abc", bridge.localStorageGet("token"))
        val saved = Gson().fromJson(File(main.filesDir, "localStorage.txt").readText(), Map::class.java)
        assertEquals("abc", saved["token"])
        bridge.localStorageSet("pic", "data:image/jpeg;base64,QUJD")
        assertEquals("QUJD", bridge.vinOcr("pic"))
        bridge.localStorageSet("raw", "QUJD")
        assertEquals("QUJD", bridge.vinOcr("raw"))
        assertEquals("error1", bridge.vinOcr("missing"))
    }

}
