/*
 * initStatusBar lets the content draw under a transparent status bar, and getStatusBarHeight gives
 * the pixel height that such content must keep clear of.
 */
package com.telnero.plate.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/** The scan screen's status bar: transparent over the content, and its height. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static void initStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no status_bar_height dimen, and the height
        // is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
