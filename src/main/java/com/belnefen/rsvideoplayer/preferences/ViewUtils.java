package com.belnefen.rsvideoplayer.preferences;

import android.view.View;

/**
 * View helpers shared by the screens.
 */
public class ViewUtils {

    /** Hides the status and navigation bars; a swipe shows them for a moment (sticky immersive). */
    public static void setFullscreen(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
