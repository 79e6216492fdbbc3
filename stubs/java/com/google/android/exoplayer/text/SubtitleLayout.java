// Stand-in for the media player library's subtitle view (com.google.android.exoplayer.text
// .SubtitleLayout), served nowhere under this name; holds only the members the app calls.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Subtitle view. The platform player gives no text track and so no cues: it stays empty.
 */
public class SubtitleLayout extends View {

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(a_2 style) {
    }

    public void setFractionalTextSize(float fraction) {
    }

    public void setCues(List<b_2> cues) {
    }
}
