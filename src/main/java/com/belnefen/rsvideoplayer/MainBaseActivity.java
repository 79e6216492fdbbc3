/*
 * Runs the app's main screen: a fragment container that opens on HomeFragment, a toolbar search
 * box with live suggestions, and a bottom bar that shows the selected video and toggles play and
 * pause. Most state lives in static fields that fragments and the player read and write: listType
 * and the static fragment references pick the current item, and isPlayerActive switches
 * refreshTitles to the player's own list. Playback goes through playVideo, which records the item
 * as recently watched, refreshes the titles, extracts a stream URL, then launches
 * ExoPlayerActivity and informs VideoPlaybackService. Typing in search starts a SearchTask thread
 * whose results reach the adapter through a ResultsUpdater posted back to the main thread. A
 * notice text is fetched off the main thread in onCreate and shown in a popup on the main looper
 * when its first line is new.
 */
package com.belnefen.rsvideoplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnefen.rsvideoplayer.adapter.TitleAdapter;
import com.belnefen.rsvideoplayer.auth.LoginListener;
import com.belnefen.rsvideoplayer.auth.token.OAuthTokens;
import com.belnefen.rsvideoplayer.auth.token.TokenCallback;
import com.belnefen.rsvideoplayer.auth.network.TokenFetcher;
import com.belnefen.rsvideoplayer.dialog.PopupDialog;
import com.belnefen.rsvideoplayer.extractor.Extractor;
import com.belnefen.rsvideoplayer.extractor.ExtractorException;
import com.belnefen.rsvideoplayer.extractor.ServiceList;
import com.belnefen.rsvideoplayer.fragment.ChannelDetailFragment;
import com.belnefen.rsvideoplayer.fragment.ChannelVideoFragment;
import com.belnefen.rsvideoplayer.fragment.HistoryFragment;
import com.belnefen.rsvideoplayer.fragment.HomeFragment;
import com.belnefen.rsvideoplayer.fragment.MyPlaylistFragment;
import com.belnefen.rsvideoplayer.fragment.PlaylistFragment;
import com.belnefen.rsvideoplayer.fragment.PlaylistVideoFragment;
import com.belnefen.rsvideoplayer.fragment.PopularFragment;
import com.belnefen.rsvideoplayer.fragment.SearchFragment;
import com.belnefen.rsvideoplayer.fragment.VideoFragment;
import com.belnefen.rsvideoplayer.fragment.WatchLaterFragment;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.RequestDownloader;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;
import com.belnefen.rsvideoplayer.player.PlayerEvent;
import com.belnefen.rsvideoplayer.player.VideoPlayerController;
import com.belnefen.rsvideoplayer.service.VideoPlaybackService;
import com.belnefen.rsvideoplayer.youtube.StreamExtractor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements TokenCallback and LoginListener so it can take the stored auth code and the token
 * fetch results; onAccessDenied and onTokens have empty bodies.
 */
