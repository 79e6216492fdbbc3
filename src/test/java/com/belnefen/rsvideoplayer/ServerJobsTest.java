/*
 * Checks VideoSearch paging against a second StubServer loaded with 60 generated videos. The test
 * points ServerSettings.PROPERTY at that server and restores it in finally, so later tests in the
 * class still reach the base server. manyVideosFile writes the data as JSON to a temp file, and
 * titles reduces results to titles for comparison. VideoFragment.hasMore is a static that the
 * search updates after each page it loads.
 */
package com.belnefen.rsvideoplayer;

import android.content.Context;

import com.belnefen.rsvideoplayer.fragment.VideoFragment;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;
import com.belnefen.rsvideoplayer.stubs.StubServer;
import com.belnefen.rsvideoplayer.youtube.VideoItem;
import com.belnefen.rsvideoplayer.youtube.VideoSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's data API classes against the stand-in server: search paging. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends ServerTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void videoSearchNextPageContinuesTheListAndPageOneStartsOver() throws Exception {
        // All 60 videos are in the US region, so a US search can page through every one of them.
        StubServer big = StubServer.start(manyVideosFile(60, "US"));
        System.setProperty(ServerSettings.PROPERTY, big.baseUrl());
        try {
            VideoSearch search = new VideoSearch(context);
            // Page 1 returns 50 of 60 and sets hasMore, and page 2 returns the remaining 10 and
            // clears it.
            List<String> first = titles(search.searchVideos("tone", "viewCount", 1));
            assertEquals(50, first.size());
            assertTrue(VideoFragment.hasMore);
            List<String> second = titles(search.searchVideos("tone", "viewCount", 2));
            assertEquals(10, second.size());
            assertFalse(VideoFragment.hasMore);

            List<String> all = new ArrayList<>(first);
            all.addAll(second);
            // 60 distinct titles means the two pages neither overlap nor skip a video.
            assertEquals(60, new HashSet<>(all).size());
            // viewCount is 100000 - i, so "Test Tone 00" has the most views (100000) and "Test
            // Tone 59" the fewest (99941).
            assertEquals("Test Tone 00", all.get(0));   // most viewed first, across the page break
            assertEquals("Test Tone 59", all.get(59));

            // Page 1 asked again of the same instance starts over.
            assertEquals(first, titles(search.searchVideos("tone", "viewCount", 1)));
            assertTrue(VideoFragment.hasMore);
        } finally {
            System.setProperty(ServerSettings.PROPERTY, server.baseUrl());
            // Stopped only after the property points back at the base server.
            big.stop();
        }
    }

    /** A data file like stubs/data.json with count videos "Test Tone NN" in one region, most viewed first. */
    static String manyVideosFile(int count, String region) throws IOException {
        // One channel id, used both by the account and by every generated video.
        String channel = "UCgen0000000000000000000";
        StringBuilder videos = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // A separator goes before every entry but the first, so the array stays valid JSON;
            // %08d gives unique ids, and i % 60 keeps the minute field within 00-59 for any count.
            videos.append(i > 0 ? ",\n" : "").append(String.format(
                    "{\"id\":\"gen%08d\",\"channelId\":\"%s\",\"title\":\"Test Tone %02d\",\"description\":\"A generated tone.\","
                            + "\"publishedAt\":\"2024-01-01T00:%02d:00.000Z\",\"viewCount\":%d,"
                            + "\"categoryId\":\"10\",\"regions\":[\"%s\"]}", i, channel, i, i % 60, 100000 - i, region));
        }
        // Wraps the videos with an account, one channel and an empty playlist array.
        String json = "{\"account\":{\"channelId\":\"" + channel + "\"},\"notice\":[\"20260101/android/n.html\"],"
                + "\"channels\":[{\"id\":\"" + channel + "\",\"title\":\"Generated\",\"publishedAt\":\"2020-01-01T00:00:00.000Z\","
                + "\"description\":\"Generated channel.\"}],\"videos\":[" + videos + "],\"playlists\":[]}";
        // deleteOnExit removes the temp file when the JVM exits; its path is what StubServer.start
        // is given.
        File file = File.createTempFile("many-videos", ".json");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    /**
     * Reduces items to titles, keeping their order, so pages compare with equals and index checks.
     */
    static List<String> titles(List<VideoItem> items) {
        List<String> titles = new ArrayList<>();
        for (VideoItem item : items) titles.add(item.getTitle());
        return titles;
    }
}
