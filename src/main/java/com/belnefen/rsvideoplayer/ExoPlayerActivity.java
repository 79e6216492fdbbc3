/*
 * Plays one video at a time. onResume reads the content URI, type and titles from the intent, and
 * initializePlayer builds a VideoPlayer with a renderer builder chosen by content type.
 * releasePlayer saves the position that the next initializePlayer seeks back to. The activity
 * applies the saved DCT and equalizer choices to the audio effects engine and copies the source
 * fragment's item list and selected index into currentItems, so next and previous can pass a
 * neighbouring or random item to mainActivity.playVideo. Static fields such as currentIndex,
 * leftForBackground, needsReload and pendingSeek carry state between this screen and other code.
 * Headset and screen-off receivers pause playback on unplug and bring the task back after the
 * screen goes off, popups expose track selection, and a dialog adds the current video to a
 * favourites collection or a user playlist.
 */
package com.belnefen.rsvideoplayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.a.b;
import com.google.android.exoplayer.d.f;
import com.google.android.exoplayer.g.e;
import com.google.android.exoplayer.h_2;
import com.google.android.exoplayer.j.s;
import com.google.android.exoplayer.j.t;
import com.google.android.exoplayer.o;
import com.google.android.exoplayer.p;
import com.google.android.exoplayer.r;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.text.a_2;
import com.google.android.exoplayer.text.b_2;
import com.belnefen.library.BelnefenEngine;
import com.belnefen.rsvideoplayer.adapters.SmallVideoRowAdapter;
import com.belnefen.rsvideoplayer.adapters.VideoThumbnailAdapter;
import com.belnefen.rsvideoplayer.dialog.PlaylistAddDialog;
import com.belnefen.rsvideoplayer.fragment.ChannelVideoFragment;
import com.belnefen.rsvideoplayer.fragment.HistoryFragment;
import com.belnefen.rsvideoplayer.fragment.MinePlaylistFragment;
import com.belnefen.rsvideoplayer.fragment.MyPlaylistFragment;
import com.belnefen.rsvideoplayer.fragment.PlaylistFragment;
import com.belnefen.rsvideoplayer.fragment.PlaylistVideoFragment;
import com.belnefen.rsvideoplayer.fragment.PopularFragment;
import com.belnefen.rsvideoplayer.fragment.VideoFragment;
import com.belnefen.rsvideoplayer.fragment.WatchLaterFragment;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.preferences.PlaybackTracker;
import com.belnefen.rsvideoplayer.youtube.MinePlaylistLoader;
import com.belnefen.rsvideoplayer.youtube.PlaylistManager;
import com.belnefen.rsvideoplayer.youtube.VideoItem;
import com.belnefen.rsvideoplayer.player.ContentSourceInfo;
import com.belnefen.rsvideoplayer.player.DashRendererBuilder;
import com.belnefen.rsvideoplayer.player.ExtractorRendererBuilder;
import com.belnefen.rsvideoplayer.player.HlsRendererBuilder;
import com.belnefen.rsvideoplayer.player.SmoothStreamingCallback;
import com.belnefen.rsvideoplayer.player.SmoothStreamingRendererBuilder;
import com.belnefen.rsvideoplayer.player.VideoPlayer;
import com.belnefen.rsvideoplayer.player.VideoPlayerController;
import com.belnefen.rsvideoplayer.service.VideoPlaybackService;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Full-screen player screen. It builds renderers for the intent's content, applies the BelnefenEngine
 * DCT and equalizer settings, and steps through the list of the screen it was opened from. Back
 * and Home move the task to the background instead of finishing it.
 */
public class ExoPlayerActivity extends Activity implements OnClickListener {

    /**
     * Set to this activity in onCreate and used as the Context for every settings read and write,
     * for service intents and for adapters, so it must be assigned before the
     * VideoPlayerController and the settings calls that follow it.
     */
    public static Context appContext;
    /**
     * Also set in onCreate; it is the Activity handed to ConnectionChecker for its warnings and
     * error dialogs.
     */
    private static Activity currentActivity;

    /**
     * Its checked state means landscape was requested from this button. onKeyDown and the ended
     * state both read it to switch back to portrait and show the action bar and control layout
     * again.
     */
    public ToggleButton fullscreenToggle;

    /**
     * Covers the video frame until onVideoSizeChanged hides it, and onPause shows it again. In
     * audio-only mode onResume gives it the item's thumbnail as background; otherwise it gets a
     * plain colour.
     */
    private View shutterView;
    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private SubtitleLayout subtitleLayout;
    private ImageButton retryButton;
    private TextView notPlayText;

    /**
     * Wraps the player's control interface once initializePlayer calls setMediaPlayer. Its
     * playbackControl is used for every start, pause and isPlaying check in this class, and those
     * calls sit in NullPointerException handlers in some places.
     */
    public VideoPlayerController controller;
    private View decorView;
    private View controlsRoot;
    private RelativeLayout controlLayout;
    private LinearLayout actionBar;

    /**
     * Holds the position saved by releasePlayer and read by both seeks in initializePlayer.
     * onNewIntent resets it to 0 after releasing, so new content starts at the beginning.
     */
    private long playbackPosition;
    /**
     * Selects the renderer builder in buildRendererBuilder: 0 DASH, 1 SmoothStreaming, 2 HLS, 3
     * other. It comes from the "content_type" extra when present, otherwise from inferContentType.
     */
    private int contentType;
    private String contentId;
    private String provider;
    private String videoTitle;
    private String videoChannel;

    private static TextView videoTitleView;
    private static TextView videoUserView;
    /**
     * Index of the playing item in currentItems and playlistView. loadPlaylist sets it from the
     * source fragment's selectedPosition, and playNext and playPrevious move it before looking up
     * the next video id.
     */
    static int currentIndex;

    /**
     * When set, the next onResume rebuilds currentItems through loadPlaylist and then clears it.
     */
    public static boolean needsReload;
    /**
     * Set whenever the task is moved to the back. While it is set, onStart and the preparing state
     * move the task back again. The screen-off receiver clears it after 4 s and brings this
     * activity's task to the front.
     */
    public static boolean leftForBackground;

    private MainBaseActivity mainActivity;
    private ConnectionChecker connectionChecker;
    /**
     * The two buttons are static and are kept so that exactly one is visible: pause while playing
     * or autoplaying, play otherwise.
     */
    public static ImageButton playButton;
    public static ImageButton pauseButton;
    /**
     * The list shown in the add-to-playlist dialog. Each click on addPlaylistButton creates a new
     * ListView and stores it here.
     */
    public static ListView popupListView;
    ListView playlistView;
    /**
     * Adapter over currentItems for playlistView. loadPlaylist replaces it, and
     * playlistView.getCount() is the item count that next, previous and the skip icons use.
     */
    public VideoThumbnailAdapter playlistAdapter;
    /**
     * True by default, so onPause only backgrounds the player instead of releasing it. The audio
     * popup flips it, and when it is false onPause releases the player and saves the position.
     */
    private boolean backgroundAudio = true;
    /**
     * Source screens read by loadPlaylist; each supplies an item list and a selectedPosition,
     * picked by MainBaseActivity.listType.
     */
    static HistoryFragment historyList;
    static WatchLaterFragment watchLaterList;
    static PopularFragment popList;
    static VideoFragment videoList;
    static ChannelVideoFragment channelVideoList;
    static MinePlaylistFragment savedPlaylist;
    static PlaylistVideoFragment playlistStore;
    static PlaylistFragment channelPlaylist;
    static MyPlaylistFragment minePlaylist;

    /**
     * Adapter for the user's playlists in the add-to-playlist dialog. It is set to null when the
     * dialog opens and the first page comes back null. The positive button opens PlaylistAddDialog
     * only when it is non-null.
     */
    public static SmallVideoRowAdapter pagedAdapter;
    public static OrientationEventListener orientationListener;

    /**
     * Shared by all instances; onCreate installs it as the process-wide default CookieHandler, and
     * the static block restricts it to cookies from the original server.
     */
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Created and started with each new player and registered as its state, event and info
     * listener; releasePlayer stops it and drops it with the player.
     */
    private PlaybackTracker playbackTracker;

    /**
     * Video id last played or added; playNext and playPrevious set it from the chosen VideoItem,
     * and PlaylistAddTask sets it from mainActivity.videoUrl.
     */
    private static String youtubeVideoId;
    private static String targetPlaylistId;

    /**
     * Backing list of pagedAdapter; cleared each time the dialog opens for a logged-in user and
     * extended by one page per scroll to the end.
     */
    private static ArrayList<VideoItem> pagedList = new ArrayList<VideoItem>();

    /**
     * Static copy of the source screen's items; cleared and refilled by loadPlaylist, indexed by
     * currentIndex, and read by the watch-later header and the recently-watched bookkeeping.
     */
    public static ArrayList<VideoItem> currentItems = new ArrayList<VideoItem>();

    /**
     * Item last taken from playlistView by playNext or playPrevious; it is cast to VideoItem to
     * read the video id.
     */
    Object selectedItem;

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering with this filter delivers the
     * current headset state at once.
     */
    private static IntentFilter headsetFilter = new IntentFilter(
            Intent.ACTION_HEADSET_PLUG);
    /**
     * Non-null marks that both receivers are registered; onResume registers only while it is null,
     * and onDestroy unregisters both and nulls it.
     */
    private BroadcastReceiver headsetReceiver = null;
    /**
     * registerReceivers adds screen-off and screen-on to this shared filter each time it runs;
     * only screen-off is acted on.
     */
    private static IntentFilter screenFilter = new IntentFilter(
            Intent.ACTION_SCREEN_OFF);
    private BroadcastReceiver screenReceiver = null;
    /**
     * Remembers a plugged state so that only a plugged-to-unplugged change pauses playback, not an
     * unplugged state seen on registration.
     */
    public static boolean headsetWasPlugged = false;

    /**
     * Every read and write of DCT, equalizer, audio-only, autoplay, repeat, shuffle and login
     * state goes through this with appContext.
     */
    public AppPrefs settings;

    /**
     * Shared engine instance from getInstance; DCT gain, DCT params and equalizer preset are set
     * on it directly, independent of the player's lifetime.
     */
    private BelnefenEngine audioEffects;
    private ToggleButton dctToggle;
    private ImageButton equalizerButton;
    private ImageView dctStatusImage;
    private ImageView eqStatusImage;

