package com.belnefen.rsvideoplayer.auth.token;

/**
 * Tokens from the sign-in token endpoint.
 */
public class OAuthTokens {

    public final String accessToken;
    public final String refreshToken;
    /** When the access token runs out, in System.currentTimeMillis() time. */
    public final long expiresAt;

    public OAuthTokens(String accessToken, String refreshToken, long expiresAt) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
    }
}
