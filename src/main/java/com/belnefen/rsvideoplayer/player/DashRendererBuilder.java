package com.belnefen.rsvideoplayer.player;

import android.content.Context;
import android.net.Uri;

/**
 * DASH manifest, handed to the platform player like a progressive stream. The platform player
 * takes no DRM callback, so the content source info is not used.
 */
public class DashRendererBuilder extends ExtractorRendererBuilder {

    public DashRendererBuilder(Context context, String userAgent, String url,
                               ContentSourceInfo sourceInfo) {
        super(context, userAgent, Uri.parse(url));
    }
}
