/*
 * Checks MainActivity under Robolectric. setUp seeds the recently-watched collection in the
 * AppContextManager singleton before each launch, so the list always has exactly two known rows.
 * One test checks the row order and that the settings item opens OptionActivity as a new task. The
 * FAB tests use the ConnectivityManager shadow to change the network info, which decides between a
 * delayed start of MainBaseActivity and an offline alert dialog on the activity's own window.
 */
package com.belnefen.rsvideoplayer;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belnefen.rsvideoplayer.preferences.AppContextManager;
import com.belnefen.rsvideoplayer.stubs.AppLauncher;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity, started from its launcher entry: recently watched list, settings item, FAB. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The tests read started intents and shadows through this application object.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        AppContextManager.CollectionKind recent = AppContextManager.CollectionKind.RECENTLY_WATCHED;
        // Clearing the collection first makes it hold only the two items added below, whatever an
        // earlier test left in the singleton.
        AppContextManager.getInstance().getCollection(recent).clear();
        AppContextManager.getInstance().getCollection(recent).add(new VideoItem("mQ7pN2xLk0A", "Moonlight Sonata - Piano Cover", null));
        AppContextManager.getInstance().getCollection(recent).add(new VideoItem("Ea0Lm4sXk6G", "Han River Sunset - Acoustic Session", null));
        // The static items list is emptied so the adapter reflects only the seeded collection.
        MainActivity.items.clear();
        // With checkActivities on, starting an intent that no declared activity handles throws, so
        // the settings and FAB starts must name real activities.
        shadowOf(app).checkActivities(true); // an intent no declared activity takes fails, as on a phone
        // The activity is built after the seeding, so its list reads the two items when it is
        // created.
        activity = Robolectric.buildActivity(MainActivity.class, AppLauncher.launcherIntent("MainActivity")).setup().visible().get();
    }

    @Test
    public void listShowsRecentlyWatched_settingsItemOpensOptions() {
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 holds the item added last in setUp, so the list shows the collection newest first.
        assertEquals("Han River Sunset - Acoustic Session", ((VideoItem) list.getAdapter().getItem(0)).getTitle());

        // clickMenuItem sends the item through the activity's options-menu handling, as a tap on
        // the menu would.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The intent is read from the application's queue, which records starts made through any
        // context.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OptionActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void fabShowsSnackbar_thenOpensHomeWhenOnline() {
        activity.findViewById(R.id.fab2).performClick();
        // Idling runs the queued show, so the snackbar's text view exists in the activity's
        // hierarchy.
        ShadowLooper.idleMainLooper();
        TextView snack = (TextView) activity.findViewById(R.id.snackbar_text);
        assertEquals("Search to Youtube videos", snack.getText().toString());

        // The home screen is started only after the looper clock moves 300 ms past the snackbar.
        // The network state is left as Robolectric sets it up.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainBaseActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void fabOfflineShowsNetworkDialog() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the mobile and the wifi entries are set to DISCONNECTED, so neither network type
        // reports a connection.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        activity.findViewById(R.id.fab2).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // getLatestAlertDialog returns the most recent AlertDialog created in this test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message must match this exact text.
        assertEquals("네트워크 연결을 확인해주세요", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void fabOfflineOnAPhoneWithoutMobileRadioShowsTheDialogOnTheActivity() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry is what a device without a mobile radio reports, so the offline
        // check must cope when that lookup returns nothing.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.findViewById(R.id.fab2).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // An application window, which needs no overlay permission.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
    }
}
