/*
 * Runs playback for VideoPlayerFragment. After init supplies the activity and views, playOrFinish
 * takes the URL from the intent or from the shared companion state. It then builds a
 * MediaPlayerController, seeks to a start point and starts it. As the controller's callback,
 * onStateChange tracks progress and saves it through putTime at each ten-second mark. putTime and
 * onBackPressed signal MainWebviewActivity's handler with messages 3 and 2. Companion fields are
 * shared by every instance, so the pending URL, name and start position outlive any one screen.
 */
package com.lanlevia.dali.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModel
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.utils.LocalStorage
import com.cyrelor.morris.media.player.core.MediaPlayerController
import com.cyrelor.morris.media.player.core.MediaPlayerControllerView
import com.cyrelor.morris.media.player.core.MediaPlayerVideoView
import com.cyrelor.morris.media.player.utils.PlayerLog

class VideoPlayerViewModel : ViewModel(),MediaPlayerController.VideoStateCallBack {

    /**
     * Stops onStateChange from saving more than once per ten-second mark; it is cleared on the
     * first tick past that second.
     */
    var isPutTime = false;

    private val kTag = "VideoPlayerViewModel"

    lateinit var activity: Activity
    lateinit var videoView: MediaPlayerVideoView
    lateinit var playerControllerView: MediaPlayerControllerView
    /**
     * Null until playOrFinish finds a URL, which is why release and the picture-in-picture handler
     * check it.
     */
    var mediaPlayerController : MediaPlayerController ?  = null

    var url:String ? = null;

    /**
     * 实例间共享的状态：待播放的地址与标题、Handler、起播位置与当前播放进度
     */
    companion object {
        var pendingUrl: String? = null
        var pendingName: String? = null
        var mHandler: Handler? = null
        var startPosition: Long? = null
        var currentPosition: Long = 0
    }

    /**
     * Must run before hideSystemUI, showSystemUI or playOrFinish, because they read these lateinit
     * fields.
     */
    fun init (activity: Activity, videoView: MediaPlayerVideoView, playerControllerView: MediaPlayerControllerView) {
        this.activity = activity
        this.videoView = videoView
        this.playerControllerView = playerControllerView
    }


    /**
     * 隐藏系统UI（状态栏、导航栏等）
     */
    fun hideSystemUI() {
        // 允许窗口内容延伸到系统UI后面
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        val windowInsetsController =
            WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }




    /**
     * Besides the controller, the fragment's onback and playOrFinish also call this when no URL is
     * found.
     */
    override fun onBackPressed(){
        release();
        if (pendingUrl != null) {
            // Message 2 is sent only when a pending URL exists. Clearing pendingUrl means later calls
            // only release the player.
            MainWebviewActivity.MHandler.sendEmptyMessage(2);
            pendingUrl = null
        }
    }

    /**
     * 处理画中画模式变化事件的方法
     * @param isInPictureInPictureMode 指示当前是否处于画中画模式的标志
     */
    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        // Does nothing if playback never started.
        mediaPlayerController?.let {
            it.onPictureInPictureModeChanged(isInPictureInPictureMode)
        }
    }


    /**
     * Returns the shared pending URL, not the instance's url.
     */
    fun pendingUrl(): String? {
        return pendingUrl
    }



    /**
     * Always answers false to the controller.
     */
    override fun enterPictureInPictureMode(): Boolean {
        return false
    }

    override fun onStateChange(state: Int, mediaPlayer: MediaPlayerVideoView) {
        // Only playing ticks are handled; every other state is ignored.
        if(MediaPlayerController.STATE_PLAYING_TICK == state){
            currentPosition = mediaPlayer.currentPosition
            // Example: a tick at 20400 ms gives 20 % 10 == 0, so progress is saved once. A tick at
            // 20900 is still second 20 and returns early. A tick at 21100 clears the flag.
            if((currentPosition/1000)%10==0L){
                if(isPutTime){
                    return;
                }
                isPutTime = true;
                putTime()
            }else{
                isPutTime = false
            }
        }
    }

    fun playOrFinish(activity: Activity,intent: Intent){
        // 尝试从意图（Intent）中获取视频URL
        url = intent.getStringExtra("url")
        // 尝试从意图（Intent）中获取视频标题
        var name = intent.getStringExtra("name")
        // 如果意图中没有视频URL，则检查是否有待处理的URL
        if (url == null) {
            // 使用待处理的URL与标题
            url = VideoPlayerViewModel.pendingUrl
            // The pending name replaces any name from the intent, but only when the intent had no
            // URL.
            name = VideoPlayerViewModel.pendingName
        }
        if (url != null) {
            // 缺少协议时补全为 https
            if (!url.orEmpty().contains("://")) {
                url = "https://$url"
            }

            mediaPlayerController =
                MediaPlayerController(activity, videoView, playerControllerView)
            mediaPlayerController!!.setCallBack(this);

            val parse = Uri.parse(url)
            try {
                // If preparation throws, the seek and title steps below are skipped.
                mediaPlayerController!!.preparedAndStart(parse)

                val localStorage = LocalStorage.newInstance

                // Reads the saved position stored under the full URL.
                val currentPosition = localStorage.getLong(url!!)
                // A shared start position that is non-null and non-zero overrides the saved position as
                // the start point.
                if (startPosition != null && startPosition != 0L) {
                    mediaPlayerController!!.seekTo(startPosition!!)
                } else {
                    mediaPlayerController!!.seekTo(currentPosition)
                }

                if (name != null) {
                    mediaPlayerController!!.setTitle(name)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // These run outside the try block, so they run even when preparation threw.
            mediaPlayerController!!.setDownloadEnable(false)
            mediaPlayerController!!.start()
        } else {
            PlayerLog.e(kTag, "unable to start play activity, url is null")
            // Here pendingUrl was also null, so onBackPressed sends no message and only releases
            // any existing controller.
            onBackPressed();
        }
    }

    fun putTime() {
        // currentPosition is the shared companion value, stored as a decimal string; message 3 is
        // sent even when nothing is saved.
        if (url != null && currentPosition >= 0) {
            val localStorage = LocalStorage.newInstance
            localStorage.putString(url!!, "" + currentPosition)
        }
        MainWebviewActivity.MHandler.sendEmptyMessage(3)
    }

    fun release() {
        if (mediaPlayerController != null) {
            try {
                // Errors from release are printed and swallowed, and the controller reference is
                // kept, so later calls release it again.
                mediaPlayerController!!.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 显示系统UI
     * 设置窗口适应系统窗口，并显示系统栏，同时设置系统栏行为为默认模式。
     */
    fun showSystemUI() {
        // 设置窗口适应系统窗口
        WindowCompat.setDecorFitsSystemWindows(activity.window, true)
        // 获取窗口插入控制器
        val windowInsetsController =
            WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        // 显示系统栏
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
        // 设置系统栏行为为默认模式
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
    }



}
