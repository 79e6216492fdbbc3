/*
 * Runs the channel search for the current query and shows the results in a list that fetches
 * further pages as the user scrolls to the end. Most state is static and shared:
 * ChannelDetailFragment reads the result list, page counter and selected position. The query comes
 * from MainBaseActivity.searchQuery and the sort order from SearchFragment.searchOrder.
 * onCreateView must run first, because it fetches page 1, and that call builds the adapter and
 * listeners that later pages rely on. Tapping a row records the channel and opens
 * ChannelDetailFragment in the main container.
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
import com.belnefen.rsvideoplayer.adapters.VideoEntryAdapter;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.ChannelSearch;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends Fragment {

    public static String viewTag = "channel";
    static  Context appContext;
    static SearchFragment searchFragment;
    public static String channelId;
    static ListView channelListView;
    static int selectedPosition;
    private static int pageNumber = 1;
    ConnectionChecker networkHelper;
    public static ArrayList<VideoItem> channels = new ArrayList<>();
    public static VideoEntryAdapter channelAdapter;
    static String channelQuery;
    public static boolean hasNextPage = true;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.appContext = this.getContext();
        networkHelper = new ConnectionChecker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(appContext).inflate(R.layout.fragment_channel, container, false);
        view.setTag(ChannelFragment.viewTag);
        // With no connection the fragment returns no view at all and leaves the previous results
        // untouched.
        if (networkHelper.isConnected()) {
            channelListView = (ListView) view.findViewById(R.id.channellist);
            channelQuery = MainBaseActivity.searchQuery;
            // The counter and the list are reset so that a new query starts from page 1 instead of
            // adding to the last search.
            pageNumber = 1;
            this.channels.clear();
            if (channelQuery != null) {
                loadChannels(channelQuery, pageNumber);
            }
            // Read after the first load, so it reflects the token left by that search.
            if (ChannelSearch.nextPageToken != null) {
                hasNextPage = true;
            } else {
                hasNextPage = false;
            }
            return view;
        } else {
            return null;
        }
    }

    /**
     * Page 1 creates the adapter and listeners; a later page only notifies the existing adapter,
     * so page 1 must have been loaded first.
     */
    public void loadChannels(String query, int pageNum) {
        ChannelSearch searchChannel = new ChannelSearch(appContext);
        String orderBy = searchFragment.searchOrder;
        List<VideoItem> found = searchChannel.searchChannels(query, orderBy, pageNum);
        // A failed request gives null: the list keeps what it has and the notice is shown.
        if (found == null) {
            networkHelper.showConnectionError();
        } else {
            this.channels.addAll(found);
        }
        // On page 1, setupListView still runs when the fetch failed, leaving an empty list with
        // working listeners.
        if (pageNum == 1) {
            setupListView();
        } else {
            channelAdapter.notifyDataSetChanged();
        }
    }

    public void setupListView() {
        channelAdapter = new VideoEntryAdapter(appContext, channels);
        channelListView.setAdapter(channelAdapter);
        channelListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible: for example, first row 10 plus 5 visible rows
                // equals 15 in total. An empty list also matches, since 0 + 0 == 0.
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;

                if (loadMore) {
                    if (networkHelper.isConnected()) {
                        if (hasNextPage) {
                            pageNumber = pageNumber + 1;
                            loadChannels(channelQuery, pageNumber);
                        }
                    } else {
                        networkHelper.showConnectionError();
                    }
                }

            }
        });
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (networkHelper.isConnected()) {
                    // selectedPosition and channelId must be set before the transaction, because
                    // ChannelDetailFragment reads both from these static fields when it builds its
                    // view.
                    selectedPosition = position;
                    VideoItem item = (VideoItem) channelListView.getItemAtPosition(position);
                    Log.d("dragon_id", "channelid : " + channelId);
                    // Replaces the thread policy with one that permits everything, in place of the
                    // detection policy set by HomeFragment and SearchFragment.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    HomeFragment.suppressReload = false;
                    channelId = item.getChannelId();
                    // Added to the back stack so that Back returns to the search results.
                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.maincontainer, new ChannelDetailFragment()).commit();
                } else {
                    networkHelper.showConnectionError();
                }
            }
        });
    }
}
