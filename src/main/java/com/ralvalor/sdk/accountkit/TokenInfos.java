/*
 * Immutable value holding an access token, a refresh token and an expiration time, with
 * value-based equality so two instances with the same three fields compare equal and hash alike.
 */
package com.ralvalor.sdk.accountkit;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class TokenInfos {

    private final String accessToken;
    private final String refreshToken;
    /**
     * Stored exactly as given; its unit and clock are whatever the caller supplies.
     */
    private final long tokenExpirationTime;

    /**
     * Package-private, so instances are created within this package; both token strings go through
     * Precondition.checkNotNull before assignment.
     */
    TokenInfos(@NonNull String accessToken, @NonNull String refreshToken, long tokenExpirationTime) {
        Precondition.checkNotNull(accessToken);
        Precondition.checkNotNull(refreshToken);
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenExpirationTime = tokenExpirationTime;
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    public String getRefreshToken() {
        return refreshToken;
    }

    public long getTokenExpirationTime() {
        return tokenExpirationTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(accessToken, refreshToken, tokenExpirationTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TokenInfos that = (TokenInfos) obj;
        return (accessToken.equals(that.accessToken)
            && refreshToken.equals(that.refreshToken)
            && tokenExpirationTime == that.tokenExpirationTime);
    }
}
