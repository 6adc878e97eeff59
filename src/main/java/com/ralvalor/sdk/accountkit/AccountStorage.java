/*
 * Key-value persistence used by the account code for strings, longs, booleans and a feature list.
 * Lookups of numbers and booleans take a caller-supplied default.
 */
package com.ralvalor.sdk.accountkit;

import androidx.annotation.Nullable;

import java.util.List;

interface AccountStorage {

    void saveStringValue(String key, String value);
    void saveLongValue(String key, long value);
    void saveBooleanValue(String key, boolean value);

    /**
     * Null means nothing is stored under the key.
     */
    @Nullable String getStringValue(String key);
    long getLongValue(String key, long defaultValue);
    boolean getBooleanValue(String key, boolean defaultValue);

    void saveFeatures(List<StoredFeature> features);
    List<StoredFeature> getStoredFeatures();
    void clearValue(String key);
}
