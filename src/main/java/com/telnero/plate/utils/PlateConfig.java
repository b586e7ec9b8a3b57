/*
 * Holds process-wide mutable settings: feature flags, the image storage directory, the ratios that
 * place the scan window in PlateScanRectView, and messages for error codes 20 to 30.
 */
package com.telnero.plate.utils;

import android.content.Context;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public abstract class PlateConfig {

    public static final Boolean trueValue  = Boolean.TRUE;
    public static final Boolean trueValueCopy  = trueValue;
    public static final Boolean trueValueAlt = trueValueCopy;

    public static boolean enableSave = false;

    public static boolean enableScan = true;

    public static boolean enableRecognition = true;

    public static boolean enableCache = true;

    public static boolean enableDebugLog = false;

    public static boolean enableTrace = false;

    public static boolean verbose;

    public static boolean allowOverwrite;

    private static final Map<Integer, String> descMap = new HashMap<Integer, String>() {{
        put(20, "请参考开发文档");
        put(21, "未读取到授权文件");
        put(22, "授权文件名称不能修改");
        put(23, "请参考开发文档");
        put(24, "");
        put(25, "");
        put(30, "授权版本与核心一致");
    }};

    public static String storagePath = Environment.getExternalStorageDirectory() + "/PlateNumber/";

    public static double topRatio = 0.26;

    public static double bottomRatio = 0.63;

    public static double topLineRatio = 0.15;

    public static double bottomLineRatio = 0.8;

    public static double sideRatio = 0.21;

    public static String getErrorMessage(int errCode) {
        // Only codes 20 through 30 are looked up. A code in that range without an entry, such as
        // 27, yields null from the map, and a code outside the range yields the empty string.
        if (errCode > 19 && errCode < 31) {
            return descMap.get(errCode);
        } else {
            return "";
        }
    }

    public static void initStoragePath(Context context) {
        // Replaces the shared external-storage default with the app's own PlateNumber directory;
        // only reads of storagePath made after this call see the new value.
        PlateConfig.storagePath = context.getExternalFilesDir("PlateNumber") + "/";
    }
}
