// Stand-in for the media player library's subtitle view (com.google.android.exoplayer.text
// .SubtitleLayout), served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Subtitle view: keeps the caption style, text size (fraction of the view height) and cues.
 */
public class SubtitleLayout extends View {
    private a_2 style = a_2.a;
    private float textSizeFraction;
    private List<b_2> cues;

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(a_2 style) {
        this.style = style;
        invalidate();
    }

    public void setFractionalTextSize(float fraction) {
        textSizeFraction = fraction;
        invalidate();
    }

    public void setCues(List<b_2> cues) {
        this.cues = cues;
        invalidate();
    }
}
