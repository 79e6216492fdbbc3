/*
 * Lists the playlists of the channel whose id ChannelDetailFragment holds, fetches more pages as
 * the user scrolls to the bottom, and opens PlaylistFragment for a tapped playlist. Results build
 * up in the static playlists list, and the static pageNumber decides whether a load builds the
 * adapter or only refreshes it. A tap hands the list, the index and the playlist id to
 * PlaylistData before switching screens, so the next screen reads them from there. Creating it
 * also sets ChannelDetailFragment.selectedTab to 1, so the detail screen reopens on this tab.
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

import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.adapters.VideoItemAdapter;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.ChannelPlaylistSearch;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;

public class ChannelPlaylistFragment extends Fragment {

    Context appContext;
    ListView listView;
    public static ArrayList<VideoItem> playlists = new ArrayList<>();
    public static VideoItemAdapter playlistAdapter;
    public static boolean hasMore = true;
    static int pageNumber = 1;
    static int selectedPosition;
    ConnectionChecker networkHelper;
    static String selectedPlaylistId;
    static String channelId;
    static String channelListId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this.getContext();
        ChannelDetailFragment.selectedTab = 1;
        networkHelper = new ConnectionChecker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(appContext).inflate(R.layout.fragment_channelplaylist, container, false);
        // The list view is looked up before the connection check, but the inflated view is dropped
        // when offline.
        listView =(ListView)view.findViewById(R.id.channelplaylistlist);
        if(networkHelper.isConnected()){
            channelId = ChannelDetailFragment.channelId;
            // Reset before loading so that this channel's list does not add to the previous
            // channel's results.
            pageNumber = 1;
            playlists.clear();
            if (channelId != null){
                loadPlaylists(channelId,pageNumber);
            }
            if (ChannelPlaylistSearch.pageToken != null) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            // A view that already has a parent cannot be added to another one, so it is detached
            // before being returned.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
            {
                parent.removeView(view);
            }
        }else {
            view = null;
        }
        return view;
    }

    public void loadPlaylists(String id, int pageNum){
        ChannelPlaylistSearch playListSearch = new ChannelPlaylistSearch(appContext);
        // Results are appended, so page 2 follows page 1 in the same list the adapter holds.
        this.playlists.addAll(playListSearch.loadChannelPlaylists(id,pageNum));
        // Tests the static pageNumber, not pageNum. Both callers set pageNumber before calling
        // (onCreateView resets it to 1 and onScroll increments it), so the two agree.
        if(pageNumber == 1){
            setupListView();
        }else {
            playlistAdapter.notifyDataSetChanged();
        }

    }

    public void setupListView(){
        playlistAdapter = new VideoItemAdapter(appContext, playlists);
        listView.setAdapter(playlistAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen, for example 8 + 4 == 12; each such call
                // with hasMore set fetches the next page.
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;

                if (loadMore) {
                    if(networkHelper.isConnected()){
                        if (hasMore) {
                            pageNumber = pageNumber + 1;
                            loadPlaylists(channelId, pageNumber);
                        }
                    }else {
                        networkHelper.showConnectionError();
                    }
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(networkHelper.isConnected()){
                    MainBaseActivity.listType = "channelactivity";
                    Log.d("activity_check","tag : "+MainBaseActivity.listType);
                    selectedPosition = position;
                    VideoItem item = (VideoItem)listView.getItemAtPosition(position);
                    // channelListId holds the item's getVideoId() value, and selectedPlaylistId
                    // below holds getPlaylistId().
                    channelListId = item.getVideoId();
                    Log.d("dragon","channellistid : "+channelListId);
                    // Swaps in a permissive thread policy, replacing the detection policy set by
                    // HomeFragment and SearchFragment.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    HomeFragment.suppressReload = false;
                    selectedPlaylistId = item.getPlaylistId();
                    // PlaylistData gets a reference to this same list, so pages appended here
                    // later are visible through it.
                    PlaylistData.items = playlists;
                    PlaylistData.index = position;
                    PlaylistData.playlistId = selectedPlaylistId;
                    // Back returns to the channel detail screen because the transaction is added
                    // to the back stack.
                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.maincontainer, new PlaylistFragment()).commit();
                }else {
                    networkHelper.showConnectionError();
                }
            }
        });
    }
}
