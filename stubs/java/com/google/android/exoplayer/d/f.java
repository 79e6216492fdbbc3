// Stand-in for the media player library's DRM error (com.google.android.exoplayer.d.f), served
// nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.d;

/**
 * DRM is not supported; a is the reason (1 = unsupported scheme).
 */
public class f extends Exception {
    public int a;
}
