/*
 * Hosts a WebView on the sign-in page and watches each page load it starts. A load to the
 * localhost redirect is stopped, and the activity hands itself the result through its own
 * LoginListener methods. A code is stored and then exchanged by a TokenFetcher on a new thread,
 * with this activity as its TokenCallback. Any other page loads in the WebView as usual.
 */
package com.belnefen.rsvideoplayer.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.auth.network.TokenFetcher;
import com.belnefen.rsvideoplayer.auth.token.OAuthTokens;
import com.belnefen.rsvideoplayer.auth.token.TokenCallback;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;

/**
 * Sign-in screen: shows the account sign-in page and catches its redirect to http://localhost.
 * A code there is exchanged for tokens, after which the app restarts signed in; an error closes
 * the screen.
 */
public class AuthActivity extends Activity implements LoginListener, TokenCallback {

    private static final String AUTH_URL = "https://accounts.google.com/o/oauth2/auth?"
            + "client_id=YOUR_CLIENT_ID.apps.googleusercontent.com&redirect_uri=http://localhost"
            + "&response_type=code&scope=https://www.googleapis.com/auth/youtubepartner"
            + "&state=RSVideoPlayer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the page itself, so the sign-in page's own
                // links and forms keep working.
                if (!url.startsWith("http://localhost")) {
                    return false;
                }
                // A redirect without a code parameter is treated as denial.
                String code = Uri.parse(url).getQueryParameter("code");
                if (code != null) {
                    onCodeReceived(code);
                } else {
                    onAccessDenied();
                }
                // True keeps the WebView from loading the localhost address.
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(ServerSettings.url(AUTH_URL));
    }

    @Override
    public void onCodeReceived(String code) {
        AppPrefs.setAuthCode(this, code);
        // The fetch makes blocking network calls, which Android refuses on the UI thread.
        new Thread(new TokenFetcher(this, code, this)).start();
    }

    @Override
    public void onAccessDenied() {
        finish();
    }

    /** Runs on the fetch thread; the restart goes to the UI thread. */
    @Override
    public void onTokens(OAuthTokens tokens) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AuthActivity.this, MainBaseActivity.class);
                // CLEAR_TASK with NEW_TASK drops the existing task, so Back does not return to
                // this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
