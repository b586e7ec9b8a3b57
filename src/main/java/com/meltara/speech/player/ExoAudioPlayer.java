/*
 * Wraps an ExoPlayer instance to play audio streamed from a URL, bound to one Context at a time.
 * init creates the player and must run before any other method, since each one uses the player
 * field directly; calling init again first releases the previous Context. play builds a
 * progressive HTTP source for the URL and prepares the player, and because play-when-ready is set,
 * playback begins once preparation completes. One PlayerListener is created on the first non-null
 * callback and reused afterwards, and release drops it.
 */
package com.meltara.speech.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.q;
import com.google.android.exoplayer2.upstream.s;

public class ExoAudioPlayer implements PlayerController {

    public SimpleExoPlayer player;

    public com.google.android.exoplayer2.audio.e audioAttributes;

    public PlayerListener playerListener;

    public Context context;

    @Override
    public void release(Context context) {
        // Release only acts for the Context passed to init; a call with any other Context is
        // ignored and the player stays alive.
        if (this.context == context) {
            PlayerListener playerListener = this.playerListener;
            if (playerListener != null) {
                this.player.d(playerListener);
                this.playerListener = null;
            }
            this.player.release();
            if (this.context != null) {
                this.context = null;
            }
        }
    }

    @Override
    public void stop() {
        if (this.player.isPlaying()) {
            this.player.I();
        }
    }

    @Override
    public void init(Context context) {
        if (this.context != null) {
            release(this.context);
        }
        this.context = context;
        com.google.android.exoplayer2.audio.e attributes = new com.google.android.exoplayer2.audio.e.e_2().c(2).f(1).a();
        this.audioAttributes = attributes;
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this.context);
        this.player = builder.a();
        this.player.D(attributes, false);
        this.player.E(false);
        this.player.setPlayWhenReady(true);
    }

    @Override
    public void play(String str) {
        if (this.player.isPlaying()) {
            this.player.I();
        }
        ProgressiveMediaSource progressiveMediaSource = null;
        Context context = this.context;
        if (context != null) {
            q transferListener = new q.b(context).a();
            // HTTP connect and read timeouts are 15000 ms each, and cross-protocol redirects are
            // allowed.
            s dataSource = new s(context, transferListener, new DefaultHttpDataSourceFactory("exoplayer-codelab", null, 15000, 15000, true));
            progressiveMediaSource = new ProgressiveMediaSource.b(dataSource).createMediaSource(Uri.parse(str));
        }
        // A null source means no Context is bound; the listener, if any, gets an unexpected-error
        // exception with code 1003, which ends in onPlaybackStopped.
        if (progressiveMediaSource == null) {
            PlayerListener playerListener = this.playerListener;
            if (playerListener != null) {
                playerListener.onPlayerError(ExoPlaybackException.createForUnexpected(new RuntimeException(), 1003));
                return;
            }
            return;
        }
        this.player.a(progressiveMediaSource);
        this.player.prepare();
    }

    @Override
    public void setPlayerCallback(PlayerCallback playerCallback) {
        PlayerListener playerListener = this.playerListener;
        if (playerListener == null) {
            if (playerCallback != null) {
                PlayerListener newListener = new PlayerListener(playerCallback);
                this.playerListener = newListener;
                this.player.r(newListener);
                return;
            }
            return;
        }
        playerListener.playerCallback = playerCallback;
    }

    @Override
    public long getDuration() {
        return this.player.getDuration();
    }

    @Override
    public void resume() {
        int suppressionReason = this.player.m();
        Log.i("MyLogger", "playbackSuppressionReason = " + suppressionReason);
        // Playback is not restarted while already playing or when the suppression reason is 1.
        if (this.player.isPlaying() || suppressionReason == 1) {
            return;
        }
        this.player.play();
    }

    @Override
    public long getCurrentPosition() {
        return this.player.getCurrentPosition();
    }

    @Override
    public void pause() {
        if (this.player.isPlaying()) {
            this.player.pause();
        }
    }
}
