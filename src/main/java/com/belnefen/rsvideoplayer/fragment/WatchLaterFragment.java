/*
 * Lists the videos stored in the FAVORITE collection of AppContextManager, plays a tapped one, and
 * deletes one after a confirmed long press. The static watchLaterItems list is a copy of that
 * collection. It is filled in onCreateView, rebuilt in onResume and rebuilt again after each
 * delete, and the adapter is notified each time. Creating the fragment also writes
 * HomeFragment.selectedTab and MainBaseActivity.currentScreen.
 */
package com.belnefen.rsvideoplayer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnefen.rsvideoplayer.ExoPlayerActivity;
import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.adapters.VideoPosterAdapter;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;

public class WatchLaterFragment extends Fragment {

    MainBaseActivity activity;

    public static ListView watchLaterList;
    Context context;
    public static VideoPosterAdapter adapter;

    public static ArrayList<VideoItem> watchLaterItems = new ArrayList<>();

    Object selectedItem;
    public static int selectedPosition;
    String selectedVideoId;

    ConnectionChecker connectionChecker;

    public WatchLaterFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getContext();
        activity = (MainBaseActivity) getActivity();

        // These shared statics mark tab 1 and the watch-later screen as current as soon as the
        // fragment is created, before any view exists.
        HomeFragment.selectedTab = 1;
        MainBaseActivity.currentScreen = "watchlater";
        connectionChecker = new ConnectionChecker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_watchlater, container, false);
        watchLaterList = (ListView) rootView.findViewById(R.id.watchlater_list);

        // The adapter and both listeners are installed only if reading the collection succeeds; an
        // exception leaves the list without an adapter or listeners.
        try {
            // The items are added without clearing first; onResume runs after view creation and
            // replaces the contents with the collection again, so rows do not appear twice.
            watchLaterItems.addAll(AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.FAVORITE).getItems());
            setUpAdapter();
            setUpLongClick();
        } catch (Exception e){

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing and refilling keeps the copy equal to the collection each time the screen
        // returns, including changes made elsewhere.
        watchLaterItems.clear();
        watchLaterItems.addAll(AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.FAVORITE).getItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter wraps the same static list object, so refilling that list in place and notifying
     * is enough; the list itself is never replaced.
     */
    private void setUpAdapter() {
        adapter = new VideoPosterAdapter(context, watchLaterItems);
        watchLaterList.setAdapter(adapter);

        setUpItemClick();
    }

    void setUpItemClick(){
        watchLaterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(connectionChecker.isConnected()) {
                    ExoPlayerActivity.leftForBackground = false;
                    ExoPlayerActivity.needsReload = true;
                    MainBaseActivity.isPlayerActive = false;
                    MainBaseActivity.listType = "videowatchlater";
                    AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.FAVORITE).add(watchLaterItems.get(position));
                    selectedPosition = position;
                    // selectedPosition is static and public, while selectedItem and
                    // selectedVideoId belong to this instance.
                    selectedItem = watchLaterList.getItemAtPosition(selectedPosition);
                    VideoItem vItem = (VideoItem) selectedItem;
                    selectedVideoId = vItem.getVideoId();
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    activity.playVideo(selectedVideoId);
                } else {
                    connectionChecker.showNoConnection();
                }


            }
        });
    }

    void setUpLongClick(){
        watchLaterList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder delete = new AlertDialog.Builder(context);
                delete.setTitle(getString(R.string.watchlater_deletetitle));
                delete.setMessage(getString(R.string.watchlater_deletemessage)).setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item is removed by the video id found at the long-pressed
                                // position, which was captured when the press happened. The copy
                                // is then rebuilt from the collection so positions match it again.
                                AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.FAVORITE).remove(watchLaterItems.get(position).getVideoId());
                                watchLaterItems.clear();
                                watchLaterItems.addAll(AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.FAVORITE).getItems());
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog deleteAlert = delete.create();
                deleteAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                deleteAlert.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
    }

}
