/*
 * Builds a YouTube Data API client against the root URL from ServerSettings and fetches tokens. It
 * then prepares one shared static request for the signed-in user's own channels, using the stored
 * access key. loadChannels runs that request and turns each channel into a VideoItem holding its
 * title as subtitle and its default thumbnail URL. Because the client and request are static, a
 * ChannelLoader must be built before loadChannels is called, and each new instance replaces the
 * request for every caller.
 */
package com.belnefen.rsvideoplayer.youtube;

import android.content.Context;
import android.util.Log;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;

import com.belnefen.rsvideoplayer.auth.network.TokenFetcher;
import com.belnefen.rsvideoplayer.fragment.UserFragment;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChannelLoader {

	public static YouTube youTube;
	Context context;
	public static YouTube.Channels.List channelsRequest;
	AppPrefs helper;
	String name;

	public ChannelLoader(final Context context) {
		
		this.context = context;

		youTube = new YouTube.Builder(new NetHttpTransport(),
				new JacksonFactory(), new HttpRequestInitializer() {
			public void initialize(com.google.api.client.http.HttpRequest hr) throws IOException {						
					}

				}).setRootUrl(ServerSettings.url(YouTube.DEFAULT_ROOT_URL)).setApplicationName("defaultPlayer").build();
		
		// Tokens are fetched before the access key is read below, so the request uses whatever key
		// this fetch stored.
		fetchTokens(context);
		
		String accessToken = AppPrefs.getAccessKey(context);

		try {
			name = UserFragment.accountName;
			
			channelsRequest =
			        youTube.channels().list("id,snippet,contentDetails");
			// Limits results to channels owned by the account the OAuth token belongs to.
			channelsRequest.setMine(true);
			channelsRequest.setOauthToken(accessToken);
			channelsRequest.setKey("YOUR_API_KEY");
			// With this field mask the response carries only these values, so other snippet
			// getters return null.
			channelsRequest.setFields("items(id,snippet/title,snippet/description,snippet/thumbnails/default/url)");
		} catch (IOException e) {
			Log.d("YC", "Could not initialize: "+e.getMessage());
		}
	}

	public static List<VideoItem> loadChannels() throws IOException {

		// channelsRequest stays null until a ChannelLoader has been constructed, so calling this
		// first throws.
		ChannelListResponse channelResponse = channelsRequest.execute();

		List<Channel> channelList = channelResponse.getItems();

		ArrayList<VideoItem> returnList = new ArrayList<VideoItem>();

		for (Channel channel : channelList) {
			VideoItem item = new VideoItem();
			item.setSubtitle(channel.getSnippet().getTitle());
			// get the thumbnail for every channel.
			try {
				item.setThumbnailUrl(channel.getSnippet().getThumbnails()
						.getDefault().getUrl());
				channel.getSnippet().getThumbnails().getDefault().getUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}
			returnList.add(item);
		}

		return returnList;
	}

	/**
	 * Passes the stored auth code to TokenFetcher and returns its success flag.
	 */
	private boolean fetchTokens(Context context) {
		String authCode = AppPrefs.getAuthCode(context);
		TokenFetcher fetcher = new TokenFetcher(context, authCode);
		return fetcher.fetchTokens();
	}
}
