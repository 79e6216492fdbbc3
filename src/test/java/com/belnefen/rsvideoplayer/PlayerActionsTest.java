/*
 * Drives the player screen under Robolectric against the server started by ServerTestBase, with
 * ShadowMediaPlayer serving every data source as a 60-second clip. Each test reaches the player
 * the way a user does: openPlayerFromPopularRow opens home, taps a Popular row and builds
 * ExoPlayerActivity from the intent that tap started, keeping its controller in playerScreen for
 * later lifecycle steps. setUp resets static flags on MainBaseActivity, VideoPlaybackService and
 * ExoPlayerActivity, because those outlive each test. The media info provider counts prepares and,
 * when failNext is set, fails the next source so the retry button can be exercised.
 */
package com.belnefen.rsvideoplayer;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belnefen.rsvideoplayer.auth.network.TokenFetcher;
import com.belnefen.rsvideoplayer.dialog.PlaylistAddDialog;
import com.belnefen.rsvideoplayer.fragment.PopularFragment;
import com.belnefen.rsvideoplayer.player.VideoPlayerController;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;
import com.belnefen.rsvideoplayer.preferences.AppContextManager.CollectionKind;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;
import com.belnefen.rsvideoplayer.service.VideoPlaybackService;
import com.belnefen.rsvideoplayer.youtube.PlaylistItemLoader;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.belnefen.rsvideoplayer.AccountTest.idle;
import static com.belnefen.rsvideoplayer.AccountTest.nextStarted;
import static com.belnefen.rsvideoplayer.AccountTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The player screen's own actions: add to watch later or a playlist, fullscreen, share, retry, headset, tracks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActionsTest extends ServerTestBase {

    /**
     * Id of the account playlist shown at row 1 of the add popup; playlistVideoIds reads its items
     * back to prove an add reached the server.
     */
    private static final String FAVS = "PLg5Rr1JmW8cYt3Fz0HkQb6EGuitarFavs";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bumped by the media info provider for each source, so the retry check can demand exactly one
     * new prepare.
     */
    private int prepares;      // data sources the player was given
    /**
     * Read and then cleared by the provider, so only one source fails and the source prepared on
     * retry plays normally.
     */
    private boolean failNext;  // the next data source fails 100 ms into playback
    /**
     * Set by openPlayerFromPopularRow; the receiver test drives pause, resume and destroy through
     * it.
     */
    private ActivityController<ExoPlayerActivity> playerScreen;

    @Before
    public void setUp() throws Exception {
        AccountTest.resetAppState();
        // Robolectric calls this provider for each data source given to a shadow MediaPlayer;
        // MediaInfo(60000, 0) is a 60000 ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            prepares++;
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            // The error fires 100 ms into playback, which is why the retry test advances the
            // looper clock by a full second.
            if (failNext) info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            failNext = false;
            return info;
        });
        // These statics keep their values between tests in one JVM, so a player left active or a
        // headset left plugged would change the next test.
        MainBaseActivity.isPlayerActive = false;
        MainBaseActivity.canExtract = true;
        VideoPlaybackService.playing = false;
        ExoPlayerActivity.pagedAdapter = null;
        ExoPlayerActivity.headsetWasPlugged = false;
    }

    @Test
    public void signedInAddsToWatchLaterAndOwnPlaylistAndOffersNewPlaylist() throws Exception {
        // Signs the account in by exchanging a code with the server; the popup lists the account's
        // playlists only when signed in.
        assertTrue(new TokenFetcher(app, "4/test-code").fetchTokens());
        ExoPlayerActivity epa = openPlayerFromPopularRow(0);
        VideoItem current = ExoPlayerActivity.currentItems.get(ExoPlayerActivity.currentIndex);
        // Precondition, so the later contains check proves the add rather than data already on the
        // server.
        assertFalse(playlistVideoIds().contains(current.getVideoId()));

        epa.findViewById(R.id.add_playlist).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The popup list is published as a static on ExoPlayerActivity, so the test reads it there
        // instead of searching the dialog's views.
        ListView popup = ExoPlayerActivity.popupListView;
        assertEquals(4, popup.getCount()); // the watch-later header, then the account's three playlists
        assertEquals("Guitar Favorites", ((VideoItem) popup.getItemAtPosition(1)).getTitle());

        // The header row acts through its own click listener rather than the list's item listener,
        // so it is clicked as a view; the add lands at index 0 of the FAVORITE collection.
        popup.getAdapter().getView(0, null, popup).performClick(); // the "watch later" header row
        assertEquals(current.getVideoId(),
                AppContextManager.getInstance().getCollection(CollectionKind.FAVORITE).getItems().get(0).getVideoId());

        // With the site out of reach the add fails and says so, instead of "saved".
        System.setProperty(ServerSettings.PROPERTY, "http://127.0.0.1:1");
        try {
            // Row 1 is the first account playlist; with the server unreachable the add must end in
            // the network-error toast.
            popup.performItemClick(null, 1, 1);
            waitFor(() -> "No network connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so a timed-out waitFor cannot leave later tests pointed at the
            // unreachable server.
            System.setProperty(ServerSettings.PROPERTY, server.baseUrl());
        }
        // Same row with the server back; both waits are needed because the add and its toast
        // arrive asynchronously.
        popup.performItemClick(null, 1, 1);
        waitFor(() -> playlistVideoIds().contains(current.getVideoId()));
        waitFor(() -> app.getString(R.string.playlistitem_saved).equals(ShadowToast.getTextOfLatestToast()));

        // The positive button offers a new playlist, which must open a showing PlaylistAddDialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlaylistAddDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedOutPlaylistButtonAsksForSignIn() throws Exception {
        // No fetchTokens here, so the account stays signed out.
        ExoPlayerActivity epa = openPlayerFromPopularRow(0);
        epa.findViewById(R.id.add_playlist).performClick();
        assertEquals(1, ExoPlayerActivity.popupListView.getCount()); // only the watch-later header
        // Signed out, the positive button shows the sign-in toast and opens no PlaylistAddDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.alert_login), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PlaylistAddDialog);
    }

    @Test
    public void fullscreenShareRetryAfterErrorHeadsetUnplugAndTrackPopups() throws Exception {
        // Only the first source of this test fails; the retry's source plays.
        failNext = true;
        ExoPlayerActivity epa = openPlayerFromPopularRow(1);
        // Read once here, before the retry; every later isPlaying check uses this reference.
        VideoPlayerController.PlaybackControl control = VideoPlayerController.playbackControl;
        // Advances the main looper's clock past the 100 ms error offset so the error handler shows
        // the retry button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the stream fails 100 ms in
        View retry = epa.findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        int before = prepares;
        retry.performClick();
        idle();
        // Exactly one new prepare proves the retry reloaded the source once and did not prepare it
        // twice.
        assertEquals(before + 1, prepares);
        assertEquals(60000, epa.player.getPlayerControl().getDuration()); // prepared again
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(control.isPlaying());

        // Fullscreen: landscape lock hides the info area and the action bar; again restores them.
        View info = epa.findViewById(R.id.video_control), bar = epa.findViewById(R.id.video_actionbar);
        // The same button toggles: the first tap locks landscape and hides the info area and
        // action bar, and the second tap locks portrait and shows both again.
        epa.findViewById(R.id.fullbutton).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, epa.getRequestedOrientation());
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        // In fullscreen the inner play/pause control stays visible, so playback can still be
        // controlled with the info area hidden.
        assertEquals(View.VISIBLE, epa.findViewById(R.id.inner_playpause).getVisibility());
        epa.findViewById(R.id.fullbutton).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, epa.getRequestedOrientation());
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Share sends the video's link.
        String id = ExoPlayerActivity.currentItems.get(1).getVideoId();
        // The share intent's text must begin with the watch link for the current row's id followed
        // by a newline.
        epa.findViewById(R.id.mvp_shared).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.youtube.com/watch?v=" + id + "\n"));

        // Track popups (the layout's Video and Audio buttons) list what the player reports.
        ViewGroup buttons = (ViewGroup) epa.findViewById(R.id.controls_root);
        // Child 0 of controls_root is the Video button and child 1 the Audio button; each opens a
        // popup built from the player's tracks.
        buttons.getChildAt(0).performClick();
        Menu video = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(2, video.size());
        assertEquals("Audio Only", video.getItem(0).getTitle().toString());
        assertTrue(video.findItem(2).isChecked()); // track 0 selected
        // Fires the popup's listener directly, since the shadow menu does not dispatch clicks
        // itself; the player must then report -1 from getSelectedTrack(0).
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(video.findItem(1));
        assertEquals(-1, epa.player.getSelectedTrack(0));
        buttons.getChildAt(1).performClick();
        Menu audio = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(3, audio.size());
        assertEquals(app.getString(R.string.enable_background_audio), audio.getItem(0).getTitle().toString());
        assertTrue(audio.findItem(2).isChecked());

        // Unplugging a plugged headset stops playback.
        while (shadowOf(app).getNextStartedService() != null) { }
        // A plug (state 1) must come before the unplug (state 0); setUp cleared headsetWasPlugged,
        // and the unplug stops playback only after a plug.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertFalse(control.isPlaying());
        assertEquals("action_play", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void audioChangeRebuildsThePlayerAtItsPosition() throws Exception {
        ExoPlayerActivity epa = openPlayerFromPopularRow(0);
        // Seeks to 20000 ms so the rebuilt player can be checked to resume at or after that
        // position.
        epa.player.getPlayerControl().seekTo(20000);
        // An HDMI sink with more channels than the phone's own output: the player is rebuilt.
        app.sendBroadcast(new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG)
                .putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1).putExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 6));
        // Runs the rebuild queued by the HDMI broadcast before the position is read.
        idle();
        assertTrue(epa.player.getCurrentPosition() >= 20000);
    }

    @Test
    public void receiversRegisterOncePerScreenAndScreenOffDoesNotHoldTheMainThread() throws Exception {
        openPlayerFromPopularRow(0);
        // Two pause/resume cycles; the count staying at 2 shows resume does not register
        // duplicates.
        playerScreen.pause().resume().pause().resume();
        assertEquals(2, playerReceivers()); // the headset and the screen receiver

        // The screen-off path must return within 2 s of real time, and the flag is cleared only
        // later, once the looper clock passes 4 s.
        ExoPlayerActivity.leftForBackground = true;
        long start = System.nanoTime();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(ExoPlayerActivity.leftForBackground);

        // Full teardown must unregister both receivers.
        playerScreen.pause().stop().destroy();
        assertEquals(0, playerReceivers());
    }

    /**
     * Counts registered receivers whose class is nested in ExoPlayerActivity, meaning its class
     * name starts with the activity's name plus '$'.
     */
    private int playerReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver.getClass().getName().startsWith(ExoPlayerActivity.class.getName() + "$")) count++;
        }
        return count;
    }

    /** Home, then a tap on a Popular row; the player is built from the intent the tap sends. */
    private ExoPlayerActivity openPlayerFromPopularRow(int row) throws Exception {
        // The idle lets the Popular list finish loading before its row is tapped.
        Robolectric.buildActivity(MainBaseActivity.class).setup().visible().get();
        idle();
        PopularFragment.popularListView.performItemClick(null, row, row);
        // nextStarted returns the intent the row tap started; building from it gives the player
        // the same extras the app would pass.
        playerScreen = Robolectric.buildActivity(ExoPlayerActivity.class, nextStarted(ExoPlayerActivity.class)).setup();
        ExoPlayerActivity epa = playerScreen.get();
        idle();
        // Confirms the player chose the tapped row as its current item.
        assertEquals(row, ExoPlayerActivity.currentIndex);
        return epa;
    }

    /**
     * Loads page 1 of the playlist and joins the ids with spaces; callers run a substring check on
     * the result.
     */
    private String playlistVideoIds() {
        StringBuilder ids = new StringBuilder();
        for (VideoItem item : new PlaylistItemLoader(app).loadItems(FAVS, 1)) ids.append(item.getVideoId()).append(' ');
        return ids.toString();
    }
}
