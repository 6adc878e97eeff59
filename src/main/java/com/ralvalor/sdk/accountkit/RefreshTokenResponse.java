/*
 * Gson-mapped result of a token refresh: a new access token and its expiry time. The refresh token
 * is not returned.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class RefreshTokenResponse {

    @SerializedName("access_token")
    final String accessToken;

    @SerializedName("access_token_expiration_time")
    final long accessTokenExpirationTime;

    public RefreshTokenResponse(String accessToken, long accessTokenExpirationTime) {
        this.accessToken = accessToken;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
    }
}
