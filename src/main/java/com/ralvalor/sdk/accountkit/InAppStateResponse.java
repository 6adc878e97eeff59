/*
 * Gson-mapped in-app state: a transaction id and whether the item is unlocked.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class InAppStateResponse {

    @SerializedName("original_transaction_id")
    final String originalTransactionId;

    @SerializedName("is_unlocked")
    final boolean isUnlocked;

    InAppStateResponse(String originalTransactionId, boolean isUnlocked) {
        this.originalTransactionId = originalTransactionId;
        this.isUnlocked = isUnlocked;
    }
}