public class MainBaseActivity extends ActionBarActivity implements TokenCallback, LoginListener {
    /**
     * Application context, assigned at the start of onCreate; it stays null until the first
     * onCreate, and static code paths and inner classes use it to start services and activities.
     */
    public static Context appContext;
    public static boolean hasPendingUpdate;
    //platform_country
    public static String country;
    /**
     * Names the fragment whose list holds the current video; refreshTitles and
     * addToRecentlyWatched branch on it, and the empty string leads to the "Video Select"
     * placeholder.
     */
    public static String listType="";
    /**
     * Screen tag read by onBackPressed to choose which fragment back leads to.
     */
    public static String currentScreen = "";
    public static boolean videoLoaded = false;
    /**
     * Cleared when stream extraction fails in playVideo; nothing in this class sets it back to
     * true.
     */
    public static boolean canExtract = true;
    /**
     * When true, refreshTitles takes the title from exoPlayerActivity's currentItems at
     * currentIndex instead of from a fragment's selected position.
     */
    public static boolean isPlayerActive = false;
    /**
     * Last query submitted, kept in onSaveInstanceState, read back in onCreate and put back into
     * the SearchView when the menu is built.
     */
    public static String searchQuery = "";
    /**
     * Static, so once a notice popup has shown, later onCreate calls in the same process skip the
     * notice fetch.
     */
    public static boolean shouldShowNotice = true;
    /**
     * Filled line by line by loadNotice; only its first line is compared against the stored notice
     * text.
     */
    public static StringBuilder noticeText = new StringBuilder();
    /**
     * Set in onCreateOptionsMenu; QueryListener clears its focus after a submit.
     */
    private static SearchView searchView;
    /**
     * Made with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that loads this class; loadNotice posts its UI work here.
     */
    private static Handler mainHandler = new Handler();
    /**
     * notiTitle and notiUser are written by refreshTitles and sent to VideoPlaybackService;
     * streamUrl and videoUrl hold the last stream and page URL that playVideo handled.
     */
    static String notiTitle, notiUser, streamUrl = "", videoUrl = "", extraText = "";
    /**
     * Created with new in onCreate, so it has no activity lifecycle; refreshTitles reads
     * currentItems and currentIndex from it while isPlayerActive is true.
     */
    static ExoPlayerActivity exoPlayerActivity;
    /**
     * The fragment references below must be non-null whenever listType names them, because
     * refreshTitles and addToRecentlyWatched index their lists by selectedPosition.
     */
    static PopularFragment popListFragment;
    static VideoFragment videoFragment;
    static ChannelVideoFragment channelVideoFragment;
    static PlaylistVideoFragment playlistFragment;
    static PlaylistFragment channelPlaylistFragment;
    static MyPlaylistFragment minePlaylistFragment;
    static HistoryFragment videoHistoryFragment;
    static WatchLaterFragment watchLaterFragment;
    /**
     * Bottom bar text; a title of exactly "Video Select" means no video is selected, and the click
     * handlers and onNewIntent check for it.
     */
    static TextView titleView, userView;
    /**
     * Only one of the two is visible at a time: onCreate shows play, and each toggle swaps them.
     */
    public static ImageButton playButton, pauseButton;
    /**
     * Starts from the stored popup flag in onCreate and is set true in loadNotice when the fetched
     * first line has not been seen.
     */
    boolean hasNewNotice;
    View bottomBar;
    AppPrefs preferenceHelper;
    VideoPlayerController playerController;
    /**
     * Stays -1 until ServiceList resolves the service id in onCreate or a saved state restores it;
     * SearchTask is built with this value.
     */
    private int streamingService = -1;
    private Toolbar toolbar;
    /**
     * Compared with 1 in onCreate; this class never changes it from 0, so only savedInstanceState
     * decides whether state is restored.
     */
    private int savedState=0;
    /**
     * Created in onCreateOptionsMenu; ResultsUpdater replaces its titles and SuggestionListener
     * reads titles back by position.
     */
    private TitleAdapter suggestionAdapter;
    /**
     * Each startSearch call replaces both references; earlier threads keep running and each posts
     * its own results, so the adapter ends up with whichever finishes last.
     */
    private SearchTask searchTask;
    private Thread searchThread;

