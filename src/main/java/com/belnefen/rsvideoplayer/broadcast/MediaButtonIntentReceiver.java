package com.belnefen.rsvideoplayer.broadcast;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.belnefen.rsvideoplayer.ExoPlayerActivity;
import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.player.VideoPlayerController;
import com.belnefen.rsvideoplayer.service.VideoPlaybackService;

/**
 * Drives the player from outside the app: headset unplug, Bluetooth headset disconnect and
 * becoming-noisy stop playback; media keys and the notification's buttons play, stop, skip to the
 * next or the previous item. After a play/stop the player screen's and the bottom bar's buttons
 * are swapped and VideoPlaybackService is told which button to show ("action_pause" = now
 * playing, "action_play" = now stopped), so the notification follows.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    private static final String PREFIX = "com.belnefen.rsvideoplayer.broadcast.";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                setPlaying(context, false);
                break;
            case Intent.ACTION_HEADSET_PLUG:
                // Registering delivers the sticky current state, which is no unplug.
                if (!isInitialStickyBroadcast() && intent.getIntExtra("state", 0) == 0) {
                    setPlaying(context, false);
                }
                break;
            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                        == BluetoothProfile.STATE_DISCONNECTED) {
                    setPlaying(context, false);
                }
                break;
            case Intent.ACTION_MEDIA_BUTTON:
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    onKey(context, event.getKeyCode());
                }
                break;
            case PREFIX + "actionplay":
                setPlaying(context, true);
                break;
            case PREFIX + "actionpause":
                setPlaying(context, false);
                break;
            case PREFIX + "actionnext":
                skip(true);
                break;
            case PREFIX + "actionprev":
                skip(false);
                break;
            default:
                break;
        }
    }

    private static void onKey(Context context, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                setPlaying(context, !VideoPlayerController.playbackControl.isPlaying());
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                setPlaying(context, true);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                setPlaying(context, false);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                skip(true);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                skip(false);
                break;
            default:
                break;
        }
    }

    private static void setPlaying(Context context, boolean start) {
        VideoPlayerController.PlaybackControl control = VideoPlayerController.playbackControl;
        if (control.isPlaying() == start) {
            return;
        }
        if (start) {
            control.start();
        } else {
            control.pause();
        }
        if (control.isPlaying() != start) {
            // No player took the change, so the buttons and the notification stay as they are.
            return;
        }
        showButtons(ExoPlayerActivity.playButton, ExoPlayerActivity.pauseButton, start);
        showButtons(MainBaseActivity.playButton, MainBaseActivity.pauseButton, start);
        Intent notifyIntent = new Intent(context, VideoPlaybackService.class);
        notifyIntent.setAction(start ? "action_pause" : "action_play");
        notifyIntent.putExtra("noti_title", VideoPlaybackService.notificationTitle);
        notifyIntent.putExtra("noti_user", VideoPlaybackService.notificationArtist);
        context.startService(notifyIntent);
    }

    /**
     * While playing the pause button shows, while stopped the play button.
     */
    public static void showButtons(ImageButton playButton, ImageButton pauseButton, boolean playing) {
        if (playButton != null && pauseButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The player screen keeps the list being played; without it there is nothing to skip.
     */
    private static void skip(boolean next) {
        if (ExoPlayerActivity.appContext instanceof ExoPlayerActivity) {
            ExoPlayerActivity player = (ExoPlayerActivity) ExoPlayerActivity.appContext;
            if (next) {
                player.playNext();
            } else {
                player.playPrevious();
            }
        }
    }
}
