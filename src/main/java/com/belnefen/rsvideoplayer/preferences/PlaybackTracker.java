/*
 * Listens to one VideoPlayer as its state, event and info listener and writes each callback to the
 * log. start records the elapsed-realtime origin, and time() formats the seconds since then for
 * every line. stop logs the total.
 */
package com.belnefen.rsvideoplayer.preferences;

import android.os.SystemClock;
import android.util.Log;

import com.belnefen.rsvideoplayer.player.VideoPlayer;
import com.google.android.exoplayer.j.t;

import java.util.Locale;

/**
 * Logs one player's states, errors, video sizes and info events with the seconds since start(),
 * and the session length at stop(). Buffering progress is logged only with verbose logging on.
 */
public class PlaybackTracker implements VideoPlayer.PlayerStateListener,
        VideoPlayer.EventListener, VideoPlayer.InfoListener {

    private static final String TAG = "PlaybackTracker";
    /**
     * Indexed by VideoPlayer's state numbers 1 to 5; index 0 is a placeholder.
     */
    private static final String[] STATES = {"?", "idle", "preparing", "buffering", "ready", "ended"};

    private long startMs;

    public void start() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes; before
        // start, startMs is 0, so times count from boot.
        startMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start");
    }

    public void stop() {
        Log.d(TAG, "stop [" + time() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Out-of-range states, such as 0 or 6, are logged as "?".
        String name = playbackState > 0 && playbackState < STATES.length ? STATES[playbackState] : "?";
        Log.d(TAG, "state [" + time() + ", " + playWhenReady + ", " + name + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + time() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees
                + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (t.a()) {
            Log.v(TAG, "buffered [" + time() + ", " + percent + "%]");
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        Log.d(TAG, "info [" + time() + ", " + what + ", " + extra + "]");
    }

    private String time() {
        // For example, 1530 ms after start gives "1.53"; Locale.US keeps a decimal point in every
        // locale.
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - startMs) / 1000f);
    }
}