    /**
     * Both buttons share this listener. The branch is chosen from the player's isPlaying state,
     * and each branch sends the matching action to VideoPlaybackService with the current title and
     * user. updatePausePlay runs even when no video is selected.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!titleView.getText().equals("Video Select")) {
                if (!playerController.playbackControl.isPlaying()) {
                    // Swapping visibility before the call keeps exactly one of the two buttons on
                    // screen.
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    playerController.playbackControl.start();
                    Intent serviceIntent = new Intent(appContext, VideoPlaybackService.class);
                    serviceIntent.setAction("action_pause");
                    serviceIntent.putExtra("noti_title", notiTitle);
                    serviceIntent.putExtra("noti_user", notiUser);
                    appContext.startService(serviceIntent);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    playerController.playbackControl.pause();
                    Intent serviceIntent = new Intent(appContext, VideoPlaybackService.class);
                    serviceIntent.setAction("action_play");
                    serviceIntent.putExtra("noti_title", notiTitle);
                    serviceIntent.putExtra("noti_user", notiUser);
                    appContext.startService(serviceIntent);
                }
            }
            playerController.updatePausePlay();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainbase);
        Log.d("main_processtest","mainbase oncreate");

        // Assigned first because the token fetch, the player controller and the service start
        // below all use the application context.
        appContext = getApplicationContext();
        country = getResources().getConfiguration().locale.getCountry(); //platform_country

        // Seeding from the stored flag lets a notice flagged earlier but not yet shown still pop
        // up after this fetch.
        hasNewNotice = AppPrefs.isMvpPopup(this);
        // The network read runs on its own thread; loadNotice posts the dialog part back to
        // mainHandler.
        if (shouldShowNotice) {
            new Thread() {
                public void run() {
                    loadNotice();
                }
            }.start();
        }
        // Replays the stored authorization code on every creation, which stores it again and
        // starts a token fetch thread.
        onCodeReceived(AppPrefs.getAuthCode(appContext));

        playerController = new VideoPlayerController(appContext);

        exoPlayerActivity = new ExoPlayerActivity();

        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        // The toolbar becomes the action bar so that onCreateOptionsMenu inflates the search item
        // into it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The home screen is put in the container and added to the back stack; onBackPressed later
        // replaces fragments rather than popping this stack.
        getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.maincontainer, new HomeFragment()).commit();

        titleView = (TextView) findViewById(R.id.videotitle);
        userView = (TextView) findViewById(R.id.videouser);

        bottomBar = findViewById(R.id.bottombar);
        // Brings this app's task to the front when a video is selected; the leftForBackground flag
        // is cleared on every click.
        bottomBar.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             if (!titleView.getText().equals("Video Select")) {
                                                 ActivityManager mngr = (ActivityManager) getSystemService(
                                                         Context.ACTIVITY_SERVICE);
                                                 // Asks for at most 100 running tasks.
                                                 List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(100);
                                                 if (!taskList.isEmpty()) {
                                                     // Every task whose top activity belongs to this
                                                     // package is moved to the front, so with several
                                                     // matches the last one in the list ends on top.
                                                     for (int i = 0, len = taskList.size(); i < len; ++i) {
                                                         ActivityManager.RunningTaskInfo task = taskList.get(i);

                                                         if (task.topActivity.getPackageName().equals(getPackageName())) {
                                                             mngr.moveTaskToFront(task.id, 0);
                                                         }
                                                     }
                                                 }
                                             }

                                             ExoPlayerActivity.leftForBackground = false;
                                         }
                                     }
        );

        playButton = (ImageButton) findViewById(R.id.bottom_play);
        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(playPauseListener);

        pauseButton = (ImageButton) findViewById(R.id.bottom_pause);
        pauseButton.setVisibility(View.GONE);
        pauseButton.setOnClickListener(playPauseListener);

        // With listType empty and no active player this shows "Video Select" and "Channel"; static
        // values left from an earlier instance show that item instead.
        refreshTitles();

        // If the lookup throws, the exception is only printed and streamingService stays -1, which
        // SearchTask later passes to ServiceList.
        try {
            streamingService = ServiceList.getServiceId("Youtube");
            ServiceList.getService(streamingService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restores the query and service id saved by onSaveInstanceState under the same two keys.
        if (savedInstanceState != null && savedState!=1) {
            searchQuery = savedInstanceState.getString("query");
            streamingService = savedInstanceState.getInt("streaming_service");

            if (!searchQuery.isEmpty()) {
            }
        }

        // Starts the playback service with no action and no extras.
        Intent serviceIntent = new Intent(appContext, VideoPlaybackService.class);
        appContext.startService(serviceIntent);

        // From here on, disk reads, disk writes and network access on the main thread are logged;
        // the work earlier in onCreate is not covered.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the "mvp_notification" extra with value "movetasktofront" is acted on, and only
        // while a video is selected; other intents just reach super.
        if (intent.getStringExtra("mvp_notification")!=null){
            if (intent.getStringExtra("mvp_notification").equals("movetasktofront")){
                if (!titleView.getText().equals("Video Select")){
                    ActivityManager mngr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(100);
                    if(!taskList.isEmpty()){
                        for(int i=0,len=taskList.size();i<len;++i){
                            ActivityManager.RunningTaskInfo task = taskList.get(i);
                            // Matches on the class name of the task's top activity, so only a task
                            // showing ExoPlayerActivity is brought forward, and leftForBackground
                            // is cleared for each match.
                            if(task.topActivity.getClassName().equals("com.belnefen.rsvideoplayer.ExoPlayerActivity")){
                                mngr.moveTaskToFront(task.id,0);
                                ExoPlayerActivity.leftForBackground = false;

                            }
                        }
                    }
                }
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);

        // Reaches the SearchView's inner text field and icons by id to set the text color and icon
        // images.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);

        ImageView closeicon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeicon.setImageResource(R.drawable.ic_close_on48pt_3x);
        ImageView searchicon = (ImageView) searchView.findViewById(R.id.search_button);
        searchicon.setImageResource(R.drawable.ic_search_on3x);


        searchView.setFocusable(false);
        // Each text change goes to QueryListener, which starts a suggestion search, and each
        // submit opens the search results screen.
        searchView.setOnQueryTextListener(new QueryListener());

        suggestionAdapter = new TitleAdapter(this);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        // The listener keeps its own reference to this SearchView so a picked suggestion can be
        // written back into it.
        searchView.setOnSuggestionListener(new SuggestionListener(searchView));
        searchView.setIconifiedByDefault(true);

        if (!searchQuery.isEmpty()) {
            // Passing false puts the query back in the box without submitting it.
            searchView.setQuery(searchQuery, false);
        }
        return true;
    }

    /**
     * Runs each suggestion lookup on a new thread because the extractor does network I/O; results
     * come back through the handler inside SearchTask.
     */
    private void startSearch(String query) {
        searchTask = new SearchTask(streamingService, query);
        searchThread = new Thread(searchTask);
        searchThread.start();
    }

