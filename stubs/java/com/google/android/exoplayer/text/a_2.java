// Stand-in for the media player library's caption style (com.google.android.exoplayer.text.a_2),
// served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.text;

import android.view.accessibility.CaptioningManager;

/**
 * Caption style. The platform player gives no text track, so no caption is drawn in it.
 */
public class a_2 {
    /**
     * The default style.
     */
    public static final a_2 a = new a_2();

    /**
     * The user's caption style from the system captioning settings.
     */
    public static a_2 a(CaptioningManager.CaptionStyle style) {
        return new a_2();
    }
}
