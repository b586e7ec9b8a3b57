/*
 * Fragment hosting the video player. onCreateView inflates R.layout.player, finds the video and
 * controller views, and hands them with the activity to VideoPlayerViewModel. Playback starts in
 * onViewCreated. Lifecycle events go to the view model: onPause saves progress, onDestroy releases
 * the player, and picture-in-picture changes are passed on. onWindowFocusChanged and onback are
 * plain methods, not overrides, so they run only when the host activity calls them.
 */
package com.lanlevia.dali.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lanlevia.dali.R
import com.cyrelor.morris.media.player.core.MediaPlayerControllerView
import com.cyrelor.morris.media.player.core.MediaPlayerVideoView

class VideoPlayerFragment : Fragment() {
    private val kTag = "VideoPlayerFragment"
    private lateinit var videoView: MediaPlayerVideoView
    private lateinit var playerControllerView: MediaPlayerControllerView

    private lateinit var viewModel: VideoPlayerViewModel

    companion object {
        fun create(): VideoPlayerFragment {
            return VideoPlayerFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 加载布局
        val view = inflater.inflate(R.layout.player, container, false)
        videoView = view.findViewById(R.id.media_player_video_view);
        playerControllerView = view.findViewById(R.id.media_player_controller_view)
        viewModel = ViewModelProvider(this).get(VideoPlayerViewModel::class.java)

        // init must run before playOrFinish in onViewCreated, because playOrFinish reads the
        // lateinit views that init sets.
        viewModel.init(requireActivity(),videoView,playerControllerView);
        return view
    }


    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
    }

    override fun onPause() {
        super.onPause()
        // Every pause saves the progress, when a URL is set, and also sends message 3 to
        // MainWebviewActivity's handler.
        viewModel.putTime();
    }

    /**
     * 处理画中画模式变化事件的方法
     * 当应用进入或退出画中画模式时，此方法会被调用
     *
     * @param isInPictureInPictureMode 指示当前是否处于画中画模式，true 表示进入画中画模式，false 表示退出画中画模式
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        viewModel.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Any exception while starting playback is printed and swallowed, so the fragment
            // stays on screen without playing.
            viewModel.playOrFinish(requireActivity(), requireActivity().intent)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * 当窗口焦点发生变化时被调用的函数
     *
     * @param hasFocus 窗口是否获得焦点的标志
     */
    fun onWindowFocusChanged(hasFocus:Boolean) {
        // 当有焦点时，执行隐藏系统界面的操作
        if (hasFocus) {
            viewModel.hideSystemUI()
        } else {
            viewModel.showSystemUI()
        }
    }
    
    /**
     * 处理返回事件的方法。
     * 此方法检查是否有待处理的URL，有则交由 ViewModel 处理返回。
     *
     * @return 如果方法执行了某些操作，则返回true；否则返回false。
     */
    fun onback():Boolean {
        // This checks the shared companion value, not the URL taken from the intent. When it is
        // null, back is reported as unhandled.
        if (viewModel.pendingUrl() == null) {
            // 没有待处理的URL
            return false
        }
        // This releases the player, sends message 2 and clears pendingUrl, so a second back press
        // returns false.
        viewModel.onBackPressed()
        return true
    }
}
