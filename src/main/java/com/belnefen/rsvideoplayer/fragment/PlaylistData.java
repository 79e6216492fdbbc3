package com.belnefen.rsvideoplayer.fragment;

import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel playlist picked in ChannelPlaylistFragment: the list it was picked from, its index
 * there and its id. PlaylistFragment shows it.
 */
public class PlaylistData {
    public static List<VideoItem> items = new ArrayList<>();
    public static int index;
    public static String playlistId;
}
