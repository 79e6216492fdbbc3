// Stand-in for the media player library's ID3 TXXX frame (com.google.android.exoplayer.g.f),
// served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.g;

/**
 * ID3 TXXX (user text): description and value.
 */
public class f {
    public String a;
    public String b;
}
