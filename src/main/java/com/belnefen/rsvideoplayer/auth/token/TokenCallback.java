package com.belnefen.rsvideoplayer.auth.token;

/**
 * Told when a token fetch has stored new tokens.
 */
public interface TokenCallback {

    void onTokens(OAuthTokens tokens);
}
