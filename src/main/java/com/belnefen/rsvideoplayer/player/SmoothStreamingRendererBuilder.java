package com.belnefen.rsvideoplayer.player;

import android.content.Context;
import android.net.Uri;

/**
 * SmoothStreaming manifest, handed to the platform player like a progressive stream. The platform
 * player takes no DRM callback, so the callback is not used.
 */
public class SmoothStreamingRendererBuilder extends ExtractorRendererBuilder {

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url,
                                          SmoothStreamingCallback callback) {
        super(context, userAgent, Uri.parse(url));
    }
}
