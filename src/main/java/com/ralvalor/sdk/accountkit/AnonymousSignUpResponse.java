/*
 * Gson-mapped result of anonymous sign-up. It holds the user instance id, the generated anonymous
 * credentials and the token pair with its expiry time.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class AnonymousSignUpResponse {
    @SerializedName("user_instance_id")
    final String userInstanceId;

    /**
     * The server generates these anonymous credentials. They are not taken from the user.
     */
    @SerializedName("anonymous_username")
    final String anonymousUserName;

    @SerializedName("anonymous_password")
    final String anonymousPassword;

    @SerializedName("refresh_token")
    final String refreshToken;

    @SerializedName("access_token")
    final String accessToken;

    /**
     * A long read as-is from the JSON number. A missing key leaves it at 0.
     */
    @SerializedName("access_token_expiration_time")
    final long accessTokenExpirationTime;

    AnonymousSignUpResponse(String userInstanceId, String anonymousUserName, String anonymousPassword, String refreshToken, String accessToken, long accessTokenExpirationTime) {
        this.userInstanceId = userInstanceId;
        this.anonymousUserName = anonymousUserName;
        this.anonymousPassword = anonymousPassword;
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
    }
}
