package com.belnefen.rsvideoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

/**
 * Progressive stream (a media file over HTTP or on the device): the platform MediaPlayer reads it,
 * sending the app's user agent. The DASH, SmoothStreaming and HLS builders hand their manifest URL
 * on the same way, so what the platform cannot play ends in the player's onError.
 */
public class ExtractorRendererBuilder implements VideoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(MediaPlayer player) throws IOException {
        player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
}
