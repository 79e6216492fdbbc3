/*
 * Drives the app under Robolectric against the test server from ServerTestBase to check the
 * account features: OAuth sign-in through AuthActivity's WebView and TokenFetcher, sign-out, token
 * refresh, the History and Watch later collections kept by AppContextManager, and the prompt to
 * create a channel. Each test starts from resetAppState, because preferences, lists and the
 * AppContextManager singleton live in statics that would otherwise carry over from one test to the
 * next. The helpers find fragments, drain queued activity starts and pump the main looper, since
 * lists, dialogs and the token exchange finish only after posted work has run.
 */
package com.belnefen.rsvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.belnefen.rsvideoplayer.auth.AuthActivity;
import com.belnefen.rsvideoplayer.auth.network.TokenFetcher;
import com.belnefen.rsvideoplayer.dialog.ChannelCheckDialog;
import com.belnefen.rsvideoplayer.fragment.UserFragment;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;
import com.belnefen.rsvideoplayer.preferences.AppContextManager.CollectionKind;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;
import com.belnefen.rsvideoplayer.stubs.StubServer;
import com.belnefen.rsvideoplayer.youtube.VideoItem;
import com.google.api.client.json.jackson2.JacksonFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign in and out, History and Watch later, and channel creation, from Home's User tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {

    /**
     * The Robolectric application of the running test; every AppPrefs read and write in these
     * tests goes through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no test sees tokens, lists or collections that an earlier
        // test left behind.
        resetAppState();
    }

    /** The app keeps these in statics; each test has a new application and new preferences. */
    static void resetAppState() throws Exception {
        // Dropping the cached prefs object makes AppPrefs fetch it again, this time for the
        // current test's application.
        AppPrefs.prefs = null;
        // These statics outlive a test in the same JVM, so each is set back to its off or empty
        // value by hand.
        MainBaseActivity.shouldShowNotice = false;
        MainBaseActivity.listType = "";
        UserFragment.accountVideos.clear();
        // The singleton keeps the first context it saw; a new test has a new application.
        Field context = AppContextManager.class.getDeclaredField("context");
        // The field is private, so reflection has to unlock it before it can be nulled.
        context.setAccessible(true);
        // With the context gone, the singleton takes up the current test's application at its next
        // init.
        context.set(AppContextManager.getInstance(), null);
        Field collections = AppContextManager.class.getDeclaredField("collections");
        // The collections are also held in memory, so they are emptied here; History and Watch
        // later then come fresh from this test's storage.
        collections.setAccessible(true);
        ((Map<?, ?>) collections.get(AppContextManager.getInstance())).clear();
    }

    /**
     * Full round trip: the sign-in button opens AuthActivity, the page answers with a redirect
     * carrying a code, the WebView client intercepts it, both tokens are stored and Main restarts.
     * Sign-out then clears all of it.
     */
    @Test
    public void signInStoresTokensShowsAccountAndSignOutClearsThem() throws Exception {
        UserFragment user = userTab(startMain(null));
        assertEquals(View.VISIBLE, user.getView().findViewById(R.id.signin_btn).getVisibility());
        user.getView().findViewById(R.id.signin_btn).performClick();
        Intent signIn = nextStarted(AuthActivity.class);

        Activity auth = Robolectric.buildActivity(AuthActivity.class, signIn).setup().get();
        WebView web = webView(auth);
        // The test sends the page's request itself with redirects turned off, so it can read the
        // Location header that the WebView would have been sent to.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String redirect = page.getHeaderField("Location");
        // A localhost URI with a code parameter is the form that the client treats as a finished
        // sign-in.
        assertTrue(redirect, redirect.startsWith("http://localhost/?code="));
        // True means the client took over the URL instead of loading it, and that starts the token
        // exchange.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));

        // The exchange completes asynchronously, so the test polls until AuthActivity finishes.
        waitFor(() -> auth.isFinishing());
        assertNotNull(AppPrefs.getAccessKey(app));
        assertNotNull(AppPrefs.getRefreshKey(app));
        assertTrue(AppPrefs.isYoutubeLoginCheck(app));
        Intent restart = nextStarted(MainBaseActivity.class);
        // CLEAR_TASK makes the restarted Main replace the old task instead of stacking a second
        // copy on top of it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        user = userTab(startMain(restart));
        // The name is shown only after the restart, loaded from the account data with the new
        // access token.
        assertEquals("Guitar Roads", ((TextView) user.getView().findViewById(R.id.user_name)).getText().toString());
        user.getView().findViewById(R.id.signout_btn).performClick();
        // Sign-out first asks for confirmation, and only the positive button clears the keys.
        pressOk();
        assertNull(AppPrefs.getAccessKey(app));
        assertNull(AppPrefs.getRefreshKey(app));
        assertFalse(AppPrefs.isYoutubeLoginCheck(app));
        // Sign-out also restarts Main; nextStarted fails the test if that intent is missing.
        nextStarted(MainBaseActivity.class);
    }

    @Test
    public void signInPageErrorClosesSignInWithoutTokens() {
        Activity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        WebView web = webView(auth);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL on the server itself is left to the WebView (false) and keeps the activity open;
        // only the redirect URI is intercepted.
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/signin/next"));
        assertFalse(auth.isFinishing());
        // A redirect that carries an error instead of a code is still intercepted, and it finishes
        // the activity without storing tokens.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost/?error=access_denied&state=RSVideoPlayer"));
        assertTrue(auth.isFinishing());
        assertNull(AppPrefs.getAccessKey(app));
        assertFalse(AppPrefs.isYoutubeLoginCheck(app));
    }

    /**
     * With a code, TokenFetcher trades it for both tokens; with null, it uses the stored refresh
     * token.
     */
    @Test
    public void laterStartsRefreshTokensWithTheStoredRefreshToken() {
        assertTrue(new TokenFetcher(app, "4/first-code").fetchTokens());
        String access = AppPrefs.getAccessKey(app), refresh = AppPrefs.getRefreshKey(app);
        // The refresh returns a new access token and keeps the same refresh token.
        assertTrue(new TokenFetcher(app, null).fetchTokens());
        assertNotEquals(access, AppPrefs.getAccessKey(app));
        assertEquals(refresh, AppPrefs.getRefreshKey(app));

        // A refresh token the server does not know makes the refresh fail (false). A new code then
        // replaces it with a working one.
        AppPrefs.setRefreshKey(app, "1//revoked");
        assertFalse(new TokenFetcher(app, null).fetchTokens());
        assertTrue(new TokenFetcher(app, "4/second-code").fetchTokens());
        assertNotEquals("1//revoked", AppPrefs.getRefreshKey(app));
    }

    @Test
    public void historyAndWatchLaterKeepOneEntryPerVideoNewestFirstAcrossRestarts() throws Exception {
        FragmentActivity main = startMain(null);
        // Both kinds follow one rule, so the loop checks each: adding a video that is already
        // present moves it to the front instead of adding a copy.
        for (CollectionKind kind : CollectionKind.values()) {
            AppContextManager.VideoCollection saved = AppContextManager.getInstance().getCollection(kind);
            saved.add(new VideoItem("mQ7pN2xLk0A", "Moonlight Sonata - Piano Cover", null));
            saved.add(new VideoItem("Gd9Nq5tYa1H", "Acoustic Guitar Road Trip Mix", null));
            saved.add(new VideoItem("mQ7pN2xLk0A", "Moonlight Sonata - Piano Cover", null));
            // A new manager, as after a restart, reads the same list back from storage.
            Constructor<AppContextManager> fresh = AppContextManager.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            AppContextManager restarted = fresh.newInstance();
            restarted.init(app);
            // The adds were mQ7, Gd9, mQ7. Newest first with one entry per video gives
            // [mQ7pN2xLk0A, Gd9Nq5tYa1H], with the repeated video back at the front.
            assertEquals("[mQ7pN2xLk0A, Gd9Nq5tYa1H]", ids(restarted.getCollection(kind).getItems()));
        }

        for (int button : new int[] {R.id.history_btn, R.id.watchlater_btn}) {
            // History shows RECENTLY_WATCHED and Watch later shows FAVORITE.
            CollectionKind kind = button == R.id.history_btn ? CollectionKind.RECENTLY_WATCHED : CollectionKind.FAVORITE;
            userTab(main).getView().findViewById(button).performClick();
            idle();
            ListView list = (ListView) main.findViewById(button == R.id.history_btn ? R.id.history_list : R.id.watchlater_list);
            // Two rows rather than three, with the repeated video first.
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Moonlight Sonata - Piano Cover", ((VideoItem) list.getItemAtPosition(0)).getTitle());

            // Tapping row 1 plays the older video, and the player intent's data carries its ID.
            list.performItemClick(null, 1, 1);
            Intent play = nextStarted(ExoPlayerActivity.class);
            assertTrue(play.getDataString(), play.getDataString().contains("Gd9Nq5tYa1H"));

            // A long press on row 0 asks to delete it. After OK, both the list and the stored
            // collection keep only the other video.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            pressOk();
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("[Gd9Nq5tYa1H]", ids(AppContextManager.getInstance().getCollection(kind).getItems()));
            // Popping the list screen returns to the User tab, so the next button in the loop can
            // be pressed.
            main.getSupportFragmentManager().popBackStackImmediate();
            idle();
        }
    }

    @Test
    public void recentlyWatchedScreenKeepsItsOwnRowsAfterHomeHistoryIsBuilt() throws Exception {
        AppContextManager.VideoCollection recent = AppContextManager.getInstance().getCollection(CollectionKind.RECENTLY_WATCHED);
        recent.add(new VideoItem("mQ7pN2xLk0A", "Moonlight Sonata - Piano Cover", null));
        recent.add(new VideoItem("Gd9Nq5tYa1H", "Acoustic Guitar Road Trip Mix", null));
        // MainActivity.items is static, so it is emptied to make the screen build its rows only
        // from the collection.
        MainActivity.items.clear();
        // The screen is created, shown and then paused, so that Home's History list can be built
        // while it is in the background.
        ActivityController<MainActivity> recentScreen = Robolectric.buildActivity(MainActivity.class).setup().visible().pause();
        userTab(startMain(null)).getView().findViewById(R.id.history_btn).performClick(); // Home's History list over it
        idle();
        // Back on the recently-watched screen: a tap moves its video to the front, shown from the next resume.
        ListView list = (ListView) recentScreen.resume().get().findViewById(R.id.main_list);
        // Its rows are [Gd9, mQ7], newest first. Tapping row 1 moves the Moonlight Sonata video to
        // the front. After the next pause and resume that video is row 0, so Home's list did not
        // replace this screen's rows.
        list.performItemClick(null, 1, 1);
        recentScreen.pause().resume();
        assertEquals("Moonlight Sonata - Piano Cover", ((VideoItem) list.getItemAtPosition(0)).getTitle());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void signInWithoutAChannelAsksToCreateOneUntilToldNotTo() throws Exception {
        // The same data, but the account has no channel yet.
        JacksonFactory json = JacksonFactory.getDefaultInstance();
        // The server's data file is read as a plain map, so one field can be changed and a second
        // server can be started on the changed copy.
        Map<String, Object> data = json.fromInputStream(new FileInputStream("stubs/data.json"), StandardCharsets.UTF_8, Map.class);
        ((Map<String, Object>) data.get("account")).put("channelId", "UCnoChannelYet");
        File file = File.createTempFile("no-channel", ".json");
        Files.write(file.toPath(), json.toByteArray(data));
        StubServer noChannel = StubServer.start(file.getPath());
        // The property sends the app's requests to this server until the finally block points them
        // back at the shared one.
        System.setProperty(ServerSettings.PROPERTY, noChannel.baseUrl());
        try {
            // Signing in through TokenFetcher directly skips the WebView. The next Main start then
            // finds no channel and shows ChannelCheckDialog.
            assertTrue(new TokenFetcher(app, "4/test-code").fetchTokens());
            startMain(null);
            ChannelCheckDialog dialog = (ChannelCheckDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // OK closes the dialog and starts ChannelCreateActivity.
            dialog.findViewById(R.id.channelcheck_ok).performClick();
            assertFalse(dialog.isShowing());

            Activity create = Robolectric.buildActivity(ChannelCreateActivity.class, nextStarted(ChannelCreateActivity.class)).setup().get();
            idle();
            WebView web = (WebView) create.findViewById(R.id.channel_create);
            assertEquals("https://m.youtube.com/create_channel", shadowOf(web).getLastLoadedUrl());
            // A page still inside create_channel keeps the activity open; reaching the profile
            // page finishes it.
            shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.youtube.com/create_channel?step=2");
            assertFalse(create.isFinishing());
            shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.youtube.com/profile?client=mv-google");
            assertTrue(create.isFinishing());

            startMain(null); // the next sign-in asks again, and is told not to
            dialog = (ChannelCheckDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // non_channel is ticked before Cancel, so the choice not to be asked again is stored.
            // The third start then shows no new dialog, and the latest dialog is still this same
            // instance.
            dialog.findViewById(R.id.non_channel).performClick();
            dialog.findViewById(R.id.channelcheck_cancel).performClick();
            startMain(null);
            assertSame(dialog, ShadowDialog.getLatestDialog());
        } finally {
            // Stopping and restoring run even when an assertion fails, so later tests still reach
            // the shared server.
            noChannel.stop();
            System.setProperty(ServerSettings.PROPERTY, server.baseUrl());
        }
    }

    // --- the app's screens ---

    private static FragmentActivity startMain(Intent intent) throws Exception {
        // The activity goes through setup and visible and then the looper is idled, so tabs and
        // lists filled by posted work exist when this returns.
        FragmentActivity main = Robolectric.buildActivity(MainBaseActivity.class, intent).setup().visible().get();
        idle();
        return main;
    }

    /** Home's User tab, built by Home's pager. */
    static UserFragment userTab(FragmentActivity main) {
        UserFragment user = find(main.getSupportFragmentManager(), UserFragment.class);
        assertNotNull("User tab", user);
        return user;
    }

    /**
     * Searches depth-first through each added fragment's child manager, because the User tab sits
     * inside Home's pager and not directly in the activity's manager.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // getFragments can return null, and that case is treated as an empty list.
        for (Fragment f : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
            // Fragments that are no longer added, such as ones left over after a pop, are skipped
            // so that a removed page is never returned.
            T found = f == null || !f.isAdded() ? null : type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    /** AuthActivity's content view is its WebView. */
    private static WebView webView(Activity auth) {
        // The WebView is the first child of the activity's content frame.
        return (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Started activities queue up in Robolectric. This loop consumes entries until it reaches one
     * for the wanted class, so starts that happened on the way are discarded. The test fails if
     * none matches.
     */
    static Intent nextStarted(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        assertNotNull(type.getSimpleName() + " started", intent);
        return intent;
    }

    static void pressOk() throws InterruptedException {
        // Presses the positive button of the newest alert, then idles so the work that the click
        // posts has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() throws InterruptedException {
        // Five rounds of idle with short sleeps let results from background threads reach the main
        // looper and run; a single idle could miss a result that arrives just after it.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the looper each time. The final
        // check then makes a timeout fail the test.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static String ids(List<VideoItem> items) {
        StringBuilder out = new StringBuilder();
        // Joins the IDs as "[a, b]", so order and duplicates can be checked with one string
        // comparison.
        for (VideoItem item : items) out.append(out.length() == 0 ? "" : ", ").append(item.getVideoId());
        return "[" + out + "]";
    }
}
