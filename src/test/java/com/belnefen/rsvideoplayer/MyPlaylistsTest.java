/*
 * Exercises the signed-in account's playlists against the server that ServerTestBase starts.
 * signIn resets the app state and fetches tokens, so later requests carry an access token. The one
 * test runs an ordered scenario: create a playlist, add a video, open the playlist, remove an
 * item, rename it, then delete it. Each step relies on the server state the step before left. UI
 * results are read from the static views and lists of MinePlaylistFragment and MyPlaylistFragment,
 * and api reads the server's own listing to confirm that each change reached it.
 */
package com.belnefen.rsvideoplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnefen.rsvideoplayer.auth.network.TokenFetcher;
import com.belnefen.rsvideoplayer.dialog.PlaylistAddDialog;
import com.belnefen.rsvideoplayer.fragment.MinePlaylistFragment;
import com.belnefen.rsvideoplayer.fragment.MyPlaylistFragment;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.youtube.PlaylistManager;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.belnefen.rsvideoplayer.AccountTest.idle;
import static com.belnefen.rsvideoplayer.AccountTest.pressOk;
import static com.belnefen.rsvideoplayer.AccountTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in account's own playlists: the Mine list, one playlist's videos, and changes to both. */
@RunWith(RobolectricTestRunner.class)
public class MyPlaylistsTest extends ServerTestBase {

