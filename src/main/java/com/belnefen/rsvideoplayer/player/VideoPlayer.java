/*
 * Wraps one platform MediaPlayer and turns its callbacks into the numbered playback states.
 * prepare resets the player, has the RendererBuilder set its source, applies the surface and calls
 * prepareAsync; onPrepared then applies any stored seek and starts playback if playWhenReady is
 * set. Until then, play, pause and seek requests are only recorded in fields. The surface, the
 * backgrounded flag and the video selection are combined in applySurface. PlayerControl gives a
 * MediaController the same view. release stores the position in
 * VideoPlayerController.resumePosition and drops the player, so it has to be the last call.
 */
package com.belnefen.rsvideoplayer.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.h_2;
import com.google.android.exoplayer.r;
import com.google.android.exoplayer.text.b_2;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one stream on the platform MediaPlayer, which the RendererBuilder gives its source. Every
 * state listener hears the states 1 idle, 2 preparing, 3 buffering, 4 ready and 5 ended. Track
 * types are 0 video, 1 audio and 2 text: the platform player gives one video and one audio track
 * and no text, so cue and metadata listeners are never called.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Gives a reset MediaPlayer the data source of the content.
     */
    public interface RendererBuilder {
        /**
         * Called by prepare right after reset, so the implementation must set the data source; an
         * IOException or RuntimeException it throws is posted to onError.
         */
        void buildRenderers(MediaPlayer player) throws IOException;
    }

    public interface PlayerStateListener {
        /**
         * Called on every setState, even when the state is unchanged; setPlayWhenReady uses this
         * to announce the current state with the new flag.
         */
        void onStateChanged(boolean playWhenReady, int playbackState);

        /**
         * Errors from prepare and from the platform player arrive here; the state drops to idle
         * only after every listener has been told.
         */
        void onError(Exception e);

        /**
         * The platform player reports no rotation or pixel ratio, so these are always 0 and 1f.
         */
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    /**
     * Loading progress: the percentage of the stream buffered so far.
     */
    public interface EventListener {
        void onBufferingUpdate(int percent);
    }

    /**
     * The platform player's info events (MediaPlayer.MEDIA_INFO_*).
     */
    public interface InfoListener {
        void onInfo(int what, int extra);
    }

    public interface CueListener {
        void onCues(List<b_2> cues);
    }

    public interface MetadataListener {
        void onMetadata(Map<String, Object> metadata);
    }

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    private final RendererBuilder rendererBuilder;
    /**
     * release sets this to null; applySurface, selectTrack's volume step and getAudioSessionId
     * check for that.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Copy-on-write, so a listener can be added while setState is iterating over the list.
     */
    private final List<PlayerStateListener> stateListeners = new CopyOnWriteArrayList<PlayerStateListener>();
    private EventListener eventListener;
    private InfoListener infoListener;
    private final MediaController.MediaPlayerControl playerControl = new PlayerControl();

    /**
     * The last state passed to setState; setPlayWhenReady reads it to turn ended back into ready.
     */
    private int state = STATE_IDLE;
    /**
     * True from onPrepared until the next prepare, error or release; while it is false, play,
     * pause and seek are only stored.
     */
    private boolean prepared;
    private boolean playWhenReady;
    private boolean backgrounded;
    private Surface surface;
    /**
     * Position to seek to once prepared.
     */
    private long pendingPosition;
    private int bufferedPercent;
    /**
     * Selected track per type, -1 = off.
     */
    private final int[] selectedTracks = {0, 0, -1};

    public VideoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * Adds rather than replaces, so each call registers one more listener.
     */
    public void setStateListener(PlayerStateListener listener) {
        stateListeners.add(listener);
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setCueListener(CueListener listener) {
        // No text track, so no cues.
    }

    public void setMetadataListener(MetadataListener listener) {
        // No ID3 metadata from the platform player.
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    /**
     * Loads the content again from the start; a failure is reported through onError.
     */
    public void prepare() {
        // Cleared before the reload, so a play or seek request made during it waits for
        // onPrepared.
        prepared = false;
        // reset puts the platform player back where a data source can be set, which is what makes
        // repeated prepare calls possible.
        mediaPlayer.reset();
        try {
            rendererBuilder.buildRenderers(mediaPlayer);
            // Gives the freshly reset player the current surface choice before preparation starts.
            applySurface();
            // Preparing is announced before prepareAsync, so listeners hear it before the ready
            // state from onPrepared.
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (final IOException | RuntimeException e) {
            // Reported after prepare returns, as the platform player's own errors are.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Clears prepared, tells every listener, then reports the idle state.
                    reportError(e);
                }
            });
        }
    }

    public void setFullscreen(boolean fullscreen) {
        // The AspectRatioFrameLayout fits the video to either orientation; nothing to change here.
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        applySurface();
    }

    public void clearSurface() {
        setSurface(null);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            // No change means no call to the player and no repeated state event.
            return;
        }
        this.playWhenReady = playWhenReady;
        // Before preparation only the flag is kept; onPrepared starts playback if the flag is
        // still set then.
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        // Calling start on a completed MediaPlayer plays again from the beginning, so ended is
        // reported as ready. Pausing leaves the state as ended.
        setState(playWhenReady && state == STATE_ENDED ? STATE_READY : state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * A backgrounded player keeps playing its audio but draws no video.
     */
    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
        applySurface();
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            // Held until onPrepared; a later seek made before then overwrites it.
            pendingPosition = positionMs;
        }
    }

    public long getCurrentPosition() {
        // Before preparation, returns the pending seek target, so a controller shows where
        // playback will begin.
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPosition;
    }

    /**
     * Keeps the position in VideoPlayerController.resumePosition for the next player.
     */
    public void release() {
        // Read before prepared is cleared, so a prepared player gives its live position and an
        // unprepared one its pending seek.
        VideoPlayerController.resumePosition = getCurrentPosition();
        prepared = false;
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public int getTrackCount(int type) {
        // Type 2 (text) gives 0; any other type gives 1.
        return type == 2 ? 0 : 1;
    }

    public r getTrackFormat(int type, int index) {
        int width = -1;
        int height = -1;
        // The size is known only after preparation and once a height above 0 is reported;
        // otherwise width and height stay -1.
        if (type == 0 && prepared && mediaPlayer.getVideoHeight() > 0) {
            width = mediaPlayer.getVideoWidth();
            height = mediaPlayer.getVideoHeight();
        }
        return new r(null, type == 0 ? "video/*" : "audio/*", -1, width, height, -1, -1, null, false);
    }

    public int getSelectedTrack(int type) {
        // type must be 0, 1 or 2, because it indexes the three-entry array.
        return selectedTracks[type];
    }

    /**
     * Index -1 turns the type off: no video drawn, or audio muted.
     */
    public void selectTrack(int type, int index) {
        // The index is stored for every type; for text (type 2) nothing else happens.
        selectedTracks[type] = index;
        if (type == 0) {
            applySurface();
        } else if (type == 1 && mediaPlayer != null) {
            // Audio is muted by volume rather than removed: -1 gives volume 0, and any index of 0
            // or more gives full volume.
            float volume = index < 0 ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A value of 0 means no stored seek, which matches starting from the beginning anyway.
        if (pendingPosition != 0) {
            mp.seekTo((int) pendingPosition);
            pendingPosition = 0;
        }
        if (playWhenReady) {
            mp.start();
        }
        // Ready is reported even when playWhenReady is false, and listeners receive that flag with
        // the state.
        setState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        reportError(new h_2(new IOException("MediaPlayer error " + what + ", " + extra)));
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only buffering start and end change the state; every info code, these included, is
        // passed on to the info listener.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(STATE_READY);
        }
        if (infoListener != null) {
            infoListener.onInfo(what, extra);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Kept for PlayerControl.getBufferPercentage.
        bufferedPercent = percent;
        if (eventListener != null) {
            eventListener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (PlayerStateListener listener : stateListeners) {
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    private void applySurface() {
        if (mediaPlayer != null) {
            // Video is drawn only when the player is not backgrounded and the video track is not
            // -1; a null surface drops the picture while audio goes on.
            mediaPlayer.setSurface(backgrounded || selectedTracks[0] < 0 ? null : surface);
        }
    }

    private void reportError(Exception e) {
        // Cleared first, so play and seek calls made from an onError handler are stored rather
        // than sent to a failed player.
        prepared = false;
        for (PlayerStateListener listener : stateListeners) {
            listener.onError(e);
        }
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        this.state = state;
        for (PlayerStateListener listener : stateListeners) {
            // Each listener receives the current playWhenReady with the state.
            listener.onStateChanged(playWhenReady, state);
        }
    }

    /**
     * MediaController's view of the player: playing means playWhenReady.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {
        @Override
        public void start() {
            // start and pause only change the requested flag, so MediaController works before the
            // player is prepared.
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            // Returns -1 until the player is prepared.
            return prepared ? mediaPlayer.getDuration() : -1;
        }

        @Override
        public int getCurrentPosition() {
            return (int) VideoPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            VideoPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            // Reports the requested flag, so it stays true while preparing, while buffering and
            // after the end.
            return playWhenReady;
        }

        @Override
        public int getBufferPercentage() {
            return bufferedPercent;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // Returns 0 once release has dropped the player.
            return mediaPlayer == null ? 0 : mediaPlayer.getAudioSessionId();
        }
    }
}
