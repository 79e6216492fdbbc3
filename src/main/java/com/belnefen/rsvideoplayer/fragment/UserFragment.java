/*
 * Builds the account screen when a connection is available. It shows the signed-in channel's name
 * and picture, or a default name when signed out. It logs the login state as a Flurry event and
 * shows the sign-in or the sign-out button depending on whether an access key is stored. It also
 * wires buttons that open the history and watch-later screens and adds a child
 * MinePlaylistFragment once. Signing out clears the stored codes and keys, loads a sign-out page
 * in an embedded WebView and restarts the main activity on a fresh task.
 */
package com.belnefen.rsvideoplayer.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.auth.AuthActivity;
import com.belnefen.rsvideoplayer.dialog.ChannelCheckDialog;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.youtube.ChannelLoader;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFragment extends Fragment {

    /**
     * Static, so it holds the context of the most recently created instance, and the click and
     * dialog listeners use it as well.
     */
    static Context context;

    /**
     * Channels loaded for the signed-in account. The list is shared across instances and emptied
     * on sign-out.
     */
    public static ArrayList<VideoItem> accountVideos = new ArrayList<>();

    public static String accountName;

    Button signInButton, signOutButton;
    ImageView userImage;
    TextView userName;
    LinearLayout historyButton;
    RelativeLayout playlistButton, watchLaterButton;
    ImageView playlistImage, watchLaterImage;
    TextView playlistText, watchLaterText;

    AppPrefs userPreferences;

    /**
     * Embedded view used only to load remote pages: the sign-out page and the page opened from the
     * hidden dialog.
     */
    WebView logoutWebView;

    private static ConnectionChecker connectionChecker;

    public UserFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        connectionChecker = new ConnectionChecker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // LayoutInflater.from is static, so inflation goes through the stored context and not the
        // inflater argument.
        View rootView = inflater.from(context).inflate(R.layout.fragment_user, container, false);

        logoutWebView = (WebView) rootView.findViewById(R.id.google_logout);

        userImage = (ImageView) rootView.findViewById(R.id.user_img);
        // Hidden dialog shown after tapping the user image 100 times
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount ++;
                // Testing for equality is enough because the count is set back to 0 as soon as the
                // dialog is shown, and again on Cancel, so each dialog needs another 100 taps.
                if(clickCount == 100){
                    AlertDialog.Builder hiddenDialog = new AlertDialog.Builder(context);
                    hiddenDialog.setTitle("Hidden Command");
                    hiddenDialog.setMessage("????? What the.." +
                            "").setCancelable(false)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(connectionChecker.isConnected()) {
                                        // The page is loaded only when a connection is available;
                                        // otherwise the usual no-connection notice is shown.
                                        logoutWebView.getSettings().setJavaScriptEnabled(true);
                                        logoutWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                                        logoutWebView.loadUrl("https://www.youtube.com/watch?v=5Q4h2n6_nI8");
                                    } else {
                                        connectionChecker.showNoConnection();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            clickCount = 0;
                        }
                    });

                    AlertDialog hiddenAlert = hiddenDialog.create();
                    hiddenAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    hiddenAlert.show();
                    clickCount = 0;
                }
            }
        });
        userName = (TextView) rootView.findViewById(R.id.user_name);

        // Everything below, including the button wiring and the child fragment, runs only when
        // online. Otherwise the method returns a null view and none of it is set up.
        if(connectionChecker.isConnected()){

        // Stays empty when the account has no channel, because the catch below never assigns it,
        // so the Flurry event then carries an empty LoginStatus.
        String loginInfo = "";

        // The stored login flag chooses between showing the loaded channel and showing the default
        // name.
        if (userPreferences.isYoutubeLoginCheck(context)) {

            try {
                ChannelLoader channelLoader = new ChannelLoader(context);
                // accountVideos is static, so a loaded list replaces what an earlier visit left.
                // Item 0 supplies the name and thumbnail shown for the account.
                List<VideoItem> channels = channelLoader.loadChannels();
                accountVideos.clear();
                accountVideos.addAll(channels);
                channelLoader.loadChannels();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // get(0) throws IndexOutOfBoundsException on an empty list; the catch below treats
                // that as the no-channel case.
                userName.setText(accountVideos.get(0).getSubtitle());
                // Glide shows the placeholder while the thumbnail loads and the no-thumbnail image
                // if loading fails.
                Glide.with(context)
                        .load(accountVideos.get(0).getThumbnailUrl())
                        .placeholder(R.drawable.loading_thumbnail)
                        .error(R.drawable.no_thumbnail)
                        .into(userImage);

                loginInfo = "LOGIN_STATE";

            } catch (IndexOutOfBoundsException e) {
                Toast.makeText(context, "로그인 할 수 없는 계정입니다", Toast.LENGTH_SHORT).show();
                // An account without a channel is asked to create one, unless it chose not to be.
                if (userPreferences.isYoutubeMineChannelCheck(context)) {
                    new ChannelCheckDialog(context).show();
                }
            }

        } else {
            userName.setText(getString(R.string.Default_user));

            loginInfo = "LOGOUT_STATE";
        }

        // The event is logged on every online view creation, with one of three values:
        // LOGIN_STATE, LOGOUT_STATE or empty.
        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("LoginStatus", loginInfo);

        FlurryAgent.logEvent("flurry_login_info", loginParams);

        Log.d("flurry_login_check", "state : " + loginInfo);

        signInButton = (Button) rootView.findViewById(R.id.signin_btn);
        signOutButton = (Button) rootView.findViewById(R.id.signout_btn);
        historyButton = (LinearLayout) rootView.findViewById(R.id.history_btn);
        playlistButton = (RelativeLayout) rootView.findViewById(R.id.myplaylist_btn);
        playlistImage = (ImageView) rootView.findViewById(R.id.myplaylist_img);
        playlistText = (TextView) rootView.findViewById(R.id.myplaylist_txt);
        watchLaterButton = (RelativeLayout) rootView.findViewById(R.id.watchlater_btn);
        watchLaterImage = (ImageView) rootView.findViewById(R.id.watchlater_img);
        watchLaterText = (TextView) rootView.findViewById(R.id.watchlater_txt);

        // The buttons follow the stored access key, not the login flag checked above. Without a
        // key the playlist entry is drawn with its disabled icon and grey text.
        if(userPreferences.getAccessKey(context) != null) {
            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
        } else {
            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);

            playlistImage.setImageResource(R.drawable.ic_playlist_gone_48pt_3x);
            playlistText.setTextColor(Color.parseColor("#BDBDBD"));
        }

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-in activity is started from the stored context, with NEW_TASK added to
                // the intent.
                Intent signInIntent = new Intent(context, AuthActivity.class);
                signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(signInIntent);
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addToBackStack lets Back return to this screen after the history list replaces
                // the main container.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.maincontainer, new HistoryFragment())
                        .commit();
            }
        });

        signOutButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onClick(View view) {
                // The confirmation dialog appears only when the login flag is set; otherwise the
                // tap does nothing.
                if (userPreferences.isYoutubeLoginCheck(context)) {
                    AlertDialog.Builder logout = new AlertDialog.Builder(context);
                    logout.setTitle(getString(R.string.log_out));
                    logout.setMessage(getString(R.string.log_out_message)).setCancelable(false)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(connectionChecker.isConnected()) {
                                        // Clear stored credentials and login state
                                        userPreferences.setAuthCode(context, null);
                                        userPreferences.setAccessKey(context, null);
                                        userPreferences.setRefreshKey(context, null);
                                        userPreferences.setYoutubeLoginCheck(context, false);
                                        // accountVideos is static, so emptying it here keeps this
                                        // account's channel out of the signed-out state.
                                        accountVideos.clear();

                                        logoutWebView.getSettings().setJavaScriptEnabled(true);
                                        logoutWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                                        // The sign-out request is sent through the embedded
                                        // WebView, alongside clearing the stored keys above.
                                        logoutWebView.loadUrl("https://accounts.google.com/Logout?" +
                                                "client_id=YOUR_CLIENT_ID.apps.googleusercontent.com&redirect_uri=http://localhost" +
                                                "&response_type=code&scope=https://www.googleapis.com/auth/youtubepartner" +
                                                "&state=RSVideoPlayer");

                                        Intent intent = new Intent(context, MainBaseActivity.class);
                                        // NEW_TASK combined with CLEAR_TASK replaces the whole
                                        // task with a fresh main activity, so no screen built for
                                        // the old account stays on the back stack.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        // startActivity only queues the launch, so this static is
                                        // already set when the new activity is created.
                                        HomeFragment.selectedTab = 1;
                                    } else {
                                        connectionChecker.showNoConnection();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog logoutDialog = logout.create();
                    logoutDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    logoutDialog.show();
                }
            }
        });

        watchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.maincontainer, new WatchLaterFragment())
                        .commit();
            }
        });

        // Looking up fragment_mine first keeps a recreated view from adding a second
        // MinePlaylistFragment there.
        MinePlaylistFragment minePlaylistFragment = (MinePlaylistFragment) getChildFragmentManager().findFragmentById(R.id.fragment_mine);
        if(minePlaylistFragment == null) {
            minePlaylistFragment = new MinePlaylistFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_mine, minePlaylistFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }else {
            // Offline, the view is dropped and the fragment shows no layout.
            rootView = null;
        }
        return rootView;
    }

    /**
     * Tap counter for the hidden dialog. It belongs to each instance, unlike the static fields
     * above, so every new fragment starts at 0.
     */
    private int clickCount = 0;

    @Override
    public void onStart() {
        super.onStart();
        // A session is opened on each start and ended by the matching call in onStop.
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

}
