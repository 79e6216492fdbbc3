package com.belnefen.rsvideoplayer.youtube;

import android.content.Context;
import android.util.Log;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import com.belnefen.rsvideoplayer.fragment.PlaylistFragment;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaylistLoader {

	/**
	 * Shared by every instance. After each call it holds the token for the next page, and it is
	 * null once the last page has been read.
	 */
	public static String pageToken = "";

	private YouTube youTube;
	private YouTube.PlaylistItems.List playlistItemsRequest;

	/**
	 * Builds one request that every loadPage call reuses. Only the playlist ID and page token
	 * change between calls.
	 */
	public PlaylistLoader(Context context) {
		youTube = new YouTube.Builder(new NetHttpTransport(),
				new JacksonFactory(), new HttpRequestInitializer() {
					public void initialize(HttpRequest hr) throws IOException {
					}

				}).setRootUrl(ServerSettings.url(YouTube.DEFAULT_ROOT_URL)).setApplicationName("defaultPlayer").build();

		try {
			// Request the id, contentDetails and snippet parts of each
			// playlist item.
			playlistItemsRequest = youTube.playlistItems().list(
					"id,contentDetails,snippet");
			playlistItemsRequest.setKey("YOUR_API_KEY");
			// Return up to 50 items per page.
			playlistItemsRequest.setMaxResults(50L);

			// Only the listed fields are included in the response.
			playlistItemsRequest
					.setFields("items(id,contentDetails/videoId,snippet/channelTitle,snippet/title,snippet/description,snippet/thumbnails/default/url,snippet/thumbnails/medium/url,snippet/thumbnails/standard/url),nextPageToken");
		} catch (IOException e) {
			Log.d("YC", "Could not initialize: " + e.getMessage());
		}
	}

	/**
	 * Retrieve a list of videos from a playlist.
	 * 
	 * @param id
	 *            Playlist ID from which to retrieve videos.
	 * @param page
	 *            Page number; page 1 starts without a page token.
	 * @return List of Videos, or null when the request fails.
	 */
	public ArrayList<VideoItem> loadPage(String id, int page) {
		playlistItemsRequest.setPlaylistId(id);
		// Page 1 is requested without passing the stored token. Later pages continue from the
		// token saved by the previous call. The request is reused, so its token from an earlier
		// page or playlist is cleared first.
		playlistItemsRequest.setPageToken(null);
		if (pageToken != null && page != 1) {

			playlistItemsRequest.setPageToken(pageToken);

			Log.d("token",
					"settoken : " + playlistItemsRequest.setPageToken(pageToken));

		}

		// Call the API.
		PlaylistItemListResponse playlistItemResponse = null;
		try {
			playlistItemResponse = playlistItemsRequest.execute();

			// The API returns no next-page token on the last page, so this becomes null there.
			pageToken = playlistItemResponse.getNextPageToken();
			Log.d("token", "gettoken : " + pageToken);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed request ends the paging and gives null, and the caller shows its notice.
			pageToken = null;
			PlaylistFragment.hasMore = false;
			return null;
		}
		// Tells the fragment whether another page can be requested.
		if (pageToken == null) {
			PlaylistFragment.hasMore = false;
		} else {
			PlaylistFragment.hasMore = true;
		}

		List<PlaylistItem> playlistItemList = playlistItemResponse.getItems();

		ArrayList<VideoItem> returnList = new ArrayList<VideoItem>();

		for (PlaylistItem playlistItem : playlistItemList) {
			VideoItem item = new VideoItem();
			item.setTitle(playlistItem.getSnippet().getTitle());
			item.setDescription(playlistItem.getSnippet().getDescription());
			String standard = "";
			String medium = "";
			String def = "";
			// get the thumbnails for every video.
			try {

				// Thumbnails are tried largest first: standard, then medium, then default. A size
				// missing from the response throws a NullPointerException, which moves on to the
				// next size.
				try {
					standard = playlistItem.getSnippet().getThumbnails()
							.getStandard().getUrl();

					def = playlistItem.getSnippet().getThumbnails()
							.getStandard().getUrl();
				} catch (NullPointerException e) {
					e.printStackTrace();
					medium = playlistItem.getSnippet().getThumbnails()
							.getMedium().getUrl();
					def = playlistItem.getSnippet().getThumbnails()
							.getMedium().getUrl();
				} finally {
					// Runs only when neither standard nor medium gave a URL, and falls back to the
					// default thumbnail.
					if (standard.equals("") && medium.equals("")) {
						def = playlistItem.getSnippet().getThumbnails()
								.getDefault().getUrl();

						def = playlistItem.getSnippet().getThumbnails()
								.getDefault().getUrl();
					}
				}

				if (!standard.equals("")) {
					// standard
					item.setThumbnailUrl(standard);
				} else if (!medium.equals("")) {
					// medium
					item.setThumbnailUrl(medium);
				} else {
					// default
					item.setThumbnailUrl(def);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A missing medium thumbnail lands here; the default read in finally is kept.
				item.setThumbnailUrl(def);
			}

			// The same video ID fills the video, embed and source IDs. The item ID is the playlist
			// entry's own ID.
			item.setVideoId(playlistItem.getContentDetails().getVideoId());
			item.setEmbedId(playlistItem.getContentDetails().getVideoId());
			item.setSourceId(playlistItem.getContentDetails().getVideoId());
			item.setItemId(playlistItem.getId());
			item.setChannelTitle(playlistItem.getSnippet().getChannelTitle());
			returnList.add(item);
		}

		return returnList;

	}
}
