package com.belnefen.rsvideoplayer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belnefen.rsvideoplayer.ExoPlayerActivity;
import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.adapters.VideoCardAdapter;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.PlaylistItemLoader;
import com.belnefen.rsvideoplayer.youtube.PlaylistManager;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the videos of the playlist selected in MinePlaylistFragment. Buttons rename or delete that
 * playlist, and a long press removes one video from it. List, paging and selection state is
 * static, so every instance shares it, and it is reset each time the view is created.
 */
public class MyPlaylistFragment extends Fragment {

    public static Context appContext;
    public static MinePlaylistFragment playlistState;

    static ListView playlistView;
    public static VideoCardAdapter videoAdapter;

    static String currentPlaylistId;
    static String selectedVideoId;
    static String selectedItemId;
    public static int selectedPosition;
    static Object selectedItem;

    String newPlaylistTitle;
    public static ArrayList<VideoItem> videos = new ArrayList<VideoItem>();

    ImageView thumbnailView;
    TextView titleView;
    TextView descriptionView;
    ProgressBar progressBar;
    Button updateButton;
    Button deleteButton;

    MainBaseActivity mainActivity;
    ConnectionChecker connection;

    // paging and loading state
    static int pageNumber = 1;
    public static boolean hasMore = true;
    public static boolean loading;

    public ExoPlayerActivity playerActivity = new ExoPlayerActivity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the host activity, which starts playback
        mainActivity = (MainBaseActivity) getActivity();
        appContext = this.getContext();

        // set the current tab
        SearchFragment.selectedTab = 2;
        MainBaseActivity.currentScreen = "m_playlist";

