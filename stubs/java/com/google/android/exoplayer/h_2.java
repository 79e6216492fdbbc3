// Stand-in for the media player library's playback error (com.google.android.exoplayer.h_2),
// served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer;

/**
 * Playback failed; the cause says why.
 */
public class h_2 extends Exception {

    public h_2(Throwable cause) {
        super(cause);
    }
}
