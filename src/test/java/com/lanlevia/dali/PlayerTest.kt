/*
 * Drives the video player end to end against a loopback HTTP server that the companion starts once
 * for the class. It serves a generated WAV clip slowly at /clip.mp4 and all at once at /fast.mp4,
 * plus a one-segment playlist at /list.m3u8. Most tests call play(), which opens the clip through
 * the page's JavaScript bridge, waits for the fragment's video view to play, and keeps the
 * activity and WebView in main and page. Saved positions go through LocalStorage keyed by the
 * media URL. Reports to the page are caught by swapping the view model's WebView for a recorder,
 * and player speed and play state are read from the private ExoPlayer by reflection.
 */
package com.lanlevia.dali

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cyrelor.morris.media.player.activity.BrowserActivity
import com.cyrelor.morris.media.player.activity.PlayerActivity
import com.cyrelor.morris.media.player.activity.VideoPlayerViewModel2
import com.cyrelor.morris.media.player.core.MediaPlayerController
import com.cyrelor.morris.media.player.core.MediaPlayerControllerView
import com.cyrelor.morris.media.player.core.PlaybackSpeed
import com.cyrelor.morris.media.player.download.VideoCacheManager
import com.cyrelor.morris.media.player.download.VideoDownloadService
import com.cyrelor.morris.media.player.download.HlsVideoFileWriter
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.cyrelor.morris.media.player.utils.FileUtils
import com.lanlevia.dali.ui.fragment.VideoPlayerViewModel
import com.lanlevia.utils.LocalStorage
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit
import com.cyrelor.morris.media.player.core.MediaPlayerVideoView
import com.lanlevia.dali.ui.fragment.VideoPlayerFragment
import com.lanlevia.dali.utils.JsBridge
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.concurrent.Executors
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin

