package com.moloco.sdk.internal.services.bidtoken.providers;

/**
 * Common interface for bid token providers.
 *
 * @param <T> The data this provider produces.
 */
public interface BidTokenProvider<T> {
    /**
     * @return The name identifying this provider.
     */
    String getProviderName();

    /**
     * @return The current token snapshot.
     */
    T getToken();

    /**
     * Triggers data collection.
     */
    void refresh();

    /**
     * @return true if the provider is ready to serve getToken(), false otherwise.
     */
    boolean isReady();
}
