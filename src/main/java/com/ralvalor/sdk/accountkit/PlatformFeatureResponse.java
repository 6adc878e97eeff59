/*
 * Holds the platform-specific feature map found under the "android" key.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class PlatformFeatureResponse {
    @SerializedName("android")
    final Map<String, FeatureResponse> features;

    PlatformFeatureResponse(Map<String, FeatureResponse> features) {
        this.features = features;
    }
}
