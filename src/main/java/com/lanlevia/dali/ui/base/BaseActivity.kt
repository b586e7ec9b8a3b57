/*
 * Base activity that adds a double-press exit, fullscreen helpers, a fixed font scale and a
 * back-press hook. A subclass implements onback and calls makePressedCallback. Each back press
 * then asks onback first and goes to exit only when onback returns false. In exit, the first
 * unhandled press shows a toast. A second press within two seconds calls two release methods and
 * finishes the activity.
 */
package com.lanlevia.dali.ui.base

import android.content.res.Configuration
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Time of the last exit toast in milliseconds. Its start value of 0 makes the first press
     * always show the toast.
     */
    private var exitTime: Long = 0

    fun exit() {
        // Example: the toast shows at t=10000. A press at 11500 gives 1500, not above 2000, so the
        // activity finishes. A press at 12500 shows the toast again and resets the timer.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "再按一次，退出程序", Toast.LENGTH_SHORT).show()
            exitTime = System.currentTimeMillis()
        } else {
            // These release calls run only on the exit path, before finish.
            com.telnero.vin.VinEngineLoader.release()
            com.telnero.plate.PlateAuth.release()
            finish()
        }
    }

    fun fullscreen() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    /**
     * This runs on every resources lookup, so text sized in sp ignores the user's system font-size
     * setting throughout the activity.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        // When the font scale is not 1, res is updated to a copy of its configuration with
        // fontScale 1, which also updates its metrics. res itself is returned either way.
        if (res != null && res.getConfiguration().fontScale != 1f) {
            val configuration = Configuration(res.getConfiguration())
            configuration.fontScale = 1f
            res.updateConfiguration(configuration, res.displayMetrics)
        }
        return res
    }

    /**
     * 隐藏系统UI
     *
     * 此方法用于在Android应用程序中隐藏系统UI（如状态栏和导航栏），提供全屏沉浸式体验
     */
    fun hideSystemUI() {
        // 设置系统UI可见性标志，隐藏导航栏和状态栏
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LOW_PROFILE
        // 添加标志以隐藏状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }



    /**
     * Returns true when the subclass handled the back press itself; false sends the press to exit.
     */
    abstract fun onback():Boolean

    /**
     * Must be called by the subclass, or onback and exit are never reached. Passing this as
     * lifecycle owner ties the callback to the activity's lifecycle.
     */
    fun makePressedCallback(){
        this.onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true){
                override fun handleOnBackPressed() {
                    if (onback()) {
                        Log.i("TAG", "返回");
                    } else {
                        exit()
                    }
                }
            })
    }


}
