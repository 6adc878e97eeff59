/*
 * Gson-mapped account credential state. It holds the email, whether it still needs confirming and
 * the linked provider credentials.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class GetMyCredentialAccountStateResponse {

    @SerializedName("email")
    final String email;

    @SerializedName("need_to_confirm")
    final boolean needToConfirm;

    /**
     * Null if the key is absent, and empty if the server sends an empty array.
     */
    @SerializedName("provider_credentials")
    final List<ProviderCredential> providerCredentials;

    public GetMyCredentialAccountStateResponse(String email, boolean needToConfirm, List<ProviderCredential> providerCredentials) {
        this.email = email;
        this.needToConfirm = needToConfirm;
        this.providerCredentials = providerCredentials;
    }

    /**
     * One linked provider, paired with that provider's user id.
     */
    static class ProviderCredential {
        @SerializedName("provider")
        final String provider;

        @SerializedName("user_id")
        final String userId;

        ProviderCredential(String provider, String userId) {
            this.provider = provider;
            this.userId = userId;
        }
    }
}
