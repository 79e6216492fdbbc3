// Stand-in for the media player library's ID3 TXXX frame (com.google.android.exoplayer.g.f),
// served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.g;

/**
 * ID3 TXXX (user text): description and value.
 */
public class f {
    public final String a;
    public final String b;

    public f(String description, String value) {
        this.a = description;
        this.b = value;
    }
}