    static {
        // Applied once when the class loads, before any instance installs the manager as the
        // default handler.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    // Activity lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the whole screen in a fixed order: window flags and layout, static context,
        // fragment references and controller, view lookups and listeners, effect state from
        // settings, toggles, and then titles, click handlers and the playlist. loadPlaylist needs
        // playlistView, which is looked up just before it.
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole window, independent of the system UI flags that
        // hideSystemUi toggles by orientation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exoplayer);
        // Must come before the VideoPlayerController and ConnectionChecker are built, since both
        // receive these static references.
        appContext = this;
        currentActivity = this;

        // loadPlaylist later reads items and selectedPosition through these references, so they
        // have to exist before it runs.
        popList = new PopularFragment();
        videoList = new VideoFragment();
        channelVideoList = new ChannelVideoFragment();
        playlistStore = new PlaylistVideoFragment();
        channelPlaylist = new PlaylistFragment();
        minePlaylist = new MyPlaylistFragment();
        // Used for playVideo, videoUrl, the notification title and user, and the isPlayerActive,
        // videoLoaded and hasPendingUpdate flags.
        mainActivity = new MainBaseActivity();

        controller = new VideoPlayerController(appContext);

        connectionChecker = new ConnectionChecker(currentActivity);

        ViewGroup root = (ViewGroup) findViewById(R.id.video_con);
        // Consumes every touch on the video area: a press toggles the controls, a release reports
        // a click for accessibility, and returning true keeps the touch from reaching other views.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControls();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }
        });
        // Back, Escape and Menu return false so the activity's onKeyDown can treat Back as "send
        // to background"; all other keys go to the controller.
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK
                        && keyCode != KeyEvent.KEYCODE_ESCAPE
                        && keyCode != KeyEvent.KEYCODE_MENU) {
                    return controller.dispatchKeyEvent(event);
                } else {
                    return false;
                }
            }
        });
        controller.setAnchorView(root);

        shutterView = findViewById(R.id.shutter);
        controlsRoot = findViewById(R.id.controls_root);

        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // surfaceCallback hands the surface to the player when it is created and clears it when it
        // is destroyed.
        surfaceView.getHolder().addCallback(surfaceCallback);
        subtitleLayout = (SubtitleLayout) findViewById(R.id.subtitles);
        retryButton = (ImageButton) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        notPlayText = (TextView) findViewById(R.id.notplay);

        // Installs the shared manager only when it is not already the default, so a second
        // instance does not replace it again.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // a() is called here and b() in onDestroy. When audioCapsListener is called back, it
        // rebuilds the player with the same play and background state.
        audioCapsReceiver = new b(this,
                audioCapsListener);
        audioCapsReceiver.a();

        decorView = getWindow().getDecorView();
        // Reacts only in landscape. When the fullscreen flag is cleared and the bars reappear, the
        // controller shows for 3000 ms and the bars are hidden again after 3000 ms. When the bars
        // are hidden, the controller is hidden with them.
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                decorView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideSystemUi();
                                            }
                                        }, 3000);
                                controller.show(3000);
                            }
                        } else {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                controller.hide();
                            }
                        }
                    }
                });

        // The starting bar state follows the current orientation: hidden in landscape, only
        // LAYOUT_STABLE in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
        } else {
            showSystemUi();
        }

        videoTitleView = (TextView) findViewById(R.id.videotitle);
        videoUserView = (TextView) findViewById(R.id.videouser);
        controlLayout = (RelativeLayout) findViewById(R.id.video_control);
        actionBar = (LinearLayout) findViewById(R.id.video_actionbar);
        // Tapping the action bar sends the task to the background instead of finishing it, so
        // playback can go on.
        actionBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                moveTaskToBack(true);
                leftForBackground = true;
                overridePendingTransition(R.anim.activity_open_scale,
                        R.anim.activity_close_translate);
            }
        });

        // The engine is a singleton, so the settings applied here also stay in effect after this
        // activity is gone.
        audioEffects = BelnefenEngine.getInstance();
        dctStatusImage = (ImageView) findViewById(R.id.dct_onoff_img);
        eqStatusImage = (ImageView) findViewById(R.id.eq_onoff_img);
        dctToggle = (ToggleButton) findViewById(R.id.dct_control);
        equalizerButton = (ImageButton) findViewById(R.id.eq_control);

        // check if DCT is currently on
        if (settings.isDctEnabled(appContext)) {
            dctToggle.setChecked(true); // show button as checked
            dctStatusImage.setImageResource(R.drawable.ic_dct_on);

            audioEffects.setDctEnabled(true); // turn on DCT
            // Gain level 8 and DCT params 1 and 10 are the same values the DCT toggle applies. The
            // off path sets gain 0 before disabling DCT.
            audioEffects.setGainLevel(8);
            audioEffects.setDctParams(1, 10);

        } else {
            dctToggle.setChecked(false);
            dctStatusImage.setImageResource(R.drawable.ic_dct_off);
            audioEffects.setGainLevel(0);
            audioEffects.setDctEnabled(false);
        }

        // check if EQ is currently on
        if (settings.isEqEnabled(appContext)
                && settings.getEqSelect(appContext) != 0) {
            // The equalizer counts as on only when the enabled flag is set and the saved selection
            // is not 0, the dialog's "Off" entry.
            eqStatusImage.setImageResource(R.drawable.ic_eq_on);
            audioEffects.setGeqEnabled(true);

            // Selection n from 1 to 7 maps to preset n + 4, e.g. selection 3 gives preset 7. Any
            // other value leaves the preset unchanged but the equalizer enabled.
            if (settings.getEqSelect(appContext) == 1)
                audioEffects.setGeqPreset(5);// Classical :5
            else if (settings.getEqSelect(appContext) == 2)
                audioEffects.setGeqPreset(6);// Jazz:6
            else if (settings.getEqSelect(appContext) == 3)
                audioEffects.setGeqPreset(7);// Pop:7
            else if (settings.getEqSelect(appContext) == 4)
                audioEffects.setGeqPreset(8);// Rock:8
            else if (settings.getEqSelect(appContext) == 5)
                audioEffects.setGeqPreset(9);// BassBoost:9
            else if (settings.getEqSelect(appContext) == 6)
                audioEffects.setGeqPreset(10);// TrebleBoost:10
            else if (settings.getEqSelect(appContext) == 7)
                audioEffects.setGeqPreset(11);// TrebleLost:11
        }
        else {
            // Covers both a disabled flag and selection 0, so the engine and the status image
            // agree with the dialog's "Off" entry.
            eqStatusImage.setImageResource(R.drawable.ic_eq_off);
            audioEffects.setGeqEnabled(false);
        }

        // turn DCT on or off
        dctToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing changes when player is null, but the analytics event below is still
                // logged with stat at its initial value.
                String stat = "";
                if (player != null) {
                    ToggleButton checkbox = (ToggleButton) v;
                    // isChecked already holds the new state after the click, so true means the
                    // user just turned DCT on.
                    boolean status = checkbox.isChecked();
                    if (status) {
                        dctStatusImage.setImageResource(R.drawable.ic_dct_on);

                        audioEffects.setDctEnabled(true);
                        audioEffects.setGainLevel(8);
                        audioEffects.setDctParams(1, 10);

                        // UI 정리. 켜졌을때 DCT로고 빨간색 + 동영상 정보 빨간색으로
                        Drawable[] color = { new ColorDrawable(
                                getResources().getColor(R.color.radsonered)),
                                new ColorDrawable(Color.WHITE) };
                        // The transition starts on the first layer, the state colour, and fades to
                        // white over 1500 ms, so the panel flashes red for on and gray for off and
                        // ends white.
                        TransitionDrawable trans = new TransitionDrawable(color);
                        controlLayout.setBackgroundDrawable(trans);
                        trans.startTransition(1500); // 천천히 전환

                        // Persisted so onCreate and onResume restore the same DCT state on the
                        // next launch or resume.
                        settings.setDctEnabled(appContext, true);
                        stat = "DCT_ON";

                    } else {
                        dctStatusImage.setImageResource(R.drawable.ic_dct_off);
                        audioEffects.setGainLevel(0);
                        audioEffects.setDctEnabled(false);

                        // UI 정리. 꺼졌을경우 DCT로고 회색 + 동영상 정보 회색으로
                        Drawable[] color = { new ColorDrawable(
                                getResources().getColor(R.color.gray)),
                                new ColorDrawable(Color.WHITE) };
                        TransitionDrawable trans = new TransitionDrawable(color);
                        controlLayout.setBackgroundDrawable(trans);
                        trans.startTransition(1500); // 천천히 전환

                        settings.setDctEnabled(appContext, false);
                        stat = "DCT_OFF";
                    }
                    // Prints the engine's resulting DCT level, mode, enabled flag and gain, read
                    // back after the change.
                    System.out.println("[rsvideolib] DCT status:" + status
                            + ", level:" + audioEffects.getDctLevel()
                            + ", mode:" + audioEffects.getDctMode()
                            + ", dct check:" + audioEffects.isDctEnabled()
                            + ", output level:"
                            + audioEffects.getGainLevel());
                }

                // Sent on every click, including clicks made while no player exists.
                Map<String, String> eventParams = new HashMap<String, String>();
                eventParams.put("DCTStatus", stat);
                FlurryAgent.logEvent("flurry_dct_info", eventParams);
            }
        });

        equalizerButton.setTag(0);
        equalizerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // One-element array so the anonymous dialog listener can update the selection
                    // from inside the captured final variable; its starting value marks the saved
                    // choice as checked.
                    final int[] selection = new int[] { settings.getEqSelect(appContext) };
                    final String[] items = new String[]{"Off", "Classical", "Jazz", "Pop", "Rock", "Base Booster", "Treble Booster", "Treble Reducer"};
                    new AlertDialog.Builder(ExoPlayerActivity.this)
                            .setTitle("Equalizer")
                            .setSingleChoiceItems(items, selection[0], new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    selection[0] = which;
                                    // Item index n from 1 to 7 enables the equalizer with preset n
                                    // + 4, e.g. Rock at index 4 uses preset 8; index 0 disables it
                                    // and sets preset 4. Each choice is saved at once, and the
                                    // single-choice dialog stays open after a selection.
                                    switch (which) {
                                        case 0:
                                            audioEffects.setGeqEnabled(false);
                                            audioEffects.setGeqPreset(4);
                                            Log.d("geq_check", "0");
                                            settings.setEqSelect(appContext, 0);
                                            settings.setEqEnabled(appContext, false);
                                            eqStatusImage.setImageResource(R.drawable.ic_eq_off);
                                            break;
                                        case 1:
                                            audioEffects.setGeqEnabled(true);
                                            audioEffects.setGeqPreset(5);
                                            Log.d("geq_check", "1");
                                            settings.setEqSelect(appContext, 1);
                                            settings.setEqEnabled(appContext, true);
                                            eqStatusImage.setImageResource(R.drawable.ic_eq_on);
                                            break;
                                        case 2:
                                            audioEffects.setGeqEnabled(true);
                                            audioEffects.setGeqPreset(6);
                                            Log.d("geq_check", "2");
                                            settings.setEqSelect(appContext, 2);
                                            settings.setEqEnabled(appContext, true);
                                            eqStatusImage.setImageResource(R.drawable.ic_eq_on);
                                            break;
                                        case 3:
                                            audioEffects.setGeqEnabled(true);
                                            audioEffects.setGeqPreset(7);
                                            Log.d("geq_check", "3");
                                            settings.setEqSelect(appContext, 3);
                                            settings.setEqEnabled(appContext, true);
                                            eqStatusImage.setImageResource(R.drawable.ic_eq_on);
                                            break;
                                        case 4:
                                            audioEffects.setGeqEnabled(true);
                                            audioEffects.setGeqPreset(8);
                                            Log.d("geq_check", "4");
                                            settings.setEqSelect(appContext, 4);
                                            settings.setEqEnabled(appContext, true);
                                            eqStatusImage.setImageResource(R.drawable.ic_eq_on);
                                            break;
                                        case 5:
                                            audioEffects.setGeqEnabled(true);
                                            audioEffects.setGeqPreset(9);
                                            Log.d("geq_check", "5");
                                            settings.setEqSelect(appContext, 5);
                                            settings.setEqEnabled(appContext, true);
                                            eqStatusImage.setImageResource(R.drawable.ic_eq_on);
                                            break;
                                        case 6:
                                            audioEffects.setGeqEnabled(true);
                                            audioEffects.setGeqPreset(10);
                                            Log.d("geq_check", "6");
                                            settings.setEqSelect(appContext, 6);
                                            settings.setEqEnabled(appContext, true);
                                            eqStatusImage.setImageResource(R.drawable.ic_eq_on);
                                            break;
                                        case 7:
                                            audioEffects.setGeqEnabled(true);
                                            audioEffects.setGeqPreset(11);
                                            Log.d("geq_check", "7");
                                            settings.setEqSelect(appContext, 7);
                                            settings.setEqEnabled(appContext, true);
                                            eqStatusImage.setImageResource(R.drawable.ic_eq_on);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).create().show();
                }
            }
        });

        // Hidden until showControls makes it visible; it starts unchecked with the stretch icon.
        fullscreenToggle = (ToggleButton) findViewById(R.id.fullbutton);
        fullscreenToggle
                .setBackgroundResource(R.drawable.ic_media_fullscreen_stretch);
        fullscreenToggle.setVisibility(View.GONE);
        fullscreenToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton checkbox = (ToggleButton) v;
                boolean status = checkbox.isChecked();
                // Checked requests landscape, hides the action bar and control layout, and shows
                // the inner play/pause button; unchecked reverses all three for portrait.
                if (status) {
                    fullscreenToggle
                            .setBackgroundResource(R.drawable.ic_media_fullscreen_shrink);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    actionBar.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    innerPlayPause.setVisibility(View.VISIBLE);
                } else {
                    fullscreenToggle
                            .setBackgroundResource(R.drawable.ic_media_fullscreen_stretch);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    actionBar.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.VISIBLE);
                    innerPlayPause.setVisibility(View.GONE);
                }

                // The inner button's icon and checked state are then matched to whether the player
                // is actually playing.
                if (controller.playbackControl.isPlaying()) {
                    innerPlayPause
                            .setBackgroundResource(R.drawable.ic_pause_white_48pt_3x);
                    innerPlayPause.setChecked(true);
                } else {
                    innerPlayPause
                            .setBackgroundResource(R.drawable.ic_play_arrow_white_48dp);
                    innerPlayPause.setChecked(false);
                }

            }
        });

        // Hidden until showControls; onResume sets its checked state and icon from the saved
        // audio-only setting.
        audioVideoToggle = (ToggleButton) findViewById(R.id.avswitch);
        audioVideoToggle.setVisibility(View.GONE);
        audioVideoToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton checkbox = (ToggleButton) v;
                boolean status = checkbox.isChecked();
                // The audio-only choice is saved before playVideo reloads the current video.
                // pendingSeek makes the next initializePlayer seek to
                // VideoPlayerController.resumePosition instead of the position releasePlayer saved.
                if (status) {
                    settings.setAudioOnly(appContext, true);
                    audioVideoToggle
                            .setBackgroundResource(R.drawable.ic_va_switch_active_audio);
                } else {
                    settings.setAudioOnly(appContext, false);
                    audioVideoToggle
                            .setBackgroundResource(R.drawable.ic_va_switch_active_video);
                }
                mainActivity.playVideo(mainActivity.videoUrl);
                pendingSeek = true;

                // The inner button is set from the autoplay setting here, not from the player's
                // state.
                if (settings.isAutoplayEnabled(appContext)) {
                    innerPlayPause
                            .setBackgroundResource(R.drawable.ic_pause_white_48pt_3x);
                    innerPlayPause.setChecked(true);
                } else {
                    innerPlayPause
                            .setBackgroundResource(R.drawable.ic_play_arrow_white_48dp);
                    innerPlayPause.setChecked(false);
                }
            }
        });

        // Starts hidden; showControls and the fullscreen toggle show it only in landscape. Its
        // initial state follows the autoplay setting.
        innerPlayPause = (ToggleButton) findViewById(R.id.inner_playpause);
        innerPlayPause.setVisibility(View.GONE);
        if (settings.isAutoplayEnabled(appContext)) {
            innerPlayPause
                    .setBackgroundResource(R.drawable.ic_pause_white_48pt_3x);
            innerPlayPause.setChecked(true);
        } else {
            innerPlayPause
                    .setBackgroundResource(R.drawable.ic_play_arrow_white_48dp);
            innerPlayPause.setChecked(false);
        }
        innerPlayPause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checked state after the click is the wanted state. Starting sends
                // action_pause and pausing sends action_play to VideoPlaybackService, with
                // mainActivity's title and user. The same pairing is used in togglePlayPause,
                // onResume, the retry click and the headset receiver.
                ToggleButton checkbox = (ToggleButton) v;
                boolean status = checkbox.isChecked();
                if (status) {
                    innerPlayPause
                            .setBackgroundResource(R.drawable.ic_pause_white_48pt_3x);
                    // Start and pause run only when the player's state differs, so a click that
                    // matches the current state changes only the icon.
                    if (!controller.playbackControl.isPlaying()) {
                        controller.playbackControl.start();

                        Intent notifyIntent = new Intent(appContext,
                                VideoPlaybackService.class);
                        notifyIntent.setAction("action_pause");
                        notifyIntent.putExtra("noti_title",
                                mainActivity.notiTitle);
                        notifyIntent.putExtra("noti_user", mainActivity.notiUser);
                        appContext.startService(notifyIntent);
                    }
                } else {
                    innerPlayPause
                            .setBackgroundResource(R.drawable.ic_play_arrow_white_48dp);
                    if (controller.playbackControl.isPlaying()) {
                        controller.playbackControl.pause();

                        Intent notifyIntent = new Intent(appContext,
                                VideoPlaybackService.class);
                        notifyIntent.setAction("action_play");
                        notifyIntent.putExtra("noti_title",
                                mainActivity.notiTitle);
                        notifyIntent.putExtra("noti_user", mainActivity.notiUser);
                        appContext.startService(notifyIntent);
                    }
                }
                // Brings the controller's own play/pause display in line with the new state.
                controller.updatePausePlay();
            }

        });

        nextButton = (ImageButton) findViewById(R.id.next);
        prevButton = (ImageButton) findViewById(R.id.prev);
        nextButton.setBackgroundResource(R.drawable.ic_skip_next_48pt_3x);
        prevButton.setBackgroundResource(R.drawable.ic_skip_previous_48pt_3x);
        // Their click handlers are set later in setupClickListeners, together with next and
        // previous.
        addPlaylistButton = (ImageButton) findViewById(R.id.add_playlist);
        shareButton = (ImageButton) findViewById(R.id.mvp_shared);

        repeatToggle = (ToggleButton) findViewById(R.id.repeat);
        shuffleToggle = (ToggleButton) findViewById(R.id.shuffle);
        // Restores both toggles from the saved settings before their listeners are attached.
        if (settings.isRepeatEnabled(appContext)) {
            repeatToggle.setChecked(true);
        } else {
            repeatToggle.setChecked(false);
        }

        if (settings.isShuffleEnabled(appContext)) {
            shuffleToggle.setChecked(true);
        } else {
            shuffleToggle.setChecked(false);
        }

        // The setting is saved only while the playlist has items. With an empty list the toggle
        // changes its look but the saved value stays, and onCreate shows that value again on the
        // next launch.
        repeatToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToggleButton checkbox = (ToggleButton) v;
                boolean status = checkbox.isChecked();

                if (playlistView.getCount() > 0) {
                    if (status) {
                        settings.setRepeatEnabled(appContext, true);
                        updateSkipButtons();
                    } else {
                        settings.setRepeatEnabled(appContext, false);
                        updateSkipButtons();
                    }

                }
            }
        });

        // Same rule as repeat: saved and reflected in the skip icons only when playlistView has
        // items.
        shuffleToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playlistView.getCount() > 0) {
                    ToggleButton checkbox = (ToggleButton) v;
                    boolean status = checkbox.isChecked();
                    if (status) {
                        settings.setShuffleEnabled(appContext, true);
                        updateSkipButtons();

                    } else {
                        settings.setShuffleEnabled(appContext, false);
                        updateSkipButtons();
                    }
                }
            }
        });

        // Autoplay shows the pause button from the start, since playback is expected to begin
        // without a tap.
        playButton = (ImageButton) findViewById(R.id.ExoPlay);
        pauseButton = (ImageButton) findViewById(R.id.ExoPause);
        if (settings.isAutoplayEnabled(appContext)) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
        // Both buttons share one listener, which decides from the player's state rather than from
        // which button was tapped.
        playButton.setOnClickListener(playPauseListener);
        pauseButton.setOnClickListener(playPauseListener);

        // Must be found before loadPlaylist sets its adapter and before the skip logic reads its
        // count.
        playlistView = (ListView) findViewById(R.id.savelistview);

        // videoTitle and videoChannel are only read from the intent in onResume, which calls this
        // again afterwards.
        updateTitles();
        setupClickListeners();
        loadPlaylist();

    }

    /**
     * Rebuilds currentItems from the screen named by MainBaseActivity.listType and sets
     * currentIndex to that screen's selectedPosition. An unknown type leaves the list empty,
     * currentIndex unchanged and isPlayerActive untouched. A new adapter is then set on
     * playlistView.
     */
    public void loadPlaylist() {
        // Cleared first so a reload from onResume replaces the list instead of appending to it.
        currentItems.clear();

        Log.d("activitytag", MainBaseActivity.listType);

        // take the list and position of the screen the video was started from
        switch (MainBaseActivity.listType) {
            case "poplist":
                currentItems.addAll(popList.popularItems);
                currentIndex = popList.selectedPosition;
                mainActivity.isPlayerActive = true;
                break;
            case "video":
                currentItems.addAll(videoList.videos);
                currentIndex = videoList.selectedPosition;
                mainActivity.isPlayerActive = true;
                break;
            case "channelvideo":
                currentItems.addAll(channelVideoList.channelItems);
                currentIndex = channelVideoList.selectedPosition;
                mainActivity.isPlayerActive = true;
                break;
            case "videohistory":
                currentItems.addAll(historyList.historyItems);
                currentIndex = historyList.selectedPosition;
                mainActivity.isPlayerActive = true;
                break;
            case "videowatchlater":
                currentItems.addAll(watchLaterList.watchLaterItems);
                currentIndex = watchLaterList.selectedPosition;
                mainActivity.isPlayerActive = true;
                break;
            case "channelplaylist":
                currentItems.addAll(channelPlaylist.playlistItems);
                currentIndex = channelPlaylist.selectedPosition;
                mainActivity.isPlayerActive = true;
                break;
            case "playlist":
                currentItems.addAll(playlistStore.videos);
                currentIndex = playlistStore.selectedPosition;
                mainActivity.isPlayerActive = true;
                break;
            case "mineplaylist":
                currentItems.addAll(minePlaylist.videos);
                currentIndex = minePlaylist.selectedPosition;
                mainActivity.isPlayerActive = true;
                break;
        }

        // The adapter wraps currentItems itself, so playlistView positions match currentIndex.
        playlistAdapter = new VideoThumbnailAdapter(appContext, currentItems);
        playlistView.setAdapter(playlistAdapter);
    }

    // full-screen mode without status and navigation bars
    private void hideSystemUi() {
        // LAYOUT_STABLE with the LAYOUT flags keeps the content laid out as if the bars were
        // hidden, so hiding or showing them does not resize the video.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Drops the fullscreen and hide-navigation flags and keeps only LAYOUT_STABLE, which brings
     * the status and navigation bars back.
     */
    private void showSystemUi() {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Called when the user leaves with Home; the task goes to the back and the flag makes onStart
     * and the preparing state keep it there.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        moveTaskToBack(true);
        leftForBackground = true;
    }

    /**
     * Handles only the first Back press, not auto-repeat. It backgrounds the player, sends the
     * task back and returns true, so the activity is not finished. If fullscreen was on, it also
     * returns to portrait and restores the bars. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (player != null) {
                player.setBackgrounded(true);
            }
            moveTaskToBack(true);
            leftForBackground = true;

            if (fullscreenToggle.isChecked()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullscreenToggle.setChecked(false);
                fullscreenToggle
                        .setBackgroundResource(R.drawable.ic_media_fullscreen_stretch);
                overridePendingTransition(R.anim.activity_open_scale,
                        R.anim.activity_close_translate);
                actionBar.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                innerPlayPause.setVisibility(View.GONE);
            }

            overridePendingTransition(R.anim.activity_open_scale,
                    R.anim.activity_close_translate);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the analytics session that onStart opened, so each start and stop pair forms one
     * session.
     */
    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);

    }

    /**
     * If the task was sent back earlier, it is moved back again right after starting, so a restart
     * while flagged stays in the background.
     */
    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this,
                "YOUR_FLURRY_API_KEY");

        if (leftForBackground) {
            moveTaskToBack(true);
        }
    }

    /**
     * Releases the current player, which saves its position, then sets the position to 0 so the
     * new content starts from the beginning. setIntent makes the next onResume read the new data.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        playbackPosition = 0;
        setIntent(intent);
    }

    /**
     * Reads the intent again on every resume, so a new intent from onNewIntent takes effect here.
     * It then creates or unbackgrounds the player and registers receivers once. It also syncs
     * effect and toggle state with settings, applies autoplay once after a load, and refreshes the
     * shutter, skip icons, not-playable notice and titles.
     */
    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.activity_open_translate,
                R.anim.activity_close_scale);

        Intent intent = getIntent();
        contentUri = intent.getData();
        // The fallback is computed from the URI and the "type" extra and is used only when
        // "content_type" is absent.
        contentType = intent.getIntExtra("content_type",
                inferContentType(contentUri, intent.getStringExtra("type")));
        contentId = intent.getStringExtra("content_id");
        provider = intent.getStringExtra("provider");
        videoTitle = intent.getStringExtra("videotitle");
        videoChannel = intent.getStringExtra("videochannel");

        // Runs on each resume, so caption style and size changes made in system settings take
        // effect.
        configureSubtitles();
        // When a storage permission request is sent, creation waits for
        // onRequestPermissionsResult; an existing player is only moved out of the background.
        if (player == null) {
            if (!requestStoragePermission()) {
                initializePlayer(true);
            }
        } else {
            player.setBackgrounded(false);
        }

        // The receivers stay registered while the task is in the background and are released in
        // onDestroy, so a resume registers them only when none are registered.
        if (headsetReceiver == null) {
            registerReceivers();
        }

        // The toggle's icon and checked state are set from the saved audio-only setting, which may
        // have changed while away.
        if (settings.isAudioOnly(appContext)) {
            audioVideoToggle
                    .setBackgroundResource(R.drawable.ic_va_switch_active_audio);
            audioVideoToggle.setChecked(true);
        } else {
            audioVideoToggle
                    .setBackgroundResource(R.drawable.ic_va_switch_active_video);
            audioVideoToggle.setChecked(false);
        }

        // Restores DCT from settings; unlike onCreate, this path does not set the gain level.
        if (settings.isDctEnabled(appContext)) {
            dctToggle.setChecked(true);
            dctStatusImage.setImageResource(R.drawable.ic_dct_on);
            audioEffects.setDctEnabled(true);
            audioEffects.setDctParams(1, 10);
        } else {
            dctToggle.setChecked(false);
            dctStatusImage.setImageResource(R.drawable.ic_dct_off);
            audioEffects.setDctEnabled(false);
        }

        // videoLoaded is a one-shot flag: after a new video loads, the first resume starts or
        // pauses it by the autoplay setting, syncs every play/pause control and the service, and
        // then clears the flag even if a NullPointerException was caught.
        if (mainActivity.videoLoaded) {
            try {
                if (settings.isAutoplayEnabled(appContext)) {
                    controller.playbackControl.start();
                    ExoPlayerActivity.playButton.setVisibility(View.GONE);
                    ExoPlayerActivity.pauseButton.setVisibility(View.VISIBLE);
                    innerPlayPause
                            .setBackgroundResource(R.drawable.ic_pause_white_48pt_3x);
                    innerPlayPause.setChecked(true);

                    Intent notifyIntent = new Intent(appContext,
                            VideoPlaybackService.class);
                    notifyIntent.setAction("action_pause");
                    notifyIntent.putExtra("noti_title", mainActivity.notiTitle);
                    notifyIntent.putExtra("noti_user", mainActivity.notiUser);
                    appContext.startService(notifyIntent);
                    Log.d("play_state", "autotest pause");
                } else {
                    controller.playbackControl.pause();
                    ExoPlayerActivity.playButton.setVisibility(View.VISIBLE);
                    ExoPlayerActivity.pauseButton.setVisibility(View.GONE);
                    innerPlayPause
                            .setBackgroundResource(R.drawable.ic_play_arrow_white_48dp);
                    innerPlayPause.setChecked(false);

                    Intent notifyIntent = new Intent(appContext,
                            VideoPlaybackService.class);
                    notifyIntent.setAction("action_play");
                    notifyIntent.putExtra("noti_title", mainActivity.notiTitle);
                    notifyIntent.putExtra("noti_user", mainActivity.notiUser);
                    appContext.startService(notifyIntent);
                    Log.d("play_state", "autotest play");
                }
            } catch (NullPointerException ne) {
                // do nothing
            }
            mainActivity.videoLoaded = false;
        }

        // Picks up a source list that changed while this screen was in the background.
        if (needsReload) {
            loadPlaylist();
            needsReload = false;
        }

        // In audio-only mode the shutter shows the current item's thumbnail, fetched and decoded
        // on a worker thread and set on the main thread. A URL or IO failure is only logged and
        // leaves the previous background.
        if (settings.isAudioOnly(appContext)) {
            if (playlistView.getCount() > 0) {
                // Read on the main thread before the worker starts, so the worker uses the item
                // that was current when onResume ran.
                final String stillUrl = currentItems.get(currentIndex).getThumbnailUrl();
                new Thread() {
                    public void run() {
                        InputStream stillStream;
                        try {
                            stillStream = new URL(stillUrl).openConnection().getInputStream();
                            Bitmap stillImg = BitmapFactory.decodeStream(stillStream);
                            final BitmapDrawable stillBitmap = new BitmapDrawable(
                                    getResources(), stillImg);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    shutterView.setBackgroundDrawable(stillBitmap);
                                }
                            });
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                    }
                }.start();
            } else {
                // Audio-only with an empty list has no thumbnail to show, so the shutter is plain
                // black.
                shutterView.setBackgroundColor(Color.BLACK);
            }
        } else {
            shutterView.setBackgroundDrawable(getResources().getDrawable(
                    R.color.dark));
        }

        // Both toggles are shown on every resume, whatever the list size.
        repeatToggle.setVisibility(View.VISIBLE);
        shuffleToggle.setVisibility(View.VISIBLE);

        // Same rule as updateSkipButtons. Both icons start enabled, and with neither shuffle nor
        // repeat, an end position turns its icon off. For example, with 5 items and currentIndex
        // 4, next is off and previous stays on.
        if (playlistView.getCount() > 0) {
            nextButton.setBackgroundResource(R.drawable.ic_skip_next_48pt_3x);
            prevButton.setBackgroundResource(R.drawable.ic_skip_previous_48pt_3x);
            if (!settings.isShuffleEnabled(appContext)
                    && !settings.isRepeatEnabled(appContext)) {
                if (currentIndex == playlistView.getCount() - 1)
                    nextButton
                            .setBackgroundResource(R.drawable.ic_skip_next_off48pt_3x);
                if (currentIndex == 0)
                    prevButton
                            .setBackgroundResource(R.drawable.ic_skip_previous_off48pt_3x);
            } else {
                nextButton.setBackgroundResource(R.drawable.ic_skip_next_48pt_3x);
                prevButton
                        .setBackgroundResource(R.drawable.ic_skip_previous_48pt_3x);
            }
        } else {
            nextButton.setBackgroundResource(R.drawable.ic_skip_next_off48pt_3x);
            prevButton
                    .setBackgroundResource(R.drawable.ic_skip_previous_off48pt_3x);
        }

        // A false flag shows the not-playable notice for this resume and resets the flag, so the
        // next resume hides it unless the flag is cleared again.
        if (MainBaseActivity.canExtract == false) {
            notPlayText.setVisibility(View.VISIBLE);
            MainBaseActivity.canExtract = true;
        } else {
            notPlayText.setVisibility(View.GONE);
        }

        updateTitles();
        controller.updatePausePlay();
    }

    /**
     * Creates and registers the headset and screen receivers. onResume calls this only while
     * headsetReceiver is null, and onDestroy unregisters both.
     */
    public void registerReceivers() {
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "state" extra of ACTION_HEADSET_PLUG is 0 when unplugged and positive when
                // plugged; a missing extra counts as unplugged.
                int state = intent.getIntExtra("state", 0);

                boolean ePlugged = state > 0;
                if (ePlugged) { // is earphone plugged
                    headsetWasPlugged = true;
                }
                // Pauses only after a plugged state was seen. For example, an unplugged state
                // delivered at registration, with no earlier plug, does nothing.
                if (!ePlugged && headsetWasPlugged) { // is earphone not plugged
                    // and was plugged
                    if (player != null) {
                        controller.playbackControl.pause();
                        controller.updatePausePlay();

                        Log.e("이어폰 log","Earphone is not plugged");

                        Intent notifyIntent = new Intent(context,
                                VideoPlaybackService.class);
                        notifyIntent.setAction("action_play");
                        notifyIntent.putExtra("noti_title",
                                mainActivity.notiTitle);
                        notifyIntent.putExtra("noti_user", mainActivity.notiUser);
                        context.startService(notifyIntent);

                    }
                    // Reset even when no player exists, so a later unplug does not act on an old
                    // plug.
                    headsetWasPlugged = false;
                }
            }
        };

        this.registerReceiver(headsetReceiver, headsetFilter);

        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only screen-off is handled, and only while the task was sent to the background;
                // screen-on intents match the filter but are ignored.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    if (leftForBackground) {
                        // bring the player task back to the front 4 s after the screen goes off,
                        // without holding up the main thread meanwhile
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                leftForBackground = false;
                                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                // Looks at up to 100 running tasks and moves each one whose top
                                // activity has this class name to the front, with no extra flags.
                                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
                                if (!taskInfo.isEmpty()) {
                                    final int size = taskInfo.size();
                                    for (int i = 0; i < size; ++i) {
                                        ComponentName topActivity = taskInfo.get(i).topActivity;
                                        if (topActivity.getClassName().equals("com.belnefen.rsvideoplayer.ExoPlayerActivity")) {
                                            am.moveTaskToFront(taskInfo.get(i).id, 0);
                                        }
                                    }
                                }
                            }
                        }, 4000);
                    }
                }
            }
        };

        // The filter is static, so these actions are added to the same shared filter on every
        // registration.
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(screenReceiver, screenFilter);
    }

    /**
     * With background audio the player keeps running in backgrounded mode, and a
     * NullPointerException from a missing player is only logged. Without it the player is released
     * and its position saved. The shutter is shown in both cases.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!backgroundAudio) {
            releasePlayer();
        } else {
            try {
                player.setBackgrounded(true);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }
        shutterView.setVisibility(View.VISIBLE);
        controller.updatePausePlay();
    }

    /**
     * b() matches the a() call in onCreate. The receivers are unregistered only when
     * registerReceivers ran, which headsetReceiver shows.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        audioCapsReceiver.b();
        releasePlayer();
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            unregisterReceiver(screenReceiver);
            headsetReceiver = null;
            screenReceiver = null;
        }
    }

    // OnClickListener methods

    @Override
    public void onClick(View view) {
        // Retry builds the player if needed and prepares it when needsPrepare is set. It then
        // starts playback and syncs the buttons, the service and the controller.
        if (view == retryButton) {
            initializePlayer(true);
            ExoPlayerActivity.playButton.setVisibility(View.GONE);
            ExoPlayerActivity.pauseButton.setVisibility(View.VISIBLE);
            controller.playbackControl.start();

            Intent notifyIntent = new Intent(appContext,
                    VideoPlaybackService.class);
            notifyIntent.setAction("action_pause");
            notifyIntent.putExtra("noti_title", mainActivity.notiTitle);
            notifyIntent.putExtra("noti_user", mainActivity.notiUser);
            appContext.startService(notifyIntent);

            controller.updatePausePlay();
        }
    }

    // Internal methods

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // requestStoragePermission only ever asks for one permission, so the first result decides.
        // Denial shows a message and finishes the activity, since the content cannot be read.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer(true);
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.storage_permission_denied, Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    /**
     * Returns true when a request was sent, which tells onResume to leave player creation to
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestStoragePermission() {
        if (needsStoragePermission(contentUri)) {
            requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
            return true;
        }
        return false;
    }

    /**
     * True only when all three hold: s.a is at least M, s.a(uri) is true, and read access to
     * external storage is not yet granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean needsStoragePermission(Uri uri) {
        return s.a >= Build.VERSION_CODES.M && s.a(uri)
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The user agent comes from s.a with this context and a fixed name. DASH also gets the content
     * id and provider. A contentType outside 0 to 3 throws IllegalStateException, which propagates
     * out of initializePlayer.
     */
    private VideoPlayer.RendererBuilder buildRendererBuilder() {
        String userAgent = s.a(this, "ExoPlayerDemo");
        switch (contentType) {
            case 0:
                return new DashRendererBuilder(this, userAgent,
                        contentUri.toString(), new ContentSourceInfo(
                        contentId, provider));
            case 1:
                return new SmoothStreamingRendererBuilder(this,
                        userAgent, contentUri.toString(), new SmoothStreamingCallback());
            case 2:
                return new HlsRendererBuilder(this, userAgent, contentUri.toString());
            case 3:
                return new ExtractorRendererBuilder(this, userAgent, contentUri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * Null whenever released; listeners, popups, DCT and equalizer clicks and the headset receiver
     * all check it before use.
     */
    public VideoPlayer player;
    /**
     * True when the player must be prepared again: after creation, after an error, or when
     * playNext or playPrevious run on an empty list. The ready state and a successful prepare
     * clear it, and updateRetryButton shows the retry button while it is set.
     */
    public boolean needsPrepare;
    /**
     * Static so the audio/video toggle can set it after asking for a reload. The next prepare then
     * seeks to VideoPlayerController.resumePosition instead of playbackPosition.
     */
    public static boolean pendingSeek;

    private b audioCapsReceiver;

    /**
     * Creation happens only when player is null, and preparation only when needsPrepare is set.
     * Fullscreen, surface and play-when-ready are applied on every call, so a retry or the
     * capability listener can call this on an existing player.
     */
    private void initializePlayer(boolean playWhenReady) {
        if (player == null) {

            // Build the player and associate it with the renderers.
            player = new VideoPlayer(buildRendererBuilder());
            player.setStateListener(playerListener);
            player.setCueListener(cueListener);
            player.setMetadataListener(metadataListener);

            // This seek to the position saved by releasePlayer comes before prepare; the prepare
            // branch below seeks again, to the resume position or to this saved position.
            player.seekTo(playbackPosition);
            needsPrepare = true;

            // The controller is pointed at each new player's control interface, so its buttons act
            // on the current instance.
            controller.setMediaPlayer(player.getPlayerControl());
            controller.setEnabled(true);

            playbackTracker = new PlaybackTracker();
            playbackTracker.start();
            player.setStateListener(playbackTracker);
            player.setEventListener(playbackTracker);
            player.setInfoListener(playbackTracker);
        }
        // Example: after the audio/video toggle, pendingSeek is true, so prepare is followed by a
        // seek to resumePosition and the flag is cleared. Otherwise the seek goes to the position
        // releasePlayer saved.
        if (needsPrepare) {
            player.prepare();
            needsPrepare = false;
            updateRetryButton();
            // continue from the stored position after switching between audio and video
            if (pendingSeek) {
                pendingSeek = false;
                player.seekTo(VideoPlayerController.resumePosition);
            } else {
                player.seekTo(playbackPosition);
            }
        }
        // Fullscreen follows the current orientation. If the surface does not exist yet,
        // surfaceCreated supplies it later.
        player.setFullscreen(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
        // Cleared even when no prepare ran, so a flag set while a prepared player existed does not
        // move a later prepare.
        if (pendingSeek) {
            pendingSeek = false;
        }
    }

    /**
     * The position is read before release, because the player cannot report it afterwards. A null
     * player is left alone, so repeated calls are harmless.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            player.release();
            player = null;

            playbackTracker.stop();
            playbackTracker = null;
        }
    }

    // User controls

    private void updateRetryButton() {
        // Shown exactly while needsPrepare is set; called after prepare and on each state change.
        retryButton.setVisibility(needsPrepare ? View.VISIBLE : View.GONE);
    }

    /**
     * Lists the tracks of type 0; showAudioPopup uses type 1 and showTextPopup type 2. With no
     * player or no tracks, the popup shows with no items.
     */
    public void showVideoPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        configurePopupWithTracks(popup, null, 0);
        popup.show();
    }

    /**
     * Adds a checkable background-audio entry with id 0 outside group 1, so onTrackItemClick
     * ignores it and the custom listener handles it.
     */
    public void showAudioPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, 0, Menu.NONE,
                R.string.enable_background_audio);
        final MenuItem backgroundAudioItem = menu.findItem(0);
        backgroundAudioItem.setCheckable(true);
        backgroundAudioItem.setChecked(backgroundAudio);
        OnMenuItemClickListener clickListener = new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item == backgroundAudioItem) {
                    // Checkable menu items are not toggled automatically, so isChecked is still
                    // the old value and negating it gives the new one.
                    backgroundAudio = !item.isChecked();
                    return true;
                }
                return false;
            }
        };
        configurePopupWithTracks(popup, clickListener, 1);
        popup.show();
    }

    public void showTextPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        configurePopupWithTracks(popup, null, 2);
        popup.show();
    }

    /**
     * Ids 0 and 1 form one exclusive checkable group. The item checked on opening is chosen from
     * t.a(), and clicking calls t.a with false for id 0 and true for id 1.
     */
    public void showVerboseLogPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.logging_normal);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.logging_verbose);
        menu.setGroupCheckable(Menu.NONE, true, true);
        menu.findItem(t.a() ? 1 : 0).setChecked(true);
        popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    t.a(false);
                } else {
                    t.a(true);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Returns before adding items or a listener when there is no player or no track of this type.
     * Otherwise group 1 gets the "Audio Only" entry with id 1 and one entry per track with id
     * index + 2.
     */
    private void configurePopupWithTracks(PopupMenu popup, final OnMenuItemClickListener customActionClickListener, final int trackType) {
        if (player == null) {
            return;
        }
        int trackCount = player.getTrackCount(trackType);
        if (trackCount == 0) {
            return;
        }
        popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The custom listener goes first; only when it declines does the item count as a
                // track selection.
                return (customActionClickListener != null && customActionClickListener
                        .onMenuItemClick(item))
                        || ExoPlayerActivity.this.onTrackItemClick(item, trackType);
            }
        });
        Menu menu = popup.getMenu();
        // track items start at id 2, id 1 is the audio-only entry
        menu.add(1, 1, Menu.NONE, "Audio Only");
        // Example: 3 tracks get ids 2, 3 and 4; a selected track 1 checks id 3, and a selected
        // track of -1 checks "Audio Only".
        for (int i = 0; i < trackCount; i++) {
            menu.add(1, i + 2, Menu.NONE,
                    describeFormat(player.getTrackFormat(trackType, i)));
        }
        menu.setGroupCheckable(1, true, true);
        menu.findItem(player.getSelectedTrack(trackType) + 2).setChecked(true);
    }

    /**
     * Builds a readable label: "auto" when format.g is set. Otherwise the parts depend on j.g.b
     * and j.g.a of format.b_3: resolution, bitrate and label; language, channels, bitrate and
     * label; or language, bitrate and label. Empty parts are skipped by joinWithComma.
     */
    private static String describeFormat(r format) {
        if (format.g) {
            return "auto";
        }
        String trackName;
        // Example: "1280x720" and "2.50Mbit" with label "main" give "1280x720, 2.50Mbit,  (main)",
        // because the label part already starts with a space.
        if (com.google.android.exoplayer.j.g.b(format.b_3)) {
            trackName = joinWithComma(
                    joinWithComma(describeResolution(format),
                            describeBitrate(format)), describeLabel(format));
        } else if (com.google.android.exoplayer.j.g.a(format.b_3)) {
            trackName = joinWithComma(
                    joinWithComma(
                            joinWithComma(describeLanguage(format),
                                    describeChannels(format)),
                            describeBitrate(format)), describeLabel(format));
        } else {
            trackName = joinWithComma(
                    joinWithComma(describeLanguage(format),
                            describeBitrate(format)), describeLabel(format));
        }
        // When every part was empty the menu entry reads "unknown" instead of staying blank.
        if (trackName.length() == 0) {
            trackName = "unknown";
        }
        return trackName;
    }

    /**
     * Returns format.h + "x" + format.i, e.g. 640 and 360 give "640x360", or "" when either is -1.
     */
    private static String describeResolution(r format) {
        return format.h != -1
                && format.i != -1 ? format.h + "x" + format.i
                : "";
    }

    /**
     * Example: 2 and 44100 give "2ch, 44100Hz"; -1 in either field gives "".
     */
    private static String describeChannels(r format) {
        return format.n != -1
                && format.o != -1 ? format.n + "ch, " + format.o
                + "Hz" : "";
    }

    /**
     * Returns "" for an empty value and for "und", so only real language codes appear.
     */
    private static String describeLanguage(r format) {
        return !TextUtils.isEmpty(format.p)
                && !"und".equals(format.p) ? format.p : "";
    }

    /**
     * Divides by one million and prints two decimals in the US locale, so the separator is always
     * a dot: 2500000 gives "2.50Mbit", and -1 gives "".
     */
    private static String describeBitrate(r format) {
        return format.c == -1 ? ""
                : String.format(Locale.US, "%.2fMbit",
                format.c / 1000000f);
    }

    /**
     * Drops an empty side instead of leaving a dangling comma; e.g. "" and "x" give "x", and "a"
     * and "b" give "a, b".
     */
    private static String joinWithComma(String a, String b) {
        return a.length() == 0 ? b : b.length() == 0 ? a : a + ", " + b;
    }

    private static String describeLabel(r format) {
        return format.a == null ? "" : " (" + format.a + ")";
    }

    /**
     * Only group 1 items are tracks; the item id minus 2 is the track index, so "Audio Only" with
     * id 1 selects index -1.
     */
    private boolean onTrackItemClick(MenuItem item, int type) {
        boolean handled = false;
        if (player != null && item.getGroupId() == 1) {
            player.selectTrack(type, item.getItemId() - 2);
            handled = true;
        }
        return handled;
    }

    /**
     * Hiding also hides the extra overlay buttons that showControls made visible.
     */
    private void toggleControls() {
        if (controller.isShowing()) {
            controller.hide();
            controlsRoot.setVisibility(View.GONE);
            fullscreenToggle.setVisibility(View.GONE);
            audioVideoToggle.setVisibility(View.GONE);
            innerPlayPause.setVisibility(View.GONE);
        } else {
            showControls();
        }
    }

    /**
     * Shows the controller with timeout 0 and the overlay buttons. The inner play/pause is shown
     * only when landscape was requested, hidden for portrait, and left as it is for other
     * requested orientations.
     */
    private void showControls() {
        controller.show(0);
        controlsRoot.setVisibility(View.VISIBLE);
        fullscreenToggle.setVisibility(View.VISIBLE);
        audioVideoToggle.setVisibility(View.VISIBLE);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            innerPlayPause.setVisibility(View.VISIBLE);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            innerPlayPause.setVisibility(View.GONE);
        }
    }

    private void configureSubtitles() {
        a_2 style;
        float fontScale;
        // The captioning-service path runs only when s.a is at least KITKAT, matching the
        // @TargetApi on both helpers; otherwise a_2.a is used at scale 1.0.
        if (s.a >= Build.VERSION_CODES.KITKAT) {
            style = getCaptionStyle();
            fontScale = getCaptionFontScale();
        } else {
            style = a_2.a;
            fontScale = 1.0f;
        }
        subtitleLayout.setStyle(style);
        // The base size is 0.0533 of the view, scaled by the user's caption font scale, e.g. scale
        // 1.5 gives about 0.08.
        subtitleLayout.setFractionalTextSize(0.0533f * fontScale);
    }

    /**
     * Reads the caption font scale from the system captioning service's user settings.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private float getCaptionFontScale() {
        CaptioningManager captioningManager = (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    /**
     * Converts the system captioning service's user style with a_2.a so the subtitle layout can
     * use it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private a_2 getCaptionStyle() {
        CaptioningManager captioningManager = (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return a_2
                .a(captioningManager.getUserStyle());
    }

    // 0: DASH, 1: SmoothStreaming, 2: HLS, 3: other
    private static int inferContentType(Uri uri, String fileExtension) {
        // A non-empty extension extra wins and gets a leading dot, e.g. "m3u8" becomes ".m3u8" and
        // maps to 2. Otherwise the URI's last path segment is used, e.g. "manifest.mpd" maps to 0.
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "."
                + fileExtension : uri.getLastPathSegment();
        // No path segment means the type cannot be inferred, so it falls back to 3 like any other
        // unrecognised ending.
        if (lastPathSegment == null) {
            return 3;
        } else if (lastPathSegment.endsWith(".mpd")) {
            return 0;
        } else if (lastPathSegment.endsWith(".ism")) {
            return 1;
        } else if (lastPathSegment.endsWith(".m3u8")) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Rebuilds an existing player when called back: it reads play-when-ready and background state,
     * releases (saving the position) and recreates it, so playback resumes where it was with the
     * same state. With no player it does nothing.
     */
    b.b_2 audioCapsListener = new b.b_2() {
        @Override
        public void a(com.google.android.exoplayer.a.a audioCapabilities) {
            if (player != null) {
                boolean backgrounded = player.getBackgrounded();
                boolean playWhenReady = player.getPlayWhenReady();
                releasePlayer();
                initializePlayer(playWhenReady);
                player.setBackgrounded(backgrounded);
            }
        }
    };

    VideoPlayer.PlayerStateListener playerListener = new VideoPlayer.PlayerStateListener() {

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            // Ended shows the controls, moves on via playNext and leaves fullscreen. Preparing
            // sends the task back again if it was left for the background, and ready clears
            // needsPrepare.
            if (playbackState == VideoPlayer.STATE_ENDED) {
                showControls();
            }
            // The log line records both play-when-ready and the named state; each state also
            // updates the retry button below.
            String text = "playWhenReady=" + playWhenReady
                    + ", playbackState=";
            switch (playbackState) {
                case VideoPlayer.STATE_BUFFERING:
                    text += "buffering";
                    break;
                case VideoPlayer.STATE_ENDED:
                    text += "ended";
                    // Example: at the last item with repeat off, playNext sets needsPrepare, and
                    // the retry button call at the end of this method then shows the retry button.
                    playNext();

                    if (fullscreenToggle.isChecked()) {

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        fullscreenToggle.setChecked(false);
                        fullscreenToggle
                                .setBackgroundResource(R.drawable.ic_media_fullscreen_stretch);
                        overridePendingTransition(R.anim.activity_open_scale,
                                R.anim.activity_close_translate);
                        actionBar.setVisibility(View.VISIBLE);
                        controlLayout.setVisibility(View.VISIBLE);

                    }
                    break;
                case VideoPlayer.STATE_IDLE:
                    text += "idle";
                    break;
                case VideoPlayer.STATE_PREPARING:
                    text += "preparing";
                    // Keeps a task sent to the background from coming forward while a new item
                    // prepares.
                    if (leftForBackground) {
                        moveTaskToBack(true);
                    }
                    break;
                case VideoPlayer.STATE_READY:
                    text += "ready";
                    // Ready means prepare succeeded, so needsPrepare is cleared and the retry
                    // button hides below.
                    needsPrepare = false;
                    break;
                default:
                    text += "unknown";
                    break;
            }
             Log.d("exoplayer_state", text);

             updateRetryButton();
        }

        // Picks a message by exception type. f gives a DRM message chosen by s.a and the
        // exception's field a. h_2 whose cause is o.a gives a decoder message: by field c when
        // set, otherwise by cause and field b. Any other exception gets no message, but every
        // error sets needsPrepare and shows the controls.
        @Override
        public void onError(Exception e) {
            String errorString = null;
            if (e instanceof f) {
                f eventSourceException = (f) e;
                errorString = getString(
                        s.a < Build.VERSION_CODES.JELLY_BEAN_MR2 ? R.string.error_drm_not_supported
                                : eventSourceException.a == 1
                                ? R.string.error_drm_unsupported_scheme
                                : R.string.error_drm_unknown);
            } else if (e instanceof h_2) {
                Throwable cause = e.getCause();
                if (cause instanceof o.a) {
                    o.a decoderInitializationException = (o.a) cause;
                    if (decoderInitializationException.c == null) {
                        if (decoderInitializationException
                                .getCause() instanceof p.b) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.b) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.a);
                        } else {
                            errorString = getString(R.string.error_no_decoder,
                                    decoderInitializationException.a);
                        }
                    } else {
                        errorString = getString(
                                R.string.error_instantiating_decoder,
                                decoderInitializationException.c);
                    }
                }
            }
            if (errorString != null) {
                Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG)
                        .show();
            }
            // The next retry click then calls prepare again on the same player.
            needsPrepare = true;
            showControls();
        }

        @Override
        public void onVideoSizeChanged(int width, int height,
                                       int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            shutterView.setVisibility(View.GONE);
            // Aspect ratio is width times the pixel ratio over height, e.g. 1920 x 1080 at ratio 1
            // gives about 1.78. A height of 0 uses 1 to avoid dividing by zero.
            videoFrame.setAspectRatio(height == 0 ? 1 : (width
                    * pixelWidthHeightRatio) / height);

        }

    };

    /**
     * Passes each cue list straight to the subtitle layout, which draws it with the style set by
     * configureSubtitles.
     */
    VideoPlayer.CueListener cueListener = new VideoPlayer.CueListener() {

        @Override
        public void onCues(List<b_2> cues) {
            subtitleLayout.setCues(cues);
        }
    };

    VideoPlayer.MetadataListener metadataListener = new VideoPlayer.MetadataListener() {

        @Override
        public void onMetadata(Map<String, Object> metadata) {
            // Only logs ID3 frames: TXXX, PRIV and GEOB values are cast to their frame types and
            // their fields printed, and any other key prints only its name.
            for (Map.Entry<String, Object> entry : metadata.entrySet()) {
                if ("TXXX".equals(entry.getKey())) {
                    com.google.android.exoplayer.g.f txxxMetadata = (com.google.android.exoplayer.g.f) entry
                            .getValue();
                    Log.i("ExoPlayerActivity", String.format("ID3 TimedMetadata %s: description=%s, value=%s",
                            "TXXX", txxxMetadata.a, txxxMetadata.b));
                } else if ("PRIV".equals(entry.getKey())) {
                    e privMetadata = (e) entry.getValue();
                    Log.i("ExoPlayerActivity", String.format("ID3 TimedMetadata %s: owner=%s",
                            "PRIV", privMetadata.a));
                } else if ("GEOB".equals(entry.getKey())) {
                    com.google.android.exoplayer.g.a geobMetadata = (com.google.android.exoplayer.g.a) entry
                            .getValue();
                    Log.i("ExoPlayerActivity", String.format(
                            "ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                            "GEOB", geobMetadata.a,
                            geobMetadata.b, geobMetadata.c));
                } else {
                    Log.i("ExoPlayerActivity", String.format("ID3 TimedMetadata %s",
                            entry.getKey()));
                }
            }
        }
    };

    /**
     * Keeps the player on the current surface: a created surface is handed over, and a destroyed
     * one is cleared so the player stops drawing to it.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (player != null) {
                player.setSurface(holder.getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Do nothing.
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (player != null) {
                player.clearSurface();
            }
        }
    };

    /**
     * Shared by the play and pause buttons, so either one runs the same toggle.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePlayPause();
        }
    };

    /**
     * Decides from the player's actual state, then swaps the visible button, updates the inner
     * button, tells VideoPlaybackService the opposite action, refreshes the controller and shows
     * the controls.
     */
    public void togglePlayPause() {
        if (!controller.playbackControl.isPlaying()) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);

            controller.playbackControl.start();
            innerPlayPause
                    .setBackgroundResource(R.drawable.ic_pause_white_48pt_3x);
            innerPlayPause.setChecked(true);

            Intent notifyIntent = new Intent(appContext,
                    VideoPlaybackService.class);
            notifyIntent.setAction("action_pause");
            notifyIntent.putExtra("noti_title", mainActivity.notiTitle);
            notifyIntent.putExtra("noti_user", mainActivity.notiUser);
            appContext.startService(notifyIntent);
            Log.d("play_state", "playpause control pause");
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);

            controller.playbackControl.pause();

            innerPlayPause
                    .setBackgroundResource(R.drawable.ic_play_arrow_white_48dp);
            innerPlayPause.setChecked(false);

            Intent notifyIntent = new Intent(appContext,
                    VideoPlaybackService.class);
            notifyIntent.setAction("action_play");
            notifyIntent.putExtra("noti_title", mainActivity.notiTitle);
            notifyIntent.putExtra("noti_user", mainActivity.notiUser);
            appContext.startService(notifyIntent);

            Log.d("play_state", "playpause control play");
        }

        controller.updatePausePlay();
        showControls();

    }

    /**
     * Set in onResume from the intent data; it drives the permission check, the renderer builders
     * and inferContentType.
     */
    public Uri contentUri;

    /**
     * Header row of the add-to-playlist list; a click adds the current item to the favourites
     * collection.
     */
    private View watchLaterHeader;

    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageButton addPlaylistButton;
    private ImageButton shareButton;

    /**
     * Their checked states mirror the saved repeat and shuffle settings and are read through
     * settings, not through the buttons.
     */
    private ToggleButton repeatToggle;
    private ToggleButton shuffleToggle;
    public ToggleButton audioVideoToggle;
    public ToggleButton innerPlayPause;

    /**
     * Adds mainActivity.videoUrl to the playlist whose id the chosen item returns from
     * getPlaylistId. An IOException is handed to onPostExecute, which then shows the connection
     * error instead of the saved message and reloads nothing.
     */
    public class PlaylistAddTask extends AsyncTask {

        /**
         * Expected to be a VideoItem; doInBackground casts it to read the target playlist id.
         */
        Object item;

        PlaylistAddTask(Object item) {
            this.item = item;
        }

        /**
         * Runs the network call off the main thread and returns the IOException as its result
         * instead of throwing, so onPostExecute can tell failure from success, which returns null.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            targetPlaylistId = ((VideoItem)item).getPlaylistId();
            youtubeVideoId = mainActivity.videoUrl;
            // Lifts StrictMode restrictions for this worker thread before the playlist call.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            try {
                PlaylistManager.addVideoToPlaylist(targetPlaylistId, youtubeVideoId);
            } catch (IOException e) {
                e.printStackTrace();
                return e;
            }

            return null;
        }

        /**
         * On success it resets MinePlaylistFragment to page 1, clears its list, loads that page
         * and refreshes its adapter, so the saved video shows there.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result instanceof IOException) {
                connectionChecker.showConnectionError();
                return;
            }
            Toast.makeText(appContext, getString(R.string.playlistitem_saved), Toast.LENGTH_SHORT).show();
            MinePlaylistFragment.page = 1;
            MinePlaylistFragment.playlists.clear();
            MinePlaylistFragment.loadPage(MinePlaylistFragment.page);
            MinePlaylistFragment.playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the click handlers of the add-to-playlist, share, next and previous buttons.
     */
    public void setupClickListeners() {
        // Each add-to-playlist click builds a new dialog with a fresh list. It holds the
        // favourites header and, for a logged-in user, the first page of their playlists, loading
        // more pages on scroll.
        addPlaylistButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder addPlaylistDialog = new AlertDialog.Builder(ExoPlayerActivity.this);
                addPlaylistDialog.setTitle(getString(R.string.playlistitem_add));
                popupListView = new ListView(appContext);

                popupListView.setBackgroundColor(Color.WHITE);

                // make watch later item on top of playlist
                watchLaterHeader = getLayoutInflater().inflate(R.layout.watchlater_btn, null,
                        false);

                popupListView.addHeaderView(watchLaterHeader);

                watchLaterHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adds currentItems[currentIndex] to the FAVORITE collection only when
                        // connected; otherwise connectionChecker shows its warning.
                        if (connectionChecker.isConnected()) {
                            AppContextManager contextManager = AppContextManager.getInstance();
                            // save video to appContextManager
                            contextManager.getCollection(
                                    AppContextManager.CollectionKind.FAVORITE)
                                    .add(currentItems.get(currentIndex));
                            Toast.makeText(appContext, getString(R.string.playlistitem_saved), Toast.LENGTH_SHORT).show();
                        } else {
                            connectionChecker.showWarning();
                        }
                    }
                });


                // For a logged-in user, paging restarts at page 1 each time. A null first page
                // leaves pagedAdapter null, which disables the create-playlist path.
                if (settings.isYoutubeLoginCheck(appContext)) {
                    pagedAdapter = null;
                    savedPlaylist.page = 1;
                    pagedList.clear();
                    MinePlaylistLoader playlistLoader = new MinePlaylistLoader(appContext);
                    if (playlistLoader.loadPlaylists(savedPlaylist.page) == null) {
                        popupListView.setAdapter(pagedAdapter);
                    } else {
                        // The first call only tests for null; the items added come from a second
                        // call for the same page.
                        pagedList.addAll(playlistLoader.loadPlaylists(savedPlaylist.page));
                        pagedAdapter = new SmallVideoRowAdapter(appContext, pagedList);
                        popupListView.setAdapter(pagedAdapter);

                        popupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // Loads the next page when the last item is visible and
                                // savedPlaylist.hasMore is true, then refreshes the adapter.
                                if (((firstVisibleItem + visibleItemCount) == totalItemCount)
                                        && (savedPlaylist.hasMore == true)) {
                                    savedPlaylist.page++;
                                    MinePlaylistLoader playlistLoader = new MinePlaylistLoader(appContext);
                                    pagedList.addAll(playlistLoader.loadPlaylists(savedPlaylist.page));
                                    pagedAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                        // A playlist tap adds the current video through PlaylistAddTask only when
                        // online; otherwise the connection warning is shown.
                        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (connectionChecker.isConnected()) {
                                    Object selectedItem = popupListView.getItemAtPosition(position);
                                    new PlaylistAddTask(selectedItem).execute();
                                } else {
                                    connectionChecker.showWarning();
                                }
                            }
                        });
                    }
                } else {

                    // Without login the list gets whatever pagedAdapter currently holds.
                    popupListView.setAdapter(pagedAdapter);
                }

                addPlaylistDialog.setView(popupListView);

                // Opens the new-playlist dialog only for a logged-in user whose playlist page
                // loaded. Otherwise it shows the login message.
                addPlaylistDialog.setPositiveButton(getString(
                        R.string.playlist_createtitle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (settings.isYoutubeLoginCheck(appContext)
                                && pagedAdapter != null)

                        {
                            PlaylistAddDialog playlistNameDialog = new PlaylistAddDialog(
                                    ExoPlayerActivity.this,
                                    getString(R.string.playlist_newlist),
                                    null);
                            playlistNameDialog.show();
                            mainActivity.hasPendingUpdate = false;
                        } else {
                            Toast.makeText(appContext, getString(R.string.alert_login), Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                });

                addPlaylistDialog.show();
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareVideo();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playNext();
            }
        });

        prevButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });

    }

    /**
     * Sends a plain-text share intent whose text builds a watch link from mainActivity.videoUrl,
     * followed by promotional lines.
     */
    public void shareVideo() {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://www.youtube.com/watch?v="
                        + mainActivity.videoUrl
                        + "\n\n"
                        + "Sample Player \n\n"
                        + "Enjoy YouTube video" + " "
                        + "with high quality sound DCT!\n"
                        + "http://player.example/share.html");

        // Started from appContext, which is this activity, so no new-task flag is needed.
        appContext.startActivity(intent);

    }

    /**
     * Moves currentIndex forward, or to a shuffled position plus one, then plays that item through
     * mainActivity.playVideo. It wraps to 0 only with repeat on. The item at the final index is
     * always added to RECENTLY_WATCHED. An empty list only sets needsPrepare.
     */
    public void playNext() {
        if (playlistView.getCount() > 0) {
            if (settings.isShuffleEnabled(appContext))
            {
                // Fills an array with count - 1 distinct random indices from 0 to count - 2,
                // redrawing duplicates. currentIndex ends as the last one drawn. For example, with
                // 2 items the only draw is 0, and the increment below moves to 1. With 1 item the
                // loop never runs.
                int shuffleOffset = 1;
                int[] shufflePosition = new int[playlistView.getCount() - shuffleOffset];
                boolean isTaken;
                Random rand = new Random();
                for (int n = 0; n < shufflePosition.length; ++n) {
                    isTaken = false;
                    currentIndex = rand.nextInt(playlistView.getCount() - shuffleOffset);
                    for (int m = 0; m < n; ++m) {
                        if (shufflePosition[m] == currentIndex) {
                            n--;
                            isTaken = true;
                        }
                    }
                    if (!isTaken) {
                        shufflePosition[n] = currentIndex;
                    }
                }

            }
            // Called before and after the index changes, so the icons reflect the final position.
            updateSkipButtons();

            currentIndex++;
            Log.d("position", "position : " + currentIndex);
            // Past the end with repeat off, the index steps back to the last item, no new video is
            // requested, and needsPrepare is set. With repeat on it wraps to 0.
            if (currentIndex == playlistView.getCount()) {
                if (!settings.isRepeatEnabled(appContext))
                {
                    currentIndex--;
                    needsPrepare = true;

                }

                else {
                    currentIndex = 0;
                    selectedItem = playlistView.getItemAtPosition(currentIndex);
                    youtubeVideoId = ((VideoItem) selectedItem).getVideoId();

                    Log.d("youtubevideoid", "id : " + youtubeVideoId);

                    // Lifts StrictMode thread restrictions on the calling thread before playVideo
                    // runs.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    mainActivity.playVideo(youtubeVideoId);
                }

            } else {
                selectedItem = playlistView.getItemAtPosition(currentIndex);
                youtubeVideoId = ((VideoItem) selectedItem).getVideoId();

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);

                mainActivity.playVideo(youtubeVideoId);

            }

            // The item recorded uses the final currentIndex, so a refused move records the item
            // that stays current.
            updateSkipButtons();
            AppContextManager contextManager = AppContextManager.getInstance();
            contextManager
                    .getCollection(
                            AppContextManager.CollectionKind.RECENTLY_WATCHED)
                    .add(currentItems.get(currentIndex));
        } else {
            needsPrepare = true;
        }

    }

    /**
     * With neither shuffle nor repeat, next is off at the last index and previous is off at index
     * 0. Otherwise both are on, and with an empty list both are off. Example: 3 items at index 1
     * show both on.
     */
    public void updateSkipButtons() {

        if (playlistView.getCount() > 0) {
            if (!settings.isShuffleEnabled(appContext)
                    && !settings.isRepeatEnabled(appContext)) {
                if (currentIndex == playlistView.getCount() - 1)
                    nextButton
                            .setBackgroundResource(R.drawable.ic_skip_next_off48pt_3x);
                else
                    nextButton
                            .setBackgroundResource(R.drawable.ic_skip_next_48pt_3x);
                if (currentIndex == 0)
                    prevButton
                            .setBackgroundResource(R.drawable.ic_skip_previous_off48pt_3x);
                else
                    prevButton
                            .setBackgroundResource(R.drawable.ic_skip_previous_48pt_3x);
            } else {

                nextButton.setBackgroundResource(R.drawable.ic_skip_next_48pt_3x);
                prevButton
                        .setBackgroundResource(R.drawable.ic_skip_previous_48pt_3x);

            }
        } else {
            nextButton.setBackgroundResource(R.drawable.ic_skip_next_off48pt_3x);
            prevButton
                    .setBackgroundResource(R.drawable.ic_skip_previous_off48pt_3x);
        }

    }

    /**
     * Mirrors playNext in reverse: a shuffle draw from 0 to count - 2, then a decrement. Below 0
     * it wraps to the last item only with repeat on; otherwise it returns to 0 without requesting
     * a video. The item at the final index is always added to RECENTLY_WATCHED.
     */
    public void playPrevious() {

        if (playlistView.getCount() > 0) {
            if (settings.isShuffleEnabled(appContext))
            {
                int shuffleOffset = 1;
                int[] shufflePosition = new int[playlistView.getCount() - shuffleOffset];
                boolean isTaken;
                Random rand = new Random();
                for (int n = 0; n < shufflePosition.length; ++n) {
                    isTaken = false;
                    currentIndex = rand.nextInt(playlistView.getCount() - shuffleOffset);
                    for (int m = 0; m < n; ++m) {
                        if (shufflePosition[m] == currentIndex) {
                            n--;
                            isTaken = true;
                        }
                    }
                    if (!isTaken) {
                        shufflePosition[n] = currentIndex;
                    }
                }

            }
            updateSkipButtons();

            // Example: with shuffle on and 2 items the draw is 0, so this gives -1. With repeat
            // off it then goes back to 0 and no new video starts.
            currentIndex--;

            Log.d("position", "position : " + currentIndex);
            if (currentIndex < 0) {
                if (!settings.isRepeatEnabled(appContext))
                {
                    currentIndex++;

                } else {
                    // Wrapping with repeat on starts the last item, e.g. index 4 in a 5-item list.
                    currentIndex = playlistView.getCount() - 1;
                    selectedItem = playlistView.getItemAtPosition(currentIndex);
                    youtubeVideoId = ((VideoItem) selectedItem).getVideoId();

                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    mainActivity.playVideo(youtubeVideoId);
                }

            } else {
                selectedItem = playlistView.getItemAtPosition(currentIndex);
                youtubeVideoId = ((VideoItem) selectedItem).getVideoId();

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);

                mainActivity.playVideo(youtubeVideoId);
            }

            updateSkipButtons();
            AppContextManager contextManager = AppContextManager.getInstance();
            contextManager
                    .getCollection(
                            AppContextManager.CollectionKind.RECENTLY_WATCHED)
                    .add(currentItems.get(currentIndex));
        } else {
            // An empty list only marks the player for preparation; nothing is played or recorded.
            needsPrepare = true;
        }

    }

    /**
     * Shows the title and channel read from the intent in onResume on the static text views.
     */
    public void updateTitles() {
        videoTitleView.setText(videoTitle);
        videoUserView.setText(videoChannel);
    }

}
