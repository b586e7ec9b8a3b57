/*
 * Classifies a Uri: a scheme starting with http counts as online, and any other scheme, or none at
 * all, counts as local. HLS is decided by ExoPlayer's content-type inference.
 */
package com.cyrelor.morris.media.player.core

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Util

object VideoTypeDetector {
    fun isLocalFile(uri: Uri): Boolean {
        return uri.scheme?.startsWith("http") != true
    }

    fun isOnlineVideo(uri: Uri): Boolean {
        return uri.scheme?.startsWith("http") == true
    }

    fun isHlsVideo(uri: Uri): Boolean {
        return Util.inferContentType(uri, null) == C.TYPE_HLS
    }
}
