package com.ralvalor.sdk.accountkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AccountManager {
    /**
     * Shortest password length accepted by the password check.
     */
    int REQUEST_CREDENTIALS_PASSWORD_MINIMUM_CHAR = 5;

    /**
     * Negative codes are local validation failures detected before any request; positive codes are
     * HTTP statuses.
     */
    int REQUEST_ERROR_CODE_MAIL_MALFORMED = -400;
    int REQUEST_ERROR_CODE_PASSWORD_MALFORMED = -401;
    int REQUEST_ERROR_CODE_LOGIN_REQUEST_USER_NOT_VERIFIED = 401;
    int REQUEST_ERROR_CODE_INVALID_MAIL_CREDENTIALS = 403;
    int REQUEST_ERROR_CODE_REGISTER_USER_ALREADY_EXIST = 409;

    void signUpAnonymously(@NonNull SimpleRequestCallback callback);

    /**
     * The password may be null and acceptTerms may be null when that option is not given.
     */
    void signUpEmail(@NonNull String email, @Nullable String password, @Nullable Boolean acceptTerms, @NonNull SimpleRequestCallback callback);

    void signInEmail(@NonNull String email, @NonNull String password, @NonNull SimpleRequestCallback callback);

    /**
     * Links an external sign-in provider to the current anonymous account instead of creating a
     * new user.
     */
    void attachProviderToAnonymousUser(String provider, String providerToken, @Nullable Boolean acceptTerms, @NonNull SimpleRequestCallback callback);

    @NonNull
    User getCurrentUser();

    /**
     * Null when no user is signed in; the authenticator then skips token refresh.
     */
    @Nullable
    TokenInfos getTokenInfos();

    /**
     * Retrieve the account state and vital information
     *
     * @param callback user customized callback of getting account credential informations
     */
    void getMyCredentialAccountState(@NonNull GetMyCredentialAccountStateCallback callback);

    /**
     * Result is delivered asynchronously through the callback.
     */
    void getInAppState(@NonNull String productId, @NonNull InAppStateCallback callback);

    /**
     * Sends the store purchase token so the server can verify the purchase of the product.
     */
    void validatePurchase(@NonNull String productId, InAppType productType, @NonNull String purchaseToken, @NonNull SimpleRequestCallback callback);

    void getFeatures(SimpleRequestCallback callback);

    /**
     * Updates the terms acceptance state.
     */
    void updateTermsAcceptance(boolean active);

    /**
     * Register an OnUserChangedListener to listen to user change event.
     *
     * @param listener The OnUserChangedListener to register.
     */
    void registerOnUserChangedListener(OnUserChangedListener listener);

    /**
     * Unregister an OnUserChangedListener to listen to user change event.
     *
     * @param listener The OnUserChangedListener to unregister.
     */
    void unregisterOnUserChangedListener(OnUserChangedListener listener);

    /**
     * Receives error reports for logging.
     */
    interface Listener {
        /**
         * Interface definition for a callback to be invoked when an error occured.
         *
         * @param tag        class tag error
         * @param logMessage log message that describe error
         */
        void onErrorReport(String tag, String logMessage);
    }

    interface SimpleRequestCallback {
        /**
         * Used in case of runtime success.
         */
        void onRequestSucceeded();

        /**
         * Used in case of runtime failure.
         *
         * @param errorCode error from request
         */
        void onRequestFailed(int errorCode);
    }

    interface InAppStateCallback {

        /**
         * Used in case of runtime success.
         *
         * @param productId id of the product
         * @param activated whether the product is activated
         */
        void onInAppStateSucceeded(String productId, boolean activated);

        /**
         * Used in case of runtime failure.
         *
         * @param errorCode error from request if any
         */
        void onInAppStateFailed(int errorCode);
    }

    interface GetMyCredentialAccountStateCallback {

        /**
         * Used in case of runtime success.
         *
         * @param authType          type of authentication currently in use
         * @param email             attached email from current credentials if any, otherwise returns null
         * @param anonymousUsername attached anonymous username from current credentials if any, otherwise returns null
         * @param mailVerified      indicates whether or not the user email is verified
         */
        void onGetMyCredentialAccountStateSucceeded(@NonNull AuthType authType, @Nullable String email, @Nullable String anonymousUsername, boolean mailVerified);

        /**
         * Used in case of runtime failure.
         *
         * @param errorCode error from request
         */
        void onGetMyCredentialAccountStateFailed(int errorCode);
    }

    /**
     * Notified when the signed-in user changes, for example after sign-in or sign-up.
     */
    interface OnUserChangedListener {
        /**
         * Called when the current user session changes.
         */
        void onUserChanged();
    }
}
