/*
 * Both methods scale by the display density and round to the nearest int: at density 3, dp2px(16)
 * is 48, and px2dp(50) is 50/3 = 16.67, which rounds to 17.
 */
package com.telnero.utils;

import android.content.Context;

/** Converts between pixels and density-independent pixels. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
