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
import com.belnefen.rsvideoplayer.adapters.VideoGridAdapter;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.PlaylistFetcher;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the videos of the playlist picked in PlaylistSearchFragment, with its title, channel and
 * thumbnail in the header, and loads further pages as the user scrolls. Paging and list state is
 * static and reset each time the view is created.
 */
public class PlaylistVideoFragment extends Fragment {

    public static Context appContext;
    static ListView videoListView;
    public static VideoGridAdapter videoAdapter;

    public static PlaylistSearchFragment playlistFragment;

    static String playlistId;
    static String selectedVideoId;
    public static int selectedPosition;
    static Object selectedItem;
    public static ArrayList<VideoItem> videos = new ArrayList<VideoItem>();

    ImageView thumbnailView;
    TextView titleView;
    TextView descriptionView;

    MainBaseActivity mainActivity;
    ConnectionChecker connection;

    // paging state
    static int pageNumber = 1;
    public static boolean hasMore = true;

    ExoPlayerActivity playerActivity = new ExoPlayerActivity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the host activity, which starts playback
        mainActivity = (MainBaseActivity) getActivity();
        appContext = getContext();

        // set the current tab
        SearchFragment.selectedTab = 2;
        MainBaseActivity.currentScreen  = "playlist";

        connection = new ConnectionChecker(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_playlistitem, container, false);

        titleView = (TextView) rootView.findViewById(R.id.playlist_title);
        descriptionView = (TextView) rootView.findViewById(R.id.playlist_des);
        thumbnailView = (ImageView) rootView.findViewById(R.id.playlist_img);

        if (connection.isConnected()) {

            // An out-of-range selectedIndex, such as one into an empty playlists list, leaves the
            // header blank without stopping the list setup.
            try {

                titleView.setText(playlistFragment.playlists.get(playlistFragment.selectedIndex).getTitle());
                descriptionView.setText(playlistFragment.playlists.get(playlistFragment.selectedIndex).getChannelTitle());

                Glide.with(appContext)
                        .load(playlistFragment.playlists.get(playlistFragment.selectedIndex).getThumbnailUrl())
                        .placeholder(R.drawable.loading_thumbnail)
                        .error(R.drawable.no_thumbnail)
                        .into(thumbnailView);

            } catch (IndexOutOfBoundsException e) {

            }

            videoListView = (ListView) rootView.findViewById(R.id.PlaylistView);

            // take the playlist id selected in the playlist search
            playlistId = playlistFragment.selectedPlaylistId;
            // Reset before loading, so loadPage builds a fresh adapter and no videos from an
            // earlier playlist remain.
            pageNumber = 1;
            videos.clear();

            // load the playlist videos when an id exists
            if (playlistId != null) {
                loadPage(playlistId, pageNumber);
            }

            // check if the last loaded page still had results
            if (PlaylistFetcher.nextPageToken != null) {
                hasMore = true;
            } else {
                hasMore = false;
            }

        } else {
            connection.showConnectionError();
            rootView = null;
        }

        return rootView;

    }

    /**
     * Loads a page of the playlist's videos and adds them to the list
     */
    public void loadPage(String playlistId, int page) {

        // fetch the videos for the requested page
        PlaylistFetcher loader = new PlaylistFetcher(appContext);

        // add the videos from what the loader returned
        List<VideoItem> found = loader.loadPlaylistItems(this.playlistId, page);
        // A failed request gives null: the list keeps what it has and the notice is shown.
        if (found == null) {
            connection.showConnectionError();
        } else {
            videos.addAll(found);
        }

        // if it's the first run, we can update the whole listview
        if (pageNumber == 1) {
            // The fetch uses the static playlistId field, not the argument; both callers pass that
            // same field. The branch tests the pageNumber field, so callers set it before calling.
            setupList(playlistId);
        } else {

            // since the data already exists in the adapter, we just update the view since the data exists
            videoAdapter.notifyDataSetChanged();
        }


    }

    /**
     * THis method sets up the video listview contents
     */
    public void setupList(final String playlistId) {

        // Wraps the shared videos list, so appended pages show up through notifyDataSetChanged.
        videoAdapter = new VideoGridAdapter(appContext, videos);

        videoListView.setAdapter(videoAdapter);

        // setting up the endless scroll
        videoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True whenever the last row is visible, including when all rows fit on screen.
                // Each such callback with hasMore set loads one more page on the UI thread.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {

                    // check connection status
                    if (connection.isConnected()) {

                        // after hitting the bottom of the list, check if we still have results
                        if (hasMore) {

                            // the user reached the bottom of the current loaded list, load more now
                            pageNumber++;
                            Log.d("testcount", "count : " + pageNumber);
                            loadPage(playlistId, pageNumber);
                        }
                    } else {
                        connection.showConnectionError();
                    }

                }
            }


        });

        // get the video data when clicking list items
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {

                if (connection.isConnected()) {

                    // flag the video to be refreshed
                    playerActivity.needsReload = true;

                    // since we are changing video items, reset the conditions
                    mainActivity.isPlayerActive = false;
                    playerActivity.leftForBackground = false;
                    mainActivity.listType = "playlist";
                    selectedPosition = listPosition;

                    // getting the video id from the selected item in the list
                    PlaylistVideoFragment.selectedItem = videoListView.getItemAtPosition(listPosition);
                    // Items from PlaylistFetcher are played by getVideoId(); MyPlaylistFragment
                    // uses getSourceId() for its items.
                    PlaylistVideoFragment.selectedVideoId = ((VideoItem) PlaylistVideoFragment.selectedItem).getVideoId();

                    Log.d("dragon", "playlistvideoid : " + selectedVideoId);

                    // allow network access on the main thread
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    // The permissive policy stays on the main thread after this click, not just
                    // for playVideo.
                    StrictMode.setThreadPolicy(policy);

                    // reset the home reload flag
                    HomeFragment.suppressReload = false;

                    // start playback of the selected video
                    mainActivity.playVideo(PlaylistVideoFragment.selectedVideoId);

                } else {
                    connection.showConnectionError();
                }

            }
        });
    }
}
