/*
 * Request body of three strings that Gson writes under the JSON keys in_app_id, in_app_type and
 * token; the values are stored without checks.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class ValidateBody {

    @SerializedName("in_app_id")
    private final String inAppId;

    @SerializedName("in_app_type")
    private final String inAppType;

    @SerializedName("token")
    private final String token;

    public ValidateBody(String inAppId, String inAppType, String token) {
        this.inAppId = inAppId;
        this.inAppType = inAppType;
        this.token = token;
    }
    
}
