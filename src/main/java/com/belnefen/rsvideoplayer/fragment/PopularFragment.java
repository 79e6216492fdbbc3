/*
 * Shows a paged list of popular videos and plays the one the user taps. onCreateView resets the
 * page to 1, empties the shared list and calls loadPage. loadPage fetches one page through
 * PopularVideos and appends it, then builds a new adapter for page 1 or refreshes the existing one
 * for later pages. The scroll listener that setUpAdapter installs asks for the next page whenever
 * the last row is visible and hasMore is true. All list state is static, so every instance and
 * both listeners share one list, adapter, page counter and selection.
 */
package com.belnefen.rsvideoplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnefen.rsvideoplayer.ExoPlayerActivity;
import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.adapters.VideoMetaAdapter;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.PopularVideos;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class PopularFragment extends Fragment {

    /**
     * Set in onCreate and used by the click listener for playVideo, so it refers to the activity
     * of the most recently created instance.
     */
    static MainBaseActivity activity;

    public static ListView popularListView;
    public static Context context;
    public static VideoMetaAdapter adapter;
    /**
     * Page counter handed to loadPage. It is reset to 1 on each view creation, and the scroll
     * listener increments it before each further request.
     */
    public static int page = 1;

    public static ArrayList<VideoItem> popularItems = new ArrayList<>();
    /**
     * Decides whether reaching the bottom asks for another page. It is assigned only in
     * onCreateView, after the first page has loaded.
     */
    public static boolean hasMore = true;

    public static String selectedVideoId;
    public static int selectedPosition;
    static Object selectedItem;

    private static ConnectionChecker connectionChecker;

    public PopularFragment() {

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
        // LayoutInflater.from is static, so this inflates with the stored context rather than
        // through the inflater that was passed in.
        View rootView = inflater.from(context).inflate(R.layout.fragment_pop, container, false);

        popularListView = (ListView) rootView.findViewById(R.id.poplist);

        // With no connection nothing is loaded and the method returns a null view, so the fragment
        // has no layout.
        if(connectionChecker.isConnected()){
        page = 1;
        // popularItems is static, so it would still hold rows from an earlier view if it were not
        // emptied before the first page.
        popularItems.clear();
        loadPage(page);
                // hasMore follows PopularVideos.nextPageToken as it stands after the first load:
                // non-null allows more pages, and null stops the scroll listener from asking.
                if(PopularVideos.nextPageToken != null){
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
     * Page 1 always builds a fresh adapter over the same static list, while any other page only
     * notifies the existing one, so setUpAdapter must already have run before a later page is
     * requested.
     */
    public static void loadPage(int page) {
        PopularVideos popularVideos = new PopularVideos(context);
        List<VideoItem> found = popularVideos.loadPopularVideos(page);
        // A failed request gives null: the list keeps what it has and the notice is shown.
        if (found == null) {
            connectionChecker.showNoConnection();
        } else {
            popularItems.addAll(found);
        }
        if(page == 1){
            setUpAdapter();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public static void setUpAdapter() {
        adapter = new VideoMetaAdapter(context, popularItems);
        popularListView.setAdapter(adapter);
        popularListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The sum equals the total when the last row is on screen: rows 10 to 19 visible
                // out of 20 gives 10 + 10 == 20. An empty list also matches, since 0 + 0 == 0.
                // This callback can fire repeatedly while the condition holds, and each time
                // hasMore is true the page advances and loads again.
                if(firstVisibleItem + visibleItemCount == totalItemCount){
                    if(connectionChecker.isConnected()) {
                        if (hasMore) {
                            page++;
                            loadPage(page);
                        }
                    } else {
                        connectionChecker.showNoConnection();
                    }
                }
            }
        });
        popularListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(connectionChecker.isConnected()) {
                    // The static flags and listType are written first and playVideo is called
                    // last; listType marks this list as the source of the selection.
                    ExoPlayerActivity.leftForBackground = false;
                    ExoPlayerActivity.needsReload = true;
                    MainBaseActivity.isPlayerActive = false;
                    MainBaseActivity.listType = "poplist";
                    selectedPosition = position;
                    selectedItem = popularListView.getItemAtPosition(selectedPosition);
                    VideoItem videoItem = (VideoItem) selectedItem;
                    selectedVideoId = videoItem.getVideoId();
                    // A permit-all thread policy turns off StrictMode checks on this thread, so
                    // work done on it afterwards is not flagged.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    activity.playVideo(selectedVideoId);
                } else {
                    connectionChecker.showNoConnection();
                }
            }
        });
    }
}
