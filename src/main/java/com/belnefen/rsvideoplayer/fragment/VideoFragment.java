/*
 * Shows search results page by page for the query held in MainBaseActivity.searchQuery and plays
 * the tapped video. onCreateView resets to page 1, empties the shared list and, when a query
 * exists, calls loadVideos. loadVideos runs VideoSearch with the sort order from SearchFragment,
 * then builds the adapter for page 1 or refreshes it for later pages. The scroll listener fetches
 * the next page for the stored query when the last row is visible and hasMore is set. The list,
 * adapter, page and selection are static and shared by all instances.
 */
package com.belnefen.rsvideoplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnefen.rsvideoplayer.ExoPlayerActivity;
import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.adapters.VideoDetailAdapter;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.VideoItem;
import com.belnefen.rsvideoplayer.youtube.VideoSearch;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends Fragment {

    MainBaseActivity activity;

    static ListView videoList;
    static Context context;
    public static VideoDetailAdapter adapter;

    public static ArrayList<VideoItem> videos = new ArrayList<>();

    /**
     * The query captured at view creation. Later pages reuse this copy, so a new search only takes
     * effect when the view is created again.
     */
    static String query;

    /**
     * Tag put on the root view so that view can be found by this value.
     */
    public static String videoTag = "video";
    public static int page = 1;

    static SearchFragment videoSource;

    public static String selectedVideoId;
    public static int selectedPosition;
    static Object selectedItem;

    public static boolean hasMore = true;

    ConnectionChecker connectionChecker;

    public VideoFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getContext();
        activity = (MainBaseActivity) getActivity();

        connectionChecker = new ConnectionChecker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.from(context).inflate(R.layout.fragment_video, container, false);
        rootView.setTag(videoTag);

        videoList = (ListView) rootView.findViewById(R.id.videolist);

        if(connectionChecker.isConnected()){
            page = 1;
            query = MainBaseActivity.searchQuery;
            videos.clear();

            // With no query nothing is loaded and no adapter or listeners are installed, so the
            // list stays empty.
            if (query != null) {
                loadVideos(query, page);
            }

            // hasMore follows VideoSearch.nextPageToken after the first load; null stops further
            // page requests.
            if(VideoSearch.nextPageToken != null){
                hasMore = true;
            } else {
                hasMore = false;
            }
        }else {
            connectionChecker.showNoConnection();
            rootView = null;
        }
        return rootView;
    }

    /**
     * Page 1 builds the adapter and any later page only notifies it, so a later page needs page 1
     * to have set it up first. A null result leaves the list unchanged but still reaches that
     * step.
     */
    public void loadVideos(String query, int page) {
        VideoSearch videoSearch = new VideoSearch(context);
        List<VideoItem> found = videoSearch.searchVideos(query, SearchFragment.searchOrder, page);
        // A failed request gives null: the list keeps what it has and the notice is shown.
        if (found == null) {
            connectionChecker.showNoConnection();
        } else {
            videos.addAll(found);
        }
        if(page == 1){
            setUpAdapter();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setUpAdapter (){
        adapter = new VideoDetailAdapter(context, videos);
        videoList.setAdapter(adapter);
        videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible: 5 visible rows starting at 15 out of 20 gives
                // 15 + 5 == 20. It can fire repeatedly while this holds, and each firing with
                // hasMore set loads one more page.
                if(firstVisibleItem + visibleItemCount == totalItemCount){
                    if(connectionChecker.isConnected()) {
                        if (hasMore) {
                            page++;
                            // Uses the static query, not a fresh read of searchQuery.
                            loadVideos(query, page);
                        }
                    } else {
                        connectionChecker.showNoConnection();
                    }
                }
            }
        });
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(connectionChecker.isConnected()){
                    ExoPlayerActivity.leftForBackground = false;
                    ExoPlayerActivity.needsReload = true;
                    MainBaseActivity.isPlayerActive = false;
                    MainBaseActivity.listType = "video";
                    selectedPosition = position;
                    selectedItem = videoList.getItemAtPosition(selectedPosition);
                    VideoItem vItem = (VideoItem) selectedItem;
                    selectedVideoId = vItem.getVideoId();

                    Log.d("dragon_id", "videoid : " + selectedVideoId);

                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    // Unlike the popular and watch-later taps, this one also clears
                    // HomeFragment.suppressReload before playing.
                    HomeFragment.suppressReload = false;
                    activity.playVideo(selectedVideoId);
                } else {
                    connectionChecker.showNoConnection();
                }

            }
        });
    }

}
