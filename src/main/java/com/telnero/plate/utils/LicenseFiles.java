/*
 * Two stateless helpers. logLicenseInfo only writes to logcat, and saveInfo writes one small
 * key=value text file per product number.
 */
package com.telnero.plate.utils;

import android.content.Context;
import android.util.Log;

import com.telnero.plate.model.LicenseInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logs which licence the engine is given, and keeps what the engine says of it in
 * files/license_&lt;product&gt;.txt.
 */
public final class LicenseFiles {
    private static final String TAG = "LicenseFiles";

    private LicenseFiles() {
    }

    public static void logLicenseInfo(Context context, int product, String licName, String version) {
        File lic = new File(context.getCacheDir(), licName);
        // present tells whether a file named licName is in the cache directory at the moment of
        // the call.
        Log.d(TAG, "product " + product + ", licence " + licName + " (present: " + lic.exists()
                + "), kernel " + version);
    }

    public static void saveInfo(Context context, LicenseInfo info, int product, String note, String version) {
        File file = new File(context.getFilesDir(), "license_" + product + ".txt");
        // FileWriter truncates, so each call replaces the previous file for that product; product
        // 3, for example, always goes to license_3.txt. try-with-resources closes the writer even
        // when a write fails.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("version=" + version + "\n");
            // String concatenation writes null fields as the text null.
            writer.write("versionInfo=" + info.versionInfo + "\n");
            writer.write("endTime=" + info.endTime + "\n");
            writer.write("licType=" + info.licType + "\n");
            writer.write("platform=" + info.platform + "\n");
            writer.write("licVersion=" + info.licVersion + "\n");
            writer.write("products=" + info.products + "\n");
            writer.write("note=" + note + "\n");
        } catch (IOException e) {
            Log.e(TAG, "save licence info failed", e);
        }
    }
}
