package com.belnefen.rsvideoplayer.youtube;

import android.content.Context;
import android.util.Log;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;

import com.belnefen.rsvideoplayer.fragment.MyPlaylistFragment;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads the items of one of the signed-in account's playlists, 50 per page, with the same request
 * and item mapping as PlaylistLoader plus the OAuth access token.
 */
public class PlaylistItemLoader {

	/** Token of the next page, shared by every instance; null after the last page. */
	public static String pageToken = "";

	private YouTube youTube;
	private String accessToken;

	public PlaylistItemLoader(Context context) {
		youTube = PlaylistManager.youTube();
		accessToken = AppPrefs.getAccessKey(context);
	}

	/** Page 1 starts without a token; later pages continue from the stored one. */
	public ArrayList<VideoItem> loadItems(String playlistId, int page) {
		ArrayList<VideoItem> items = new ArrayList<VideoItem>();
		try {
			YouTube.PlaylistItems.List request = youTube.playlistItems().list("id,contentDetails,snippet")
					.setPlaylistId(playlistId).setMaxResults(50L).setKey("YOUR_API_KEY").setOauthToken(accessToken);
			if (pageToken != null && page != 1) {
				request.setPageToken(pageToken);
			}
			PlaylistItemListResponse response = request.execute();
			pageToken = response.getNextPageToken();
			for (PlaylistItem playlistItem : response.getItems()) {
				VideoItem item = new VideoItem();
				item.setTitle(playlistItem.getSnippet().getTitle());
				item.setDescription(playlistItem.getSnippet().getDescription());
				item.setThumbnailUrl(thumbnail(playlistItem.getSnippet().getThumbnails()));
				// The same video ID fills the video, embed and source IDs; the item ID is the
				// playlist entry's own ID, used to remove it.
				String videoId = playlistItem.getContentDetails().getVideoId();
				item.setVideoId(videoId);
				item.setEmbedId(videoId);
				item.setSourceId(videoId);
				item.setItemId(playlistItem.getId());
				item.setChannelTitle(playlistItem.getSnippet().getChannelTitle());
				if (playlistItem.getSnippet().getPublishedAt() != null) {
					item.setPublishedAt(playlistItem.getSnippet().getPublishedAt().toString());
				}
				items.add(item);
			}
		} catch (IOException e) {
			Log.d("YC", "Could not load playlist items: " + e.getMessage());
			pageToken = null;
		}
		MyPlaylistFragment.hasMore = pageToken != null;
		return items;
	}

	/** Standard thumbnail, else medium, else default, as the other loaders pick it; "" if none. */
	static String thumbnail(ThumbnailDetails thumbnails) {
		if (thumbnails == null) {
			return "";
		}
		Thumbnail best = thumbnails.getStandard() != null ? thumbnails.getStandard()
				: thumbnails.getMedium() != null ? thumbnails.getMedium() : thumbnails.getDefault();
		return best == null ? "" : best.getUrl();
	}
}
