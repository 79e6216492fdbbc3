package com.belnefen.rsvideoplayer.youtube;

import android.content.Context;
import android.util.Log;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import com.belnefen.rsvideoplayer.fragment.ChannelVideoFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the videos of one channel, newest first, one page of up to 50 per call, mapped like
 * VideoSearch.
 */
public class ChannelVideoSearch {

	/** Token of the next page, shared by every instance; null after the last page. */
	public static String pageToken = "";

	private YouTube youTube;

	public ChannelVideoSearch(Context context) {
		youTube = PlaylistManager.youTube();
	}

	/** Page 1 starts without a token; later pages continue from the stored one. */
	public List<VideoItem> loadChannelVideos(String channelId, int page) {
		List<VideoItem> items = new ArrayList<VideoItem>();
		try {
			YouTube.Search.List request = youTube.search().list("id,snippet").setType("video")
					.setChannelId(channelId).setOrder("date").setMaxResults(50L).setKey("YOUR_API_KEY");
			if (pageToken != null && page != 1) {
				request.setPageToken(pageToken);
			}
			SearchListResponse response = request.execute();
			pageToken = response.getNextPageToken();
			for (SearchResult video : response.getItems()) {
				VideoItem item = new VideoItem();
				item.setTitle(video.getSnippet().getTitle());
				item.setThumbnailUrl(PlaylistItemLoader.thumbnail(video.getSnippet().getThumbnails()));
				item.setDescription(video.getSnippet().getDescription());
				item.setVideoId(video.getId().getVideoId());
				if (video.getSnippet().getPublishedAt() != null) {
					item.setPublishedAt(video.getSnippet().getPublishedAt().toString());
				}
				item.setChannelTitle(video.getSnippet().getChannelTitle());
				items.add(item);
			}
		} catch (IOException e) {
			Log.d("YC", "Could not load channel videos: " + e.getMessage());
			pageToken = null;
		}
		ChannelVideoFragment.hasMore = pageToken != null;
		return items;
	}
}
