/*
 * Reads the default display's pixel width and converts pixel lengths to dp using the context's
 * screen density.
 */
package com.lanlevia.dali.utils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

import kotlin.math.roundToInt

object ScreenUtils {

    fun getScreenWidth(context: Context): Int {
        val point = Point()
        getWindowManager(context).defaultDisplay.getSize(point)
        return point.x
    }

    private fun getWindowManager(context: Context): WindowManager {
        return context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    fun pxToDp(px: Float, context: Context): Int {
        val scale: Float = context.resources.displayMetrics.density
        // A 0.5 offset is added before roundToInt, so 30 px at density 2.0 gives 15.5, which
        // rounds to 16.
        return (px / scale + 0.5f).roundToInt()
    }
}
