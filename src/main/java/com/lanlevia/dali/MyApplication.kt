/*
 * Runs process-wide setup at startup and decides whether the ad SDK may start. onCreate stores the
 * instance and starts a background thread for initOcr, which starts the ad SDK and the plate and
 * VIN engines on non-x86 devices and then loads the config. Meanwhile the main thread sets up
 * video, storage, notifications, device and crash services. It then hands itself to
 * OcrInitIntentService and enqueues that worker. The companion flags adLoading and adReady make
 * initAdSdk skip any call that comes while an init is running or after it has succeeded.
 */
package com.lanlevia.dali

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.Log
import androidx.work.Configuration as WorkConfiguration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.lanlevia.dali.service.OcrInitIntentService
import com.lanlevia.dali.utils.CrashHandler
import com.lanlevia.dali.utils.DeviceInfoUtils
import com.lanlevia.dali.utils.DeviceManager
import com.lanlevia.dali.utils.JsBridge
import com.lanlevia.dali.utils.NotificationHelper
import com.lanlevia.extend.appids.AppIds
import com.lanlevia.utils.AppConfigHelper
import com.lanlevia.utils.LocalStorage
import com.cyrelor.morris.media.player.VideoContext
import com.cyrelor.morris.media.player.download.VideoCacheManager
import com.telnero.plate.PlateAuth
import com.telnero.vin.VinEngineLoader
import com.tb.mob.TbManager
import com.tb.mob.config.b

class MyApplication : Application(), WorkConfiguration.Provider {
    companion object {
        lateinit var instance: MyApplication

        /**
         * Written by the callback in initOcr with the init result, and read by initAdSdk to skip a
         * second init after success.
         */
        var adReady = false // 广告sdk初始化状态
        private var adLoading = false   // 广告sdk是否正在加载中
        private var adClose=true// 整个广告开关

        // 本地打包的TAG
        private var demoTag = "Demo___"

    }

    val logTag = "MyApplication"

    // WorkManager starts on first use with this configuration (the update check below enqueues).
    override val workManagerConfiguration: WorkConfiguration
        get() = WorkConfiguration.Builder().build()

      /**
       * When any guard returns early, adSdk is never called, so callers cannot count on a result.
       * adLoading is set before the asynchronous call so a second call during init returns at
       * once. onSuccess and onFail pass true or false to adSdk, while onDpSuccess only clears
       * adLoading.
       */
      fun initAdSdk( adSdk: (Boolean) -> Unit) {
        if (adLoading || adReady) return
       if (!adClose) return
        if (isX86Device()) return
        if (!isInstalledOverThreeDays()) return
        adLoading = true
        val start = System.currentTimeMillis()

        TbManager.a(this, b.a().a(AppIds.primaryId).b(), object : TbManager.i {
            override fun onSuccess() {
                val duration = System.currentTimeMillis() - start
                Log.d(logTag, "广告SDK初始化成功,耗时: ${duration}ms")
                adSdk(true)
                adLoading = false
            }

            override fun onDpSuccess() {
                Log.d(logTag, "广告SDK初始化成功-nDpSuccess")
                adLoading = false
            }

            override fun onFail(msg: String?) {
                val duration = System.currentTimeMillis() - start
                Log.d(logTag, "onFail=$msg")
                Log.d(logTag, "广告SDK初始化失败，耗时: ${duration}ms, $msg")
                adSdk(false)
                adLoading = false
            }

        })
    }

    // 判断应用是否安装超过3天的方法
    fun isInstalledOverThreeDays(): Boolean {
        val sharedPreferences =
            getSharedPreferences("app_install_prefs", Context.MODE_PRIVATE)
        // -1 marks that no install time has been cached yet, so the package install time is read
        // only once and reused afterwards.
        var firstInstallTime = sharedPreferences.getLong("first_install_time", -1L)

        if (firstInstallTime == -1L) {
            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                firstInstallTime = packageInfo.firstInstallTime
                sharedPreferences.edit().putLong("first_install_time", firstInstallTime).apply()
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(logTag, "获取应用安装时间失败", e)
                // 如果无法获取安装时间，记录当前时间
                sharedPreferences.edit().putLong("first_install_time", System.currentTimeMillis()).apply()
                // The current time is stored here, so the three-day count starts from this call.
                return false
            }
        }

        // 3 days is 259,200,000 ms. An install 2 days ago gives a difference of 172,800,000, which
        // is below that, so the result is false.
        val threeDaysInMillis = 3 * 24 * 60 * 60 * 1000L // 3天的毫秒数
        val currentTime = System.currentTimeMillis()
        return (currentTime - firstInstallTime) >= threeDaysInMillis
    }

    /**
     * A user font scale of 1.3 is replaced by 1.0 in a copied configuration and applied to the
     * same Resources object, so text ignores the system font size. The check skips the update when
     * the scale is already 1.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        //非默认值
        if (resources != null && resources.configuration.fontScale != 1f) {
            val newConfig = Configuration(resources.configuration)
            newConfig.fontScale = 1.0f
            resources.updateConfiguration(newConfig, resources.displayMetrics)
        }
        return resources
    }


    fun isX86Device(): Boolean {
        val cpuAbi = Build.CPU_ABI
        Log.d(logTag, "CPU架构: $cpuAbi")
        // An ABI such as "x86_64" matches. A null ABI gives false through the == true comparison.
        return cpuAbi?.contains("x86") == true
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // initOcr runs at the same time as the rest of onCreate, so the ad, plate and VIN setup
        // may finish after onCreate returns.
        Thread { initOcr(this) }.start()
        // 初始化视频播放上下文
        VideoContext.initApplication(this)

        // 初始化缓存管理器
        VideoCacheManager.initVideoCache()
        LocalStorage.getOrCreate(this)

        // 初始化 JsBridge 应用版本
        JsBridge.setAppVersion(DeviceInfoUtils.getVersionCode(packageManager, packageName))
        // 初始化通知
        NotificationHelper.getInstance().init(this)

        // 初始化设备管理器
        DeviceManager.createManager(this)
        val deviceManager = DeviceManager.newInstance
        // 获取设备信息
        deviceManager.startFetchDeviceInfo()
        Log.e("系统信息", "编译版本号" + JsBridge.currentAppVersion())

        // 检测是否为中国地区设备
        AppConfigHelper.detectChinaRegion(this)

        //首次打开车证是否开启
        LocalStorage.newInstance.putString("FAL_IS_CARDI_OCR", "true");
        // 记录崩溃信息
        CrashHandler.getOrCreate(this)?.collectDeviceInfo(this)
        // 初始化Application
        OcrInitIntentService.application = this
        // 使用WorkManager执行后台任务
        val workRequest = OneTimeWorkRequestBuilder<OcrInitIntentService>().build()
        WorkManager.getInstance(this).enqueue(workRequest)
    }

    /**
     * The try block stops at the first exception, so a failing engine init also skips the later
     * config load, and the error is only logged.
     */
    private fun initOcr(context: MyApplication) {
        try {
            if (!context.isX86Device()) {
                // 初始化广告sdk
                context.initAdSdk { it: Boolean -> adReady = it }

                // 初始化车牌识别引擎
                PlateAuth.instance.init(context)
                // 初始化 VIN 引擎加载器
                VinEngineLoader.initialize(context)
            }

            // 加载七牛云配置
            AppConfigHelper.loadQiniuConfig()

        } catch (e: Exception) {
            Log.e(context.logTag, "初始化OCR时发生异常", e)
            e.printStackTrace()
        }
    }
}
