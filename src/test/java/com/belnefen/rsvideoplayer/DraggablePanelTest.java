/*
 * Drives the draggable panel screen under Robolectric. Each test starts PlayerActivity from its
 * launcher intent, taps the panel button, and uses animate to let the slide finish before it reads
 * the panel's state through the static PlayerActivity.draggablePanel. After a recreate, that
 * static field points at the panel the newest activity instance set up, so the same field keeps
 * working across instances. The tests cover where the two fragments land, minimizing through the
 * action bar, restoring the minimized state after recreation, reopening after a close, and the
 * controller's next button restarting the screen.
 */
package com.belnefen.rsvideoplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belnefen.rsvideoplayer.stubs.AppLauncher;
import com.belnefen.rsvideoplayer.z_expected_testcode.ExoFragment;
import com.belnefen.rsvideoplayer.z_expected_testcode.PlayerActivity;
import com.belnefen.rsvideoplayer.z_expected_testcode.VideoControllerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The draggable panel screen (z_expected_testcode.PlayerActivity), started from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class DraggablePanelTest {

    /** Lets the panel's slide animation run: time passes and the window draws (computeScroll). */
    private static void animate(PlayerActivity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap only gives the draw calls a canvas to draw on; its size does not affect the
        // panel's state.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Sixty passes of 16 ms move the main looper about 960 ms in total, drawing once per step,
        // so a slide shorter than that has settled when the loop ends.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(bitmap));
        }
    }

    @Test
    public void testButtonOpensPanel_actionBarMinimizes_stateSurvivesRecreation() {
        // setup() runs create, start and resume, and visible() attaches the window, so views have
        // a size before the click and the draws in animate.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, AppLauncher.launcherIntent("PlayerActivity")).setup().visible();
        PlayerActivity activity = controller.get();
        activity.findViewById(R.id.panel_test).performClick();
        animate(activity);

        // The fragments are found by type. If either one is absent, its variable stays null and
        // the parent lookups below throw NullPointerException rather than failing an assertion.
        ExoFragment top = null;
        VideoControllerFragment bottom = null;
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExoFragment) top = (ExoFragment) f;
            if (f instanceof VideoControllerFragment) bottom = (VideoControllerFragment) f;
        }
        // The parent view's id shows which container each fragment was placed in: the player
        // fragment in drag_view and the controller fragment in second_view.
        assertEquals(R.id.drag_view, ((View) top.getView().getParent()).getId());
        assertEquals(R.id.second_view, ((View) bottom.getView().getParent()).getId());
        assertTrue(PlayerActivity.draggablePanel.isMaximized());

        // actionBar is a static view on ExoFragment, so it can be clicked without holding the
        // fragment instance.
        ExoFragment.actionBar.performClick();
        animate(activity);
        assertTrue(PlayerActivity.draggablePanel.isMinimized());

        // recreate destroys this activity and builds a new one that receives the saved instance
        // state.
        controller.recreate();
        // The new screen sets the panel up again (maximized) and moves it to the saved state 50 ms later.
        PlayerActivity recreated = controller.get();
        // The reference check proves a new instance exists. The maximized check runs before any
        // looper time passes, so the delayed move to the saved state has not happened yet.
        assertTrue(recreated != activity && PlayerActivity.draggablePanel.isMaximized());
        animate(recreated);
        assertTrue(PlayerActivity.draggablePanel.isMinimized());
    }

    @Test
    public void openPanelAgainAfterItWasClosedOrHiddenShowsOneMaximizedPanel() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, AppLauncher.launcherIntent("PlayerActivity")).setup().visible();
        controller.recreate(); // with no panel open: the recreated screen hides it
        PlayerActivity activity = controller.get();
        // When the screen is recreated with no panel open, the panel starts out GONE until the
        // button is tapped.
        assertEquals(View.GONE, PlayerActivity.draggablePanel.getVisibility());
        activity.findViewById(R.id.panel_test).performClick();
        animate(activity);
        assertEquals(View.VISIBLE, PlayerActivity.draggablePanel.getVisibility());

        PlayerActivity.draggablePanel.closeToLeft(); // where a swipe to the left ends
        animate(activity);
        assertTrue(PlayerActivity.draggablePanel.isClosedAtLeft());
        activity.findViewById(R.id.panel_test).performClick();
        animate(activity);
        // A child count of 1 shows that the second tap did not add another view to the panel that
        // had been closed.
        assertEquals(1, PlayerActivity.draggablePanel.getChildCount());
        assertTrue(PlayerActivity.draggablePanel.isMaximized());
        assertEquals(View.VISIBLE, PlayerActivity.draggablePanel.getVisibility());
        // The fragment in drag_view must have a positive width, which shows it was laid out after
        // the reopen and was not only attached.
        View top = activity.getSupportFragmentManager().findFragmentById(R.id.drag_view).getView();
        assertTrue(top.isShown() && top.getWidth() > 0);
    }

    @Test
    public void controllerNextRestartsScreen() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, AppLauncher.launcherIntent("PlayerActivity")).setup().visible().get();
        activity.findViewById(R.id.panel_test).performClick();
        // The looper runs only the tasks that are already due, with no clock advance, which is
        // enough for the work the click posts.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.next).performClick();
        // getNextStartedActivity removes and returns the intent the activity started. If nothing
        // was started it returns null, and the next line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // The screen restarts itself: it starts a new PlayerActivity and finishes the current one.
        assertTrue(activity.isFinishing());
    }
}
