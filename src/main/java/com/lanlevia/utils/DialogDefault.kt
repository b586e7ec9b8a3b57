/*
 * Shows alert dialogs for a low system version, an app update, and runtime permission prompts.
 * Permission checks go through requestWithTips. If the permissions are held, it returns true.
 * Otherwise it starts a thread that posts showPermissionDialog to the UI thread, and returns false
 * at once. The companion's dialogShowing flag is shared by all instances and blocks a second
 * prompt until one of the dialog's three buttons clears it. Those buttons report 1, 0 or -1 to the
 * optional listener, then request the permissions, open app settings, or just close.
 */
package com.lanlevia.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DialogDefault {
    companion object {
        private var permissionFlag = false

        /**
         * True from the moment a permission prompt is queued until a button on it is pressed;
         * requestWithTips reads it to skip new prompts.
         */
        private var dialogShowing = false

        fun setPermissionFlag(flag: Boolean) {
            permissionFlag = flag
        }

        private fun showPermissionDialogOnUi(
            activity: Activity,
            tips: String,
            listener: DialogInterface.OnClickListener?,
            permission: Array<String>
        ) {
            // Runs on the worker thread started by requestWithTips, so the dialog itself is built
            // inside runOnUiThread on the activity's UI thread.
            dialogShowing = true
            activity.runOnUiThread { showPermissionDialog(activity, tips, listener, permission) }
        }

        private fun showPermissionDialog(
            activity: Activity,
            tips: String,
            listener: DialogInterface.OnClickListener?,
            permission: Array<String>
        ) {
            val builder = AlertDialog.Builder(activity)
            // Not cancelable, so back or outside taps cannot close it. Only a button press clears
            // dialogShowing; otherwise the flag would stay true and block every later prompt.
            builder.setCancelable(false)
            builder.setTitle("提示")
            builder.setMessage(tips)
            builder.setPositiveButton("授权") { dialog, which ->
                onGrantClicked(listener, activity, permission, dialog, which)
            }
            builder.setNeutralButton("去设置") { dialog, which ->
                onSettingsClicked(listener, activity, dialog, which)
            }
            builder.setNegativeButton("取消") { dialog, which ->
                onCancelClicked(listener, dialog, which)
            }
            builder.show()
        }

        private fun onGrantClicked(
            listener: DialogInterface.OnClickListener?,
            activity: Activity,
            permission: Array<String>,
            dialog: DialogInterface,
            which: Int
        ) {
            dialogShowing = false
            // Reports 1 whatever the dialog's which value is, and the listener runs before the
            // system request is made.
            listener?.onClick(dialog, 1)
            PermissionUtils.requestPermissions(activity, permission)
        }

        private fun onSettingsClicked(
            listener: DialogInterface.OnClickListener?,
            activity: Activity,
            dialog: DialogInterface,
            which: Int
        ) {
            dialogShowing = false
            // Reports 0 to the listener before leaving for the app's settings screen.
            listener?.onClick(dialog, 0)
            PermissionUtils.openAppSettings(activity)
        }

        private fun onCancelClicked(
            listener: DialogInterface.OnClickListener?,
            dialog: DialogInterface,
            which: Int
        ) {
            // Reports -1 and requests nothing, so the permission stays missing and the next check
            // can prompt again.
            listener?.onClick(dialog, -1)
            dialogShowing = false
        }
    }

    fun showAndroidVersionDialog(activity: Context) {
        //系统版本不低于 API 28 时直接返回
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return
        }
        // Runs only below API 28. Posting to Dispatchers.Main lets callers on any thread show the
        // dialog. Exit ends the whole process with System.exit(0), while Ignore has no listener
        // and just closes the dialog.
        CoroutineScope(Dispatchers.Main).launch {

            val builder = AlertDialog.Builder(activity)
            builder.setTitle("安卓版本过低")
            builder.setMessage("抱歉,您的系统版本过低,过低版本的系统使得软件稳定性无法保障。点击忽略继续使用")
            builder.setPositiveButton("退出") { dialog, which ->
                System.exit(0)
            }
            builder.setNegativeButton("忽略", null)
            builder.show()
        }
    }


    fun showUpdateDialog(activity: Context) {
        // The toast and the dialog are posted as two separate main-thread coroutines, queued in
        // this order.
        CoroutineScope(Dispatchers.Main).launch {
            Toast.makeText(activity, "APP有升级", Toast.LENGTH_LONG).show()
        }
        // The URL is read once on the calling thread, before the dialog exists, so the button
        // opens the address current at call time.
        val downloadUrl = AppConfigHelper.getDownloadUrl()
        CoroutineScope(Dispatchers.Main).launch {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("发现新版本")
            builder.setMessage("是否要更新到最新版本？")
            // FLAG_ACTIVITY_NEW_TASK is needed because the Context may not be an Activity, and
            // Android requires it when starting from one that is not.
            builder.setPositiveButton("更新") { dialog, which ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            builder.setNegativeButton("取消", null)
            builder.show()
        }
    }


    /**
     * 检测并请求使用摄像头功能
     */
    fun checkCameraPermission(activity: Activity, listener: DialogInterface.OnClickListener? = null): Boolean {
        val permissions = PermissionUtils.permissionCAMERA
        val tips = "宝, 扫码识别功能需要摄像头哦,出于保护您的隐私,我们保证不会乱用摄像功能呢。请在同意授权后，重新点击功能"
        // Returns true only if the camera permission is already held. On false the prompt may be
        // showing, and the caller must call again after the user grants it, as the tip text asks.
        return requestWithTips(activity, 5000, permissions, tips, listener)
    }

    /**
     * 检测并请求使用相册功能
     */
    @JvmOverloads
    fun checkGalleryPermission(activity: Activity, listener: DialogInterface.OnClickListener? = null): Boolean {
        // 根据 Android 版本获取适当的权限
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // @JvmOverloads gives Java callers a version without the listener; on API 33
            // (TIRAMISU) and later a separate gallery permission array is checked.
            PermissionUtils.permissionGalleryApi33
        } else {
            PermissionUtils.permissionGallery
        }

        Log.i("PERMISSION", "checkGalleryPermission: dialogShowing = $dialogShowing")
        Log.i("PERMISSION", "checkGalleryPermission: SDK_INT = ${Build.VERSION.SDK_INT}")
        Log.i("PERMISSION", "checkGalleryPermission: 权限数组 = ${permissions.contentToString()}")

        val tips = "宝, 选择图片需要访问相册权限哦,出于保护您的隐私,我们保证不会乱用相册功能呢。" +
                "请在同意授权后，重新点击功能。如果您已经拒绝权限，请点击设置，在系统权限中，开启对应权限"

        return requestWithTips(activity, 5000, permissions, tips, listener)
    }


    /**
     * 检测并请求使用定位功能
     */
    fun checkLocationPermission(activity: Activity): Boolean {
        var granted = false
        // Unless isAllowPrivacy is true, the method returns false without counting or checking;
        // getCachedValue() must be non-null or !! throws.
        if (LocalStorage.getCachedValue()!!.getBoolean("isAllowPrivacy")) {
            //计数自增后仍小于10时直接返回
            if (LocalStorage.getCachedValue()!!.incrementInt("numberVin") < 10) {
                // Each call increments and saves numberVin. From an absent value, the first nine
                // calls (1 to 9) only report the current state; from the tenth call on, a missing
                // permission is requested.
                return PermissionUtils.hasLocationPermission(activity)
            } else {
                Log.i("权限检查", "定位")
                granted = PermissionUtils.hasLocationPermission(activity)
                if (!granted) {
                    // The request does not wait, so this call still returns false; a grant shows
                    // up on a later call.
                    PermissionUtils.requestLocationPermission(
                        activity
                    )
                }
            }
        }
        // True only when the location permission is held.
        return granted
    }

    fun requestWithTips(
        activity: Activity,
        timeoutMillis: Long,
        permission: Array<String>,
        tips: String,
        listener: DialogInterface.OnClickListener?
    ): Boolean {
        // Stays false in both the skip branch and the prompt branch, so false means either missing
        // or not yet answered.
        var granted = false
        Log.i("PERMISSION", "requestWithTips: 开始权限检查")
        Log.i("PERMISSION", "requestWithTips: dialogShowing = $dialogShowing")
        if (PermissionUtils.hasPermissions(activity, permission)) {
            granted = true
            Log.i("PERMISSION", "请求权限成功")
        } else if (dialogShowing) {
            Log.i("PERMISSION", "权限对话框已在显示中，跳过")
        } else {
            // The thread only posts to the UI thread, so this method returns without waiting for
            // the dialog. The flag is set here, so a second call before the dialog shows is skipped.
            dialogShowing = true
            Thread { showPermissionDialogOnUi(activity, tips, listener, permission) }.start()
        }
        return granted
    }

    fun requestPermission(
        activity: Activity,
        permission: Array<String>,
        tips: String
    ): Boolean {
        // Passes no listener, so button presses are not reported to the caller.
        return requestWithTips(activity, 5000, permission, tips, null)
    }

    fun toNotiTipDialog(activity: Activity) {
        // Builds and shows the dialog directly, so it must be called on the UI thread. It neither
        // reads nor sets dialogShowing.
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("提示")
        builder.setMessage("宝,APP没有通知权限,接收消息不及时哦, 麻烦开通一下横幅通知呢,没有消息我们不会打扰您哦")
        // Both buttons clear permissionFlag; Grant then opens the notification settings.
        builder.setPositiveButton("授权") { dialog, which ->
            setPermissionFlag(false)
            PermissionUtils.showNotificationSettings(activity)
        }
        builder.setNegativeButton("取消") { dialog, which ->
            setPermissionFlag(false)
        }
        try {
            // Any exception from show() is swallowed, leaving no dialog and permissionFlag
            // unchanged.
            builder.show()
        } catch (_: Exception) {
        }
    }
}
