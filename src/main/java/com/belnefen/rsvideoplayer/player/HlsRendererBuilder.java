package com.belnefen.rsvideoplayer.player;

import android.content.Context;
import android.net.Uri;

/**
 * HLS playlist; the platform player reads HLS itself.
 */
public class HlsRendererBuilder extends ExtractorRendererBuilder {

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        super(context, userAgent, Uri.parse(url));
    }
}
