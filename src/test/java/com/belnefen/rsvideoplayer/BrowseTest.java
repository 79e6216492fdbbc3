/*
 * Drives MainBaseActivity under Robolectric against the test server to check browsing: search
 * suggestions, query submission, the search tabs, channel and playlist screens, Back navigation,
 * paging of the Popular list and behaviour when the server cannot be reached. The screens keep
 * their loaded lists in static fields, which the tests read directly through
 * ServerJobsTest.titles. Before each test the static query, screen name and tab indexes are reset,
 * so every test starts on Home's first tab. Each UI step is followed by idling the main looper,
 * because loading and fragment changes finish in posted work.
 */
package com.belnefen.rsvideoplayer;

import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnefen.rsvideoplayer.adapter.TitleAdapter;
import com.belnefen.rsvideoplayer.fragment.ChannelDetailFragment;
import com.belnefen.rsvideoplayer.fragment.ChannelFragment;
import com.belnefen.rsvideoplayer.fragment.ChannelPlaylistFragment;
import com.belnefen.rsvideoplayer.fragment.ChannelVideoFragment;
import com.belnefen.rsvideoplayer.fragment.HomeFragment;
import com.belnefen.rsvideoplayer.fragment.PlaylistFragment;
import com.belnefen.rsvideoplayer.fragment.PlaylistSearchFragment;
import com.belnefen.rsvideoplayer.fragment.PlaylistVideoFragment;
import com.belnefen.rsvideoplayer.fragment.PopularFragment;
import com.belnefen.rsvideoplayer.fragment.SearchFragment;
import com.belnefen.rsvideoplayer.fragment.VideoFragment;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;
import com.belnefen.rsvideoplayer.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belnefen.rsvideoplayer.ServerJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing from MainBaseActivity: suggestions, search tabs, channel and playlist screens, Back, paging. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ServerTestBase {

    private MainBaseActivity main;

    @Before
    public void resetSharedState() {
        // These statics survive between tests and decide the screen and tabs that Main opens with,
        // so they are reset to Home's defaults.
        MainBaseActivity.searchQuery = "";
        MainBaseActivity.currentScreen = "";
        HomeFragment.selectedTab = 0;
        SearchFragment.selectedTab = 0;
        ChannelDetailFragment.selectedTab = 0;
    }

    @Test
    public void typingShowsSuggestionsAndPickingOneSearchesIt() throws Exception {
        SearchView searchView = start();
        ((TextView) searchView.findViewById(R.id.search_src_text)).setText("moon");
        TitleAdapter rows = (TitleAdapter) searchView.getSuggestionsAdapter();
        // Suggestions arrive from the server after typing, so the test polls up to 50 times, 100
        // ms apart, until the adapter has rows.
        for (int i = 0; i < 50 && rows.getCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) suggestions.add(rows.getTitle(i));
        assertEquals(Arrays.asList("Moonlight Sonata - Piano Cover", "Moon River - Piano Solo",
                "Moonlight Guitar - Fingerstyle"), suggestions);

        // Picking a row in the drop-down submits its title.
        ((AutoCompleteTextView) searchView.findViewById(R.id.search_src_text)).getOnItemClickListener()
                .onItemClick(null, null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(screen() instanceof SearchFragment);
        // The query becomes the title of row 1, and the video tab then lists the one video with
        // that title.
        assertEquals("Moon River - Piano Solo", MainBaseActivity.searchQuery);
        assertEquals(Arrays.asList("Moon River - Piano Solo"), titles(VideoFragment.videos));
    }

    @Test
    public void emptySubmitOnlyShowsTheToast() throws Exception {
        SearchView searchView = start();
        // SearchView itself never hands on an empty query, so the app's listener is called as it would be.
        Field listener = SearchView.class.getDeclaredField("mOnQueryChangeListener");
        // The listener field is private, so reflection reaches the app's own listener.
        listener.setAccessible(true);
        ((SearchView.OnQueryTextListener) listener.get(searchView)).onQueryTextSubmit("");
        ShadowLooper.idleMainLooper();
        // The empty query only raises the app's prompt toast, and the screen stays on Home.
        assertEquals("검색어를 입력해주세요", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void searchTabsChannelAndPlaylistScreensAndBack() {
        AppPrefs.setYoutubeSearchSort(RuntimeEnvironment.getApplication(), 1); // most viewed first
        start().setQuery("piano", true);
        ShadowLooper.idleMainLooper();
        assertTrue(screen() instanceof SearchFragment);
        // With that sort, the search tab lists the videos by view count.
        assertEquals(Arrays.asList("Piano Rain - 1 Hour Sleep Music", "Moonlight Sonata - Piano Cover",
                "Piano Jazz Cafe - Morning Playlist", "K-Pop Piano Covers Vol. 1", "Moon River - Piano Solo",
                "Nocturne Op. 9 No. 2 - Chopin Piano"), titles(VideoFragment.videos));
        assertEquals(Arrays.asList("Moonlight Piano Studio"), titles(ChannelFragment.channels));
        assertEquals(Arrays.asList("K-Pop Practice", "Piano for Sleep", "Piano Classics"), titles(PlaylistSearchFragment.playlists));

        // Row 0 of the channel tab opens ChannelDetailFragment, which fills its video and playlist
        // tabs.
        tap(R.id.channellist, 0);
        assertTrue(screen() instanceof ChannelDetailFragment);
        assertEquals("Moonlight Piano Studio", ((TextView) main.findViewById(R.id.channellist_title)).getText().toString());
        // The same channel's videos come in a different order here, because ChannelVideoSearch
        // asks for them ordered by date.
        assertEquals(Arrays.asList("Piano Jazz Cafe - Morning Playlist", "Piano Rain - 1 Hour Sleep Music",
                "Moonlight Sonata - Piano Cover", "Moon River - Piano Solo", "Nocturne Op. 9 No. 2 - Chopin Piano"),
                titles(ChannelVideoFragment.channelItems));
        assertEquals(Arrays.asList("Piano for Sleep", "Piano Classics"), titles(ChannelPlaylistFragment.playlists));

        // Row 1 of the channel's playlists is Piano Classics, and its items fill PlaylistFragment.
        tap(R.id.channelplaylistlist, 1);
        assertTrue(screen() instanceof PlaylistFragment);
        assertEquals(Arrays.asList("Moonlight Sonata - Piano Cover", "Nocturne Op. 9 No. 2 - Chopin Piano"),
                titles(PlaylistFragment.playlistItems));

        // Back pops one screen at a time: playlist, then channel, then search.
        back();
        assertTrue(screen() instanceof ChannelDetailFragment);
        back();
        assertTrue(screen() instanceof SearchFragment);

        // A playlist chosen from the search tab opens PlaylistVideoFragment, a different screen
        // from the one used for a channel's playlist.
        tap(R.id.playlistlist, 1);
        assertTrue(screen() instanceof PlaylistVideoFragment);
        assertEquals(Arrays.asList("Piano Rain - 1 Hour Sleep Music", "Moonlight Sonata - Piano Cover",
                "Nocturne Op. 9 No. 2 - Chopin Piano", "Moon River - Piano Solo"), titles(PlaylistVideoFragment.videos));

        back();
        assertTrue(screen() instanceof SearchFragment);
        back();
        assertTrue(screen() instanceof HomeFragment);
        back();
        // Back on Home finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void popularListScrolledToItsEndLoadsTheNextPage() throws Exception {
        // A server whose data holds 60 videos, so the Popular list needs a second page after its
        // first 50.
        StubServer big = StubServer.start(ServerJobsTest.manyVideosFile(60, "US"));
        System.setProperty(ServerSettings.PROPERTY, big.baseUrl());
        try {
            start();
            ListView list = (ListView) main.findViewById(R.id.poplist);
            assertEquals(50, list.getAdapter().getCount());
            // Selecting row 49, the last row loaded, reaches the end of the list and triggers the
            // next page: 50 + 10 = 60.
            list.setSelection(49);
            ShadowLooper.idleMainLooper();
            assertEquals(60, list.getAdapter().getCount());
            // Index 59 of the combined list holds the last video, which shows the second page was
            // appended in order.
            assertEquals("Test Tone 59", titles(PopularFragment.popularItems).get(59));
        } finally {
            // Restored even when an assertion fails, so later tests reach the shared server again.
            System.setProperty(ServerSettings.PROPERTY, server.baseUrl());
            big.stop();
        }
    }

    @Test
    public void pagesOfTheSearchAndChannelScreensLeaveWithThem() {
        start().setQuery("piano", true);
        ShadowLooper.idleMainLooper();
        tap(R.id.channellist, 0);
        // The channel's video page exists while the channel screen is open, so the check below is
        // not trivially true.
        assertTrue(AccountTest.find(main.getSupportFragmentManager(), ChannelVideoFragment.class) != null);
        back();
        back();
        assertTrue(screen() instanceof HomeFragment);
        for (Class<? extends Fragment> page : Arrays.asList(VideoFragment.class, ChannelFragment.class,
                PlaylistSearchFragment.class, ChannelVideoFragment.class, ChannelPlaylistFragment.class)) {
            // find skips fragments that are not added, so null means none of the pager pages
            // stayed attached after leaving by Back.
            assertEquals(page.getSimpleName(), null, AccountTest.find(main.getSupportFragmentManager(), page));
        }
    }

    @Test
    public void unreachableServerShowsTheNoticeOnEveryListInsteadOfCrashing() throws Exception {
        // Starting a server and stopping it at once gives an address on which nothing answers.
        StubServer gone = StubServer.start(null);
        gone.stop();
        SearchView searchView = start();
        searchView.setQuery("piano", true);
        ShadowLooper.idleMainLooper();
        tap(R.id.channellist, 0);
        try {
            // The channel screen loaded from the working server. Only the playlist tap hits the
            // dead address, and it leaves an empty list without crashing.
            System.setProperty(ServerSettings.PROPERTY, gone.baseUrl());
            tap(R.id.channelplaylistlist, 1);
            assertTrue(screen() instanceof PlaylistFragment);
            assertEquals(0, PlaylistFragment.playlistItems.size());
            System.setProperty(ServerSettings.PROPERTY, server.baseUrl());
            back();
            back();
            System.setProperty(ServerSettings.PROPERTY, gone.baseUrl());
            tap(R.id.playlistlist, 1);
            assertTrue(screen() instanceof PlaylistVideoFragment);
            assertEquals(0, PlaylistVideoFragment.videos.size());
            searchView.setQuery("moon", true);
            ShadowLooper.idleMainLooper();
            assertTrue(screen() instanceof SearchFragment);
            // A new search fails on all three tabs at once, so their lists add up to 0.
            assertEquals(0, VideoFragment.videos.size() + ChannelFragment.channels.size() + PlaylistSearchFragment.playlists.size());
            back();
            assertTrue(screen() instanceof HomeFragment);
            // After Back, Home's Popular list is empty as well, and the latest toast is the
            // no-connection notice.
            assertEquals(0, PopularFragment.popularItems.size());
            assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty(ServerSettings.PROPERTY, server.baseUrl());
        }
    }

    /** Starts MainBaseActivity on Home and opens the toolbar's search field as a tap on its icon does. */
    private SearchView start() {
        main = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar2);
        main.findViewById(R.id.action_search).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric's Activity.getCurrentFocus answers only what it is told; tell it what the window has
        // focused (the search field), as the app's submit handler needs it.
        shadowOf(main).setCurrentFocus(main.getWindow().getCurrentFocus());
        // The SearchView is the menu item's action view; the tests type into it and submit through
        // it.
        return (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
    }

    private Fragment screen() {
        // The current screen is whichever fragment sits in maincontainer.
        return main.getSupportFragmentManager().findFragmentById(R.id.maincontainer);
    }

    private void tap(int listId, int position) {
        ListView list = (ListView) main.findViewById(listId);
        // Passes the row's view, position and id, as a real tap delivers them to the list's
        // listener, then idles so the screen change completes.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        // Goes through the activity's own Back handling, then idles so the pop or finish
        // completes.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
    }
}
