package com.belnefen.rsvideoplayer.youtube;

import android.content.Context;
import android.util.Log;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.PlaylistSnippet;

import com.belnefen.rsvideoplayer.fragment.ChannelPlaylistFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the playlists of one channel, one page of up to 50 per call, mapped like PlaylistSearch.
 */
public class ChannelPlaylistSearch {

	/** Token of the next page, shared by every instance; null after the last page. */
	public static String pageToken = "";

	private YouTube youTube;

	public ChannelPlaylistSearch(Context context) {
		youTube = PlaylistManager.youTube();
	}

	/** Page 1 starts without a token; later pages continue from the stored one. */
	public List<VideoItem> loadChannelPlaylists(String channelId, int page) {
		List<VideoItem> items = new ArrayList<VideoItem>();
		try {
			YouTube.Playlists.List request = youTube.playlists().list("id,snippet")
					.setChannelId(channelId).setMaxResults(50L).setKey("YOUR_API_KEY");
			if (pageToken != null && page != 1) {
				request.setPageToken(pageToken);
			}
			PlaylistListResponse response = request.execute();
			pageToken = response.getNextPageToken();
			for (Playlist playlist : response.getItems()) {
				items.add(toItem(playlist));
			}
		} catch (IOException e) {
			Log.d("YC", "Could not load channel playlists: " + e.getMessage());
			pageToken = null;
		}
		ChannelPlaylistFragment.hasMore = pageToken != null;
		return items;
	}

	/** Title, default thumbnail, description, date, playlist id and channel title of a playlist. */
	static VideoItem toItem(Playlist playlist) {
		PlaylistSnippet snippet = playlist.getSnippet();
		VideoItem item = new VideoItem();
		item.setTitle(snippet.getTitle());
		if (snippet.getThumbnails() != null && snippet.getThumbnails().getDefault() != null) {
			item.setThumbnailUrl(snippet.getThumbnails().getDefault().getUrl());
		}
		item.setDescription(snippet.getDescription());
		if (snippet.getPublishedAt() != null) {
			item.setPublishedAt(snippet.getPublishedAt().toString());
		}
		item.setPlaylistId(playlist.getId());
		item.setChannelTitle(snippet.getChannelTitle());
		return item;
	}
}
