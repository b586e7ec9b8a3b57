package com.lanlevia.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lanlevia.dali.bean.Permission

/**
 * The permission sets the features ask for, and the checks and requests around them. The
 * notification settings are Permission's.
 */
object PermissionUtils {
    @JvmField
    val permissionCAMERA = arrayOf(Manifest.permission.CAMERA)

    @JvmField
    val permissionGallery = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    @JvmField
    val permissionGalleryApi33 = arrayOf(Manifest.permission.READ_MEDIA_IMAGES)

    @JvmField
    val STORAGE_PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private val permissionLocation = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    @JvmStatic
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: Array<String>) {
        ActivityCompat.requestPermissions(activity, permissions, Permission.REQUEST_CODE)
    }

    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean = hasPermissions(context, permissionLocation)

    @JvmStatic
    fun requestLocationPermission(activity: Activity) = requestPermissions(activity, permissionLocation)

    @JvmStatic
    fun openAppSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

    @JvmStatic
    fun showNotificationSettings(context: Context) = Permission.openNotificationSettingsForApp(context)
}
