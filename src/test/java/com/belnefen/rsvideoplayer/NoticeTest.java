/*
 * Checks the notice popup across simulated cold starts. coldStart resets the MainBaseActivity
 * statics, builds the activity, waits for loadNotice's background read, and returns the dialog
 * only if it is a PopupDialog. Whether the popup appears depends on the notice path the server
 * serves and on what the previous start stored in AppPrefs, which stays in place between starts
 * within one test. The test shows the notice on a fresh install, suppresses the same notice once
 * "don't show again" is ticked, and shows it again when a second server serves a different path.
 */
package com.belnefen.rsvideoplayer;

import android.app.Dialog;
import android.os.Looper;

import com.belnefen.rsvideoplayer.dialog.PopupDialog;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;
import com.belnefen.rsvideoplayer.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notice popup that MainBaseActivity.loadNotice shows from the server's notice file. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends ServerTestBase {

    @Before
    public void setUp() {
        // The cached preferences object is dropped so AppPrefs reads this test's storage and not
        // one left by an earlier test.
        AppPrefs.prefs = null;
    }

    /** A cold start: the process statics are fresh; returns the popup shown, or null. */
    private static Dialog coldStart() throws InterruptedException {
        // These statics are set back to the values a new process would have, and
        // ShadowDialog.reset means getLatestDialog can only return a dialog from this start.
        MainBaseActivity.shouldShowNotice = true;
        MainBaseActivity.noticeText.setLength(0);
        ShadowDialog.reset();
        Robolectric.buildActivity(MainBaseActivity.class).setup();
        // loadNotice reads the file on its own thread, then posts to the main thread.
        for (int i = 0; i < 50 && MainBaseActivity.noticeText.length() == 0; i++) {
            // The loop polls at most 50 times, 50 ms apart, so it waits up to 2.5 s for noticeText
            // to be filled.
            Thread.sleep(50);
        }
        // The extra 200 ms gives the reading thread time to post its work after it fills the text.
        // Idling the main looper then runs that post, which may show the popup.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown instanceof PopupDialog ? shown : null;
    }

    @Test
    public void newNoticeShowsOnce_dontShowAgainIsKept() throws Exception {
        Dialog popup = coldStart();
        assertTrue("fresh install shows the notice", popup != null && popup.isShowing());
        assertEquals("20261201/android/notice.html", AppPrefs.getMvpPopupText(popup.getContext()));

        popup.findViewById(R.id.non_review).performClick(); // don't show again
        // The tick is saved to preferences at once, before the popup is closed.
        assertFalse(AppPrefs.isMvpPopup(popup.getContext()));
        popup.findViewById(R.id.mvp_close).performClick();
        assertFalse(popup.isShowing());

        // AppPrefs is not reset between cold starts, so this start sees the tick and the same
        // stored notice path.
        assertNull("same notice, ticked: no popup", coldStart());

        // Another notice (a new first line) shows again.
        File data = File.createTempFile("notice", ".json");
        // The server's data file is read from a path relative to the working directory. A copy is
        // then written in which only the notice path changes.
        String json = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
        Files.write(data.toPath(), json.replace("20261201/android/notice.html", "20270301/android/notice.html")
                .getBytes(StandardCharsets.UTF_8));
        StubServer other = StubServer.start(data.getPath());
        // The property redirects the app to the second server for the cold start inside the try
        // block.
        System.setProperty(ServerSettings.PROPERTY, other.baseUrl());
        try {
            popup = coldStart();
            assertTrue("new notice shows", popup != null && popup.isShowing());
            assertEquals("20270301/android/notice.html", AppPrefs.getMvpPopupText(popup.getContext()));
        } finally {
            // Restoring the property in finally keeps the shared server in use even when an
            // assertion above fails.
            System.setProperty(ServerSettings.PROPERTY, server.baseUrl());
            other.stop();
            data.delete();
        }
    }
}
