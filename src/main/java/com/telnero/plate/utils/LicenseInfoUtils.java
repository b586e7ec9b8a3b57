/*
 * Copies the license details reported by a PlateAPI instance into a LicenseInfo, then hands it to
 * LicenseFiles.saveInfo together with the version of the PlateAPI singleton.
 */
package com.telnero.plate.utils;

import android.content.Context;

import com.telnero.plate.PlateAPI;
import com.telnero.plate.model.LicenseInfo;

public abstract class LicenseInfoUtils {

    public static void saveLicenseInfo(Context context, PlateAPI licHelper) {
        LicenseInfo info = new LicenseInfo();
        info.versionInfo = licHelper.GetVersionInfo();
        info.endTime = licHelper.GetEndTime();
        info.licType = licHelper.GetLicType();
        info.platform = licHelper.GetPlatForm();
        info.productCount = licHelper.GetLicProductCount();
        info.licVersion = licHelper.GetLicVersion();
        StringBuilder builder = new StringBuilder();

        // Product names are joined with no separator, since appending the empty string adds
        // nothing.
        for (int i = 0; i < info.productCount; i++) {
            builder.append(licHelper.GetLicProduct(i)).append("");
        }

        info.products = builder.toString();
        LicenseFiles.saveInfo(context, info, 3, "", PlateAPI.getInstance().version);
    }
}
