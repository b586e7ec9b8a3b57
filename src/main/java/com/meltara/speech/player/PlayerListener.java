/*
 * Translates player state changes and errors into the two PlayerCallback events, doing nothing
 * while no callback is set.
 */
package com.meltara.speech.player;

import android.util.Log;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.g1;

public class PlayerListener implements g1.d {

    public PlayerCallback playerCallback;

    public PlayerListener(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    @Override
    public void onPlaybackStateChanged(int i) {
        Log.i("MyLogger", "playbackState = " + i);
        PlayerCallback playerCallback = this.playerCallback;
        if (playerCallback != null) {
            // State 3 (ready) maps to onPlaybackReady, states 1 (idle) and 4 (ended) to
            // onPlaybackStopped, and any other state is only logged.
            if (i != 1) {
                if (i == 3) {
                    playerCallback.onPlaybackReady();
                    return;
                } else if (i != 4) {
                    return;
                }
            }
            playerCallback.onPlaybackStopped();
        }
    }

    @Override
    public void onPlayerError(PlaybackException playbackException) {
        // Every error is reported as a stop.
        PlayerCallback playerCallback = this.playerCallback;
        if (playerCallback != null) {
            playerCallback.onPlaybackStopped();
        }
    }
}
