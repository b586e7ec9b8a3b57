/*
 * Shared by the Robolectric tests in this package. It starts the servers once per JVM through lazy
 * properties, registers how WebServer binds, launches MainWebviewActivity and keeps its
 * controller, and polls the main looper while background work finishes. guardExit and ExitGuard
 * turn System.exit into an exception a test can catch. launchMain must run before controller is
 * read.
 */
package com.lanlevia.dali

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.webkit.WebView
import com.lanlevia.dali.service.WebServer
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.dali.utils.JsBridge
import example.service.QiniuStandIn
import example.service.StandInServer
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * What the device and the network give the app in these tests: the stand-in server (started once,
 * before any Application is created, and set as dali.server) and the binding of WebServer.
 */
object AppHost {
    const val PAGE = "https://service.example/h5/index.html"

    val server: StandInServer by lazy {
        // Reading qiniu here starts that server first, so its host is already in the system
        // properties when the main server starts.
        System.setProperty("dali.qiniu.upload", qiniu.host())
        StandInServer(StandInServer.DEFAULT_DICTIONARY).start().also {
            // Set only once the server is running, so the property holds that running server's
            // base URL.
            System.setProperty("dali.server", it.baseUrl())
        }
    }

    /** The upload service, with the keys that the dictionary's OSS_QINIU_CONFIG hands out. */
    val qiniu: QiniuStandIn by lazy {
        QiniuStandIn("stand-in-access-key", "stand-in-secret-key", "dali").start()
    }

    fun app(): Application = RuntimeEnvironment.getApplication()

    /** The binding Android makes when MainWebviewActivity binds WebServer. */
    fun bindWebServer() {
        val app = app()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, WebServer::class.java),
            ComponentName(app, WebServer::class.java),
            WebServer().onBind(null)
        )
    }

    /** Status of the last System.exit that ExitGuard stopped, or null. */
    @Volatile
    var exitStatus: Int? = null

    /**
     * The app ends itself with System.exit; in a test that would end the test run. While guarding,
     * an exit is recorded and stopped with an ExitException instead.
     */
    fun <T> guardExit(block: () -> T): T {
        // Cleared first so that a later read reflects only exits made during this block.
        exitStatus = null
        // The first access to ExitGuard runs its init, which installs it as the security manager;
        // it then stays installed, and does nothing while guarding is false.
        ExitGuard.guarding = true
        try {
            return block()
        } finally {
            // finally turns guarding off even when an ExitException escapes the block.
            ExitGuard.guarding = false
        }
    }

    class ExitException(val status: Int) : SecurityException("exit $status")

    @Suppress("DEPRECATION", "removal")
    private object ExitGuard : SecurityManager() {
        @Volatile
        var guarding = false

        init {
            System.setSecurityManager(this)
        }

        override fun checkExit(status: Int) {
            if (guarding) {
                exitStatus = status
                throw ExitException(status)
            }
        }

        /**
         * Left empty, so every other permission check passes and the installed manager blocks
         * nothing but guarded exits.
         */
        override fun checkPermission(perm: java.security.Permission) {}
    }

    lateinit var controller: ActivityController<MainWebviewActivity>

    /** Starts the main screen as Android does after the splash, and waits for the page. */
    fun launchMain(intent: Intent? = null): Pair<MainWebviewActivity, WebView> {
        // Registered before setup, so a bind made while the activity starts finds it.
        bindWebServer()
        // setup() takes the activity through create, start, resume and making it visible.
        controller = Robolectric.buildActivity(MainWebviewActivity::class.java, intent).setup()
        val main = controller.get()
        val webView = main.findViewById<WebView>(R.id.webView)
        waitFor { shadowOf(webView).lastLoadedUrl == PAGE }
        return main to webView
    }

    /** The bridge the main screen's page calls, as the page gets it. */
    fun launchBridge(): JsBridge {
        val (_, webView) = launchMain()
        return shadowOf(webView).getJavascriptInterface("android") as JsBridge
    }

    /** Runs the main looper until check() holds, or fails after timeoutMs. */
    fun waitFor(timeoutMs: Long = 10_000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            // Each round runs the main-looper tasks due in the next 10 ms, then sleeps 10 ms so
            // background threads can progress; the default of 10,000 ms allows about 1000 rounds.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }
}

/** The tests' base: the stand-in server starts before Robolectric creates the class's first Application. */
abstract class HostedTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Touching the lazy property starts both servers the first time and does nothing
            // afterwards.
            AppHost.server
        }
    }
}
