/*
 * Gson-mapped result of email sign-up. It holds the user instance id and the token pair with its
 * expiry time, but no extra data section.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class EmailSignUpResponse {

    @SerializedName("user_instance_id")
    final String userInstanceId;

    @SerializedName("refresh_token")
    final String refreshToken;

    @SerializedName("access_token")
    final String accessToken;

    @SerializedName("access_token_expiration_time")
    final long accessTokenExpirationTime;

    EmailSignUpResponse(String userInstanceId, String refreshToken, String accessToken, long accessTokenExpirationTime) {
        this.userInstanceId = userInstanceId;
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
    }
}
