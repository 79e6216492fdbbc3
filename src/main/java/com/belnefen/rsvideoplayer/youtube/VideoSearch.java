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
import com.belnefen.rsvideoplayer.fragment.VideoFragment;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches videos by query, one page of up to 50 results per call, in the region read from
 * preferences.
 */
public class VideoSearch {

	/**
	 * Static, so all VideoSearch instances share one paging position. It becomes null after the
	 * last page.
	 */
	public static String nextPageToken = ""; 
   private YouTube youTube;
   private YouTube.Search.List searchRequest;
   public String regionCode;
    /**
    * This constructor builds a YouTube instance to search videos.
    */
    public VideoSearch(Context context)  {
    	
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
        	// This object defines the API request that searches videos.
          searchRequest = youTube.search().list("id,snippet");
          // Your API key can be found in the settings on the apis/credentials page
    	  	searchRequest.setKey("YOUR_API_KEY");
          // 50 is the largest page size the Data API accepts. Every field read in the result loop,
          // including the three thumbnail sizes and publishedAt, must be named in setFields below,
          // or its getter returns null.
          searchRequest.setMaxResults(50L);
          // restrict the search to only retrieve videos
          searchRequest.setType("video");
      	searchRequest.setRegionCode(regionCode);
          // This line improves performance by retrieving only the fields we need
          // in API response.
          searchRequest.setFields("items(id/videoId,snippet/title,snippet/description,snippet/channelTitle,snippet/thumbnails/default/url,snippet/thumbnails/medium/url,snippet/thumbnails/standard/url,snippet/publishedAt),nextPageToken");
        }
        catch (IOException e)
        {
        	Log.d("YC", "Could not initialize: "+e);
        }
    }

    /**
     * Returns a list of videos matching a query.
     * 
     * @param videoName - The query used to find videos.
     * @return the matching videos, or null when the request fails.
     */
    public List<VideoItem> searchVideos(String videoName, String sort_preference, int page) {
    	searchRequest.setQ(videoName);
    	searchRequest.setOrder(sort_preference);
    	Log.d("region_test", "sort : " + sort_preference);
	        // Page 1 starts without a token. Later pages continue from the token stored by the
	        // previous call, so pages must be requested in order. The request is reused, so its
	        // token from an earlier page is cleared first.
	        searchRequest.setPageToken(null);
	        if( nextPageToken != null && page != 1)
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
				VideoFragment.hasMore = false;
				return null;
			}
			
			// get the next page token and store it in the static String for later use
			nextPageToken = searchResponse.getNextPageToken();
			
			// VideoFragment.hasMore below depends on this freshly stored token, so the assignment
			// has to come first.
			Log.d("token", "gettoken : " + nextPageToken);
			
					
		// Set 'hasMore' to tell the list whether more pages are available
        if(nextPageToken == null)
        	VideoFragment.hasMore = false;
        else
        	VideoFragment.hasMore = true;
    	
        // Add each result to the list.
        List<SearchResult> searchResultList = searchResponse.getItems();
        
        List<VideoItem> videoInfo = new ArrayList<VideoItem>();
        
        for(SearchResult video : searchResultList)
		{
        	 VideoItem item = new VideoItem();
             item.setTitle(video.getSnippet().getTitle());

             	// Each thumbnail prefers the standard image, then medium, then default. For
             	// example, when getStandard() returns null, the NullPointerException lands in the
             	// inner catch, med_img is filled, and the finally block skips the default lookup.
             	String default_img = "";
                String med_img = "";
                String standard_img = "";

                // A failure in the medium lookup reaches the outer catch, which keeps the default
                // thumbnail read in finally, or the empty string when the default is missing too.
                try {
    	            try {
    	            	standard_img =  video.getSnippet().getThumbnails().getStandard().getUrl();
    	            	
    	            	String check_img = video.getSnippet().getThumbnails().getStandard().getUrl();
    	            } catch (NullPointerException e) {
    	            
    	            	e.printStackTrace();
    	            	med_img =  video.getSnippet().getThumbnails().getMedium().getUrl();
    		            
    		            String check_img = video.getSnippet().getThumbnails().getMedium().getUrl();
    	            }
    	            finally
    	            {
    	            	 if (standard_img.equals("") && med_img.equals("")) {
    	            	 default_img = video.getSnippet().getThumbnails().
    		                        getDefault().getUrl();
    	            	 
    	            	 String check_img = video.getSnippet().getThumbnails().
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
             item.setDescription(video.getSnippet().getDescription());
             // Search results carry the video id inside a resource id object, not as a plain
             // string.
             item.setVideoId(video.getId().getVideoId());
             item.setPublishedAt(video.getSnippet().getPublishedAt().toString());
             item.setChannelTitle(video.getSnippet().getChannelTitle());
             videoInfo.add(item);
		}
        return videoInfo;
    }
}
