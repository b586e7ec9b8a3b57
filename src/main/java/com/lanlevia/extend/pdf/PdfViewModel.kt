/*
 * Downloads a PDF into the cache directory and shows it in the PDFView that the activity passes
 * in. onStart starts asyncDownloadFile unless a load has already finished. That method names the
 * file with getName and fetches it through download off the main thread, then opens it on Main
 * through openFile. The view model listens to its own loads, and the falLoad flag that
 * loadComplete sets stops repeated onStart calls from fetching again. onDestroy clears the flag.
 */
package com.lanlevia.extend.pdf

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.ViewModel
import com.lanlevia.dali.bean.UserSyncMsg
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.dali.utils.CrashHandler
import com.lanlevia.dali.utils.DeviceManager
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.github.barteksc.pdfviewer.util.FitPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import kotlin.io.use

class PdfViewModel : ViewModel(), OnPageErrorListener, OnLoadCompleteListener {
    val TAG = "PdfViewModel"
    lateinit var context: Context
    lateinit var pdfView: PDFView
    lateinit var pdfViewbar: ProgressBar
    lateinit var configurator: PDFView.Configurator
    lateinit var cacheDir: File
    /**
     * loadComplete sets this and onDestroy clears it. While it is true, onStart does nothing.
     */
    var falLoad = false

    /**
     * Shows the progress bar, then names and downloads the file off the main thread and opens it
     * back on Main. The bar is hidden whether or not the download worked.
     */
    private fun asyncDownloadFile(url: String) {
        pdfViewbar.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.Main).launch {
            // getName's result replaces this. It only stays if getName throws, and then success is
            // false, so it is never opened.
            var namePdf = ".tmp.pdf"
            val isDownloadSuccessful = withContext(Dispatchers.Default) {
                var success = false
                try {
                    val fullUrl = if (url.startsWith("http")) url else "https://$url"
                    namePdf = getName(fullUrl)
                    success = download(fullUrl, cacheDir.path, namePdf)
                } catch (e: Exception) {
                    e.printStackTrace()
                    val msg =  UserSyncMsg()
                    msg.uid= DeviceManager.deviceSid
                    msg.tag = "4"
                    msg.sender = CrashHandler.getOrCreate(context)?.buildDeviceInfo().toString()
                    msg.msg = CrashHandler.getOrCreate(MainWebviewActivity.activity)
                        ?.formatExceptionMsg("PDF下载失败:${e.message}:${url},")!!
                    msg.time=CrashHandler.dateFormat.format(Date())+"\n"
                    DeviceManager.newInstance.sendSyncMsgAsync(msg)
                    MainWebviewActivity.activity.runOnUiThread {
                        Toast.makeText(
                            context,
                            "权限失效，请重新登陆\n多次尝试失败后请联系客服",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                success
            }

            if (isDownloadSuccessful) {
                println("文件下载成功！")
                openFile(File(cacheDir.path, namePdf), FitPolicy.HEIGHT)
            } else {
                println("文件下载失败！")
            }
            pdfViewbar.visibility = View.GONE
        }
    }


    /**
     * A file already in cacheDir under this name counts as a hit, so the method returns true
     * without using the network. Otherwise it fetches on IO and returns true only for a successful
     * response with a body. The only caller passes cacheDir.path as savePath.
     */
    suspend fun download(url: String, savePath: String, name: String): Boolean {
        // 检查文件是否已存在
        val file = File(cacheDir.path,name)

        if (file.exists()) {
            Log.i(TAG, "文件已缓存$name")
            return true
        }

        Log.i(TAG, "下载缓存$name")
        return withContext(Dispatchers.IO) {
            val client = OkHttpClient()
            val request = Request.Builder()
                .url(url)
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                response.body?.use { responseBody ->
                    val dir = File(savePath)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }

                    // Written under a temporary name and renamed once complete, so a broken
                    // download never stands under the name that counts as cached.
                    val file = File(dir, "$name.tmp")
                    if (file.exists()) {
                        file.delete()
                    }

                    FileOutputStream(file).use { fileOutputStream ->
                        var bytesRead: Int
                        val buffer = ByteArray(4096)
                        while (responseBody.byteStream()
                                .read(buffer).also { bytesRead = it } != -1
                        ) {
                            fileOutputStream.write(buffer, 0, bytesRead)
                        }
                        fileOutputStream.flush()
                    }
                    // A later call sees a cache hit only after this rename.
                    file.renameTo(File(dir, name))
                    return@withContext true
                }
            }
            // For a non-successful response or a null body, nothing is written and the result is
            // false.
            return@withContext false
        }
    }

    /**
     * 获取文件名
     */
    @Throws(NoSuchAlgorithmException::class)
    fun getName(url: String): String {
        // The query string is dropped, so "…/a.pdf?t=1" and "…/a.pdf?t=2" share one cached file.
        val baseUrl = url.split("?")[0]
        val messageDigest = MessageDigest.getInstance("MD5")
        val digest = messageDigest.digest(baseUrl.toByteArray())
        val no = BigInteger(1, digest)
        // The hex has no leading zeros, so a digest whose first byte is 0x0a gives a name starting
        // "a", not "0a". The name has no extension.
        var hashtext = no.toString(16)
        return hashtext
    }

    /**
     * Marks the document as shown, so later onStart calls skip reloading.
     */
    override fun loadComplete(nbPages: Int) {
        Log.i(TAG, "资料阅读")
        if (!falLoad) {
            falLoad = true
        }
    }

    /**
     * Resets the flag so the next onStart loads again, and strips the viewer's child views. Errors
     * here are only printed.
     */
    fun onDestroy() {
        falLoad = false
        try {
            pdfView.removeAllViews()
            pdfView.removeAllViewsInLayout()

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun onPageError(page: Int, t: Throwable?) {
        Log.e(TAG, "${t!!.message}")
    }

    fun onStart(intent: Intent) {
        if (falLoad) {
            return
        }
        val url = intent.getStringExtra("url")
        if (url != null) {
            try {
                asyncDownloadFile(url)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Clears old child views, then sets the viewer to start at the first page, draw annotations,
     * show a scroll handle and leave 10 dp between pages, with this object as error and load
     * listener. load() starts rendering, and loadComplete follows when it finishes.
     */
    fun openFile(url: File, pageFitPolicy: FitPolicy) {
        pdfView.removeAllViews()
        pdfView.removeAllViewsInLayout()
        this.configurator = pdfView.fromFile(url)
            .defaultPage(0)
            .enableAnnotationRendering(true)
            .scrollHandle(DefaultScrollHandle(context))
            .spacing(10) // in dp
            .onPageError(this)
            .onLoad(this)
        this.configurator.load()
    }
}
