/*
 * Shared helpers: a list add that skips existing elements, dp-to-pixel conversion and range
 * clamping.
 */
@file:JvmName("ExtensionsKt")

package com.cyrelor.morris.media.player.ktx

import com.cyrelor.morris.media.player.VideoContext
import kotlin.math.roundToInt

fun <T> MutableList<T>.addIfAbsent(o: T) {
    if (!this.contains(o)) {
        add(o)
    }
}

/**
 * Multiplies by the display density of VideoContext.context; at density 2.75, 3.dpf is 8.25 and
 * 3.dp rounds to 8.
 */
val Number.dpf
    get() = this.toFloat() * (VideoContext.context.resources.displayMetrics.density)

val Number.dp
    get() = dpf.roundToInt()

/**
 * Clamps to [min, max]: 15 with 0 and 10 gives 10, and if min exceeds max the result is min.
 */
fun getValueInRange(value: Int, min: Int, max: Int): Int {
    return kotlin.math.max(min, kotlin.math.min(value, max))
}

fun getValueInRange(value: Long, min: Long, max: Long): Long {
    return kotlin.math.max(min, kotlin.math.min(value, max))
}

fun getValueInRange(value: Float, min: Float, max: Float): Float {
    return kotlin.math.max(min, kotlin.math.min(value, max))
}
