/*
 * Asks the user for storage access and notification permission on behalf of a BaseActivity,
 * choosing the mechanism by platform level: the all-files-access settings screen from Android 11,
 * the read/write storage runtime permissions below it, and the notification runtime permission
 * from Android 13. Launchers are registered up front through registerResultRegistry. The public
 * storage methods return at once when access is already held; otherwise they show an explanation
 * dialog that cannot be dismissed without a button, then start a launcher. A pending caller
 * callback is parked in callbackMap under the launcher's key, and is taken out and invoked when
 * the result arrives.
 */
package com.cyrelor.morris.media.player.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.VideoContext
import com.cyrelor.morris.media.player.utils.PlayerLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class PermissionHelper(private val activity: BaseActivity) {
    /**
     * Each launcher stays uninitialized until registerResultRegistry is called with its key, and
     * launching it before that throws UninitializedPropertyAccessException. The manage-storage
     * launcher is never created below Android 11, and the notification launcher is never created
     * below Android 13.
     */
    internal lateinit var postNotificationLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var writeStorageLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var manageStorageLauncher: ActivityResultLauncher<Intent>

    private fun createManageStorageLauncher() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        manageStorageLauncher = activity.activityResultRegistry.register(
            kManageStorage,
            activity,
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The contract's result code is ignored. Access is re-read from Environment, so the
            // callback reflects what the user actually switched on in settings.
            onActivityResult(kManageStorage, Environment.isExternalStorageManager())
        }
    }

    private fun createPostNotificationLauncher() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        postNotificationLauncher = activity.activityResultRegistry.register(
            kPostNotification,
            activity,
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            // Only logs the current state. No caller callback is ever parked for this key, so
            // callbackMap is not consulted.
            PlayerLog.i(
                tag,
                "post notification permission granted = ${VideoContext.checkPermission(kPostNotification)}"
            )
        }
    }

    private fun createWriteStorageLauncher() {
        writeStorageLauncher = activity.activityResultRegistry.register(
            kWriteStorage,
            activity,
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            // The per-permission result map is ignored and only write permission is re-checked, so
            // read permission alone counts as denied.
            onActivityResult(kWriteStorage, VideoContext.checkPermission(kWriteStorage))
        }
    }

    /**
     * Holds at most one pending callback per launcher key. A second request before the first
     * result replaces the earlier callback, which then never runs.
     */
    private val callbackMap = mutableMapOf<String, (Boolean) -> Unit>()

    private fun isStoragePermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager()
        else VideoContext.checkPermission(kWriteStorage)
    }

    private fun onActivityResult(key: String, granted: Boolean) {
        PlayerLog.i(tag, "on permission result key = $key, granted = $granted")
        // Using remove rather than get makes each parked callback fire once. A result with nothing
        // parked is only logged.
        callbackMap.remove(key)?.let { it(granted) }
    }

    /**
     * Explains the hand-off to settings. grantedCallback reports the button choice (true for OK),
     * not the permission state.
     */
    private fun showManageStoragePermissionDialog(
        activity: ComponentActivity,
        grantedCallback: (Boolean) -> Unit
    ) {
        activity.runOnUiThread {
            MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.dialog_storage_permission_title)
                .setMessage(R.string.dialog_storage_permission_message)
                .setNegativeButton(R.string.button_cancel) { dialog, _ ->
                    dialog.dismiss()
                    grantedCallback(false)
                }
                .setPositiveButton(R.string.button_ok) { dialog, _ ->
                    dialog.dismiss()
                    grantedCallback(true)
                }
                .create()
                .apply {
                    // Both dismiss paths are disabled, so the dialog can only end through a button
                    // and grantedCallback is always called.
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }
                .show()
        }
    }

    /**
     * Has the same shape as the storage dialog but uses notification texts, and its callback
     * likewise carries only the button choice.
     */
    private fun showPNPermissionDialog(activity: ComponentActivity, grantedCallback: (Boolean) -> Unit) {
        activity.runOnUiThread {
            MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.dialog_notification_permission_title)
                .setMessage(R.string.dialog_notification_permission_message)
                .setNegativeButton(R.string.button_cancel) { dialog, _ ->
                    dialog.dismiss()
                    grantedCallback(false)
                }
                .setPositiveButton(R.string.button_ok) { dialog, _ ->
                    dialog.dismiss()
                    grantedCallback(true)
                }
                .create()
                .apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }
                .show()
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun startManageStorageIntent(function: (Boolean) -> Unit) {
        // Parked before launching so that the result handler registered under kManageStorage can
        // find it.
        callbackMap[kManageStorage] = function
        val intent = Intent(kManageStorage).apply {
            // The package URI points the all-files-access settings screen at this app's own entry.
            data = Uri.parse("package:${VideoContext.context.packageName}")
        }
        manageStorageLauncher.launch(intent)
    }

    /**
     * Registering with a lifecycle owner throws once the activity is STARTED, so this must run
     * earlier. Unknown keys are ignored.
     */
    fun registerResultRegistry(key: String) {
        when (key) {
            kWriteStorage -> createWriteStorageLauncher()
            kManageStorage -> createManageStorageLauncher()
            kPostNotification -> createPostNotificationLauncher()
            else -> {}
        }
    }

    /**
     * Asks at most once, tracked by a DataStore flag. With checkAppLaunchTimes true, the launch
     * count must exceed kRequestPNAppLaunchTimes: 10 launches skip the dialog and 11 show it.
     */
    fun requestPostNotificationPermission(checkAppLaunchTimes: Boolean = true) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (VideoContext.checkPermission(kPostNotification)) return
        activity.launch(Dispatchers.IO) {
            val dataStore = VideoContext.getDataStore(VideoContext.context)
            // A DataStore that emits nothing ends the request silently.
            val prefs = dataStore.data.firstOrNull() ?: return@launch
            // Ask only once; optionally wait until the app has been launched often enough
            if (prefs.contains(kPNRequestedPrefKey)) return@launch
            if (checkAppLaunchTimes && VideoContext.getAppLaunchTimes() <= kRequestPNAppLaunchTimes) return@launch
            // Dialog creation is posted to the UI thread because this coroutine runs on
            // Dispatchers.IO.
            showPNPermissionDialog(activity) { granted ->
                if (!granted) return@showPNPermissionDialog
                postNotificationLauncher.launch(arrayOf(kPostNotification))
            }
            // The flag is written right after the dialog is posted, without waiting for the
            // answer, so choosing Cancel still counts as asked.
            VideoContext.getDataStore(VideoContext.context)
                .edit { preferences -> preferences[kPNRequestedPrefKey] = true }
        }
    }

    /**
     * Follows the same flow as withStoragePermission but with HLS-specific text and an explicit
     * activity. OK goes straight to the settings screen or runtime request, while Cancel reports
     * false.
     */
    fun withHlsRequirements(
        activity: ComponentActivity,
        grantedCallback: (Boolean) -> Unit
    ) {
        if (isStoragePermissionGranted()) {
            grantedCallback(true)
            return
        }
        activity.runOnUiThread {
            MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.dialog_hls_requirements_title)
                .setMessage(R.string.dialog_hls_requirements_message)
                .setNegativeButton(R.string.button_cancel) { dialog, _ ->
                    dialog.dismiss()
                    grantedCallback(false)
                }
                .setPositiveButton(R.string.button_ok) { dialog, _ ->
                    dialog.dismiss()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        startManageStorageIntent(grantedCallback)
                    } else {
                        callbackMap[kWriteStorage] = grantedCallback
                        writeStorageLauncher.launch(arrayOf(kReadStorage, kWriteStorage))
                    }
                }
                .create()
                .apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }
                .show()
        }
    }

    /**
     * Calls back true immediately when access is held. Otherwise the answer arrives later, through
     * a launcher result or a dialog cancel, so callers cannot rely on synchronous delivery.
     */
    fun withStoragePermission(callback: (Boolean) -> Unit) {
        if (isStoragePermissionGranted()) {
            callback(true)
            return
        }

        // Android 11 之后权限改了
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The user confirms first and is then sent to settings. Declining returns false
            // without opening settings.
            showManageStoragePermissionDialog(activity) { granted ->
                if (granted) {
                    startManageStorageIntent(callback)
                } else {
                    callback(false)
                }
            }
        } else {
            // Below Android 11 no explanation dialog is shown, and the system permission prompt
            // appears directly.
            callbackMap[kWriteStorage] = callback
            writeStorageLauncher.launch(arrayOf(kReadStorage, kWriteStorage))
        }
    }

    companion object {
        private const val tag = "PermissionHelper"

        /**
         * Serves both as the registry key and as the Intent action for the settings screen.
         */
        @RequiresApi(Build.VERSION_CODES.R)
        const val kManageStorage = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION

        @RequiresApi(Build.VERSION_CODES.TIRAMISU)
        const val kPostNotification = Manifest.permission.POST_NOTIFICATIONS
        const val kWriteStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE
        private const val kReadStorage = Manifest.permission.READ_EXTERNAL_STORAGE

        /**
         * The launch count that must be exceeded before the notification dialog appears.
         */
        private const val kRequestPNAppLaunchTimes = 10

        private const val kPNRequestedName = "post_notification_requested"
    }

    /**
     * Key of the flag marking that the notification dialog was already shown. Only its presence is
     * checked, never its value.
     */
    private val kPNRequestedPrefKey = booleanPreferencesKey(kPNRequestedName)
}
