package com.belnefen.rsvideoplayer.youtube;

import android.content.Context;
import android.util.Log;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.belnefen.rsvideoplayer.fragment.ChannelFragment;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches channels by query, one page of up to 50 results per call, in the region read from
 * preferences.
 */
public class ChannelSearch {

	/**
	 * Static, so all ChannelSearch instances share one paging position. It becomes null after the
	 * last page.
	 */
	public static String nextPageToken = ""; 
   private YouTube youTube;
   private YouTube.Search.List searchRequest;
   public String regionCode;
    /**
    * This constructor builds a YouTube instance to search channels.
    */
    public ChannelSearch(Context context)  {
    	
		// Read once here, so a changed region preference only takes effect in a new instance.
		regionCode = AppPrefs.getYoutubeRegionCode( context );
        // This object is used to make YouTube Data API requests. The last
        // argument is required, but since we don't need anything
        // initialized when the HttpRequest is initialized, we leave it empty.
        youTube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
        	@Override
        	public void initialize(HttpRequest request) throws IOException {
        	}	
        }).setRootUrl(ServerSettings.url(YouTube.DEFAULT_ROOT_URL)).setApplicationName("DefaultPlayer").build();
        
        try
        {
        	// This object defines the API request that searches channels.
          searchRequest = youTube.search().list("id,snippet");
          // Your API key can be found in the settings on the apis/credentials page
    	  	searchRequest.setKey("YOUR_API_KEY");
          // 50 is the largest page size the Data API accepts. Every field read in the result loop
          // must be named in setFields below, or its getter returns null.
          searchRequest.setMaxResults(50L);
          // restrict the search to only retrieve channels
          searchRequest.setType("channel");
      	searchRequest.setRegionCode(regionCode);
          // This line improves performance by retrieving only the fields we need
          // in API response.
          searchRequest.setFields("items(snippet/title,snippet/description,snippet/channelTitle,snippet/thumbnails/default/url,snippet/publishedAt,id/channelId),nextPageToken");
        }
        catch (IOException e)
        {
        	Log.d("YC", "Could not initialize: "+e);
        }
    }

    /**
     * Returns a list of channels matching a query.
     * 
     * @param channelName - The query used to find channels.
     * @return the matching channels, or null when the request fails.
     */
    public List<VideoItem> searchChannels(String channelName, String sort_preference, int page) {
    	searchRequest.setQ(channelName);
    	searchRequest.setOrder(sort_preference);
    	
	        // Page 1 starts without a token. Later pages continue from the token stored by the
	        // previous call, so pages must be requested in order. The request is reused, so its
	        // token from an earlier page is cleared first.
	        searchRequest.setPageToken(null);
	        if( nextPageToken != null && page != 1 )
	    	{
	    		searchRequest.setPageToken(nextPageToken);
	    		
	    		Log.d("token", "settoken : " + searchRequest.setPageToken(nextPageToken));
	    	}
	    	SearchListResponse searchResponse = null;
			try {
				searchResponse = searchRequest.execute();
			} catch (IOException e) {
				
				e.printStackTrace();
				// A failed request ends the paging and gives null, and the caller shows its notice.
				nextPageToken = null;
				ChannelFragment.hasNextPage = false;
				return null;
			}
			
			// get the next page token and store it in the static String for later use
			nextPageToken = searchResponse.getNextPageToken();
			
			// ChannelFragment.hasNextPage below depends on this freshly stored token, so the
			// assignment has to come first.
			Log.d("token", "gettoken : " + nextPageToken);
			
					
		// Set 'hasNextPage' to tell the list whether more pages are available
        if(nextPageToken == null)
        	ChannelFragment.hasNextPage = false;
        else
        	ChannelFragment.hasNextPage = true;
    	
        // Add each result to the list.
        List<SearchResult> searchResultList = searchResponse.getItems();
        
        List<VideoItem> channelInfo = new ArrayList<VideoItem>();
        
        for(SearchResult channel : searchResultList)
		{
        	 VideoItem item = new VideoItem();
             item.setTitle(channel.getSnippet().getTitle());
             // A missing default thumbnail is caught here and leaves the thumbnail as the empty
             // string from VideoItem's constructor.
             try {
				item.setThumbnailUrl(channel.getSnippet().getThumbnails().
			                            getDefault().getUrl());
				String check_img = channel.getSnippet().getThumbnails().
                        getDefault().getUrl();
	
			} catch (Exception e) {
	            e.printStackTrace();
			}
             item.setDescription(channel.getSnippet().getDescription());
             item.setPublishedAt(channel.getSnippet().getPublishedAt().toString());
             // Search results carry the channel id inside a resource id object, not as a plain
             // string.
             item.setChannelId(channel.getId().getChannelId());
             item.setChannelTitle(channel.getSnippet().getChannelTitle());
             channelInfo.add(item);
		}
        return channelInfo;
    }
}
