/*
 * Package-wide constants for the account kit: dev and production base URLs, the device type, the
 * authorization header name, a default error code, in-app purchase type strings, and the storage
 * file name and entry keys.
 */
package com.ralvalor.sdk.accountkit;

class AccountConstant {
    static final String BASE_AUTHORIZATION_DEV_URL = "https://dev-authorization.accounts.example";
    static final String BASE_AUTHORIZATION_URL = "https://authorization.accounts.example";

    static final String BASE_IAP_DEV_URL = "https://dev-api.accounts.example";
    static final String BASE_IAP_URL = "https://api.accounts.example";

    static final String DEVICE_TYPE = "android";

    static final String REQUEST_AUTHORIZATION_HEADER = "Authorization";
    /**
     * It is negative, so it is distinct from any HTTP status code, as are AccountManager's
     * client-side codes -400 and -401.
     */
    static final int REQUEST_DEFAULT_ERROR_CODE = -1;

    static final String INAPP_TYPE_PRODUCT = "product";
    static final String INAPP_TYPE_SUBSCRIPTION = "subscription";

    /**
     * File name for the stored account data, with the entry key names listed below it.
     */
    static final String SHARED_PREF_FILENAME = "account-kit_storage";
    static final String ACCESS_TOKEN_KEY = "access_token";
    static final String REFRESH_TOKEN_KEY = "refresh_token";
    static final String TOKEN_EXPIRATION_DATE_KEY = "token_expiration_date";
    static final String USER_INSTANCE_ID_KEY = "user_id";
    static final String FEATURES_KEY = "features";
    static final String MAIL_VERIFIED_KEY = "mail_verified";
    static final String ANONYMOUS_USERNAME_KEY = "anonymous_username";
    static final String AUTH_TYPE = "auth_type";
    static final String AUTH_REGISTERED = "email";
    static final String AUTH_ANONYMOUS = "anonymous";
    static final String AUTH_NONE = "none";
}
