/*
 * Read-only user record holding an authentication type, an optional instance id, a list of
 * features and a mail-verified flag, all fixed at construction.
 */
package com.ralvalor.sdk.accountkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public final class User {

    private final AuthType authType;
    private final String userInstanceId;
    private final List<Feature> features;
    private final boolean mailVerified;

    User(
        @NonNull AuthType authType,
        @Nullable String userInstanceId,
        @NonNull List<Feature> features,
        boolean mailVerified) {
        Precondition.checkNotNull(features);
        this.authType = authType;
        // May be null; getUserInstanceId returns it unchanged.
        this.userInstanceId = userInstanceId;
        // Wrapped as unmodifiable, so callers of getFeatures cannot add or remove items through
        // the returned list.
        this.features = Collections.unmodifiableList(features);
        this.mailVerified = mailVerified;
    }

    @NonNull
    public AuthType getAuthType() {
        return authType;
    }

    @Nullable
    public String getUserInstanceId() {
        return userInstanceId;
    }

    @NonNull
    public List<Feature> getFeatures() {
        return features;
    }

    public boolean isMailVerified() {
        return mailVerified;
    }
}
