package com.belnefen.rsvideoplayer.youtube;

import android.content.Context;
import android.util.Log;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;

import com.belnefen.rsvideoplayer.fragment.MinePlaylistFragment;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the signed-in account's own playlists (mine=true with the OAuth access token), one page of
 * up to 50 per call.
 */
public class MinePlaylistLoader {

	/** Token of the next page, shared by every instance; null after the last page. */
	public static String pageToken = "";

	private YouTube youTube;
	private String accessToken;

	public MinePlaylistLoader(Context context) {
		youTube = PlaylistManager.youTube();
		accessToken = AppPrefs.getAccessKey(context);
	}

	/**
	 * Page 1 starts without a token; later pages continue from the stored one. Returns null when
	 * the request fails, for example without a valid sign-in.
	 */
	public List<VideoItem> loadPlaylists(int page) {
		List<VideoItem> items = new ArrayList<VideoItem>();
		try {
			YouTube.Playlists.List request = youTube.playlists().list("id,snippet")
					.setMine(true).setMaxResults(50L).setKey("YOUR_API_KEY").setOauthToken(accessToken);
			if (pageToken != null && page != 1) {
				request.setPageToken(pageToken);
			}
			PlaylistListResponse response = request.execute();
			pageToken = response.getNextPageToken();
			for (Playlist playlist : response.getItems()) {
				items.add(ChannelPlaylistSearch.toItem(playlist));
			}
		} catch (IOException e) {
			Log.d("YC", "Could not load playlists: " + e.getMessage());
			pageToken = null;
			items = null;
		}
		MinePlaylistFragment.hasMore = pageToken != null;
		return items;
	}
}
