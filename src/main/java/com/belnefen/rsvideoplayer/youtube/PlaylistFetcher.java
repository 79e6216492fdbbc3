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
import com.belnefen.rsvideoplayer.fragment.PlaylistVideoFragment;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of a playlist's items at a time through the YouTube Data API, reusing a single
 * request object across calls.
 */
public class PlaylistFetcher {

	/**
	 * Static, so every instance shares it. It holds the token returned with the last page fetched
	 * and becomes null once the API reports no further page.
	 */
	public static String nextPageToken = "";
   private YouTube youTube;
   private YouTube.PlaylistItems.List playlistItemsRequest;

   /**
    * This constructor builds a YouTube instance to load a playlist.
    */
    public PlaylistFetcher(Context context)  {
        // This object is used to make YouTube Data API requests. The last
        // argument is required, but since we don't need anything
        // initialized when the HttpRequest is initialized, we leave it empty.
        youTube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {
            }
        }).setRootUrl(ServerSettings.url(YouTube.DEFAULT_ROOT_URL)).setApplicationName("defaultPlayer").build();

        try {
			// This object defines the API request that retrieves the videos in a
			// playlist.
			playlistItemsRequest = youTube.playlistItems().list("id,contentDetails,snippet");
          // Your API key can be found in the settings on the apis/credentials page
        	  playlistItemsRequest.setKey("YOUR_API_KEY");
			// 50 is the largest page size the Data API accepts, so a playlist of 120 items arrives
			// as pages of 50, 50 and 20. Every field read in the item loop must also be named in
			// setFields below, or its getter returns null.
			playlistItemsRequest.setMaxResults(50L);
        
    		// This line improves performance by retrieving only the fields we need
    		// in API response.
    		playlistItemsRequest
            .setFields("items(id,contentDetails/videoId,snippet/channelTitle,snippet/title,snippet/description,snippet/thumbnails/default/url,snippet/thumbnails/medium/url,snippet/thumbnails/standard/url),nextPageToken");
		} catch (IOException e) {
			Log.d("YC", "Could not initialize: " + e.getMessage());
		}
    }

    /**
     * Returns a list of videos for a playlist.
     * 
     * @param playlistId - Id of the playlist for which we are returning videos.
     * @return the playlist's videos, or null when the request fails.
     */
    public ArrayList<VideoItem> loadPlaylistItems(String playlistId, int page) {
    	// Page 1 always goes out without the stored token. Any other page continues from the token
    	// left by the previous call, so pages must be requested in order. The request is reused, so
    	// its token from an earlier page or playlist is cleared first.
    	playlistItemsRequest.setPlaylistId(playlistId);
    	playlistItemsRequest.setPageToken(null);
    	
    	if( nextPageToken != null && page != 1)
    	{
    		playlistItemsRequest.setPageToken(nextPageToken);
    		
    		Log.d("token", "settoken : " + playlistItemsRequest.setPageToken(nextPageToken));
    	}
    	PlaylistItemListResponse playlistItemResult = null;
		try {
			playlistItemResult = playlistItemsRequest.execute();
			
			// get the next page token and store it in the static String for later use
			nextPageToken = playlistItemResult.getNextPageToken();
			
			// The hasMore flag below is derived from this freshly stored token, so the assignment
			// has to come first.
			Log.d("token", "gettoken : " + nextPageToken);
			
		} catch (IOException e) {
			e.printStackTrace();
			// A failed request ends the paging and gives null, and the caller shows its notice.
			nextPageToken = null;
			PlaylistVideoFragment.hasMore = false;
			return null;
		}
		
		// Set 'hasMore' to tell the list whether more pages are available
        if(nextPageToken == null)
        	PlaylistVideoFragment.hasMore = false;
        else
        	PlaylistVideoFragment.hasMore = true;
    	
        // From the API response, extract playlist items and add relevant information for
        // rendering each entry in the resulting list.
        List<PlaylistItem> playlistItemList = playlistItemResult.getItems();
        ArrayList<VideoItem> videoInfo = new ArrayList<VideoItem>();

        // Each thumbnail prefers the standard image, then medium, then default. For example, with
        // no standard entry getStandard() returns null, the NullPointerException lands in the
        // inner catch, med_img is filled, and the finally block skips the default lookup.
        for (PlaylistItem playlistItem : playlistItemList) {
            VideoItem item = new VideoItem();
            item.setTitle(playlistItem.getSnippet().getTitle());
            item.setDescription(playlistItem.getSnippet().getDescription());
            
            String default_img = "";
            String med_img = "";
            String standard_img = "";

            // A failure in the medium lookup falls through to the outer catch, which keeps the
            // default thumbnail read in finally, or the empty string when that is missing too.
            try {
	            try {
	            	standard_img =  playlistItem.getSnippet().getThumbnails().getStandard().getUrl();
	            	
	            	String check_img = playlistItem.getSnippet().getThumbnails().getStandard().getUrl();
	            } catch (NullPointerException e) {
	            
	            	e.printStackTrace();
	            	med_img =  playlistItem.getSnippet().getThumbnails().getMedium().getUrl();
		            
		            String check_img = playlistItem.getSnippet().getThumbnails().getMedium().getUrl();
	            }
	            finally
	            {
	            	 if (standard_img.equals("") && med_img.equals("")) {
	            	 default_img = playlistItem.getSnippet().getThumbnails().
		                        getDefault().getUrl();
	            	 
	            	 String check_img = playlistItem.getSnippet().getThumbnails().
		                        getDefault().getUrl();
	            	 }
	            }
	            if(!standard_img.equals(""))
	            	item.setThumbnailUrl(standard_img);
	            else if(!med_img.equals(""))
	            	item.setThumbnailUrl(med_img);
	            else
	            	item.setThumbnailUrl(default_img);
            }
            catch (Exception e) {
				e.printStackTrace();
				item.setThumbnailUrl(default_img);
			}
            
            // Video, embed and source ids all receive the same video id, while itemId keeps the
            // playlist item's own id.
            item.setVideoId(playlistItem.getContentDetails().getVideoId());
            item.setEmbedId(playlistItem.getContentDetails().getVideoId());
            item.setSourceId(playlistItem.getContentDetails().getVideoId());
            item.setItemId(playlistItem.getId());
            item.setChannelTitle(playlistItem.getSnippet().getChannelTitle());
            videoInfo.add(item);
        }
		return videoInfo;
    }
}