        // connection checker
        connection = new ConnectionChecker(getActivity());
        playlistState = new MinePlaylistFragment();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_m_playlistitem, container, false);

        titleView = (TextView) rootView.findViewById(R.id.playlist_title);
        descriptionView = (TextView) rootView.findViewById(R.id.playlist_des);
        thumbnailView = (ImageView) rootView.findViewById(R.id.playlist_img);

        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        updateButton = (Button) rootView.findViewById(R.id.listupdate);

        // check connection status
        if (connection.isConnected()) {

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (connection.isConnected()) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
                        dialog.setTitle(getString(R.string.playlist_updatetitle));
                        dialog.setMessage(getString(R.string.playlist_insert_name)).setCancelable(false);

                        final EditText nameInput = new EditText(appContext);

                        // filling in the dialog input with the current name
                        if (titleView.getText() != null) {
                            nameInput.setText(titleView.getText());
                        }
                        dialog.setView(nameInput);

                        dialog.setPositiveButton(getString(R.string.OK),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        // An empty name sends nothing and only shows a toast; the
                                        // dialog still closes.
                                        if (nameInput.getText().toString() != null && nameInput.getText().length() > 0) {

                                            // Kept in a field because RenamePlaylistTask reads it
                                            // later, on its background thread.
                                            newPlaylistTitle = nameInput.getText().toString();
                                            new RenamePlaylistTask().execute();

                                        } else {
                                            Toast.makeText(appContext, getString(R.string.playlist_insert_name_none), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                        dialog.setNegativeButton(getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog dialogBox = dialog.create();

                        dialogBox.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialogBox.show();

                    } else {
                        connection.showConnectionError();
                    }


                }
            });

            deleteButton = (Button) rootView.findViewById(R.id.listdelete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (connection.isConnected()) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
                        dialog.setTitle(getString(R.string.playlist_deletetitle));
                        dialog.setMessage(getString(R.string.playlist_delete_message)).setCancelable(false)
                                .setPositiveButton(getString(R.string.OK),
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int id) {

                                                // Runs only after confirmation; the task also
                                                // replaces this screen with HomeFragment.
                                                new DeletePlaylistTask().execute();
                                            }


                                        }).setNegativeButton(getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        final AlertDialog alertDialog = dialog.create();
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        alertDialog.show();
                    } else {
                        connection.showConnectionError();
                    }


                }
            });

            // If selectedPosition is outside the mine playlist list, for example when that list is
            // empty, the header stays blank and the rest of the screen is still set up.
            try {

                titleView.setText(playlistState.playlists.get(playlistState.selectedPosition).getTitle());
                descriptionView.setText(playlistState.playlists.get(playlistState.selectedPosition).getChannelTitle());

                Glide.with(appContext)
                        .load(playlistState.playlists.get(playlistState.selectedPosition).getThumbnailUrl())
                        .placeholder(R.drawable.loading_thumbnail)
                        .error(R.drawable.no_thumbnail)
                        .into(thumbnailView);

            } catch (IndexOutOfBoundsException e) {

            }

            updateButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);

            playlistView = (ListView) rootView.findViewById(R.id.PlaylistView);

            // take the playlist id selected in the mine playlist list
            currentPlaylistId = playlistState.selectedPlaylistId;
            // Reset before loading. loadPage only builds a new adapter when pageNumber is 1, and
            // clearing keeps videos from a previously opened playlist out of this one.
            pageNumber = 1;
            videos.clear();

            // load the playlist items when an id exists
            if (currentPlaylistId != null) {
                // loadItems returns its list directly, so this first page is already in videos
                // before hasMore is computed below.
                loadPage(currentPlaylistId, pageNumber);
            }

            // check if the last loaded page still had results
            if (PlaylistItemLoader.pageToken != null) {
                hasMore = true;
            } else {
                hasMore = false;
            }

        } else {
            connection.showConnectionError();
            // A null view leaves the fragment with no content; only the connection error is shown.
            rootView = null;
        }

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads a page of playlist items and adds them to the list
     */
    public void loadPage(String playlistId, int page) {

        // fetch the items for the requested page
        PlaylistItemLoader loader = new PlaylistItemLoader(appContext);

        // add the videos from what the loader returned
        videos.addAll(loader.loadItems(playlistId, page));

        // if it's the first run, we can update the whole listview
        if (pageNumber == 1) {
            // The branch tests the pageNumber field, not the page argument, so callers set
            // pageNumber before calling. 1 builds a fresh adapter; anything higher only notifies
            // the existing one.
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

        // The adapter wraps the shared videos list itself, so later addAll calls followed by
        // notifyDataSetChanged show up without a new adapter.
        videoAdapter = new VideoCardAdapter(appContext, videos);
        playlistView.setAdapter(videoAdapter);

        // setting up the endless scroll
        playlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True whenever the last row is visible, including when all rows fit on screen.
                // Each such callback with hasMore set advances pageNumber and loads one more page
                // synchronously on the UI thread.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {

                    // check connection status
                    if (connection.isConnected()) {

                        // after hitting the bottom of the list, check if we still have results
                        if (hasMore) {

                            // the user reached the bottom of the current loaded list, load more now
                            pageNumber++;
                            loadPage(playlistId, pageNumber);
                        }

                    } else {
                        connection.showConnectionError();
                    }

                }
            }


        });

        // get the video data when clicking list items
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {

                if (connection.isConnected()) {

                    // flag the video to be refreshed
                    playerActivity.needsReload = true;

                    // since we are changing video items, reset the conditions
                    mainActivity.isPlayerActive = false;
                    playerActivity.leftForBackground = false;
                    mainActivity.listType = "mineplaylist";
                    selectedPosition = listPosition;

                    // getting the video id from the selected item in the list
                    selectedItem = playlistView.getItemAtPosition(listPosition);
                    // Items from PlaylistItemLoader are played by getSourceId();
                    // PlaylistVideoFragment uses getVideoId() for its items.
                    selectedVideoId = ((VideoItem) selectedItem).getSourceId();

                    Log.d("dragon", "playlistvideoid : " + selectedVideoId);

                    // allow network access on the main thread
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    // The permissive policy stays on the main thread after this click, not just
                    // for playVideo.
                    StrictMode.setThreadPolicy(policy);

                    // reset the home reload flag
                    HomeFragment.suppressReload = false;

                    // start playback of the selected video
                    mainActivity.playVideo(selectedVideoId);

                } else {
                    connection.showConnectionError();
                }

            }
        });

        // allow for playlist item delete on the list
        playlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (connection.isConnected()) {

                    // retrieve the id from the selected item
                    selectedItemId = ((VideoItem) playlistView.getItemAtPosition(position)).getItemId();

                    Log.d("playlistitemid", "id : " + selectedItemId);

                    // show a confirmation dialog
                    AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
                    dialog.setTitle(getString(R.string.playlistitem_deletetitle));
                    dialog.setMessage(getString(R.string.playlistitem_delete_message)).setCancelable(false)
                            .setPositiveButton(getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {

                                            try {

                                                // After a removal the list is cleared and pageNumber
                                                // set to 1 before reloading, so loadPage rebuilds
                                                // the adapter from page one. If the removal throws,
                                                // the list stays as it was and the dialog still
                                                // closes.
                                                PlaylistManager.removePlaylistItem(selectedItemId);

                                                videos.clear();
                                                pageNumber = 1;
                                                loadPage(currentPlaylistId, pageNumber);

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(getString(R.string.Cancel),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                    return true;
                } else {
                    connection.showConnectionError();
                    // false reports the long press as not consumed.
                    return false;
                }

            }

        });


    }

    //----------------------------------------------------
    // AsyncTask Classes
    //----------------------------------------------------

    // AsyncTask for renaming the Playlist
    public class RenamePlaylistTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show the progressbar to indicate something's going on
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {

            try {

                // newPlaylistTitle was set by the rename dialog just before execute().
                PlaylistManager.renamePlaylist(newPlaylistTitle);

                // reset the mine playlist
                playlistState.page = 1;

                // clear the current loaded datasets
                playlistState.playlists.clear();

                // because of the above reset, we manually need to reload the page
                playlistState.loadPage(playlistState.page);


            } catch (IOException e) {
                // On failure the reload is skipped, but onPostExecute still runs.
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Object param) {
            super.onPostExecute(param);

            // once finished with the loading, we hide the progressbar again
            progressBar.setVisibility(View.GONE);

            // update the title box texts
            titleView.setText(playlistState.playlists.get(playlistState.selectedPosition).getTitle());

            // finally, refresh the list as we have new data
            playlistState.playlistAdapter.notifyDataSetChanged();
        }
    }

    // AsyncTask for deleting the Playlist
    public class DeletePlaylistTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show the progressbar to indicate something's going on
            progressBar.setVisibility(View.VISIBLE);

            // block touches while deleting and mark the fragment as loading
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loading = true;

        }

        @Override
        protected Object doInBackground(Object... params) {

            try {

                // Deletes the playlist this screen opened, taken from currentPlaylistId in
                // onCreateView.
                PlaylistManager.deletePlaylist(currentPlaylistId);

                // reset the mine playlist
                playlistState.playlists.clear();

                // because of the above reset, we manually need to reload the page
                playlistState.page = 1;
                playlistState.loadPage(playlistState.page);

            } catch (IOException e) {
                e.printStackTrace();
                // A failed delete stays on this screen, and onPostExecute says so.
                return e;
            }

            // Runs once the delete succeeded, replacing this screen with HomeFragment on the back
            // stack.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null).replace(R.id.maincontainer, new HomeFragment()).commit();

            return null;
        }

        @Override
        protected void onPostExecute(Object param) {
            super.onPostExecute(param);

            // once finished with the loading, we hide the progressbar again
            progressBar.setVisibility(View.GONE);
            if (param instanceof IOException) {
                Toast.makeText(appContext, "Could not delete the playlist", Toast.LENGTH_SHORT).show();
            }

            // finally, refresh the list as we have new data
            playlistState.playlistAdapter.notifyDataSetChanged();

            // allow touches again
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loading = false;
        }
    }
}
