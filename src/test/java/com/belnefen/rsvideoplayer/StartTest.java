/*
 * Checks the app's start under Robolectric in three tests: the hand-off from IntroActivity to
 * MainBaseActivity when the storage permission is already held, the labels of the three launcher
 * entries, and the permission request that keeps the intro on screen until it is granted. The main
 * looper's clock moves only when a test idles it, so each test checks the hand-off delay at fixed
 * points instead of waiting for it. A started activity is only recorded in a shadow's queue, so a
 * test that needs it builds it with Robolectric from the recorded intent.
 */
package com.belnefen.rsvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belnefen.rsvideoplayer.fragment.HomeFragment;
import com.belnefen.rsvideoplayer.stubs.AppLauncher;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start as the launcher runs it: IntroActivity, its 500 ms hand-off, and Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

    @Test
    public void withPermissionIntroHandsOnToHomeWithPopularVideosOfTheRegion() {
        // The permission is granted before the intro is built, because without it the intro asks
        // for the permission instead of handing on, as the third test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity intro = Robolectric.buildActivity(IntroActivity.class, AppLauncher.launcherIntent("IntroActivity")).setup().get();

        // (setup() itself moves the clock on by a few frames)
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // 400 ms plus the few frames that setup runs stays under 500 ms, so any started activity
        // here would mean the hand-off came too early.
        assertNull(shadowOf(intro).getNextStartedActivity());
        // With setup's frames, these 100 ms take the clock past the 500 ms mark, so the hand-off
        // must have run by now.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainBaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        MainBaseActivity main = Robolectric.buildActivity(MainBaseActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.maincontainer) instanceof HomeFragment);

        // The device region here is US: the server's mostPopular chart for US, most viewed first;
        // KR-only "Han River Sunset" and KR/JP "K-Pop Dance Practice Medley" are left out.
        ListAdapter rows = ((ListView) main.findViewById(R.id.poplist)).getAdapter();
        List<String> titles = new ArrayList<>();
        // Each row is cast to VideoItem, so an adapter that holds anything else fails here with a
        // ClassCastException rather than an assertion.
        for (int i = 0; i < rows.getCount(); i++) titles.add(((VideoItem) rows.getItem(i)).getTitle());
        assertEquals(Arrays.asList("Piano Rain - 1 Hour Sleep Music", "Seoul Night Drive - Lofi Mix",
                "Blues Guitar Backing Track in A", "Moonlight Sonata - Piano Cover", "Lofi Study Beats - Seoul Rain",
                "Piano Jazz Cafe - Morning Playlist", "Acoustic Guitar Road Trip Mix", "K-Pop Piano Covers Vol. 1",
                "Moon River - Piano Solo", "Nocturne Op. 9 No. 2 - Chopin Piano", "Moonlight Guitar - Fingerstyle",
                "Guitar Lofi - Chill Evening"), titles);
    }

    @Test
    public void launcherListsTheThreeEntriesEachWithALabelOfItsOwn() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> labels = new ArrayList<>();
        for (String activity : new String[] {"IntroActivity", "MainActivity", "PlayerActivity"}) {
            // loadLabel falls back to the application's label when an activity has none of its
            // own, so three different labels show that each entry sets its own.
            labels.add(pm.getActivityInfo(AppLauncher.launcherIntent(activity).getComponent(), 0).loadLabel(pm).toString());
        }
        assertEquals(Arrays.asList("RS Video Player", "RS Recently Watched", "RS Panel Test"), labels);
    }

    @Test
    public void withoutPermissionIntroRequestsItAndStaysUntilItIsGranted() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Two seconds is well past the 500 ms delay, so finding no hand-off means none was
        // scheduled, not that one was still pending.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(intro).getLastRequestedPermission().requestedPermissions));
        // The only activity started is the platform's permission dialog; no hand-off to Home.
        for (Intent started; (started = shadowOf(intro).getNextStartedActivity()) != null; ) {
            // Robolectric records a permission request as a started activity with this action, so
            // any other action means something else was launched.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
        assertFalse(intro.isFinishing());

        // The user grants it in the system prompt: the intro runs again and hands on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result is delivered by calling the callback directly with request code 1, as though
        // the system dialog had closed with a grant.
        intro.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainBaseActivity.class.getName(), next.getComponent().getClassName());
    }
}
