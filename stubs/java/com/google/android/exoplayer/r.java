// Stand-in for the media player library's media format (com.google.android.exoplayer.r), served
// nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer;

/**
 * Format of one track; -1 marks an unknown number.
 */
public class r {
    /** Track id or label. */
    public final String a;
    /** MIME type. */
    public final String b_3;
    /** Bitrate in bits per second. */
    public final int c;
    /** Width and height in pixels. */
    public final int h;
    public final int i;
    /** Channel count and sample rate in Hz. */
    public final int n;
    public final int o;
    /** Language (ISO 639). */
    public final String p;
    /** Whether the track adapts between formats. */
    public final boolean g;

    public r(String a, String b_3, int c, int h, int i, int n, int o, String p, boolean g) {
        this.a = a;
        this.b_3 = b_3;
        this.c = c;
        this.h = h;
        this.i = i;
        this.n = n;
        this.o = o;
        this.p = p;
        this.g = g;
    }
}
