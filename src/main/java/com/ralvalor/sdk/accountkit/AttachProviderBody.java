/*
 * Request body for attaching a provider token to the anonymous user, with optional terms
 * acceptance.
 */
package com.ralvalor.sdk.accountkit;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

class AttachProviderBody {
    @SerializedName("token")
    private String token;

    /**
     * The wrapper type allows null, so terms can be left unanswered.
     */
    @SerializedName("accept_terms")
    @Nullable
    private Boolean acceptTerms;

    AttachProviderBody(String token, @Nullable Boolean acceptTerms) {
        this.token = token;
        this.acceptTerms = acceptTerms;
    }
}
