/*
 * Decorates another AccountManager, passing every call through unchanged except anonymous sign-up,
 * which is shared among callers. When a first caller asks for anonymous sign-up, the delegate is
 * called once. Later callers are queued in a shared list until that request answers. On success or
 * failure, the flag and the list are reset, and then every queued callback gets the same outcome.
 * Callers that need anonymous sign-up can go through this class without starting a second request
 * while one is running.
 */
package com.ralvalor.sdk.accountkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an {@link AccountManager} and shares a single anonymous sign-up request
 * among all callers that ask for it while it is running.
 */
public class AccountManagerNetworkWrapper implements AccountManager {

    /**
     * Receives every call. It is set once and checked for null in the constructor.
     */
    private final AccountManager accountManager;

    /**
     * True from the start of a delegated anonymous sign-up until its result arrives. While it is
     * true, new callers only join the queue.
     */
    private boolean signUpAnonymouslyRequesting;

    /**
     * Callbacks waiting on the running anonymous sign-up, in arrival order. It is emptied each
     * time a result arrives.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private List<SimpleRequestCallback> signUpAnonymouslyCallbacks;

    /**
     * A null delegate makes Precondition throw IllegalStateException before any field is set.
     */
    AccountManagerNetworkWrapper(AccountManager accountManager) {
        Precondition.checkNotNull(accountManager);
        this.accountManager = accountManager;
        signUpAnonymouslyCallbacks = new ArrayList<>();
    }

    @Override
    @NonNull
    public User getCurrentUser() {
        return accountManager.getCurrentUser();
    }

    @Override
    @Nullable
    public TokenInfos getTokenInfos() {
        return accountManager.getTokenInfos();
    }


    @Override
    public void signUpAnonymously(@NonNull final SimpleRequestCallback callback) {
        // The callback is queued before the flag check, so the caller that starts the request is
        // notified through the list like everyone else. Example: A calls, the flag is false, the
        // list is [A] and the request starts. B calls while it runs, so the list becomes [A, B]
        // and B returns. On success, A and B each get onRequestSucceeded once.
        signUpAnonymouslyCallbacks.add(callback);
        if (signUpAnonymouslyRequesting) {
            return;
        }
        // The flag is raised before calling the delegate. A result delivered synchronously inside
        // that call then lowers it again instead of leaving it stuck true.
        signUpAnonymouslyRequesting = true;

        accountManager.signUpAnonymously(new SimpleRequestCallback() {
            @Override
            public void onRequestSucceeded() {
                // The flag is cleared before notifying, so a callback that asks for sign-up again
                // starts a fresh request rather than joining the finished one.
                signUpAnonymouslyRequesting = false;
                // Callers are notified from a copy taken before the list is cleared. A sign-up
                // started from inside a callback queues on the now-empty list for the new request
                // and does not get this result. The copy also avoids modifying the list while it
                // is iterated.
                List<SimpleRequestCallback> callbacks = new ArrayList<>(signUpAnonymouslyCallbacks);
                signUpAnonymouslyCallbacks.clear();
                for (SimpleRequestCallback simpleRequestCallback : callbacks) {
                    simpleRequestCallback.onRequestSucceeded();
                }
            }

            @Override
            public void onRequestFailed(int requestFailedReason) {
                // Mirrors the success path. Each waiting callback receives the same failure reason
                // code.
                signUpAnonymouslyRequesting = false;
                List<SimpleRequestCallback> callbacks = new ArrayList<>(signUpAnonymouslyCallbacks);
                signUpAnonymouslyCallbacks.clear();
                for (SimpleRequestCallback simpleRequestCallback : callbacks) {
                    simpleRequestCallback.onRequestFailed(requestFailedReason);
                }
            }
        });
    }

    @Override
    public void signUpEmail(@NonNull String mail, @Nullable String password, @Nullable Boolean acceptTerms, @NonNull SimpleRequestCallback callback) {
        accountManager.signUpEmail(mail, password, acceptTerms, callback);
    }

    @Override
    public void signInEmail(@NonNull String mail, @NonNull String password, @NonNull SimpleRequestCallback callback) {
        accountManager.signInEmail(mail, password, callback);

    }

    @Override
    public void attachProviderToAnonymousUser(String provider, String token, @Nullable Boolean acceptTerms, @NonNull SimpleRequestCallback callback) {
        accountManager.attachProviderToAnonymousUser(provider, token, acceptTerms, callback);
    }

    @Override
    public void updateTermsAcceptance(boolean acceptance) {
        accountManager.updateTermsAcceptance(acceptance);
    }

    @Override
    public void getFeatures(SimpleRequestCallback callback) {
        accountManager.getFeatures(callback);
    }

    @Override
    public void validatePurchase(@NonNull String id, InAppType type, @NonNull String receipt, @NonNull SimpleRequestCallback callback) {
        accountManager.validatePurchase(id, type, receipt, callback);
    }

    @Override
    public void getInAppState(@NonNull String sku, @NonNull InAppStateCallback callback) {
        accountManager.getInAppState(sku, callback);
    }

    @Override
    public void getMyCredentialAccountState(@NonNull GetMyCredentialAccountStateCallback callback) {
        accountManager.getMyCredentialAccountState(callback);
    }

    @Override
    public void registerOnUserChangedListener(OnUserChangedListener userChangedListener) {
        accountManager.registerOnUserChangedListener(userChangedListener);
    }

    @Override
    public void unregisterOnUserChangedListener(OnUserChangedListener userChangedListener) {
        accountManager.unregisterOnUserChangedListener(userChangedListener);
    }
}
