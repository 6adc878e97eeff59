/*
 * Gson-mapped single feature entry: id, active flag and expiry time.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class FeatureResponse {
    @SerializedName("id")
    final String id;

    @SerializedName("is_active")
    final boolean active;

    /**
     * Kept as the raw JSON string. No date parsing happens here.
     */
    @SerializedName("expire_at")
    final String expirationTime;

    FeatureResponse(String id, boolean active, String expirationTime) {
        this.id = id;
        this.active = active;
        this.expirationTime = expirationTime;
    }
}
