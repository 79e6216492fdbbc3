// Stand-in for the media player library's caption style (com.google.android.exoplayer.text.a_2),
// served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.text;

import android.graphics.Color;
import android.view.accessibility.CaptioningManager;

/**
 * Caption colours.
 */
public class a_2 {
    /**
     * White text on black.
     */
    public static final a_2 a = new a_2(Color.WHITE, Color.BLACK);

    public final int foregroundColor;
    public final int backgroundColor;

    private a_2(int foregroundColor, int backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * The user's caption style from the system captioning settings.
     */
    public static a_2 a(CaptioningManager.CaptionStyle style) {
        return new a_2(style.foregroundColor, style.backgroundColor);
    }
}
