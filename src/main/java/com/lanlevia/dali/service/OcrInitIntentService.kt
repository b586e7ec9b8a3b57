/*
 * A WorkManager worker that runs the update check against the Application stored in its companion,
 * and it always reports success.
 */
package com.lanlevia.dali.service

import android.app.Application
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lanlevia.utils.AppConfigHelper

class OcrInitIntentService(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        lateinit var application: Application
    }

    val TAG = "OcrInitIntentService"
    var context = context

    override fun doWork(): Result {
        // 检查应用更新
        AppConfigHelper.checkForUpdate(application)
        return Result.success()
    }
}
