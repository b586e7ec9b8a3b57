/*
 * Static helpers for runtime permissions, the app's notification settings screen and a network
 * reachability probe. checkPermission and requestPermissions both ask for the same fixed two-entry
 * array under REQUEST_CODE, so the answer reaches the activity's permission result callback tagged
 * with that code. isNetOnline makes blocking HTTP requests and records each attempt in static
 * fields shared by every caller.
 */
package com.lanlevia.dali.bean;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  权限相关
 */
public class Permission {
    /**
     * These three hold the last attempt's connection, URL and response code; every call of
     * isNetOnline overwrites them, and state stays -1 until some request returns a code.
     */
    private static HttpURLConnection con = null;
    private static URL url = null;
    private static int state = -1;

    /**
     * 需要进行检测的权限数组
     */
    private static final String[] permission = {Manifest.permission.INTERNET,
            Manifest.permission.CAMERA
    };

    //接收到权限申请返回消息识别码
    public static final int REQUEST_CODE = 5;

    //是否授权
    public static boolean isPermissionGranted(Context context) {
        // Returns false at the first entry not granted, so true needs every entry granted; this
        // only checks and never prompts the user.
        for (int i = 0; i < permission.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检测是否所有的权限都已经授权
     * 如未全部授权：自动去申请全部数据
     *
     * @param context 上下文
     * @return true 获得授权 false 未完全授权
     */
    public static boolean checkPermission(@NonNull Activity context) {
        // When anything is missing the request is started and false is returned at once; the
        // user's decision arrives later, asynchronously, through the activity callback.
        if (isPermissionGranted(context)) {
            //已经获得授权
            return true;
        } else {
            //申请权限
            ActivityCompat.requestPermissions(context, permission, REQUEST_CODE);
            return false;
        }
    }

    //发起权限申请申请权限
    public static void requestPermissions(@NonNull Activity context) {
        // Asks unconditionally, even when every permission is already granted.
        ActivityCompat.requestPermissions(context, permission, REQUEST_CODE);
    }


    /**
     * Deep link to settings dialog to open notification categories for this app.
     */
    public static void openNotificationSettingsForApp(Context context) {
        // The package is passed both as the plain app_package and app_uid extras and as the
        // platform's EXTRA_APP_PACKAGE.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Pass the package name.
        intent.putExtra("app_package", context.getPackageName());
        // Pass the uid.
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        // Deep link to Notifications Settings dialog.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * 联网状态的测试
     */
    public static boolean isNetOnline(String urlStr) {
        // Starts true, so a first attempt that gets any response code, even a non-200 one, yields
        // true.
        boolean connFlag = true;
        int num = 2;
        // At most two attempts: any response ends the loop through the break, and only an
        // exception leads to a second try. Example: first throws (false), second gets 404, result
        // stays false; both throw, result false.
        for (int i = 0; i < num; i++) {
            try {
                // A null argument is replaced by a fixed default URL, and the replacement is kept
                // for the retry.
                if (urlStr == null)
                    urlStr = "https://www.baidu.com";
                url = new URL(urlStr);
                con = (HttpURLConnection) url.openConnection();
                // getResponseCode connects and waits for the reply, so the calling thread blocks;
                // a connection failure throws into the catch below.
                state = con.getResponseCode();
                con.disconnect();
                Log.e("FragmentNet", "isNetOnline counts: " + i + "=state: " + state);
                // A non-200 answer keeps the result of the previous attempt
                if (state == 200) {
                    connFlag = true;
                }
                break;
            } catch (Exception e) {
                connFlag = false;
                Log.e("FragmentNet", "isNetOnline URL不可用，连接第 " + (i + 1) + " 次");
            }

        }
        return connFlag;
    }
}
