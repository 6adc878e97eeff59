/*
 * Gson-mapped result of email sign-in. It holds the user instance id, the token pair with its
 * expiry time and the extra data section.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class EmailSignInResponse {

    @SerializedName("user_instance_id")
    final String userInstanceId;

    @SerializedName("refresh_token")
    final String refreshToken;

    @SerializedName("access_token")
    final String accessToken;

    @SerializedName("access_token_expiration_time")
    final long accessTokenExpirationTime;

    /**
     * Carries features and email state. It stays null if the key is absent.
     */
    @SerializedName("additional_data")
    final AdditionalData additionalData;

    EmailSignInResponse(String userInstanceId, String refreshToken, String accessToken, long accessTokenExpirationTime, AdditionalData additionalData) {
        this.userInstanceId = userInstanceId;
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
        this.additionalData = additionalData;
    }
}
