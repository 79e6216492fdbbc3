/*
 * Lists the videos of the channel whose id ChannelDetailFragment holds, fetched page by page
 * through ChannelVideoSearch, and starts playback in MainBaseActivity when a row is tapped.
 * onCreate must run before onCreateView, because the view code uses the context and
 * ConnectionChecker that onCreate stores. The list, page counter, hasMore flag and adapter are
 * static, so every instance shares them and each new view resets them. The first page builds the
 * adapter and wires the scroll and click listeners; later pages append to the same list and only
 * notify the adapter.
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
import com.belnefen.rsvideoplayer.adapters.VideoItemListAdapter;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.ChannelVideoSearch;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;

public class ChannelVideoFragment extends Fragment {

    MainBaseActivity activity;

    static ListView channelList;
    Context appContext;
    static String selectedVideoId, channelId;
    public static int selectedPosition;
    static Object selectedItem;
    /**
     * The adapter holds this list by reference, so appending here and then calling
     * notifyDataSetChanged updates the rows.
     */
    public static ArrayList<VideoItem> channelItems = new ArrayList<VideoItem>();
    public static boolean hasMore = true;
    static int page = 1;

    public static VideoItemListAdapter channelAdapter;
    ConnectionChecker networkHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getContext();
        activity = (MainBaseActivity) getActivity();
        networkHelper = new ConnectionChecker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(appContext).inflate(R.layout.fragment_channelvideo, container, false);
        channelList = (ListView) v.findViewById(R.id.channelvideolist);

        if(networkHelper.isConnected()) {

            channelId = ChannelDetailFragment.channelId;
            // Each new view starts again at page 1 with an empty list, so items from an earlier
            // channel are not kept.
            page = 1;
            channelItems.clear();

            if (channelId != null) {
                loadPage(channelId, page);
            }

            // Read after the first load, so it reflects the token that ChannelVideoSearch holds at
            // this point; when channelId is null no load runs, and the token comes from before
            // this view.
            if (ChannelVideoSearch.pageToken != null) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }else{
            networkHelper.showNoConnection();
            // Returning null leaves the fragment without a view while offline.
            v = null;
        }
        return v;
    }

    public void loadPage(String channelId, int page) {
        ChannelVideoSearch search = new ChannelVideoSearch(appContext);
        channelItems.addAll(search.loadChannelVideos(channelId, page));

        // Decides by the static page field rather than the parameter; both hold the same number in
        // every call shown, and only page 1 creates the adapter.
        if (ChannelVideoFragment.page == 1) {
            setupAdapter();
        } else {
            channelAdapter.notifyDataSetChanged();
        }
    }
    public void setupAdapter() {
        channelAdapter = new VideoItemListAdapter(appContext, channelItems);
        channelList.setAdapter(channelAdapter);
        channelList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With firstVisibleItem 15 and visibleItemCount 5, lastIndex is 20; against a
                // totalItemCount of 20 the next page loads. An empty list also matches, since 0 +
                // 0 == 0.
                int lastIndex = firstVisibleItem + visibleItemCount;
                if (lastIndex == totalItemCount) {
                    if(networkHelper.isConnected()){
                        if (hasMore) {
                            // The shared counter is advanced before loadPage, so page 2 and later
                            // take the notify path instead of rebuilding the adapter.
                            page += 1;
                            loadPage(channelId, page);
                        }
                    }else{
                        networkHelper.showNoConnection();
                    }

                }
            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(networkHelper.isConnected()) {
                    // Static flags on the player and the main activity are set before playVideo;
                    // listType "channelvideo" and selectedPosition record which list and row the
                    // video came from.
                    ExoPlayerActivity.leftForBackground = false;
                    ExoPlayerActivity.needsReload = true;
                    MainBaseActivity.isPlayerActive = false;
                    MainBaseActivity.listType = "channelvideo";
                    selectedPosition = position;
                    selectedItem = channelList.getItemAtPosition(position);
                    VideoItem selectedVideoItem = (VideoItem) selectedItem;

                    selectedVideoId = selectedVideoItem.getVideoId();

                    Log.d("dragon", "channellistid : " + selectedVideoId);
                    // Replaces the main thread's StrictMode policy with one that permits every
                    // operation before playback starts.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    HomeFragment.suppressReload = false;

                    activity.playVideo(selectedVideoId);
                }else{
                    networkHelper.showNoConnection();
                }
            }
        });
    }
}
