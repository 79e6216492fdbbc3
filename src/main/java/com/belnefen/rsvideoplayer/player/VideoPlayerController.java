package com.belnefen.rsvideoplayer.player;

import android.content.Context;
import android.widget.MediaController;

import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.broadcast.MediaButtonIntentReceiver;

/**
 * The player screen's playback overlay (seek bar, times, play/pause). Its playbackControl is one
 * object shared by every instance, so a controller that never got a player (MainBaseActivity's
 * bottom bar) still reaches the current one.
 */
public class VideoPlayerController extends MediaController {

    /**
     * Position in ms of the last released player, for the next player to seek to.
     */
    public static long resumePosition;

    public static final PlaybackControl playbackControl = new PlaybackControl();

    public VideoPlayerController(Context context) {
        super(context);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        playbackControl.player = player;
    }

    /**
     * Brings a showing overlay's play/pause button and the bottom bar's buttons in line with the
     * player; a hidden overlay does so when it is next shown.
     */
    public void updatePausePlay() {
        if (isShowing()) {
            // A timeout of 0 refreshes the overlay and leaves its pending hide as it is.
            show(0);
        }
        MediaButtonIntentReceiver.showButtons(MainBaseActivity.playButton, MainBaseActivity.pauseButton,
                playbackControl.isPlaying());
    }

    public static class PlaybackControl {
        private MediaPlayerControl player;

        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        /**
         * Starts playback.
         */
        public void start() {
            if (player != null) {
                player.start();
            }
        }

        /**
         * Stops playback.
         */
        public void pause() {
            if (player != null) {
                player.pause();
            }
        }
    }
}
