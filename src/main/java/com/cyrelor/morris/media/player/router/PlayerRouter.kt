package com.cyrelor.morris.media.player.router

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import com.cyrelor.morris.media.player.VideoContext
import com.cyrelor.morris.media.player.activity.BaseActivity
import com.cyrelor.morris.media.player.activity.PlayerActivity
import com.cyrelor.morris.media.player.core.VideoTypeDetector
import com.cyrelor.morris.media.player.utils.FileUtils
import com.cyrelor.morris.media.player.utils.PlayerLog
import java.io.File

object PlayerRouter {
    private const val kTag = "PlayerRouter"

    private const val kRouterScheme = "morris"
    private const val kRouterPlayerHost = "player"
    private const val kRouterPlayerPlayPath = "play"
    const val kRouterVideoUrlParamsKey = "url"

    private const val kSchemeHttp = "http"
    private const val kSchemeHttps = "https"
    private const val kSchemeContentProvider = "content"

    private fun videoPlayerUri(url: String): Uri {
        // the url is encoded so that its own query and fragment survive as a single parameter value
        return Uri.parse("$kRouterScheme://$kRouterPlayerHost/$kRouterPlayerPlayPath?$kRouterVideoUrlParamsKey=${Uri.encode(url)}")
    }

    /**
     * A null cursor, an empty result, a missing or nonexistent file, or any exception all fall
     * back to the original uri.
     */
    private fun findRealFileUrlForHls(uri: Uri): Uri {
        if (!VideoTypeDetector.isHlsVideo(uri)) {
            return uri
        }
        var playUri = uri
        val c: Cursor? = VideoContext.context.contentResolver.query(uri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)
        c ?: return playUri
        try {
            c.moveToFirst()
            val column = c.getColumnIndex(c.getColumnName(0))
            val sourcePath = (if (column >= 0) File(c.getString(column)) else null)
            if (sourcePath != null && sourcePath.exists()) {
                playUri = Uri.fromFile(sourcePath)
            }
            PlayerLog.i(kTag, "real play uri = $playUri")
        } catch (e: Exception) {
            PlayerLog.i(kTag, "find real play file path failed", e)
            return uri
        } finally {
            // Runs on every exit, including the early return from the catch, so the cursor gets
            // closed either way.
            FileUtils.closeQuietly(c)
        }
        return playUri
    }

    fun dispatch(activity: BaseActivity, uri: Uri) {
        PlayerLog.i(kTag, "dispatch uri: $uri")
        // The scheme match is exact. The morris form reads back the url parameter that
        // videoPlayerUri encoded, and any other scheme yields null, so the request is dropped.
        val playUri: Uri? = when (uri.scheme) {
            kRouterScheme -> uri.getQueryParameter(kRouterVideoUrlParamsKey)
                ?.let { Uri.parse(it) }
            kSchemeHttp -> uri
            kSchemeHttps -> uri
            kSchemeContentProvider -> findRealFileUrlForHls(uri)
            else -> null
        }
        if (playUri == null) {
            PlayerLog.i(kTag, "illegal play url: $uri, ignore")
            return
        }
        withHlsRequirements(activity, playUri) {
            if (it) {
                activity.startActivity(Intent(activity, PlayerActivity::class.java)
                    .apply {
                        // A String extra: PlayerActivity reads it with getStringExtra.
                        putExtra("url", playUri.toString())
                    })
            } else {
                Toast.makeText(activity, "permission denied.", Toast.LENGTH_LONG).show()
            }
        }
    }

    fun toPlayerActivity(context: Context, url: String) {
        PlayerLog.i(kTag, "to player activity, url = $url")
        context.startActivity(Intent(Intent.ACTION_VIEW, videoPlayerUri(url)))
    }

    /**
     * Only HLS files on local storage go through the permission helper, whose callback decides;
     * every other uri is approved at once and synchronously.
     */
    private fun withHlsRequirements(activity: BaseActivity, uri: Uri, onResult: (Boolean) -> Unit) {
        if (VideoTypeDetector.isHlsVideo(uri) && VideoTypeDetector.isLocalFile(uri)) {
            activity.permissionHelper?.withHlsRequirements(activity, onResult)
        } else {
            onResult(true)
        }
    }
}
