/*
 * Lists playlists through MinePlaylistLoader, page by page, when AppPrefs reports a YouTube login,
 * and opens MyPlaylistFragment for a tapped playlist. The loading and adapter methods are static
 * and work on static fields, so they use the context, ConnectionChecker and FragmentManager stored
 * by the latest onCreate, which must run first. The first page builds the adapter and listeners;
 * later pages append to the same list and notify the adapter. The chosen playlist id is handed
 * over through a static field.
 */
package com.belnefen.rsvideoplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.adapters.SmallVideoRowAdapter;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.MinePlaylistLoader;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class MinePlaylistFragment extends Fragment {

    static Context appContext;
    public static ListView playlistList;
    static Object selectedItem;
    static int selectedPosition;

    static FragmentManager fragmentManager;
    public static SmallVideoRowAdapter playlistAdapter;
    /**
     * Static, and held by reference in the adapter; onCreateView and onDestroy both clear it.
     */
    public static ArrayList<VideoItem> playlists = new ArrayList<VideoItem>();
    public static String selectedPlaylistId;
    public static boolean hasMore = true;
    public static int page = 1;

    AppPrefs appPrefs;
    static ConnectionChecker networkHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getContext();
        HomeFragment.selectedTab = 1;
        fragmentManager = getActivity().getSupportFragmentManager();
        networkHelper = new ConnectionChecker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_mineplaylist, container, false);
        playlistList = (ListView) rootView.findViewById(R.id.favourite_playlists);

        // Without a login nothing is loaded and no adapter is set, so the list stays empty.
        if(AppPrefs.isYoutubeLoginCheck(appContext)) {

            // Reset for every new view: coming back from MyPlaylistFragment recreates the view, so
            // the list reloads from page 1 without duplicates.
            page = 1;
            playlists.clear();

            // A failed first load leaves the list empty, and loadPage shows the notice.
            try {
                loadPage(page);
            }catch (NullPointerException e){
            }
        }
        // This runs even without a login and uses whatever token MinePlaylistLoader holds.
        if(MinePlaylistLoader.pageToken != null){
            hasMore = true;
        }else {
            hasMore = false;
        }

        return rootView;
    }


    public static void loadPage(int page) {
        MinePlaylistLoader loader = new MinePlaylistLoader(appContext);
        List<VideoItem> found = loader.loadPlaylists(page);
        // A failed request gives null: the list keeps what it has and the notice is shown.
        if (found == null) {
            networkHelper.showConnectionError();
        } else {
            playlists.addAll(found);
        }

        // Page 1 builds the adapter even after a null result, so an empty list still gets its
        // listeners. The check reads the static field, which equals the parameter in every call
        // shown.
        if (MinePlaylistFragment.page == 1) {
            setupAdapter();
        } else {
            playlistAdapter.notifyDataSetChanged();
        }
    }
    public static void setupAdapter() {
        playlistAdapter = new SmallVideoRowAdapter(appContext, playlists);
        playlistList.setAdapter(playlistAdapter);
        playlistList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With firstVisibleItem 10 and visibleItemCount 10 against 20 rows, lastIndex is
                // 20 and the next page is requested.
                int lastIndex = firstVisibleItem + visibleItemCount;
                if (lastIndex == totalItemCount) {
                    if (networkHelper.isConnected()) {
                        if (hasMore) {
                            // Incremented before loadPage, so pages after the first take the
                            // notify path.
                            page += 1;
                            loadPage(page);
                        }
                    } else {
                        networkHelper.showNoConnection();
                    }
                }
            }
        });
        playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(networkHelper.isConnected()){
                    MainBaseActivity.listType = "mineplaylistactivity";
                    Log.d("activity_check","tag : " + MainBaseActivity.listType);
                    selectedPosition = position;
                    selectedItem = playlistList.getItemAtPosition(position);
                    VideoItem playlistVideoItem = (VideoItem) selectedItem;

                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    // The id is stored in a static field before the transaction commits; this
                    // field is how it leaves this fragment.
                    selectedPlaylistId = playlistVideoItem.getPlaylistId();
                    // Using replace with addToBackStack(null) lets Back restore this list. The
                    // fragment is kept rather than destroyed, so onDestroy does not clear the list
                    // at this point.
                    fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.maincontainer, new MyPlaylistFragment()).commit();
                }else{
                    networkHelper.showNoConnection();
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared list only when the fragment itself is destroyed.
        playlists.clear();
    }
}
