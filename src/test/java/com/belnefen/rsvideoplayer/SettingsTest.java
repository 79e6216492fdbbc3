/*
 * Opens settings through MainBaseActivity's menu and builds OptionActivity from the intent that
 * started, as the app does. Each test then checks that a setting is stored in AppPrefs and reaches
 * the code that uses it: search order in the search screen, quality in the stream URL of a row
 * tap, DCT in BelnefenEngine, audio-only in the player intent, and region in the Popular list.
 * setUp clears static state and builds a visible main activity for each test.
 */
package com.belnefen.rsvideoplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnefen.library.BelnefenEngine;
import com.belnefen.rsvideoplayer.fragment.PopularFragment;
import com.belnefen.rsvideoplayer.fragment.SearchFragment;
import com.belnefen.rsvideoplayer.fragment.VideoFragment;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (OptionActivity) and region (OptionRegionActivity), opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestBase {

    /**
     * Rebuilt in setUp for each test; several tests read prefs and lists through it after settings
     * close.
     */
    private MainBaseActivity main;

    @Before
    public void setUp() {
        // AppPrefs.prefs is a static cache; clearing it makes this test's application load its own
        // preferences.
        AppPrefs.prefs = null; // the cached preferences of an earlier test's application
        MainBaseActivity.shouldShowNotice = false; // no notice popup here (NoticeTest)
        MainBaseActivity.listType = "";
        MainBaseActivity.isPlayerActive = false;
        SearchFragment.searchOrder = null;
        main = Robolectric.buildActivity(MainBaseActivity.class).setup().visible().get();
        // Lets the Popular list's first load finish before tests read PopularFragment.
        idle();
    }

    /**
     * Runs every task queued on the main looper at the current clock time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainBaseActivity's settings item starts OptionActivity in a new task; it is built from that intent. */
    private ActivityController<OptionActivity> openSettings() {
        shadowOf(main).clickMenuItem(R.id.action_setting);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OptionActivity.class.getName(), started.getComponent().getClassName());
        // Settings must start in a new task; the flag check tests the bit, since other flags may
        // also be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(OptionActivity.class, started).setup();
    }

    /**
     * Assumes every adapter item is a VideoItem; any other item type throws ClassCastException.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((VideoItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void sortOrderIsSavedAndSearchUsesIt() {
        ActivityController<OptionActivity> option = openSettings();
        // Relevance is the default; choosing view count and going back stores 1.
        assertTrue(((RadioButton) option.get().findViewById(R.id.Sort_relevance)).isChecked());
        option.get().findViewById(R.id.Sort_view).performClick();
        option.get().onBackPressed();
        option.pause().stop().destroy();
        assertEquals(1, AppPrefs.getYoutubeSearchSort(main));

        // The search screen reads the stored order itself.
        SearchFragment.searchOrder = null;
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar2);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        idle();
        SearchView search = (SearchView) MenuItemCompat.getActionView(item);
        // The focused query field (Robolectric reports the activity's focus only when told).
        shadowOf(main).setCurrentFocus(search.findViewById(R.id.search_src_text));
        // true submits the query, which starts the search.
        search.setQuery("guitar", true);
        idle();
        assertEquals("viewCount", SearchFragment.searchOrder);
        assertEquals("Blues Guitar Backing Track in A", VideoFragment.videos.get(0).getTitle());
    }

    @Test
    public void qualityDialogAndClearingLists() {
        AppContextManager.CollectionKind history = AppContextManager.CollectionKind.RECENTLY_WATCHED;
        AppContextManager.CollectionKind later = AppContextManager.CollectionKind.FAVORITE;
        // One item in each list, so clearing one can be seen to leave the other untouched.
        AppContextManager.getInstance().getCollection(history).add(new VideoItem("mQ7pN2xLk0A", "Moonlight Sonata - Piano Cover", null));
        AppContextManager.getInstance().getCollection(later).add(new VideoItem("Ea0Lm4sXk6G", "Han River Sunset - Acoustic Session", null));
        OptionActivity option = openSettings().get();

        TextView label = (TextView) option.findViewById(R.id.screen_set_text);
        // The default quality label is 360p.
        assertEquals("360p", label.getText().toString());
        option.findViewById(R.id.screen_set_btn).performClick();
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        // Picking an item stores the quality at once, but the label updates only after OK.
        shadowOf(quality).clickOnItem(0);
        assertEquals(0, AppPrefs.getDisplaySetting(option));
        quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("720p", label.getText().toString());

        // Clearing history must leave the watch-later list as it was.
        option.findViewById(R.id.recent_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppContextManager.getInstance().getCollection(history).getItems().isEmpty());
        assertEquals(1, AppContextManager.getInstance().getCollection(later).getItems().size());

        option.findViewById(R.id.watchlater_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppContextManager.getInstance().getCollection(later).getItems().isEmpty());
    }

    @Test
    public void chosenQualityReachesTheStreamOfARowTap() {
        // The expected stream is the server's base URL plus the first Popular item's id; only the
        // itag differs between qualities.
        String stream = server.baseUrl() + "/videoplayback?id=" + PopularFragment.popularItems.get(0).getVideoId();
        assertEquals(stream + "&itag=17", streamAfterChoosingQuality(3)); // 144p
        assertEquals(stream + "&itag=22", streamAfterChoosingQuality(0)); // 720p
    }

    /**
     * Opens a fresh settings screen each call, picks the quality and goes back, then taps Popular
     * row 0 and returns the data URL of the player intent.
     */
    private String streamAfterChoosingQuality(int index) {
        OptionActivity option = openSettings().get();
        option.findViewById(R.id.screen_set_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        option.onBackPressed();
        PopularFragment.popularListView.performItemClick(null, 0, 0);
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        return player.getDataString();
    }

    @Test
    public void dctAutoplayAndAudioOnlySwitches() {
        OptionActivity option = openSettings().get();
        BelnefenEngine engine = BelnefenEngine.getInstance();

        // Turning DCT off sets the engine's gain to 0, and turning it back on sets gain 8, mode 1
        // and level 10.
        option.findViewById(R.id.optiondct).performClick(); // on by default: now off
        assertFalse(AppPrefs.isDctEnabled(option));
        assertFalse(engine.isDctEnabled());
        assertEquals(0f, engine.getGainLevel(), 0f);
        option.findViewById(R.id.optiondct).performClick();
        assertTrue(AppPrefs.isDctEnabled(option));
        assertTrue(engine.isDctEnabled());
        assertEquals(8f, engine.getGainLevel(), 0f);
        assertEquals(1, engine.getDctMode());
        assertEquals(10, engine.getDctLevel());

        option.findViewById(R.id.optionautoplay).performClick(); // on by default: now off
        assertFalse(AppPrefs.isAutoplayEnabled(option));

        // Audio only: the player is then started on the audio stream (itag 140).
        option.findViewById(R.id.chk_audio_only).performClick();
        assertTrue(AppPrefs.isAudioOnly(option));
        // Calls playVideo directly rather than tapping a row; the audio-only choice must still
        // reach the intent.
        main.playVideo("mQ7pN2xLk0A");
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getDataString(), player.getDataString().contains("itag=140"));
    }

    @Test
    public void chosenRegionIsSavedAndPopularListReloads() {
        ListView popular = PopularFragment.popularListView;
        // The Korean-region video is absent while the region is the default US.
        assertFalse(titles(popular).contains("Han River Sunset - Acoustic Session"));

        OptionActivity option = openSettings().get();
        option.findViewById(R.id.option_region).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OptionRegionActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<OptionRegionActivity> region = Robolectric.buildActivity(OptionRegionActivity.class, started).setup();
        assertTrue(((RadioButton) region.get().findViewById(R.id.kJRegionCodeUS)).isChecked());

        // The region screen saves its choice on back; the idle after destroy lets the Popular list
        // reload.
        region.get().findViewById(R.id.kJRegionCodeKorea).performClick();
        region.get().onBackPressed();
        region.pause().stop().destroy();
        idle();

        assertEquals("KR", AppPrefs.getYoutubeRegionCode(main));
        // Choosing Korea stores both the code "KR" and the numeric value 38.
        assertEquals(38, AppPrefs.getYoutubeRegion(main));
        assertTrue(titles(PopularFragment.popularListView).contains("Han River Sunset - Acoustic Session"));
    }
}
