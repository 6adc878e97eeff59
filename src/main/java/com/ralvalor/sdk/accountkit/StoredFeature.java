/*
 * Persisted feature record. AccountStorageSharedPref stores it as JSON under these key names, so
 * renaming them stops earlier saved entries from mapping back.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class StoredFeature {

    @SerializedName("feature_id")
    final String featureId;

    @SerializedName("feature_expiration_date")
    final String featureExpirationDate;

    StoredFeature(String featureId, String featureExpirationDate) {
        this.featureId = featureId;
        this.featureExpirationDate = featureExpirationDate;
    }
}
