// Stand-in for the media player library's MIME type helper (com.google.android.exoplayer.j.g),
// served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.j;

/**
 * MIME type tests.
 */
public class g {

    /**
     * Whether mimeType is a video type.
     */
    public static boolean b(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * Whether mimeType is an audio type.
     */
    public static boolean a(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
