/*
 * Exchanges a refresh token or an authorization code for tokens at the token endpoint, and is
 * usually run on a background thread. run calls fetchTokens, which tries the stored refresh token
 * and then the code. Each try goes through request, which POSTs a form and parses the JSON answer.
 * A successful request fills the tokens field, writes both keys and the signed-in flag to
 * AppPrefs, and lets run pass the tokens to the callback. Calling fetchTokens directly also blocks
 * on the network.
 */
package com.belnefen.rsvideoplayer.auth.network;

import android.content.Context;
import android.util.Log;

import com.belnefen.rsvideoplayer.auth.token.OAuthTokens;
import com.belnefen.rsvideoplayer.auth.token.TokenCallback;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;
import com.belnefen.rsvideoplayer.preferences.ServerSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Gets tokens from the sign-in token endpoint, with the stored refresh token or else the
 * authorization code, and stores them with the signed-in flag.
 */
public class TokenFetcher implements Runnable {

    private static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";

    private final Context context;
    private final String code;
    private final TokenCallback callback;
    /**
     * Written by the last successful request; run reads it only after fetchTokens returns true.
     */
    private OAuthTokens tokens;

    public TokenFetcher(Context context, String code, TokenCallback callback) {
        this.context = context;
        this.code = code;
        this.callback = callback;
    }

    /**
     * Without a callback, the results reach only AppPrefs.
     */
    public TokenFetcher(Context context, String code) {
        this(context, code, null);
    }

    @Override
    public void run() {
        if (fetchTokens() && callback != null) {
            callback.onTokens(tokens);
        }
    }

    /**
     * Tries the stored refresh token first, then the code. False when neither is there or the
     * endpoint refuses both.
     */
    public boolean fetchTokens() {
        String refreshToken = AppPrefs.getRefreshKey(context);
        // The refresh token is also passed as the fallback, so it is kept when the answer carries
        // none.
        if (refreshToken != null && request("grant_type=refresh_token&refresh_token=", refreshToken, refreshToken)) {
            return true;
        }
        // A code exchange has no earlier refresh token to fall back on, so null is passed.
        return code != null && !code.isEmpty()
                && request("redirect_uri=http://localhost&grant_type=authorization_code&code=", code, null);
    }

    // POSTs the form (its last value URL-encoded) and stores the answer's tokens.
    private boolean request(String form, String value, String refreshToken) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.url(TOKEN_URL)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // Only the value is encoded: a code "4/a b" is sent as "4%2Fa+b". The client id is
                // appended as it stands.
                out.write((form + URLEncoder.encode(value, "UTF-8") + "&client_id=" + CLIENT_ID).getBytes("UTF-8"));
            }
            // Any status other than 200 counts as refused, and fetchTokens then moves on from the
            // refresh token to the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("TokenFetcher", "Token request refused: " + connection.getResponseCode());
                return false;
            }
            // expires_in seconds become an absolute time: 3600 gives now plus 3,600,000 ms, and a
            // missing value gives now.
            JSONObject answer;
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
                // The "\A" delimiter makes next() return the whole body as one token.
                answer = new JSONObject(scanner.useDelimiter("\\A").next());
            }
            // A refresh answer may leave the refresh token out; the one sent stays valid.
            tokens = new OAuthTokens(answer.getString("access_token"),
                    answer.optString("refresh_token", refreshToken),
                    System.currentTimeMillis() + answer.optLong("expires_in") * 1000);
        } catch (IOException | JSONException e) {
            // A JSONException also covers an answer without access_token, since getString throws
            // on it.
            Log.d("TokenFetcher", "Could not fetch tokens: " + e.getMessage());
            return false;
        }
        // Keys are saved only after the whole answer has parsed, so a failed request leaves the
        // stored keys as they were.
        AppPrefs.setAccessKey(context, tokens.accessToken);
        AppPrefs.setRefreshKey(context, tokens.refreshToken);
        AppPrefs.setYoutubeLoginCheck(context, true);
        return true;
    }
}
