/*
 * Stand-in for com.kakao.sdk.auth.model.OAuthToken of the Kakao SDK (not served): the token that
 * the stand-in sign-in (com.kakao.sdk.user.UserApiClient) answers with.
 */
package com.kakao.sdk.auth.model;

public class OAuthToken {
    private final String accessToken;
    private final String refreshToken;

    public OAuthToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
