// Stand-in for the media player library's decoder renderer (com.google.android.exoplayer.o),
// served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer;

/**
 * Decoder-based renderer; only its error type is used.
 */
public class o {

    /**
     * A decoder could not be set up: a is the MIME type, b whether a secure decoder was needed,
     * c the decoder's name (null when none was found).
     */
    public static class a extends Exception {
        public String a;
        public boolean b;
        public String c;
    }
}
