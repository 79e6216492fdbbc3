// Stand-in for the media player library's audio capabilities (com.google.android.exoplayer.a.a),
// served nowhere under this name; the app only receives it, so it holds what the receiver b reads.
package com.google.android.exoplayer.a;

/**
 * Audio output capabilities: the most channels the connected output takes.
 */
public class a {
    public final int maxChannelCount;

    public a(int maxChannelCount) {
        this.maxChannelCount = maxChannelCount;
    }
}