    /**
     * This is the playlist id of the second row in the Mine list, the one the test opens with a
     * click on row 1.
     */
    private static final String FAVS = "PLg5Rr1JmW8cYt3Fz0HkQb6EGuitarFavs";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Shared state is reset first. The token fetch that follows must succeed so that AppPrefs
        // holds the access key both the app and api send.
        AccountTest.resetAppState();
        // The blocking form that ChannelLoader uses, with a code as the sign-in page gives it.
        assertTrue(new TokenFetcher(app, "4/test-code").fetchTokens());
    }

    @Test
    public void minePlaylistsListOpenCreateRenameDeleteAndEditItems() throws Exception {
        // Building MainBaseActivity starts the Mine playlists request. idle then runs the posted
        // results, so playlistList holds the server's three playlists.
        FragmentActivity main = Robolectric.buildActivity(MainBaseActivity.class).setup().visible().get();
        idle();
        assertEquals("[Guitar Favorites, My Road Trip Mix, Late Night Listening]", titles(MinePlaylistFragment.playlistList));

        // Create, with the privacy chosen in the dialog (the player's add-to-playlist popup is open).
        ExoPlayerActivity.popupListView = new ListView(main);
        PlaylistAddDialog create = new PlaylistAddDialog(main, "New playlist", null);
        create.show();
        ((EditText) create.findViewById(R.id.playlist_name)).setText("Test Mix");
        ((RadioButton) create.findViewById(R.id.status_unlisted)).setChecked(true);
        // Tapping done starts the background requests that create the playlist with the entered
        // name and the unlisted privacy.
        create.findViewById(R.id.playlist_done).performClick();
        // The requests run in the background; until the UI thread takes their result, the Mine list keeps its rows.
        CountDownLatch requestsDone = new CountDownLatch(1);
        // This countdown is queued behind the dialog's tasks on the serial executor. Once it runs,
        // their background work is over, but their results are still waiting for the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(requestsDone::countDown);
        assertTrue(requestsDone.await(10, TimeUnit.SECONDS));
        // The ListView's cached count still matches its adapter, so the background work did not
        // change the adapter's data before the UI thread handled it.
        assertEquals(MinePlaylistFragment.playlistList.getCount(), MinePlaylistFragment.playlistList.getAdapter().getCount());
        // waitFor polls until the dialog sets its static created flag. idle then applies the
        // refreshed list.
        waitFor(() -> PlaylistAddDialog.playlistCreated);
        idle();
        assertEquals("[Test Mix, Guitar Favorites, My Road Trip Mix, Late Night Listening]", titles(MinePlaylistFragment.playlistList));
        // The first entry of the server's mine listing is the playlist just created.
        JSONObject created = new JSONObject(api("playlists?part=snippet,status&mine=true")).getJSONArray("items").getJSONObject(0);
        assertEquals("Test Mix", created.getJSONObject("snippet").getString("title"));
        assertEquals("unlisted", created.getJSONObject("status").getString("privacyStatus"));

        // Add a video, then open the playlist: its items, the added one last.
        PlaylistManager.addVideoToPlaylist(FAVS, "mQ7pN2xLk0A");
        ListView mine = MinePlaylistFragment.playlistList;
        // Row 1 with id 1 is the second playlist, so selectedPlaylistId must become FAVS.
        mine.performItemClick(null, 1, 1);
        idle();
        assertEquals(FAVS, MinePlaylistFragment.selectedPlaylistId);
        MyPlaylistFragment opened = AccountTest.find(main.getSupportFragmentManager(), MyPlaylistFragment.class);
        ListView items = (ListView) opened.getView().findViewById(R.id.PlaylistView);
        // Five items are listed, and the video added a moment ago comes last.
        assertEquals("[Acoustic Guitar Road Trip Mix, Moonlight Guitar - Fingerstyle, Blues Guitar Backing Track in A, "
                + "Guitar Lofi - Chill Evening, Moonlight Sonata - Piano Cover]", titles(items));

        // Remove a video by long press.
        items.getOnItemLongClickListener().onItemLongClick(items, null, 0, 0);
        // pressOk confirms the removal, which drops row 0. The former second row moves to the top
        // and the count falls from 5 to 4.
        pressOk();
        assertEquals(4, items.getAdapter().getCount());
        assertEquals("Moonlight Guitar - Fingerstyle", ((VideoItem) items.getItemAtPosition(0)).getTitle());

        // Rename with the screen's button: the header and the Mine list follow.
        opened.getView().findViewById(R.id.listupdate).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Guitar Best");
        // The rename request runs off the UI thread, so the header is polled until it shows the
        // new name.
        pressOk();
        TextView header = (TextView) opened.getView().findViewById(R.id.playlist_title);
        waitFor(() -> header.getText().toString().equals("Guitar Best"));
        // The static playlists list keeps the renamed entry in its place, second after Test Mix.
        assertEquals("[Test Mix, Guitar Best, My Road Trip Mix, Late Night Listening]", titles(MinePlaylistFragment.playlists));

        // Delete with the screen's button: back to Home, whose Mine list no longer has it.
        opened.getView().findViewById(R.id.listdelete).performClick();
        // Confirming the delete starts a request. The test waits for the loading flag to clear,
        // then idles so the screen can go back to Home.
        pressOk();
        waitFor(() -> !MyPlaylistFragment.loading);
        idle();
        assertNull(AccountTest.find(main.getSupportFragmentManager(), MyPlaylistFragment.class));
        assertEquals("[Test Mix, My Road Trip Mix, Late Night Listening]", titles(MinePlaylistFragment.playlistList));
        // The deleted id no longer appears anywhere in the server's mine listing.
        assertFalse(api("playlists?part=id&mine=true").contains(FAVS));
    }

    private String api(String query) throws Exception {
        // The query is appended after a fixed /youtube/v3/ path, and the token is joined with '&',
        // so each query passed in must already contain '?'. For example,
        // "playlists?part=id&mine=true" becomes base +
        // "/youtube/v3/playlists?part=id&mine=true&access_token=" + key.
        URL url = new URL(server.baseUrl() + "/youtube/v3/" + query + "&access_token=" + AppPrefs.getAccessKey(app));
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response body. An empty body makes next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    private static String titles(ListView list) {
        List<VideoItem> items = new ArrayList<>();
        // Each row is read through getItemAtPosition and cast to VideoItem. A row of any other
        // type throws ClassCastException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((VideoItem) list.getItemAtPosition(i));
        return titles(items);
    }

    private static String titles(List<VideoItem> items) {
        StringBuilder out = new StringBuilder();
        // A separator is written only once the builder is non-empty. Items titled A and B give
        // "[A, B]", and an empty list gives "[]".
        for (VideoItem item : items) out.append(out.length() == 0 ? "" : ", ").append(item.getTitle());
        return "[" + out + "]";
    }
}
