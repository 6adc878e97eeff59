/*
 * Gson request body for email sign-up. It sends identifiers, credentials, the language code and
 * optional terms acceptance.
 */
package com.ralvalor.sdk.accountkit;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

class EmailSignUpBody {

    @SerializedName("app_key")
    private String appKey;

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("installation_id")
    private String installationId;

    @SerializedName("email")
    private String mail;

    /**
     * The constructor accepts a nullable password from signUpEmail, so this field may be null.
     */
    @SerializedName("password")
    private String password;

    /**
     * Sent under the key "lang". AccountModule supplies the upper-cased code from LanguageHelper.
     */
    @SerializedName("lang")
    private String language;

    /**
     * Null means the user did not answer terms acceptance.
     */
    @SerializedName("accept_terms")
    @Nullable
    private Boolean acceptTerms;

    EmailSignUpBody(String appKey, String deviceType, String installationId, String mail, String password, String language, @Nullable Boolean acceptTerms) {
        this.appKey = appKey;
        this.deviceType = deviceType;
        this.installationId = installationId;
        this.mail = mail;
        this.password = password;
        this.language = language;
        this.acceptTerms = acceptTerms;
    }

}
