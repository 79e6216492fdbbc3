package com.belnefen.rsvideoplayer.youtube;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.PlaylistStatus;
import com.google.api.services.youtube.model.ResourceId;

import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.dialog.PlaylistAddDialog;
import com.belnefen.rsvideoplayer.fragment.MinePlaylistFragment;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;

import java.io.IOException;
import java.util.List;

/**
 * Changes the signed-in account's playlists through the YouTube Data API. Every call is
 * synchronous, sends the stored OAuth access token and reports a failed request as IOException.
 */
public class PlaylistManager {

	/** Builds a Data API client the way every loader does, with the root URL from ServerSettings. */
	static YouTube youTube() {
		return new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(),
				new HttpRequestInitializer() {
					public void initialize(HttpRequest hr) throws IOException {
					}
				}).setRootUrl(ServerSettings.url(YouTube.DEFAULT_ROOT_URL))
				.setApplicationName("defaultPlayer").build();
	}

	private static String token() {
		return AppPrefs.getAccessKey(MainBaseActivity.appContext);
	}

	public static void addVideoToPlaylist(String playlistId, String videoId) throws IOException {
		PlaylistItem item = new PlaylistItem().setSnippet(new PlaylistItemSnippet().setPlaylistId(playlistId)
				.setResourceId(new ResourceId().setKind("youtube#video").setVideoId(videoId)));
		youTube().playlistItems().insert("snippet", item).setKey("YOUR_API_KEY").setOauthToken(token()).execute();
	}

	/** The privacy ("private", "public" or "unlisted") is the one last chosen in PlaylistAddDialog. */
	public static void createPlaylist(String title) throws IOException {
		Playlist playlist = new Playlist().setSnippet(new PlaylistSnippet().setTitle(title))
				.setStatus(new PlaylistStatus().setPrivacyStatus(PlaylistAddDialog.playlistStatus));
		youTube().playlists().insert("snippet,status", playlist).setKey("YOUR_API_KEY").setOauthToken(token()).execute();
	}

	/**
	 * Renames the playlist opened from the Mine list (MinePlaylistFragment.selectedPlaylistId). The
	 * snippet is read first, because an update replaces the whole snippet.
	 */
	public static void renamePlaylist(String newTitle) throws IOException {
		String id = MinePlaylistFragment.selectedPlaylistId;
		List<Playlist> found = youTube().playlists().list("snippet").setId(id)
				.setKey("YOUR_API_KEY").setOauthToken(token()).execute().getItems();
		if (found == null || found.isEmpty()) {
			throw new IOException("Playlist not found: " + id);
		}
		Playlist playlist = found.get(0);
		playlist.getSnippet().setTitle(newTitle);
		youTube().playlists().update("snippet", playlist).setKey("YOUR_API_KEY").setOauthToken(token()).execute();
	}

	public static void deletePlaylist(String playlistId) throws IOException {
		youTube().playlists().delete(playlistId).setKey("YOUR_API_KEY").setOauthToken(token()).execute();
	}

	public static void removePlaylistItem(String playlistItemId) throws IOException {
		youTube().playlistItems().delete(playlistItemId).setKey("YOUR_API_KEY").setOauthToken(token()).execute();
	}
}
