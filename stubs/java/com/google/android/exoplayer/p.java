// Stand-in for the media player library's decoder lookup (com.google.android.exoplayer.p), served
// nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer;

/**
 * Decoder lookup; only its error type is used.
 */
public class p {

    /**
     * The list of decoders could not be read.
     */
    public static class b extends Exception {
    }
}
