// Stand-in for the media player library's subtitle cue (com.google.android.exoplayer.text.b_2),
// served nowhere under this name; the app only passes cue lists on, so it holds no members.
package com.google.android.exoplayer.text;

/**
 * One subtitle cue.
 */
public class b_2 {
}
