// Stand-in for the media player library's ID3 PRIV frame (com.google.android.exoplayer.g.e),
// served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.g;

/**
 * ID3 PRIV (private data): its owner.
 */
public class e {
    public String a;
}
