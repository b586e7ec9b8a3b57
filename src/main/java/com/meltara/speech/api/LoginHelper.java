/*
 * Builds the login request for the voice SDK by gathering permission flags, a SHA1 fingerprint of
 * the app's signing certificate, device identifiers, screen size, OS version and ADB state,
 * together with the app id and secret from the SDK's VoiceConfig and the ad slot's user and
 * resource ids. All of these go into one LoginParams, which is encoded and sent asynchronously
 * through the shared ApiManager service, and the caller only learns the outcome through its
 * ApiCallback.
 */
package com.meltara.speech.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.meltara.speech.core.ApiManager;
import com.meltara.speech.util.DeviceUtils;
import com.meltara.speech.util.LoginResultStore;
import com.meltara.speech.util.Logger;
import com.meltara.speech.util.PermissionUtils;
import com.meltara.speech.network.ApiCallback;
import com.meltara.speech.network.ApiError;
import com.meltara.speech.network.RequestParamsEncoder;
import com.meltara.speech.voicereadsdk.bean.AdSlot;
import com.meltara.speech.voicereadsdk.bean.VoiceConfig;
import com.meltara.speech.voicereadsdk.bean.req.LoginParams;
import com.meltara.speech.voicereadsdk.bean.resp.LoginResult;
import com.meltara.speech.voicereadsdk.entrance.SpeechVoiceSdk;

import java.security.MessageDigest;
import java.util.Locale;

public class LoginHelper {
    public void login(final Context context, AdSlot adSlot, final ApiCallback<LoginResult> apiCallback) {
        String signature;
        String deviceId = "";
        VoiceConfig voiceConfig = SpeechVoiceSdk.getAdManger().getVoiceConfig();
        // Each permission flag is 1 when granted and 0 otherwise; the phone-state flag also gates
        // reading the device id below.
        int hasRecordAudio = PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO) ? 1 : 0;
        int hasPhoneState = PermissionUtils.hasPermission(Manifest.permission.READ_PHONE_STATE) ? 1 : 0;
        int hasStorage = PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ? 1 : 0;
        // SHA1 fingerprint of the app signature, as colon-separated hex
        try {
            // GET_SIGNATURES requests the signing certificates. Only the first one is hashed.
            byte[] byteArray = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            byte[] digest = MessageDigest.getInstance("SHA1").digest(byteArray);
            StringBuffer stringBuffer = new StringBuffer();
            // Each byte is masked to 0..255 and padded to two hex digits, so a byte of 0x0A
            // becomes "0A:" rather than "A:".
            for (int index = 0; index < digest.length; index++) {
                String upperCase = Integer.toHexString(digest[index] & 255).toUpperCase(Locale.US);
                if (upperCase.length() == 1) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(upperCase);
                stringBuffer.append(":");
            }
            String string = stringBuffer.toString();
            // Drops the trailing colon left by the loop; with a 20-byte SHA1 digest the result is
            // 59 characters.
            signature = string.substring(0, string.length() - 1);
        } catch (Throwable t) {
            t.printStackTrace();
            signature = "";
        }
        String packageName = context.getPackageName();
        // The device id is only read when READ_PHONE_STATE was granted, and any error keeps it as
        // the empty string.
        if (hasPhoneState == 1) {
            try {
                deviceId = DeviceUtils.getDeviceId(context);
            } catch (Throwable unused) {
            }
        }
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        String imei = DeviceUtils.getImei(context, true);
        String macAddress = DeviceUtils.getMacAddress(context);
        String appId = voiceConfig.getAppId();
        String appSecret = voiceConfig.getAppSecret();
        String mediaUserId = adSlot.getMediaUserId();
        String resourceId = adSlot.getResourceId();
        String model = Build.MODEL;
        String brand = Build.BRAND;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width and height are read separately from the real display size; each stays -1 if
        // no WindowManager is available.
        int screenHeight = -1;
        int screenWidth;
        if (windowManager == null) {
            screenWidth = -1;
        } else {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            screenWidth = point.x;
        }
        WindowManager windowManager2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager2 != null) {
            Point point = new Point();
            windowManager2.getDefaultDisplay().getRealSize(point);
            screenHeight = point.y;
        }
        String release = Build.VERSION.RELEASE;
        boolean deviceState = DeviceUtils.getDeviceState(context);
        boolean adbEnabled;
        // ADB_ENABLED defaults to 0, so the flag is true only when the setting is positive; lookup
        // errors count as false.
        try {
            adbEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
        } catch (Exception e) {
            adbEnabled = false;
        }
        LoginParams loginParams = new LoginParams(deviceId, imei, appId, appSecret, mediaUserId, hasStorage, hasPhoneState, hasRecordAudio, macAddress, androidId, resourceId, model, brand, screenWidth, screenHeight, release, packageName, signature, deviceState, adbEnabled);
        Logger.log("login:" + loginParams.toString());
        ApiManager.InstanceHolder.instance.apiService.login(RequestParamsEncoder.encode(loginParams)).enqueue(new ApiCallback<LoginResult>() {
            @Override
            public void onError(ApiError apiError) {
                apiCallback.onError(apiError);
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The result is saved before the caller is notified, so the store is current by
                // the time onSuccess runs.
                LoginResultStore.save(loginResult);
                apiCallback.onSuccess(loginResult);
            }
        });
    }
}
