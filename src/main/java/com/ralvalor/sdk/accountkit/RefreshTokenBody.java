/*
 * Request body carrying a refresh token.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class RefreshTokenBody {

    @SerializedName("refresh_token")
    private String refreshToken;

    RefreshTokenBody(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
