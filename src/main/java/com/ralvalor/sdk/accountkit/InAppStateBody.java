/*
 * Gson request body asking for the unlock state of one in-app SKU for this app and device type.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class InAppStateBody {

    @SerializedName("sku")
    private String sku;

    @SerializedName("app_key")
    private String appKey;

    @SerializedName("device_type")
    private String deviceType;

    InAppStateBody(String sku, String appKey, String deviceType) {
        this.sku = sku;
        this.appKey = appKey;
        this.deviceType = deviceType;
    }
}