    @Override
    public void onCodeReceived(String code) {
        // Stores the code before the fetch so that the next onCreate can replay it.
        preferenceHelper.setAuthCode(this, code);
        // TokenFetcher gets this activity both as context and as TokenCallback.
        new Thread(new TokenFetcher(this, code, this)).start();
    }

    @Override
    public void onAccessDenied() {

    }

    @Override
    public void onTokens(OAuthTokens tokens) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys "query" and "streaming_service" must match the ones onCreate reads.
        super.onSaveInstanceState(outState);
        outState.putString("query", searchQuery);
        outState.putInt("streaming_service", streamingService);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_setting:
                Intent setting = new Intent(appContext, OptionActivity.class);
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
                // because that context has no task of its own.
                setting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(setting);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void playVideo(String videoURL) {
        // History and titles are updated before extraction, so both change even when extraction
        // fails.
        videoLoaded = true;
        videoUrl = videoURL;

        addToRecentlyWatched();
        refreshTitles();

        PlayerEvent.PlayRequest playRequest;
        try {
            StreamExtractor extractor = new StreamExtractor();
            // The audio-only preference chooses between the audio stream and a video stream picked
            // by the display setting.
            if (!AppPrefs.isAudioOnly(appContext)) {
                Log.d("url_check", "video streaming");
                streamUrl = extractor.getVideoStreamUrl(videoURL, AppPrefs.getDisplaySetting(appContext));
            } else {
                Log.d("url_check", "auideo streaming");
                streamUrl = extractor.getAudioStreamUrl(videoURL);
            }

        } catch (ExtractorException e) {
            e.printStackTrace();
            Log.d("ExtractionException", "can't play this video");
            // The permission toast shows once, since the flag is cleared right after, and only on
            // API levels above 22, where runtime permissions exist.
            if (AppPrefs.isPermissionCheck(appContext)) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Toast.makeText(appContext, "To run the app, you will need to allow permission", Toast.LENGTH_SHORT).show();
                }
                AppPrefs.setPermissionCheck(appContext, false);
            }
            // An empty stream URL with canExtract false records that this video could not be
            // extracted.
            streamUrl = "";
            canExtract = false;
        } catch (IOException e) {
            e.printStackTrace();
            // Without this the previous video's stream would play under the new title.
            streamUrl = "";
        }
        try {
            // The stream URL is URL-decoded before use, so for example "%3A" becomes ":" and "%2F"
            // becomes "/".
            playRequest = new PlayerEvent.PlayRequest("youtube_search_video", URLDecoder.decode(streamUrl, "UTF-8"), 3);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            playRequest = null;
        }
        // The title and channel extras come from the bottom bar text that refreshTitles set a few
        // lines earlier.
        Intent i = new Intent(appContext, ExoPlayerActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        i.setData(Uri.parse(playRequest.url))
                .putExtra("content_id", playRequest.contentId)
                .putExtra("content_type", playRequest.contentType)
                .putExtra("provider", playRequest.provider)
                .putExtra("videotitle", titleView.getText())
                .putExtra("videochannel", userView.getText());
        appContext.startActivity(i);

        // Sends the notification title and user to the service without an action.
        Intent serviceIntent = new Intent(appContext, VideoPlaybackService.class);
        serviceIntent.putExtra("noti_title", notiTitle);
        serviceIntent.putExtra("noti_user", notiUser);
        appContext.startService(serviceIntent);


    }

    /**
     * Appends the selected item of the fragment named by listType to the recently watched
     * collection; "videohistory", "videowatchlater" and any other type add nothing.
     */
    public static void addToRecentlyWatched() {
        switch (listType) {
            case "poplist":
                AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).add(MainBaseActivity.popListFragment.popularItems.get(MainBaseActivity.popListFragment.selectedPosition));
                break;

            case "video":
                AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).add(videoFragment.videos.get(videoFragment.selectedPosition));
                break;

            case "channelvideo":
                AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).add(channelVideoFragment.channelItems.get(channelVideoFragment.selectedPosition));
                break;

            case "channelplaylist":
                AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).add(channelPlaylistFragment.playlistItems.get(channelPlaylistFragment.selectedPosition));
                break;

            case "playlist":
                AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).add(playlistFragment.videos.get(playlistFragment.selectedPosition));
                break;

            case "mineplaylist":
                AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).add(minePlaylistFragment.videos.get(minePlaylistFragment.selectedPosition));
                break;

            default:
                break;

        }
    }

    /**
     * Each known listType branch takes the title and channel from that fragment's selected item,
     * or from the player's current item when isPlayerActive is true; for example listType "video"
     * with selectedPosition 2 reads videos.get(2).
     */
    public void refreshTitles() {
        String title, user;

        // These checks compare String references with ==; a literal equals the same literal
        // because string literals are interned.
        if (listType == "videohistory"){
            if (!isPlayerActive) {
                title = videoHistoryFragment.historyItems.get(videoHistoryFragment.selectedPosition).getTitle();
                user = videoHistoryFragment.historyItems.get(videoHistoryFragment.selectedPosition).getChannelTitle();
            } else {
                title = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getTitle();
                user = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getChannelTitle();
            }
        }else if (listType == "videowatchlater"){
            if (!isPlayerActive) {
                title = watchLaterFragment.watchLaterItems.get(watchLaterFragment.selectedPosition).getTitle();
                user = watchLaterFragment.watchLaterItems.get(watchLaterFragment.selectedPosition).getChannelTitle();
            } else {
                title = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getTitle();
                user = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getChannelTitle();
            }
        } else if (listType == "poplist") {
            if (!isPlayerActive) {
                title = popListFragment.popularItems.get(popListFragment.selectedPosition).getTitle();
                user = popListFragment.popularItems.get(popListFragment.selectedPosition).getChannelTitle();
            } else {
                title = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getTitle();
                user = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getChannelTitle();
            }
        } else if (listType == "video") {
            if (!isPlayerActive) {
                title = videoFragment.videos.get(videoFragment.selectedPosition).getTitle();
                user = videoFragment.videos.get(videoFragment.selectedPosition).getChannelTitle();
            } else {
                title = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getTitle();
                user = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getChannelTitle();
            }
        } else if (listType == "channelvideo") {
            if (!isPlayerActive) {
                title = channelVideoFragment.channelItems.get(channelVideoFragment.selectedPosition).getTitle();
                user = channelVideoFragment.channelItems.get(channelVideoFragment.selectedPosition).getChannelTitle();
            } else {
                title = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getTitle();
                user = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getChannelTitle();
            }
        } else if (listType == "channelplaylist") {
            if (!isPlayerActive) {
                title = channelPlaylistFragment.playlistItems.get(channelPlaylistFragment.selectedPosition).getTitle();
                user = channelPlaylistFragment.playlistItems.get(channelPlaylistFragment.selectedPosition).getChannelTitle();
            } else {
                title = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getTitle();
                user = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getChannelTitle();
            }
        } else if (listType == "playlist") {
            if (!isPlayerActive) {
                title = playlistFragment.videos.get(playlistFragment.selectedPosition).getTitle();
                user = playlistFragment.videos.get(playlistFragment.selectedPosition).getChannelTitle();
            } else {
                title = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getTitle();
                user = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getChannelTitle();
            }
        } else if (listType == "mineplaylist") {
            if (!isPlayerActive) {
                title = minePlaylistFragment.videos.get(minePlaylistFragment.selectedPosition).getTitle();
                user = minePlaylistFragment.videos.get(minePlaylistFragment.selectedPosition).getChannelTitle();
            } else {
                title = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getTitle();
                user = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getChannelTitle();
            }
        } else {
            // With no known list type and no active player, the bottom bar shows the placeholder
            // that the click handlers treat as nothing selected.
            if (!isPlayerActive) {
                title = "Video Select";
                user = "Channel";
            } else {
                title = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getTitle();
                user = exoPlayerActivity.currentItems.get(exoPlayerActivity.currentIndex).getChannelTitle();
            }
        }

        // Kept in static fields so the play/pause listener and playVideo send the same text to the
        // notification service.
        notiTitle = title;
        notiUser = user;

        // The views are updated unless both values are null.
        if (notiTitle != null || notiUser != null) {
            titleView.setText(notiTitle);
            userView.setText(notiUser);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("TAGF", "tag : " + currentScreen);

        if (currentScreen == "search") {
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.maincontainer, new HomeFragment()).commit();
        } else if (currentScreen == "history") {
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.maincontainer, new HomeFragment()).commit();
        } else if  (currentScreen == "watchlater") {
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.maincontainer, new HomeFragment()).commit();
        } else if (currentScreen == "videocache") {
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.maincontainer, new HomeFragment()).commit();
        } else if (currentScreen == "m_playlist") {
            // While the playlist fragment is loading, back does nothing.
            if(!minePlaylistFragment.loading) {
                getSupportFragmentManager().beginTransaction().addToBackStack(null)
                        .replace(R.id.maincontainer, new HomeFragment()).commit();
            }
        } else if (currentScreen == "c_playlist") {
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.maincontainer, new ChannelDetailFragment()).commit();
        } else if (currentScreen == "playlist") {
            // Both "playlist" and "channel" lead back to the search results.
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.maincontainer, new SearchFragment()).commit();
        } else if (currentScreen == "channel") {
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.maincontainer, new SearchFragment()).commit();
        } else {
            finish();
        }
    }

    /**
     * Fetches the notice text and shows the notice popup when its first line has not been seen yet.
     */
    private void loadNotice() {
        try {
            URL url = new URL(ServerSettings.url("http://notice.example/appNoticeFileName.txt"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            if (conn != null) {
                // Waits at most 10 seconds to connect; no read timeout is set.
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                int resCode = conn.getResponseCode();
                // On any status other than 200 nothing is appended, and the runnable below still
                // runs on whatever text noticeText already holds.
                if (resCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    String line = null;
                    while (true) {
                        line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        noticeText.append(line + "\n");
                    }
                    reader.close();
                    conn.disconnect();
                }
            }
            // The popup and preference writes are posted to mainHandler because dialogs must be
            // shown from the main thread.
            mainHandler.post(new Runnable() {
                public void run() {
                    // An empty buffer splits into one empty string, so firstLine is empty and no
                    // popup is shown.
                    String firstLine = noticeText.toString().split("\n")[0];

                    if (firstLine.length() > 0) {
                        // With no text stored yet (a fresh install) the notice is new.
                        if (AppPrefs.getMvpPopupText(MainBaseActivity.this) == null
                                || !AppPrefs.getMvpPopupText(MainBaseActivity.this).contains(firstLine)) {
                            hasNewNotice = true;
                            AppPrefs.setMvpPopup(MainBaseActivity.this,hasNewNotice);
                        }
                        // hasNewNotice may also be true from the flag loaded in onCreate, even
                        // when the first line matches the stored text.
                        if (hasNewNotice) {
                            new PopupDialog(MainBaseActivity.this).show();

                            // After the popup is shown, the first line is stored as seen and later
                            // onCreate calls in this process skip the fetch.
                            shouldShowNotice = false;
                            AppPrefs.setMvpPopupText(MainBaseActivity.this, firstLine);
                        }
                    }

                }
            });
        } catch (Exception e) {
            // An exception before the post means no popup is shown for this fetch.
            e.printStackTrace();
            Log.e("접속오류", e.toString());
        }
    }

    @Override
    protected void onUserLeaveHint(){
        super.onUserLeaveHint();
        Log.d("home_check", "mainbase home");
    }

    //Search
    private class QueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is stored even when empty, so searchQuery then holds "" and nothing is
            // saved for restore.
            searchQuery = query;
            if (!searchQuery.isEmpty()) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    try {
                        // getCurrentFocus can return null, in which case the NullPointerException
                        // is caught and a toast is shown instead of hiding the keyboard.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (NullPointerException e) {
                        Toast.makeText(MainBaseActivity.this, "Could not get widget with focus", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    if (getCurrentFocus() != null) {
                        getCurrentFocus().clearFocus();
                    }
                    getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.maincontainer, new SearchFragment()).commit();
                    // Set after the commit is queued; commit runs later, so the new fragment sees
                    // tab 0 when it starts.
                    SearchFragment.selectedTab = 0;
                    Toast.makeText(appContext, query, Toast.LENGTH_SHORT).show();
                    searchView.clearFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(appContext, "검색어를 입력해주세요", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Every non-empty edit, one keystroke at a time, starts its own SearchTask thread.
            if (!newText.isEmpty()) {
                startSearch(newText);
            }
            return true;
        }
    }

    /**
     * Both selecting and clicking a suggestion write its title into the box with submit true,
     * which runs onQueryTextSubmit.
     */
    private class SuggestionListener implements SearchView.OnSuggestionListener {
        private SearchView searchView;

        private SuggestionListener(SearchView view) {
            this.searchView = view;
        }

        @Override
        public boolean onSuggestionSelect(int position) {
            String name = suggestionAdapter.getTitle(position);
            searchView.setQuery(name, true);
            // Returning false also lets the SearchView run its default handling.
            return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            String name = suggestionAdapter.getTitle(position);
            searchView.setQuery(name, true);
            return false;
        }
    }

    /**
     * Runs on a worker thread and fetches suggestion titles for one query from the service chosen
     * by id.
     */
    private class SearchTask implements Runnable {
        final MainBaseActivity activity = MainBaseActivity.this;
        /**
         * Created in the field initializer, so it belongs to the thread that builds the task;
         * startSearch is called from the query listener on the main thread, so posts land there.
         */
        final Handler handler = new Handler();

        private final int streamingService;
        private final String query;
        private Context context;

        private SearchTask(int streamingService, String query) {
            this.streamingService = streamingService;
            this.query = query;
            this.context = MainBaseActivity.this;
        }

        @Override
        public void run() {
            try {
                Extractor extractor = ServiceList.getService(streamingService).createExtractor(new RequestDownloader());
                // Reads a preference keyed by a string resource, defaulting to another resource,
                // and passes it to the extractor as the language argument.
                String uiLanguage = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.OK), activity.getString(R.string.app_name));
                ArrayList<String> results = extractor.extract(query, uiLanguage, new RequestDownloader());
                // Results go to the main thread through the handler because the adapter is a UI
                // object.
                handler.post(activity.new ResultsUpdater(results));
            } catch (ExtractorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the main thread via SearchTask's handler and replaces the adapter's titles with one
     * lookup's results.
     */
    private class ResultsUpdater implements Runnable {
        private ArrayList<String> results;

        private ResultsUpdater(ArrayList<String> results) {
            this.results = results;
        }

        @Override
        public void run() {
            suggestionAdapter.setTitles(results);
        }
    }

}
