/*
 * Shows one playlist: a header with the title, channel title and thumbnail of the entry that
 * playlistData points at, and below it the playlist's videos, loaded page by page through
 * PlaylistLoader. onCreate stores the activity, context and ConnectionChecker and marks the screen
 * as current. onCreateView fills the header and loads the first page, which builds the adapter and
 * listeners. Scrolling to the end appends further pages to the shared static list, and tapping a
 * row plays its embed id through MainBaseActivity; while offline, no view is created.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnefen.rsvideoplayer.ExoPlayerActivity;
import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.adapters.VideoRowAdapter;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.PlaylistLoader;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment {
    MainBaseActivity activity;
    ExoPlayerActivity player = new ExoPlayerActivity();
    /**
     * Must be set by the caller before onCreateView; its items and index choose the header entry.
     */
    public PlaylistData playlistData;

    public static Context appContext;
    public static int selectedPosition ;
    public VideoRowAdapter adapter;

    static Object selectedItem;
    static String playlistId;
    static String currentVideoId;
    /**
     * Static list shared by all instances and held by reference in the adapter, so appended items
     * show after notifyDataSetChanged.
     */
    public static ArrayList<VideoItem> playlistItems = new ArrayList<VideoItem>();
    public static boolean hasMore = true;

    static ListView playlistView;
    TextView titleView, descriptionView;
    ImageView thumbnail;

    static int page = 1;
    ConnectionChecker networkHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainBaseActivity) getActivity();
        appContext = getContext();
        // Records tab 2 on SearchFragment and "c_playlist" as the current screen in shared static
        // fields.
        SearchFragment.selectedTab = 2;
        MainBaseActivity.currentScreen = "c_playlist";

        networkHelper = new ConnectionChecker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_c_playlistitem, container, false);

        titleView = (TextView) v.findViewById(R.id.playlist_title);
        descriptionView = (TextView) v.findViewById(R.id.playlist_des);
        thumbnail = (ImageView) v.findViewById(R.id.playlist_img);

        if (networkHelper.isConnected()) {

            try {
                // Only an IndexOutOfBoundsException is caught, which leaves the header texts and
                // image unset.
                titleView.setText(playlistData.items.get(playlistData.index).getTitle());
                descriptionView.setText(playlistData.items.get(playlistData.index).getChannelTitle());
                // Glide shows loading_thumbnail while the image is fetched and no_thumbnail if the
                // load fails.
                Glide.with(appContext).load(playlistData.items.get(playlistData.index).getThumbnailUrl())
                        .placeholder(R.drawable.loading_thumbnail)
                        .error(R.drawable.no_thumbnail)
                        .into(thumbnail);
            } catch (IndexOutOfBoundsException e) {

            }

            playlistView = (ListView) v.findViewById(R.id.PlaylistView);

            // The id comes from the static PlaylistData.playlistId, not from playlistData; a null
            // id skips loading and leaves the list without an adapter.
            playlistId = PlaylistData.playlistId;
            page = 1;
            playlistItems.clear();

            if (playlistId != null) {
                loadPage(playlistId, page);
            }

            // Read after the first load, so it reflects the token that PlaylistLoader holds at
            // that point.
            if (PlaylistLoader.pageToken != null) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        } else {
            networkHelper.showNoConnection();
            v = null;
        }

        return v;
    }

    public void loadPage(final String playlistId, int page) {
        PlaylistLoader loader = new PlaylistLoader(appContext);
        List<VideoItem> found = loader.loadPage(playlistId, page);
        // A failed request gives null: the list keeps what it has and the notice is shown.
        if (found == null) {
            networkHelper.showNoConnection();
        } else {
            playlistItems.addAll(found);
        }

        // Reads the static page, which equals the parameter in every call shown. Page 1 builds the
        // adapter even when the request failed, so the listeners are still attached.
        if (PlaylistFragment.page == 1) {
            setupAdapter(playlistId);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setupAdapter(final String playlistId) {
        adapter = new VideoRowAdapter(appContext, playlistItems);
        playlistView.setAdapter(adapter);
        playlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 30 and visibleItemCount 10 with 40 rows give
                // lastIndex 40, so page goes up by one and the next page loads; an empty list
                // matches too.
                int lastIndex = firstVisibleItem + visibleItemCount;
                if (lastIndex == totalItemCount) {
                    if (networkHelper.isConnected()) {
                        if (hasMore) {
                            // Incremented before loadPage, so pages after the first only notify
                            // the adapter.
                            page += 1;
                            loadPage(playlistId, page);
                        }
                    } else {
                        networkHelper.showNoConnection();
                    }

                }
            }
        });
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (networkHelper.isConnected()) {

                    // Static flags on the activity and player are set before playVideo; listType
                    // and selectedPosition record which list and row the video came from.
                    MainBaseActivity.listType = "channelplaylist";
                    MainBaseActivity.isPlayerActive = false;
                    ExoPlayerActivity.needsReload = true;
                    ExoPlayerActivity.leftForBackground = false;

                    selectedPosition = position;
                    selectedItem = playlistView.getItemAtPosition(position);
                    VideoItem playlistVideoItem = (VideoItem) selectedItem;

                    // This list passes the embed id, not getVideoId, to playVideo.
                    currentVideoId = playlistVideoItem.getEmbedId();

                    Log.d("dragon", "playlistvideoid : " + currentVideoId);
                    // Replaces the main thread's StrictMode policy with one that permits every
                    // operation.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    HomeFragment.suppressReload = false;

                    activity.playVideo(currentVideoId);

                } else {
                    networkHelper.showNoConnection();
                }
            }
        });
    }
}
