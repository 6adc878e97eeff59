/*
 * Gson request body for email sign-in. It sends app, device and installation identifiers with the
 * user's email and password.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class EmailSignInBody {
    @SerializedName("app_key")
    private String appKey;

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("installation_id")
    private String installationId;

    /**
     * The JSON key is "email" although the field is named mail.
     */
    @SerializedName("email")
    private String mail;

    @SerializedName("password")
    private String password;

    EmailSignInBody(String appKey, String deviceType, String installationId, String mail, String password) {
        this.appKey = appKey;
        this.deviceType = deviceType;
        this.installationId = installationId;
        this.mail = mail;
        this.password = password;
    }
}
