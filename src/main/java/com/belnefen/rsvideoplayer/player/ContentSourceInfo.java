package com.belnefen.rsvideoplayer.player;

/**
 * Content id and provider of a DASH stream, the details a DRM licence request names.
 */
public class ContentSourceInfo {
    public final String contentId;
    public final String provider;

    public ContentSourceInfo(String contentId, String provider) {
        this.contentId = contentId;
        this.provider = provider;
    }
}
