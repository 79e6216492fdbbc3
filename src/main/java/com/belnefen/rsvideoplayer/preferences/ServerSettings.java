package com.belnefen.rsvideoplayer.preferences;

/**
 * The one setting that points the app's outside hosts (data API, suggestions, video information,
 * sign-in, notice file) at another server. The system property "rsvideoplayer.server" holds a
 * base such as http://127.0.0.1:8080; unset, every URL keeps the host the code names.
 */
public class ServerSettings {

    public static final String PROPERTY = "rsvideoplayer.server";

    /** Replaces the scheme and host of url with the configured base, when one is set. */
    public static String url(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return base + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
}
