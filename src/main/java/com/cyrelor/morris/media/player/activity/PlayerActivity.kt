/*
 * Hosts video playback. The activity inflates the player layout, then hands its video view, its
 * controller view and itself to a VideoPlayerViewModel2. It passes the launching intent to
 * playOrFinish and afterwards only forwards lifecycle and window events to the view model.
 */
package com.cyrelor.morris.media.player.activity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.core.MediaPlayerControllerView
import com.cyrelor.morris.media.player.core.MediaPlayerVideoView

class PlayerActivity : BaseActivity() {
    private lateinit var videoView: MediaPlayerVideoView
    private lateinit var playerControllerView: MediaPlayerControllerView
    lateinit var viewModel: VideoPlayerViewModel2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        videoView = findViewById(R.id.player_view)
        playerControllerView = findViewById(R.id.control_panel)
        // The AndroidViewModelFactory gives the view model the Application. Obtained through
        // ViewModelProvider, the same instance survives configuration changes, yet init runs again
        // with the newly inflated views.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        viewModel = ViewModelProvider(this, factory)[VideoPlayerViewModel2::class.java]
        viewModel.init(this, videoView, playerControllerView)
        viewModel.playOrFinish(this, intent)
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, before the activity can be stopped.
        viewModel.putTime()
    }

    // Picture-in-picture entered from the panel: the controller's actions and panel follow the mode.
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        viewModel.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Re-applied each time focus returns, since the system bars can reappear while focus is
        // elsewhere.
        if (hasFocus) {
            viewModel.hideSystemUI()
        }
    }
}
