/*
 * OkHttp authenticator that answers auth challenges on requests carrying an Authorization header.
 * It synchronously calls the refresh-token endpoint with the stored refresh token, hands the new
 * TokenInfos to the listener, and retries the request with AccountManager's current access token.
 * Until setUserNonAuthenticatedService has been called, every challenge is declined. Refreshes run
 * under a lock on this instance.
 */
package com.ralvalor.sdk.accountkit;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * This class captures authentication challenges on requests carrying an access token
 * and tries to solve them by refreshing the access token using the refresh token from {@link AccountManager}.
 * The refreshed token infos are then passed to the {@link UpdateTokenInfosListener}.
 */
class AccessTokenAuthenticator implements Authenticator
{
    private final AccountManager accountManager;
    private final UpdateTokenInfosListener listener;

    /**
     * Injected after construction and null until setUserNonAuthenticatedService runs.
     */
    private UserNonAuthenticatedService userNonAuthenticatedService;

    AccessTokenAuthenticator(AccountManager accountManager, UpdateTokenInfosListener listener)
    {
        Precondition.checkNotNull(accountManager);
        Precondition.checkNotNull(listener);
        this.accountManager = accountManager;
        this.listener = listener;
    }

    void setUserNonAuthenticatedService(UserNonAuthenticatedService userNonAuthenticatedService)
    {
        Precondition.checkNotNull(userNonAuthenticatedService);
        this.userNonAuthenticatedService = userNonAuthenticatedService;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException
    {
        // Returning null makes OkHttp give up and deliver the challenge response to the caller.
        if (!isRequestWithAccessToken(response) || accountManager.getTokenInfos() == null || userNonAuthenticatedService == null)
        {
            return null;
        }

        // Concurrent challenges refresh one at a time, and each waiting thread still performs its
        // own refresh afterwards.
        synchronized (this)
        {
            // execute() blocks the OkHttp thread, and an IOException from it propagates out of
            // authenticate.
            retrofit2.Response<RefreshTokenResponse> refreshTokenHttpResponse = userNonAuthenticatedService.refreshToken(
                    new RefreshTokenBody(accountManager.getTokenInfos().getRefreshToken()))
                    .execute();

            if (refreshTokenHttpResponse.isSuccessful() && refreshTokenHttpResponse.body() != null
                    && refreshTokenHttpResponse.body().accessToken != null)
            {
                RefreshTokenResponse refreshTokenResponse = refreshTokenHttpResponse.body();
                // The old refresh token is kept, and only the access token and its expiry come
                // from the response.
                listener.updateTokenInfosFromAuthenticator(new TokenInfos(
                        refreshTokenResponse.accessToken,
                        accountManager.getTokenInfos().getRefreshToken(),
                        refreshTokenResponse.accessTokenExpirationTime));

                // The token is read back from accountManager, not from the response, so this
                // relies on the listener having stored the new TokenInfos; header() replaces the
                // old Authorization value.
                return response.request().newBuilder()
                        .header(AccountConstant.REQUEST_AUTHORIZATION_HEADER, accountManager.getTokenInfos().getAccessToken())
                        .build();
            }
        }

        // Reached when the refresh is unsuccessful or has no access token.
        return null;
    }

    private boolean isRequestWithAccessToken(Response response)
    {
        return response.request().header(AccountConstant.REQUEST_AUTHORIZATION_HEADER) != null;
    }

    /**
     * Notified with the refreshed {@link TokenInfos}.
     */
    interface UpdateTokenInfosListener
    {
        void updateTokenInfosFromAuthenticator(TokenInfos tokenInfos);
    }
}
