/*
 * Shows the recently watched videos held in AppContextManager's RECENTLY_WATCHED collection. A
 * tapped row plays its video, and a long press deletes the entry after a confirmation. The
 * displayed list is a static copy of that collection: each change goes to the collection first,
 * and the copy is then cleared, refilled and the adapter notified. onCreate stores the context and
 * ConnectionChecker and marks history as the current screen. onCreateView builds the adapter and
 * listeners, and onResume refreshes the copy each time the fragment comes back.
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
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnefen.rsvideoplayer.ExoPlayerActivity;
import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.adapters.VideoListAdapter;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {

    MainBaseActivity activity;

    public static ListView historyList;
    Context appContext;
    Object selectedItem;
    public static int selectedPosition;
    String selectedId;
    public static VideoListAdapter historyAdapter;
    /**
     * Static copy of the collection's items, shared by every instance and held by reference in the
     * adapter.
     */
    public static ArrayList<VideoItem> historyItems = new ArrayList<VideoItem>();
    ConnectionChecker networkHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getContext();
        activity = (MainBaseActivity) getActivity();
        HomeFragment.selectedTab = 1;
        MainBaseActivity.currentScreen = "history";

        networkHelper = new ConnectionChecker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);

        historyList = (ListView) v.findViewById(R.id.history_list);

        try{
            // The items are added without clearing first, but onResume runs after onCreateView and
            // clears before it refills, so no item ends up listed twice. Any exception from the
            // lookup skips the adapter and listener setup, and the view is still returned.
            historyItems.addAll(AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).getItems());

            setupAdapter();
            setupLongClick();
        }catch (Exception e){
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        historyItems.clear();
        historyItems.addAll(AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).getItems());
        // historyAdapter is static, so this notifies the adapter built by the most recent
        // onCreateView.
        historyAdapter.notifyDataSetChanged();
    }

    private void setupAdapter(){

        historyAdapter = new VideoListAdapter(appContext, historyItems);
        historyList.setAdapter(historyAdapter);
        setupItemClick();
    }

    void setupItemClick(){
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (networkHelper.isConnected()) {
                    ExoPlayerActivity.leftForBackground = false;
                    ExoPlayerActivity.needsReload = true;
                    MainBaseActivity.isPlayerActive = false;
                    MainBaseActivity.listType = "videohistory";
                    // The tapped item is added to the collection again before playback; the
                    // displayed list is not refreshed here, but onResume reloads it.
                    AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).add(historyItems.get(position));

                    selectedPosition = position;
                    selectedItem = historyList.getItemAtPosition(position);
                    VideoItem selectedVideoItem = (VideoItem) selectedItem;

                    selectedId = selectedVideoItem.getVideoId();

                    // Replaces the main thread's StrictMode policy with one that permits every
                    // operation before playVideo is called.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    activity.playVideo(selectedId);
                } else {
                    networkHelper.showNoConnection();
                }
            }
        });
    }

    void setupLongClick(){
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(appContext);
                dialogBuilder.setTitle(getString(R.string.history_deletetitle));
                dialogBuilder.setMessage(getString(R.string.history_deletemessage));

                // With cancelable set to false, Back or a touch outside cannot dismiss the dialog;
                // only OK or Cancel closes it.
                dialogBuilder.setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Removal goes by video id, and the copy is then rebuilt from the
                                // collection: with rows A, B and C and B confirmed, the list
                                // afterwards holds what the collection now returns, such as A and
                                // C.
                                AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).remove(historyItems.get(position).getVideoId());

                                historyItems.clear();
                                historyItems.addAll(AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).getItems());

                                historyAdapter.notifyDataSetChanged();

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = dialogBuilder.create();
                // Keeps the soft keyboard hidden when the dialog appears.
                alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                alert.show();
                // Returning true consumes the long press, so the item click listener is not called
                // as well.
                return true;
            }
        });
    }
}