/**
 * Video playback with ExoPlayer. The media come from a local HTTP server in the test: a 30 s
 * sound (PCM in a WAV container), which ExoPlayer plays without a device decoder.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerTest : HostedTest() {
    /**
     * State shared by every test in the class: host() sets it up before the first test and stop()
     * shuts the server down after the last.
     */
    companion object {
        private lateinit var media: HttpServer
        /**
         * Set by host() to the slow clip's address on the server's chosen port; tests build the
         * other addresses by replacing the file name.
         */
        lateinit var clipUrl: String

        /** 30 s of a 440 Hz tone, 8 kHz mono 16-bit PCM, in a WAV container. */
        fun wav(seconds: Int = 30): ByteArray {
            val rate = 8000
            // With the default 30 s this is 240000 samples, so 480000 data bytes at 2 bytes each.
            val samples = rate * seconds
            val data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            // Each sample is a 440 Hz sine scaled to amplitude 8000 of the 16-bit range, written
            // little-endian as WAV requires.
            for (i in 0 until samples) data.putShort((8000 * sin(2 * Math.PI * 440 * i / rate)).toInt().toShort())
            val out = ByteArrayOutputStream()
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            // The RIFF size counts everything after its own 8 bytes, which is 36 header bytes plus
            // the data: 480036 for 30 s. The whole array is 44 + 480000 = 480044 bytes.
            header.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
            // A 16-byte fmt chunk: format 1 (PCM), 1 channel, 8000 Hz, byte rate 16000, block
            // align 2, 16 bits per sample.
            header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            header.put("data".toByteArray()).putInt(samples * 2)
            out.write(header.array())
            out.write(data.array())
            return out.toByteArray()
        }

        @BeforeClass
        @JvmStatic
        fun host() {
            val clip = wav()
            // Port 0 lets the system pick a free port, which is read back later through
            // media.address.
            media = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            // serve() sleeps between chunks, so a cached pool lets the player, the cache and
            // downloads stream at the same time instead of queueing behind one another.
            media.executor = Executors.newCachedThreadPool()
            // The clip streams at twice its real rate, so that playing it takes real time (the
            // shadow audio track takes sound as fast as it comes); /fast.mp4 sends it at once.
            media.createContext("/clip.mp4") { exchange -> serve(exchange, clip, 8000) }
            media.createContext("/fast.mp4") { exchange -> serve(exchange, clip, clip.size) }
            // A single 10 s segment named seg0.ts. No context serves that path, so the server
            // answers it with 404 and the segment can never be fetched.
            val playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nseg0.ts\n#EXT-X-ENDLIST\n".toByteArray()
            media.createContext("/list.m3u8") { exchange -> serve(exchange, playlist, playlist.size) }
            media.start()
            clipUrl = "http://127.0.0.1:${media.address.port}/clip.mp4"
        }

        /**
         * Sends clip from the byte offset named in a Range header, ignoring any end offset, in
         * pieces of chunk bytes with 250 ms pauses between them.
         */
        private fun serve(exchange: HttpExchange, clip: ByteArray, chunk: Int) {
            // Only the start of "bytes=N-M" is read, and a request with no Range header starts at
            // 0. Example: "bytes=16044-" gives from = 16044.
            val from = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore("-")?.toInt() ?: 0
            exchange.responseHeaders.set("Content-Type", "video/mp4")
            exchange.responseHeaders.set("Accept-Ranges", "bytes")
            // A ranged request gets 206 with the rest of the clip. For from = 16044 on the
            // 480044-byte clip that is Content-Range bytes 16044-480043/480044 and a length of
            // 464000; from 0 gets a plain 200 with the full length.
            if (from > 0) exchange.responseHeaders.set("Content-Range", "bytes $from-${clip.size - 1}/${clip.size}")
            exchange.sendResponseHeaders(if (from > 0) 206 else 200, (clip.size - from).toLong())
            // A client that closes the connection early makes the write throw IOException, which
            // is caught here so the handler thread simply ends.
            try {
                exchange.responseBody.use { out ->
                    var at = from
                    while (at < clip.size) {
                        val end = minOf(clip.size, at + chunk)
                        out.write(clip, at, end - at)
                        // Flushing each chunk sends it right away, so the pacing reaches the
                        // client.
                        out.flush()
                        at = end
                        // There is no pause after the final chunk, so /fast.mp4, sent as one
                        // chunk, never sleeps.
                        if (at < clip.size) Thread.sleep(250)
                    }
                }
            } catch (e: java.io.IOException) {
            }
        }

        /**
         * Stops at once, with no grace period for exchanges still open.
         */
        @AfterClass
        @JvmStatic
        fun stop() = media.stop(0)
    }

    /**
     * Both are set by play() and read by the tests after it. A test that never calls play() must
     * not read them.
     */
    private lateinit var main: com.lanlevia.dali.ui.activity.MainWebviewActivity
    private lateinit var page: WebView

    /** The page opens the clip; the player screen comes up and plays. */
    private fun play(seconds: String = "0"): Pair<VideoPlayerFragment, MediaPlayerVideoView> {
        val (activity, webView) = AppHost.launchMain()
        main = activity
        page = webView
        val bridge = shadowOf(webView).getJavascriptInterface("android") as JsBridge
        // Calls the bridge object the page sees as "android" directly, so the player opens just as
        // it would from the page's script. The title "clip" later shows in the panel.
        bridge.openFileP(clipUrl, "clip", seconds)
        // Runs pending main-thread work so that the fragment opened by the bridge call is in place
        // before it is looked up.
        ShadowLooper.idleMainLooper()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.container) as VideoPlayerFragment
        val video = fragment.requireView().findViewById<MediaPlayerVideoView>(R.id.media_player_video_view)
        // Start-up goes through the slowly served clip, hence the 20 s limit.
        AppHost.waitFor(20_000) { video.isPlaying }
        return fragment to video
    }

    private fun touch(view: View, action: Int, x: Float, y: Float, down: Long) {
        // All events of one gesture share down, the time of its ACTION_DOWN, while the event time
        // is now. The event is recycled after dispatch because obtain() takes it from a pool.
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun thePageOpensTheClipFullScreenFromTheGivenSecondAndBackReturns() {
        val (fragment, video) = play("12")
        // Asked to start at 12 s, the player must be at or past 12000 ms, shown in extendLayout
        // with the page hidden.
        assertTrue(video.currentPosition >= 12_000)
        assertEquals(View.VISIBLE, main.extendLayout.visibility)
        assertEquals(View.INVISIBLE, page.visibility)

        video.pause()
        AppHost.waitFor { !video.isPlaying }
        val recorder = AdsTest.RecordingWebView(main)
        // The recorder replaces the page's WebView in MainWebViewModel so the loadUrl calls made
        // when the activity pauses are captured.
        ViewModelProvider(main)[com.lanlevia.dali.ui.activity.MainWebViewModel::class.java].webView = recorder
        AppHost.controller.pause()
        ShadowLooper.idleMainLooper()
        // The saved position is a long keyed by the clip URL and equal to the view model's static
        // currentPosition. The page gets it in whole seconds: 12345 ms is sent as "12".
        val saved = LocalStorage.newInstance.getLong(clipUrl)
        assertEquals(VideoPlayerViewModel.currentPosition, saved)
        assertTrue(recorder.calls.contains("javascript:putVideoProgress(\"${saved / 1000}\")"))
        // The real WebView goes back before the resume, so later calls reach the page.
        ViewModelProvider(main)[com.lanlevia.dali.ui.activity.MainWebViewModel::class.java].webView = page
        AppHost.controller.resume()

        main.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, main.extendLayout.visibility)
        assertEquals(View.VISIBLE, page.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)

        // The page asks for second 0, yet the clip must resume at or after the saved position, so
        // the stored value wins over the page's start second.
        val (_, again) = play("0")
        assertTrue(again.currentPosition >= saved)
    }

    @Test
    fun everyTenSecondsOfPlayThePositionIsSavedAndSent() {
        val (fragment, video) = play()
        val model = ViewModelProvider(fragment)[VideoPlayerViewModel::class.java]
        video.seekTo(20_000)
        // Pausing keeps the position inside the 20th second while the two ticks are sent.
        video.pause()
        AppHost.waitFor { video.currentPosition in 20_000..20_999 }
        val recorder = AdsTest.RecordingWebView(main)
        ViewModelProvider(main)[com.lanlevia.dali.ui.activity.MainWebViewModel::class.java].webView = recorder
        // The controller's playing tick in the 20th second (once per boundary second).
        model.isPutTime = false
        model.onStateChange(MediaPlayerController.STATE_PLAYING_TICK, video)
        model.onStateChange(MediaPlayerController.STATE_PLAYING_TICK, video)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("javascript:putVideoProgress(\"20\")"), recorder.calls.filter { it.contains("putVideoProgress") })
        // The stored value is the full position in milliseconds, not the whole second sent to the
        // page.
        assertEquals(video.currentPosition, LocalStorage.newInstance.getLong(clipUrl))
    }

    @Test
    fun panelControls() {
        val (fragment, video) = play()
        val panel = fragment.requireView().findViewById<MediaPlayerControllerView>(R.id.media_player_controller_view)
        // The play button toggles: the first click pauses and the second resumes.
        panel.findViewById<View>(R.id.play).performClick()
        AppHost.waitFor { !video.isPlaying }
        panel.findViewById<View>(R.id.play).performClick()
        AppHost.waitFor { video.isPlaying }

        val seek = panel.findViewById<SeekBar>(R.id.seek_bar)
        seek.progress = 50
        // Setting progress alone does not seek; the seek happens in onStopTrackingTouch. Progress
        // 50 must land between 15000 and 16000 ms, half of the 30 s clip.
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        AppHost.waitFor { video.currentPosition in 15_000..16_000 }

        val speed = panel.findViewById<TextView>(R.id.speed)
        speed.performClick()
        // One click steps the speed once from NORMAL, and both the label and the player's real
        // speed must follow.
        assertEquals(PlaybackSpeed.NORMAL.next().text(), speed.text)
        assertEquals(PlaybackSpeed.NORMAL.next().value, videoSpeed(video))

        panel.findViewById<View>(R.id.rotate).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        assertEquals("clip", panel.findViewById<TextView>(R.id.title).text)

        // Locking hides the progress bar but keeps the lock button visible for unlocking. After
        // unlocking, the bar shows, then hides again after 5 s without a touch.
        panel.findViewById<View>(R.id.lock).performClick()
        assertEquals(View.GONE, panel.findViewById<View>(R.id.video_progress_bar).visibility)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.lock).visibility)
        panel.findViewById<View>(R.id.lock).performClick()
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.video_progress_bar).visibility)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(View.GONE, panel.findViewById<View>(R.id.video_progress_bar).visibility)
    }

    private fun exo(video: MediaPlayerVideoView): com.google.android.exoplayer2.ExoPlayer {
        // Reads the view's private exoPlayer field by reflection to check the player's speed and
        // playWhenReady.
        val field = MediaPlayerVideoView::class.java.getDeclaredField("exoPlayer").apply { isAccessible = true }
        return field.get(video) as com.google.android.exoplayer2.ExoPlayer
    }

    private fun videoSpeed(video: MediaPlayerVideoView) = exo(video).playbackParameters.speed

    @Test
    fun gestures() {
        val (fragment, video) = play()
        val panel = fragment.requireView().findViewById<MediaPlayerControllerView>(R.id.media_player_controller_view)
        val bar = panel.findViewById<View>(R.id.video_progress_bar)
        val w = panel.width.toFloat()
        val h = panel.height.toFloat()

        // Six idle seconds let the panel hide itself first, so the single tap below has to bring
        // the bar back.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertEquals(View.GONE, bar.visibility)
        var down = SystemClock.uptimeMillis()
        touch(panel, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.3f, down)
        touch(panel, MotionEvent.ACTION_UP, w * 0.3f, h * 0.3f, down)
        // The clock moves 400 ms before the check, past the wait that tells a single tap from a
        // double one.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, bar.visibility)

        down = SystemClock.uptimeMillis()
        touch(panel, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.3f, down)
        touch(panel, MotionEvent.ACTION_UP, w * 0.3f, h * 0.3f, down)
        // A second tap 50 ms after the first makes a double tap, which pauses playback.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        val second = SystemClock.uptimeMillis()
        touch(panel, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.3f, second)
        touch(panel, MotionEvent.ACTION_UP, w * 0.3f, h * 0.3f, second)
        AppHost.waitFor { !video.isPlaying }

        down = SystemClock.uptimeMillis()
        touch(panel, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.3f, down)
        // Holding for a second plays at 2x; lifting the finger returns to 1x.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(2f, videoSpeed(video))
        touch(panel, MotionEvent.ACTION_UP, w * 0.3f, h * 0.3f, down)
        assertEquals(1f, videoSpeed(video))

        video.seekTo(5_000)
        AppHost.waitFor { video.currentPosition in 5_000..5_999 }
        down = SystemClock.uptimeMillis()
        touch(panel, MotionEvent.ACTION_DOWN, w * 0.2f, h / 2, down)
        // A drag from 20% to 80% of the width must seek forward from 5 s. The y drift of only 2
        // and 4 px keeps the drag horizontal.
        touch(panel, MotionEvent.ACTION_MOVE, w * 0.5f, h / 2 + 2, down)
        touch(panel, MotionEvent.ACTION_MOVE, w * 0.8f, h / 2 + 4, down)
        touch(panel, MotionEvent.ACTION_UP, w * 0.8f, h / 2 + 4, down)
        AppHost.waitFor { video.currentPosition > 6_000 }

        down = SystemClock.uptimeMillis()
        touch(panel, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.8f, down)
        // An upward drag on the left side sets the window brightness, which must end above 0 (the
        // window default is -1, meaning no override).
        touch(panel, MotionEvent.ACTION_MOVE, w * 0.2f + 2, h * 0.5f, down)
        touch(panel, MotionEvent.ACTION_MOVE, w * 0.2f + 4, h * 0.2f, down)
        touch(panel, MotionEvent.ACTION_UP, w * 0.2f + 4, h * 0.2f, down)
        assertTrue(main.window.attributes.screenBrightness > 0f)

        val audio = main.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Volume starts at 2, so an upward drag on the right side has to raise it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0)
        down = SystemClock.uptimeMillis()
        touch(panel, MotionEvent.ACTION_DOWN, w * 0.8f, h * 0.8f, down)
        touch(panel, MotionEvent.ACTION_MOVE, w * 0.8f + 2, h * 0.5f, down)
        touch(panel, MotionEvent.ACTION_MOVE, w * 0.8f + 4, h * 0.2f, down)
        touch(panel, MotionEvent.ACTION_UP, w * 0.8f + 4, h * 0.2f, down)
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2)
    }

    @Test
    fun pictureInPictureAndItsActions() {
        val (fragment, video) = play()
        // The shadow package manager is told the device supports picture-in-picture before the
        // button is pressed.
        shadowOf(main.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        fragment.requireView().findViewById<View>(R.id.pip).performClick()
        assertTrue(main.isInPictureInPictureMode)
        // The test delivers the mode change to the fragment itself.
        fragment.onPictureInPictureModeChanged(true)
        // Each action is a broadcast to the app's own package, named by its suffix; by the checks
        // below, "reward" steps backward.
        fun action(name: String) = main.sendBroadcast(Intent("com.cyrelor.morris.media.player.$name").setPackage(main.packageName))
        action("pause")
        AppHost.waitFor { !exo(video).playWhenReady }
        action("play")
        AppHost.waitFor { exo(video).playWhenReady }
        video.pause()
        // From 10 s, forward lands in the 20th second and the backward action returns to the 10th,
        // a 10 s step each way.
        video.seekTo(10_000)
        action("forward")
        AppHost.waitFor { video.currentPosition in 20_000..20_999 }
        action("reward")
        AppHost.waitFor { video.currentPosition in 10_000..10_999 }
        fragment.onPictureInPictureModeChanged(false)
    }

    @Test
    fun theRouterOpensPlayerActivityFromTheBrowserAndItResumes() {
        AppHost.launchMain()
        // A saved position of 7 s, stored as a string under the clip URL, for PlayerActivity to
        // resume from.
        LocalStorage.newInstance.putString(clipUrl, "7000")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("morris://player/play?url=" + Uri.encode(clipUrl)))
        // The link carries the encoded clip URL as its url query, and exactly one activity,
        // BrowserActivity, must handle it.
        val resolved = AppHost.app().packageManager.queryIntentActivities(link, 0).single()
        assertEquals(BrowserActivity::class.java.name, resolved.activityInfo.name)
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, link).setup().get()
        val list = browser.findViewById<RecyclerView>(R.id.player_history)
        assertTrue(list.adapter!!.itemCount > 0)
        // Opened with the link, the browser shows a non-empty history list and starts
        // PlayerActivity.
        val toPlayer = shadowOf(browser).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, toPlayer.component!!.className)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, toPlayer).setup().get()
        val video = player.findViewById<MediaPlayerVideoView>(R.id.player_view)
        AppHost.waitFor(20_000) { video.isPlaying }
        // Playback must start at or after the 7000 ms saved above.
        assertTrue(video.currentPosition >= 7_000)
        shadowOf(player.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        player.findViewById<View>(R.id.pip).performClick()
        assertTrue(player.isInPictureInPictureMode)
        player.onPictureInPictureModeChanged(true, android.content.res.Configuration(player.resources.configuration))
        // In picture-in-picture the control panel is hidden.
        assertEquals(View.GONE, player.findViewById<View>(R.id.control_panel).visibility)
        player.sendBroadcast(Intent("com.cyrelor.morris.media.player.pause").setPackage(player.packageName))
        AppHost.waitFor { !exo(video).playWhenReady }
        player.onPictureInPictureModeChanged(false, android.content.res.Configuration(player.resources.configuration))

        // A fixed 320 by 480 size and a layout pass make the list create its rows as children that
        // can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 480)
        list.getChildAt(0).performClick()
        val routed = shadowOf(browser).nextStartedActivity
        assertEquals("morris", routed.data!!.scheme)

        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external")
        val appOps = browser.getSystemService(android.app.AppOpsManager::class.java)
        // Refuses storage access by setting the MANAGE_EXTERNAL_STORAGE app op to errored for the
        // app's uid.
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, browser.applicationInfo.uid, browser.packageName, android.app.AppOpsManager.MODE_ERRORED)
        val hls = Uri.parse("content://media/external/video/7/list.m3u8")
        com.cyrelor.morris.media.player.router.PlayerRouter.dispatch(browser, hls)
        ShadowLooper.idleMainLooper()
        // With access refused, a local playlist under external media shows a dialog and starts
        // nothing.
        assertTrue(ShadowDialog.getLatestDialog()!!.isShowing)
        assertEquals(null, shadowOf(browser).nextStartedActivity)

        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, browser.applicationInfo.uid, browser.packageName, android.app.AppOpsManager.MODE_ALLOWED)
        com.cyrelor.morris.media.player.router.PlayerRouter.dispatch(browser, hls)
        val local = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(browser).nextStartedActivity).setup().get()
        // With the app op allowed, the same URI opens PlayerActivity, whose view holds that URI.
        assertEquals(hls, local.findViewById<MediaPlayerVideoView>(R.id.player_view).uri)

        // A new video paused before its first report doesn't take the last one's position.
        VideoPlayerViewModel2.currentPosition = 99_000
        // Any stored value other than "99000" passes; the static position preset above belongs to
        // the previous video.
        val other = "$clipUrl?other"
        // setup() followed by pause() runs the save-on-pause for the new URL.
        Robolectric.buildActivity(PlayerActivity::class.java, Intent(AppHost.app(), PlayerActivity::class.java).putExtra("url", other)).setup().pause()
        assertNotEquals("99000", LocalStorage.newInstance.getString(other))
    }

    @Test
    fun onlineMediaGoThroughTheCacheAndADownloadWritesTheFile() {
        play()
        val cache = VideoCacheManager.videoCache
        // Playing an online clip must add its URL as a key in the shared video cache.
        assertTrue(cache.keys.contains(clipUrl))
        val fast = clipUrl.replace("clip.mp4", "fast.mp4")
        assertTrue(VideoCacheManager.downloadVideo(Uri.parse(fast)))
        var start = shadowOf(AppHost.app()).nextStartedService
        // The app's WebServer service also appears among the started services, so those requests
        // are skipped to reach the download service.
        while (start.component?.className == com.lanlevia.dali.service.WebServer::class.java.name) start = shadowOf(AppHost.app()).nextStartedService
        assertEquals(VideoDownloadService::class.java.name, start.component!!.className)
        val connectivity = AppHost.app().getSystemService(android.net.ConnectivityManager::class.java)
        // The active network is made to report validated internet access while the download runs.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().apply {
                shadowOf(this).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(this).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            })
        // Builds the service from the captured intent and runs its start command with flags 0 and
        // start id 1.
        Robolectric.buildService(VideoDownloadService::class.java, start).create().startCommand(0, 1)
        val file = File(FileUtils.downloadDir, "mp4/" + com.cyrelor.morris.media.player.utils.StringUtils.md5(fast) + ".mp4")
        // The download counts as done when the file, named by the md5 of the URL under mp4/, has
        // all 480044 bytes of the clip.
        AppHost.waitFor(20_000) { file.exists() && file.length() == wav().size.toLong() }
        assertTrue(wav().contentEquals(file.readBytes()))

        // An HLS download whose playlist is cached but whose segment is not fails and leaves no index behind.
        val hls = Uri.parse(clipUrl.replace("clip.mp4", "list.m3u8"))
        val upstream = CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())
        // Caches only the playlist: CacheWriter reads the playlist URL through the cache, with an
        // HTTP upstream behind it.
        CacheWriter(upstream.createDataSource(), DataSpec(hls), null, null).cache()
        HlsVideoFileWriter(hls).startWrite()
        // The index would be named by the md5 of the playlist URL under m3u8/.
        assertFalse(File(FileUtils.downloadDir, "m3u8/" + com.cyrelor.morris.media.player.utils.StringUtils.md5(hls.toString()) + ".m3u8").exists())
    }
}
