/*
 * Tests playback under Robolectric against the server that ServerTestBase starts.
 * MainBaseActivity.playVideo extracts a stream address and starts ExoPlayerActivity and
 * VideoPlaybackService. The player screen, the bottom bar, the notification and the media
 * broadcasts then all act on the static VideoPlayerController.playbackControl. setUp resets the
 * relevant statics, installs a media info provider that records every data source, and drains the
 * start queues, so each test sees only the intents it caused. Started activities and services do
 * not run by themselves: tests pop them with nextActivity or deliverStartedServiceIntents and
 * build them explicitly.
 */
package com.belnefen.rsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.belnefen.library.BelnefenEngine;
import com.belnefen.rsvideoplayer.fragment.PopularFragment;
import com.belnefen.rsvideoplayer.player.VideoPlayerController;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;
import com.belnefen.rsvideoplayer.service.VideoPlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Playback: stream extraction, the player screen, the bottom bar, the service and its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends ServerTestBase {

    /**
     * This records every data source the shadow media player was asked about, in order, so the
     * last entry is the stream most recently loaded.
     */
    private final List<DataSource> played = new ArrayList<>();
    private Application app;
    private MainBaseActivity mba;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider is consulted for each data source set on a player. MediaInfo(60000, 0)
        // gives a 60 s duration with no preparation delay, and the null returned for the empty
        // address makes that source unplayable.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            // As on a device, an empty stream address can't be played.
            return ds.equals(DataSource.toDataSource("")) ? null : new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        AppPrefs.prefs = null; // cached across tests; Robolectric gives each test fresh preferences
        // These static flags survive between tests in the same process, so they are reset before
        // the activity reads them.
        MainBaseActivity.listType = "";
        MainBaseActivity.isPlayerActive = false;
        MainBaseActivity.canExtract = true;
        VideoPlaybackService.playing = false;
        // The activity is set up without visible(). Idling runs its startup posts, and draining
        // discards the intents they started.
        mba = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        idle();
        drainStarted();
    }

    @Test
    public void playVideoStartsPlayerWithExtractedStreamAndService() {
        mba.playVideo("mQ7pN2xLk0A");
        Intent player = nextActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // With default preferences the player gets the itag 18 stream address, and with audio-only
        // set it gets the itag 140 one.
        assertEquals(stream("mQ7pN2xLk0A", 18), player.getDataString());
        assertEquals(3, player.getIntExtra("content_type", -1));
        assertEquals(VideoPlaybackService.class.getName(),
                shadowApp().getNextStartedService().getComponent().getClassName());

        AppPrefs.setAudioOnly(app, true);
        mba.playVideo("mQ7pN2xLk0A");
        assertEquals(stream("mQ7pN2xLk0A", 140), nextActivity().getDataString());

        // An id the server cannot resolve starts the player with an empty data string and clears
        // canExtract.
        mba.playVideo("noSuchVideo");
        Intent failed = nextActivity();
        assertEquals("", failed.getDataString());
        assertFalse(MainBaseActivity.canExtract);
        // The player reports the empty stream as an error and offers a retry (an empty address
        // counts as a local file, which wants the storage permission the intro asked for).
        shadowApp().grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ExoPlayerActivity epa = Robolectric.buildActivity(ExoPlayerActivity.class, failed).setup().get();
        idle();
        // Building the player from the failed intent and idling must show the retry button.
        assertEquals(View.VISIBLE, epa.findViewById(R.id.retry_button).getVisibility());

        // A video whose stream address can't be fetched (no connection) plays nothing, not the last stream.
        mba.playVideo("mQ7pN2xLk0A");
        nextActivity();
        // Nothing listens on port 1 of the loopback address, so the stream lookup fails to
        // connect.
        System.setProperty(ServerSettings.PROPERTY, "http://127.0.0.1:1");
        try {
            mba.playVideo("Ea0Lm4sXk6G");
        } finally {
            System.setProperty(ServerSettings.PROPERTY, server.baseUrl());
        }
        // The empty data string shows the failed lookup did not fall back to the stream started
        // just before.
        assertEquals("", nextActivity().getDataString());
    }

    @Test
    public void playerScreenPlaysPausesSkipsAndSwitchesDctAndAudio() {
        ExoPlayerActivity epa = openPlayerFromPopularRow(1);
        VideoPlayerController.PlaybackControl control = VideoPlayerController.playbackControl;
        // Row 1's video reached the media player as its itag 18 stream, and the 60000 ms duration
        // below comes from the provider installed in setUp.
        assertEquals(DataSource.toDataSource(stream(PopularFragment.popularItems.get(1).getVideoId(), 18)),
                played.get(played.size() - 1));
        assertEquals(60000, epa.player.getPlayerControl().getDuration());
        assertTrue(control.isPlaying());

        epa.findViewById(R.id.ExoPause).performClick();
        assertFalse(control.isPlaying());
        assertEquals(View.VISIBLE, epa.findViewById(R.id.ExoPlay).getVisibility());
        epa.findViewById(R.id.ExoPlay).performClick();
        assertTrue(control.isPlaying());

        epa.findViewById(R.id.next).performClick();
        // next moves the index from 1 to 2 and starts the player again with that item's stream.
        // Two prev taps then go 2 to 1 to 0.
        assertEquals(2, ExoPlayerActivity.currentIndex);
        assertEquals(stream(ExoPlayerActivity.currentItems.get(2).getVideoId(), 18), nextActivity().getDataString());
        epa.findViewById(R.id.prev).performClick();
        epa.findViewById(R.id.prev).performClick();
        assertEquals(0, ExoPlayerActivity.currentIndex);
        // The intents those taps started are discarded so the audio switch's start can be read
        // next.
        drainStarted();

        BelnefenEngine engine = BelnefenEngine.getInstance();
        assertTrue(engine.isDctEnabled());
        // Turning the option off clears the preference, disables the engine and sets its gain to
        // 0. Turning it back on restores level 10, mode 1 and gain 8.
        epa.findViewById(R.id.dct_control).performClick();
        assertFalse(AppPrefs.isDctEnabled(app));
        assertFalse(engine.isDctEnabled());
        assertEquals(0f, engine.getGainLevel(), 0f);
        epa.findViewById(R.id.dct_control).performClick();
        assertTrue(AppPrefs.isDctEnabled(app));
        assertEquals(10, engine.getDctLevel());
        assertEquals(1, engine.getDctMode());
        assertEquals(8f, engine.getGainLevel(), 0f);

        // The switch turns on audio-only, starts the current item, index 0, again with its itag
        // 140 stream, and sets pendingSeek.
        epa.findViewById(R.id.avswitch).performClick();
        assertTrue(AppPrefs.isAudioOnly(app));
        assertEquals(stream(ExoPlayerActivity.currentItems.get(0).getVideoId(), 140), nextActivity().getDataString());
        assertTrue(ExoPlayerActivity.pendingSeek);
    }

    @Test
    public void bottomBarFollowsAndDrivesTheSamePlayer() {
        ExoPlayerActivity epa = openPlayerFromPopularRow(0);
        assertEquals(PopularFragment.popularItems.get(0).getTitle(),
                ((TextView) mba.findViewById(R.id.videotitle)).getText().toString());
        // The autoplay leaves the bottom bar showing pause and hiding play. Pausing on the player
        // screen swaps them.
        assertEquals(View.VISIBLE, mba.findViewById(R.id.bottom_pause).getVisibility()); // autoplay: playing
        assertEquals(View.GONE, mba.findViewById(R.id.bottom_play).getVisibility());
        epa.findViewById(R.id.ExoPause).performClick();
        assertEquals(View.VISIBLE, mba.findViewById(R.id.bottom_play).getVisibility());
        assertEquals(View.GONE, mba.findViewById(R.id.bottom_pause).getVisibility());
        epa.findViewById(R.id.ExoPlay).performClick();
        // Draining removes the service starts the screen's own clicks caused, so the next reads
        // return the bottom bar's.
        drainStarted();
        mba.findViewById(R.id.bottom_pause).performClick();
        assertFalse(VideoPlayerController.playbackControl.isPlaying());
        assertEquals(View.VISIBLE, mba.findViewById(R.id.bottom_play).getVisibility());
        // After a pause the service receives "action_play", and after a play it receives
        // "action_pause".
        assertEquals("action_play", shadowApp().getNextStartedService().getAction());
        mba.findViewById(R.id.bottom_play).performClick();
        assertTrue(VideoPlayerController.playbackControl.isPlaying());
        assertEquals("action_pause", shadowApp().getNextStartedService().getAction());
    }

    @Test
    public void serviceNotificationFollowsActionsAndItsButtonsReachThePlayer() {
        openPlayerFromPopularRow(0);
        String title = PopularFragment.popularItems.get(0).getTitle();
        // The service is only created here. Each start command is delivered by hand from the
        // application's queue.
        ServiceController<VideoPlaybackService> service = Robolectric.buildService(VideoPlaybackService.class).create();
        deliverStartedServiceIntents(service); // the autoplay's "action_pause": now playing
        assertPlayButtonShown(false, title);

        notificationView().findViewById(R.id.play_pause).performClick(); // the notification's own PendingIntent
        idle();
        assertFalse(VideoPlayerController.playbackControl.isPlaying());
        // Pausing through the notification also shows the player screen's static play button,
        // because both act on the same player.
        assertEquals(View.VISIBLE, ExoPlayerActivity.playButton.getVisibility());
        // Delivering the queued intent makes the service rebuild the notification, which now shows
        // play.
        deliverStartedServiceIntents(service);
        assertPlayButtonShown(true, title);

        notificationView().findViewById(R.id.play_play).performClick();
        idle();
        assertTrue(VideoPlayerController.playbackControl.isPlaying());
        deliverStartedServiceIntents(service);
        assertPlayButtonShown(false, title);

        // The audio-becoming-noisy broadcast must pause playback when it is delivered through the
        // looper.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(VideoPlayerController.playbackControl.isPlaying());
    }

    @Test
    public void serviceRestartedWithoutIntentPostsItsNotification() {
        ServiceController<VideoPlaybackService> service = Robolectric.buildService(VideoPlaybackService.class).create();
        service.get().onStartCommand(null, 0, 1); // the system restarts the sticky service with no intent
        // notification() fails if the service did not post notification 8382.
        notification();
        service.destroy();
    }

    @Test
    public void appStartPostsNoNotification() {
        ServiceController<VideoPlaybackService> service = Robolectric.buildService(VideoPlaybackService.class).create();
        Robolectric.buildActivity(MainBaseActivity.class).setup();
        deliverStartedServiceIntents(service); // the start's own start command
        // Notification 8382 is the one the service posts in the other tests, so its absence shows
        // the startup command posted nothing.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8382));
        service.destroy();
    }

    @Test
    public void mediaKeyWithNothingLoadedChangesNothing() {
        new VideoPlayerController(app).setMediaPlayer(null); // a fresh process has no player
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        idle();
        assertEquals(View.VISIBLE, mba.findViewById(R.id.bottom_play).getVisibility());
        assertEquals(View.GONE, mba.findViewById(R.id.bottom_pause).getVisibility());
        assertNull(shadowApp().getNextStartedService()); // no "action_pause" for the notification
    }

    /** Taps a Popular row as the user would and builds the player screen from the intent it sends. */
    private ExoPlayerActivity openPlayerFromPopularRow(int row) {
        // More than two rows are needed so that the index steps up to 2 and down to 0 stay inside
        // the list.
        assertTrue(PopularFragment.popularItems.size() > 2);
        PopularFragment.popularListView.performItemClick(null, row, row);
        Intent intent = nextActivity();
        // The row tap's service start is drained, so callers read only the starts that come after
        // the player is built.
        drainStarted();
        ExoPlayerActivity epa = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
        idle();
        // The player takes its index from the tapped row.
        assertEquals(row, ExoPlayerActivity.currentIndex);
        return epa;
    }

    private void deliverStartedServiceIntents(ServiceController<VideoPlaybackService> service) {
        // Each queued service intent is removed in the order it was started and delivered as a
        // start command, until the queue is empty.
        for (Intent i; (i = shadowApp().getNextStartedService()) != null; ) {
            service.withIntent(i).startCommand(0, 1);
        }
    }

    private Notification notification() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(8382);
        assertNotNull(n);
        return n;
    }

    /** The notification's layout as the status bar would show it. */
    private View notificationView() {
        // Applying the RemoteViews inflates the notification's layout into a real view tree, so
        // its buttons can be clicked and their visibility read.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    /** The notification 8382 carries the title and shows exactly one of its play/pause buttons. */
    private void assertPlayButtonShown(boolean playShown, String title) {
        assertEquals(title, notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        View v = notificationView();
        assertEquals(playShown ? View.VISIBLE : View.GONE, v.findViewById(R.id.play_play).getVisibility());
        assertEquals(playShown ? View.GONE : View.VISIBLE, v.findViewById(R.id.play_pause).getVisibility());
    }

    private String stream(String id, int itag) {
        // For example, stream("abc", 18) gives the base address followed by
        // "/videoplayback?id=abc&itag=18".
        return server.baseUrl() + "/videoplayback?id=" + id + "&itag=" + itag;
    }

    private Intent nextActivity() {
        Intent i = shadowApp().getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    private void drainStarted() {
        // Each empty loop removes queued intents until the queue reports null.
        while (shadowApp().getNextStartedActivity() != null) { }
        while (shadowApp().getNextStartedService() != null) { }
    }

    private ShadowApplication shadowApp() {
        return shadowOf(app);
    }

    private static void idle() {
        // Only tasks that are already due are run, and the looper clock does not advance.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
