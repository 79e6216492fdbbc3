package com.belnefen.rsvideoplayer.auth;

/**
 * Told how the sign-in page ended: with an authorization code, or with access denied.
 */
public interface LoginListener {

    void onCodeReceived(String code);

    void onAccessDenied();
}
