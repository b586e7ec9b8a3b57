/*
 * Holds a width, a height and their float width-to-height ratio.
 */
package com.cyrelor.morris.media.player.core

data class Size(val width: Int, val height: Int) {
    val ratio = width * 1.0f / height
}
