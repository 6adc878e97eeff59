/*
 * Implements AccountStorage on one private SharedPreferences file. Each save opens an editor and
 * commits it with apply(). Stored features are kept as a string set of Gson JSON entries under one
 * key.
 */
package com.ralvalor.sdk.accountkit;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class AccountStorageSharedPref implements AccountStorage {
    private final SharedPreferences sharedPreferences;
    private final Gson gson;

    AccountStorageSharedPref(Context context) {
        // All values share a single preferences file, so keys from different callers must not
        // collide.
        sharedPreferences = context.getSharedPreferences(AccountConstant.SHARED_PREF_FILENAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    @Override
    public void saveStringValue(String key, String value) {
        // Null keys or values throw IllegalStateException instead of writing.
        Precondition.checkNotNull(key);
        Precondition.checkNotNull(value);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply() writes to disk asynchronously, but a read right after returns the new value from
        // memory.
        editor.apply();
    }

    @Override
    public void saveLongValue(String key, long value) {
        Precondition.checkNotNull(key);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    @Override
    public void saveBooleanValue(String key, boolean value) {
        Precondition.checkNotNull(key);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    @Override
    @Nullable
    public String getStringValue(String key) {
        Precondition.checkNotNull(key);
        return sharedPreferences.getString(key, null);
    }

    @Override
    public long getLongValue(String key, long defaultValue) {
        Precondition.checkNotNull(key);
        return sharedPreferences.getLong(key, defaultValue);
    }

    @Override
    public boolean getBooleanValue(String key, boolean defaultValue) {
        Precondition.checkNotNull(key);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public void saveFeatures(List<StoredFeature> features) {
        // A set is used, so two features that encode to identical JSON are stored once, and the
        // stored order is not kept. A null list throws NullPointerException in the loop.
        Set<String> featuresHashSet = new HashSet<>();
        for (StoredFeature feature: features) {
            featuresHashSet.add(gson.toJson(feature));
        }

        // Replaces the whole stored set. Features not in the new list are dropped.
        sharedPreferences.edit().putStringSet(AccountConstant.FEATURES_KEY, featuresHashSet).apply();
    }

    @Override
    public List<StoredFeature> getStoredFeatures() {
        // With no stored set, the empty default makes this return an empty list.
        Set<String> storedFeaturesStringSet = sharedPreferences.getStringSet(AccountConstant.FEATURES_KEY, new HashSet<>());
        List<StoredFeature> storedFeatures = new ArrayList<>();

        for (String featureString: storedFeaturesStringSet) {
            StoredFeature feature = gson.fromJson(featureString, StoredFeature.class);
            // Entries Gson decodes to null are skipped rather than added.
            if (feature != null) {
                storedFeatures.add(feature);
            }
        }

        return storedFeatures;
    }

    @Override
    public void clearValue(String key) {
        Precondition.checkNotNull(key);
        // After removal, getters return their defaults again.
        sharedPreferences.edit().remove(key).apply();
    }
}
