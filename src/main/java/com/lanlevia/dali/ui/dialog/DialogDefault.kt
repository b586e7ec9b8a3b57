/*
 * Shows the app's modal prompts on a given Activity: a privacy notice, a warning for old Android
 * versions, an update prompt that opens a download page, and prompts for the notification and
 * camera permissions. Every dialog is built and shown on the main thread, through a
 * Dispatchers.Main coroutine or runOnUiThread. The two companion flags are shared by all instances
 * and keep a permission prompt from stacking. Each flag is set before its prompt is scheduled and
 * is cleared only by that prompt's buttons.
 */
package com.lanlevia.dali.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.lanlevia.dali.bean.Permission
import com.lanlevia.dali.utils.UpdateHelpr
import com.syrirex.ioslike.dialog.DialogNormal
import com.syrirex.ioslike.model.DialogTextStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 弹窗实现
 */
class DialogDefault {

    companion object {
        /**
         * Stays true from the moment the notification prompt is scheduled until one of its buttons
         * is pressed.
         */
        var notificationTipShowing = false

        /**
         * Same guard for the camera prompt; while true, toPhotoNotiDialog returns false without
         * showing anything.
         */
        var cameraTipShowing = false
    }

    fun showFirstDialog(activity: Activity) {
        // The confirm and cancel handlers only show a toast, nothing records the choice, and a tap
        // outside also closes the dialog.
        DialogNormal(activity)
            .setTitle("个人隐私保护指引")
            .setTitleClickListener {
            }
            .setContent("欢迎使用修车助手!我们将通过《用户协议》和《用户隐私协议》，帮助你了解我们为你提供的服务，及收集、处理个人信息的方式。\r\n") {

            }
            .setConfirm("确定") {
                Toast.makeText(activity, "点击确定", Toast.LENGTH_SHORT).show()
            }
            .setCancel("取消",
                {
                    Toast.makeText(activity, "点击取消", Toast.LENGTH_SHORT).show()
                }, false)
            .setCancelStyle(
                DialogTextStyle.Builder(activity).color(android.R.color.black)
                    .typeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC)).build()
            )
            .setConfirmStyle(
                DialogTextStyle.Builder(activity).color(android.R.color.black)
                    .typeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC))
                    .build()
            )
            .setCanceledOnTouchOutside(true)
            .show()
    }


    /**
     * 安卓9.0以下提示框
     */
    fun showAndroidVersionDialog(activity: Activity) {
        // Returns at once on API 28 (Android 9) and above, so only older systems see the warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("安卓版本过低")
            builder.setMessage("抱歉,我们的程序适合运行在Android9.0以上版本,过低版本的系统使得软件稳定性无法保障")
            // Exit ends the whole process with System.exit(0), while Ignore only dismisses the
            // dialog.
            builder.setPositiveButton("退出") { dialog, _ ->
                // 在这里退出APP
                System.exit(0)
            }
            builder.setNegativeButton("忽略", null)
            builder.show()
        }
    }

    /**
     * 软件更新提醒
     */
    fun showUpdateDialog(activity: Activity) {

        // The toast gets its own coroutine so it appears at once, before the URL lookup below
        // finishes.
        CoroutineScope(Dispatchers.Main).launch {
            Toast.makeText(activity, "APP有升级", Toast.LENGTH_LONG).show()
        }

        CoroutineScope(Dispatchers.Main).launch {

            // The download URL is fetched on an IO thread, and the dialog is built only after it
            // returns.
            val downloadH5 = withContext(Dispatchers.IO) {
                UpdateHelpr.getDownloadH5()
            };
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("发现新版本")
            builder.setMessage("是否要更新到最新版本？")
            // The fetched string is parsed as a Uri and opened with ACTION_VIEW.
            builder.setPositiveButton("更新") { dialog, _ ->
                // 在这里跳转到应用升级界面
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadH5))
                activity.startActivity(intent)
            }
            builder.setNegativeButton("取消", null)
            builder.show()
        }
    }

    fun toNotiTipDialog(activity: Activity) {
        val notificationManager = NotificationManagerCompat.from(activity)
        // Nothing to prompt for when notifications are already enabled.
        if (notificationManager.areNotificationsEnabled()) {
            return
        }
        if (notificationTipShowing) {
            return
        }

        // Set before the thread starts, so a second call close behind this one returns early.
        notificationTipShowing = true
        Thread {
            // Sleeps 60 × 1000 = 60,000 ms before posting the dialog, and repeated calls return
            // early during that minute because the flag stays set.
            Thread.sleep(60 * 1000)
            CoroutineScope(Dispatchers.Main).launch {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("提示")
                builder.setMessage("宝,APP没有通知权限,接收消息不及时哦, 麻烦开通一下横幅通知呢,没有消息我们不会打扰您哦")
                builder.setPositiveButton("授权") { _, _ ->
                    notificationTipShowing = false
                    Permission.openNotificationSettingsForApp(activity)
                }
                builder.setNegativeButton("取消") { _, _ ->
                    notificationTipShowing = false
                }
                // Any exception from show is swallowed, for example when the Activity has gone
                // away during the wait.
                try {
                    builder.show()
                } catch (e: Exception) {
                }
            }
        }.start()
    }


    /**
     * 摄像头权限申请提示框
     */
    fun toPhotoNotiDialog(activity: Activity): Boolean {
        // Passes 5 × 1000 = 5000 and no listener to the full overload.
        return toPhotoNotiDialog(activity, 5 * 1000, null)
    }

    /**
     * 摄像头权限申请提示框
     */
    fun toPhotoNotiDialog(
        activity: Activity,
        time: Long,
        listener: DialogInterface.OnClickListener?
    ): Boolean {


        // True means the permission is already granted; false means a prompt was scheduled or is
        // already pending.
        if (Permission.isPermissionGranted(activity)) {
            Log.i("PERMISSION", "请求权限成功")
            return true
        }
        //全局只允许一个授权对话框,以及授权对话框处于刷新的过程中,多次调用此方法不会重复显示授权对话框
        if (cameraTipShowing) {
            return false
        }

        // The flag is set before the worker thread starts, and only the two buttons clear it, so a
        // later call shows a new dialog only after one is pressed.
        cameraTipShowing = true
        // The worker thread adds no delay and only posts the dialog to the UI thread.
        Thread {
            activity.runOnUiThread {
                val builder = AlertDialog.Builder(activity)
                // It cannot be cancelled, so only a button can close it, and those buttons clear
                // the flag.
                builder.setCancelable(false)
                builder.setTitle("提示")
                builder.setMessage("宝,VIN扫码功能需要摄像头哦,出于保护您的隐私,我们保证不会乱用摄像功能呢")
                builder.setPositiveButton("授权") { di, _ ->
                    cameraTipShowing = false
                    // The listener gets which = 1 for Authorize and −1 for Cancel.
                    listener?.onClick(di, 1)
                    Permission.requestPermissions(activity)
                }

                builder.setNegativeButton("取消") { di, _ ->
                    listener?.onClick(di, -1)
                    cameraTipShowing = false
                }
                builder.show()
            }
        }.start()

        //特征没有提权
        return false
    }
}
