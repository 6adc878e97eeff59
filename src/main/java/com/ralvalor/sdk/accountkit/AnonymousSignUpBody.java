/*
 * Gson request body for anonymous sign-up. It sends the app key, device type and installation id
 * under the snake_case names given.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class AnonymousSignUpBody {
    @SerializedName("app_key")
    private String appKey;

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("installation_id")
    private String installationId;

    AnonymousSignUpBody(String appKey, String deviceType, String installationId) {
        this.appKey = appKey;
        this.deviceType = deviceType;
        this.installationId = installationId;
    }
}
