package com.belnefen.rsvideoplayer.player;

/**
 * Events handed from the list screens to the player screen.
 */
public class PlayerEvent {

    /**
     * One stream to play. contentType numbers as ExoPlayerActivity.inferContentType: 0 DASH,
     * 1 SmoothStreaming, 2 HLS, 3 other (progressive).
     */
    public static class PlayRequest {
        public final String contentId;
        public final String url;
        public final int contentType;
        /**
         * Content provider for DRM requests; no request sets it, so it stays null.
         */
        public String provider;

        public PlayRequest(String contentId, String url, int contentType) {
            this.contentId = contentId;
            this.url = url;
            this.contentType = contentType;
        }
    }
}
