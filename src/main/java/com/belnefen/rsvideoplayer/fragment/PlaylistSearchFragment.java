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
import com.belnefen.rsvideoplayer.adapters.VideoSummaryAdapter;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.PlaylistSearch;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists playlists found for MainBaseActivity.searchQuery and loads further pages as the user
 * scrolls. Tapping one opens PlaylistVideoFragment, which reads playlists, selectedIndex and
 * selectedPlaylistId from here.
 */
public class PlaylistSearchFragment extends Fragment {

    // GUI
    public static VideoSummaryAdapter playlistAdapter;
    static ListView listView;
    static SearchFragment searchFragment;
    static Context appContext;
    public static String tagName = "playlist";

    // list of loaded playlists
    public static ArrayList<VideoItem> playlists = new ArrayList<VideoItem>();

    static int selectedIndex;
    static String playlistQuery;
    public static String selectedPlaylistId;
    ConnectionChecker connection;

    // paging state
    private static int pageNumber = 1;
    public static boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = this.getContext();
        connection = new ConnectionChecker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = LayoutInflater.from(appContext).inflate(R.layout.fragment_playlist, container, false);

        rootView.setTag(tagName);
        listView = (ListView) rootView.findViewById(R.id.playlistlist);

        // only do the actual search when we have a valid internet connection
        if (connection.isConnected()) {

            // take the current search query
            playlistQuery = MainBaseActivity.searchQuery;
            // Reset per view, so a new query starts at page one with an empty list.
            pageNumber = 1;
            playlists.clear();

            // search for playlists when a query exists
            if (playlistQuery != null) {
                // searchPlaylists returns its results directly, so the first page is loaded before
                // hasMore is read below. The search order comes from searchFragment.
                loadPage(playlistQuery, pageNumber);
            }

            // check if the last loaded page still had results
            if (PlaylistSearch.nextPageToken != null) {
                hasMore = true;
            } else {
                hasMore = false;
            }

        } else {
            // Offline gives a null view and, unlike the two playlist video screens, no connection
            // error message.
            rootView = null;
        }

        return rootView;

    }

    /**
     * Loads a page of search results and adds them to the list
     */
    public void loadPage(String queryWord, int page) {

        // fetch the results for the requested page
        PlaylistSearch playlistParser = new PlaylistSearch(appContext);

        // add the playlists from what the search returned
        List<VideoItem> found = playlistParser.searchPlaylists(queryWord, searchFragment.searchOrder, page);
        // A failed request gives null: the list keeps what it has and the notice is shown.
        if (found == null) {
            connection.showConnectionError();
        } else {
            playlists.addAll(found);
        }

        // if it's the first run, we can update the whole listview
        if (page == 1) {
            // Here the test uses the page argument, so a call with page 1 always replaces the
            // adapter and the list's listeners.
            setupList();
        } else {

            // since the data already exists in the adapter, we just update the view since the data exists
            playlistAdapter.notifyDataSetChanged();
        }

    }

    /**
     * THis method sets up the video listview contents
     */
    public void setupList() {

        playlistAdapter = new VideoSummaryAdapter(appContext, playlists);
        listView.setAdapter(playlistAdapter);

        // setting up the endless scroll
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {

                    // check connection status
                    if (connection.isConnected()) {

                        // after hitting the bottom of the list, check if we still have results
                        if (hasMore) {

                            // the user reached the bottom of the current loaded list, load more now
                            pageNumber++;
                            loadPage(playlistQuery, pageNumber);

                        }
                    } else {
                        connection.showConnectionError();
                    }

                }
            }


        });

        // open the playlist when clicking list items
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {

                // check connection status
                if (connection.isConnected()) {

                    MainBaseActivity.listType = "playlistactivity";
                    Log.d("activity_check", "tag : " + MainBaseActivity.listType);

                    MainBaseActivity.currentScreen = "playlist";
                    selectedIndex = listPosition;

                    // getting the selected playlist item
                    VideoItem selectedItem = (VideoItem) PlaylistSearchFragment.listView.getItemAtPosition(listPosition);

                    // Logged before the assignment below, so this shows the previous selection.
                    Log.d("dragon_id", "playlistid : " + selectedPlaylistId);

                    // allow network access on the main thread
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    // reset the home reload flag
                    HomeFragment.suppressReload = false;

                    // Set before the transaction, because PlaylistVideoFragment reads
                    // selectedPlaylistId in onCreateView to choose what to load.
                    selectedPlaylistId = selectedItem.getPlaylistId();

                    // open the playlist's videos
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .addToBackStack(null).replace(R.id.maincontainer, new PlaylistVideoFragment()).commit();

                } else {
                    connection.showConnectionError();
                }

            }
        });


    }


}
