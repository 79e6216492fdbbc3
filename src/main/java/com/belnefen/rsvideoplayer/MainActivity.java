/*
 * Home screen that lists the recently watched videos held in AppContextManager's RECENTLY_WATCHED
 * collection. A static list backs the list adapter: onCreate fills it, and onResume clears and
 * refills it from the collection each time the screen returns. Clicking an item adds it to that
 * collection. The floating button checks wifi and mobile connectivity after 300 ms and either
 * opens MainBaseActivity or shows a dialog whose button ends the process. onActivityResult turns a
 * returned URI into a play request for ExoPlayerActivity.
 */
package com.belnefen.rsvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnefen.rsvideoplayer.adapters.VideoListAdapter;
import com.belnefen.rsvideoplayer.youtube.VideoItem;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;
import com.belnefen.rsvideoplayer.player.PlayerEvent;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity{
    /**
     * Static, so it outlives this activity and is shared with the static adapter. Example: with
     * three stored items, a second onCreate in the same process leaves six entries until onResume
     * clears the list and refills it to three.
     */
    public static ArrayList<VideoItem> items = new ArrayList<VideoItem>();
    Object selectedItem;
    static int selectedPosition;
    String selectedVideoId;
    ListView listView;
    /**
     * Application context kept statically; it is used for the adapter and to start OptionActivity.
     */
    static Context appContext;
    public static VideoListAdapter adapter;
    /**
     * Created on the main thread with the activity, so the delayed connectivity check runs on the
     * UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appContext = getApplicationContext();
        AppContextManager.getInstance().register(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Detects disk reads, disk writes and network access on the main thread and only logs
        // them, without crashing.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab2);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Search to Youtube videos", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        Context context = MainActivity.this;
                        NetworkInfo mobile;
                        NetworkInfo wifi;
                        // Each type's info is read separately; a type the device lacks yields
                        // null, which the check below handles.
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) ;
                        mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                        // Only the wifi and mobile network types are checked; either one being
                        // connected counts as online. A type the device lacks has no info.
                        if((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
                            Log.d("networkstate","network_connect = true");
                            Intent intent = new Intent(MainActivity.this, MainBaseActivity.class);
                            startActivity(intent);
                        } else{
                            Log.d("networkstate", "network_connect = false");

                            // The builder uses this activity, so the dialog attaches to its
                            // window and needs no overlay permission.
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setTitle("네트워크 연결 문제");
                            alert.setMessage("네트워크 연결을 확인해주세요");
                            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Ends the whole app process, not just this activity, so no
                                    // further screens or callbacks run.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });

                            AlertDialog dialog = alert.create();
                            dialog.show();
                        }
                    }
                }, 300);

            }
        });

        listView = (ListView) findViewById(R.id.main_list);
        // Copies the collection's items into the shared list; onResume runs right after onCreate
        // and rebuilds the list anyway.
        items.addAll(AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).getItems());

        adapter = new VideoListAdapter(appContext, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the collection is changed here; the shared list and adapter are not, so the
                // screen shows the change on the next onResume.
                AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).add(items.get(position));

                selectedPosition = position;
                selectedItem = listView.getItemAtPosition(position);
                VideoItem videoItem = (VideoItem) selectedItem;
                selectedVideoId = videoItem.getVideoId();

                // From the first click on, the main thread runs with no StrictMode checks, because
                // nothing sets the detecting policy again afterwards.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        });

        // Runs at the end of onCreate, before any click can happen, so this detecting policy stays
        // in force until an item is clicked.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());


    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing first keeps entries from piling up across resumes, and notifyDataSetChanged
        // makes the list redraw from the refilled data.
        items.clear();
        items.addAll(AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).getItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to
            // start an activity from it.
            Intent intent = new Intent(appContext, OptionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void playVideo(PlayerEvent.PlayRequest playEvent) {
        // The URL becomes the intent data, and the request's id, type and provider travel as
        // extras for ExoPlayerActivity.
        startActivity(new Intent(this, ExoPlayerActivity.class)
                .setData(Uri.parse(playEvent.url))
                .putExtra("content_id", playEvent.contentId)
                .putExtra("content_type", playEvent.contentType)
                .putExtra("provider", playEvent.provider));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result carries nothing to play; any other code except RESULT_OK is ignored
        // too.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // When the result has no URI, nothing is played; otherwise its last path segment and
            // full string go into the request with type code 3.
            if (uri != null) {
                playVideo(new PlayerEvent.PlayRequest(uri.getLastPathSegment(), uri.toString(), 3));
            }
        }
    }
}
