/*
 * Holds the additional_data section of the email sign-in response. It carries a feature map and
 * the account's email state, filled by Gson from the named JSON keys.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class AdditionalData {

    @SerializedName("features")
    final Map<String, PlatformFeatureResponse> features;

    @SerializedName("email_state")
    final GetMyCredentialAccountStateResponse emailState;

    AdditionalData(Map<String, PlatformFeatureResponse> features, GetMyCredentialAccountStateResponse emailState) {
        this.features = features;
        this.emailState = emailState;
    }
}
