package com.belnefen.rsvideoplayer.player;

/**
 * DRM callback slot of a SmoothStreaming stream. The platform player that plays the streams takes
 * no licence callback, so it carries nothing.
 */
public class SmoothStreamingCallback {
}
