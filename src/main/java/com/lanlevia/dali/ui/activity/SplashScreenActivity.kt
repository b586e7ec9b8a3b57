/*
 * Shows the system splash and then, after three seconds, opens MainWebviewActivity with a fade and
 * finishes itself.
 */
package com.lanlevia.dali.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.lanlevia.dali.R

/**
 * 闪屏页
 */
class SplashScreenActivity : AppCompatActivity() {
    /**
     * Bound to the main looper, so the delayed jump runs on the UI thread. onDestroy clears its
     * queue.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AndroidX splash API has to be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash) // 使用应用的启动页布局资源

        // 使用Handler在UI线程上延迟跳转
        handler.postDelayed({
            startActivity(Intent(this, MainWebviewActivity::class.java))
            finish()
            // Called right after finish so that the fade applies to this activity switch.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }, 3000) // 延迟3秒跳转
    }

    override fun onDestroy() {
        // A splash closed within the delay opens nothing.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
