// Stand-in for the media player library's verbose logging switch (com.google.android.exoplayer
// .j.t), served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.j;

/**
 * Whether verbose logging is on.
 */
public class t {
    private static volatile boolean enabled;

    public static boolean a() {
        return enabled;
    }

    public static void a(boolean enable) {
        enabled = enable;
    }
}
