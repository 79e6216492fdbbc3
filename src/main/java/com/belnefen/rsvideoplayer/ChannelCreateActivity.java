/*
 * Shows a WebView with JavaScript enabled on a fixed channel-creation page and closes itself once
 * the view reaches a fixed profile URL. onCreate loads the page and then calls setupWebView.
 * setupWebView swaps in a client that calls finish when that URL finishes loading. It also posts a
 * single check of the current URL to the main thread through the static main-looper handler.
 */
package com.belnefen.rsvideoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ChannelCreateActivity extends Activity {
    private static Handler mainHandler = new Handler();
    WebView webView;
    Context context;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.activity_channelcreate);

        webView=(WebView) findViewById(R.id.channel_create);

        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.loadUrl("https://m.youtube.com/create_channel");

        setupWebView();

    }

    static {
        // Static initializers run in source order, so this replaces the handler from the field
        // declaration with one bound to the main looper; runOnMainThread can then be called from
        // any thread and still run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }



    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void setupWebView() {

        // Replaces the plain client set in onCreate; because onCreate calls this on the main
        // thread right after loadUrl, this client is in place before page callbacks arrive.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.equals("https://m.youtube.com/profile?client=mv-google")) {
                    finish();
                }
            }
        });

        new Thread() {
            public void run() {
                // The background thread only posts the check, so getUrl and finish run on the main
                // thread as WebView and Activity require.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs once, shortly after setup; later navigation to the
                        // profile URL is caught only by onPageFinished above.
                        if(webView.getUrl().equals("https://m.youtube.com/profile?client=mv-google")) {
                            finish();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }
}
