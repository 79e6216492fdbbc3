package com.belnefen.rsvideoplayer.youtube;

import android.content.Context;
import android.util.Log;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.belnefen.rsvideoplayer.fragment.PopularFragment;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the most popular videos of one category and region, one page of up to 50 per call.
 */
public class PopularVideos {
  /**
   * Static, so all PopularVideos instances share one paging position. It becomes null after the
   * last page.
   */
  public static String nextPageToken = "";
  private YouTube youTube;
  private YouTube.Videos.List videosRequest;
  String regionCode;
  /**
   * This constructor builds a YouTube instance to load popular videos.
   */
  public PopularVideos(Context context) {
	// Read once here, so a changed region preference only takes effect in a new instance.
	regionCode =  AppPrefs.getYoutubeRegionCode( context );
    // This object is used to make YouTube Data API requests. The last
    // argument is required, but since we don't need anything
    // initialized when the HttpRequest is initialized, we leave it empty.
    youTube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
    	@Override
    	public void initialize(HttpRequest request) throws IOException {
    	}
    }).setRootUrl(ServerSettings.url(YouTube.DEFAULT_ROOT_URL)).setApplicationName("DefaultPlayer").build();

    try {
      // This object defines the API request that retrieves the most popular
      // videos.
      videosRequest = youTube.videos().list("id,snippet");
      // Your API key can be found in the settings on the apis/credentials page
      videosRequest.setKey("YOUR_API_KEY");
      // 50 is the largest page size the Data API accepts. The chart request below needs no query,
      // only the chart name, category and region.
      videosRequest.setMaxResults(50L);
      // retrieve the most popular videos
      videosRequest.setChart("mostPopular");
      // restrict the chart to a single video category
      videosRequest.setVideoCategoryId("10"); 
      
      // Every field read in the result loop, including the three thumbnail sizes and publishedAt,
      // must be named in setFields below, or its getter returns null.
      videosRequest.setRegionCode(regionCode);
      // This line improves performance by retrieving only the fields we need
      // in API response.
      videosRequest.setFields("items(id,snippet/title,snippet/description," 
            +"snippet/channelTitle,snippet/thumbnails/default/url,snippet/thumbnails/medium/url,snippet/thumbnails/standard/url,snippet/publishedAt),nextPageToken");

    } catch (IOException e) {
      Log.d("YC", "Could not initialize: "+e);
    }
  }

  /**
   * Returns a list of most popular videos.
   * 
   * @return the most popular videos, or null when the request fails.
   */
  public List<VideoItem> loadPopularVideos(int page) {
  // Page 1 starts without a token. Later pages continue from the token stored by the previous
  // call, so pages must be requested in order. The request is reused, so its token from an
  // earlier page is cleared first.
  videosRequest.setPageToken(null);
  if( nextPageToken != null && page != 1 )
	{
		videosRequest.setPageToken(nextPageToken);
		Log.d("token", "settoken : " + videosRequest.setPageToken(nextPageToken));
	}
	VideoListResponse videosResponse = null;
		try {
			videosResponse = videosRequest.execute();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed request ends the paging and gives null, and the caller shows its notice.
			nextPageToken = null;
			PopularFragment.hasMore = false;
			return null;
		}
		

		// get the next page token and store it in the static String for later use
		nextPageToken = videosResponse.getNextPageToken();
		
		// PopularFragment.hasMore below depends on this freshly stored token, so the assignment
		// has to come first.
		Log.d("token", "gettoken : " + nextPageToken);
		

	// Set 'hasMore' to tell the list whether more pages are available
    if(nextPageToken == null)
    	PopularFragment.hasMore = false;
    else
    	PopularFragment.hasMore = true;
    
	
    // Build the list from the API response.
    List<Video> videoList = videosResponse.getItems();
    List<VideoItem> popularInfo = new ArrayList<VideoItem>();
    for(Video video : videoList)
	{
    	 VideoItem item = new VideoItem();
         item.setTitle(video.getSnippet().getTitle());
       
        
         	// The standard image is tried first, then medium when getStandard() returns null, and
         	// default only when both strings are still empty. A failure in the medium lookup
         	// reaches the outer catch, which keeps the default read in finally ("" if missing).
         	String default_img = "";
            String med_img = "";
            String standard_img = "";
            
            try {
            try {
            	standard_img =  video.getSnippet().getThumbnails().getStandard().getUrl();
            	
            	String check_img = video.getSnippet().getThumbnails().getStandard().getUrl();
            	} 
           catch (NullPointerException e) {
            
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
         // Items from videos.list carry the id as a plain string, unlike search results.
         item.setVideoId(video.getId());
         item.setPublishedAt(video.getSnippet().getPublishedAt().toString());
         item.setChannelTitle(video.getSnippet().getChannelTitle());
         popularInfo.add(item);
	}
	return popularInfo;
  }
}
