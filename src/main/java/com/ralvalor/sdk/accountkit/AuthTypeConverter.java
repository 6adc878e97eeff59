/*
 * Maps AuthType values to AccountConstant strings and back, for use wherever the type is kept as
 * text.
 */
package com.ralvalor.sdk.accountkit;

final class AuthTypeConverter {
    static String getStringForAuthType(AuthType authType) {
        String stringForAuthType;

        // A null authType throws NullPointerException at the switch.
        switch (authType) {
            case None:
                stringForAuthType = AccountConstant.AUTH_NONE;
                break;

            case Anonymous:
                stringForAuthType = AccountConstant.AUTH_ANONYMOUS;
                break;

            case Registered:
                stringForAuthType = AccountConstant.AUTH_REGISTERED;
                break;

            default:
                throw new IllegalArgumentException("Unknow auth type " + authType);
        }

        return stringForAuthType;
    }

    static AuthType getAuthTypeForString(String authString) {
        AuthType authType;

        // Matching is exact and case-sensitive. A null string throws NullPointerException.
        switch (authString) {
            case AccountConstant.AUTH_NONE:
                authType = AuthType.None;
                break;

            case AccountConstant.AUTH_ANONYMOUS:
                authType = AuthType.Anonymous;
                break;

            case AccountConstant.AUTH_REGISTERED:
                authType = AuthType.Registered;
                break;

            // Any string other than the three constants throws, so stored text must come from
            // getStringForAuthType.
            default:
                throw new IllegalArgumentException("Unknown auth type " + authString);
        }

        return authType;
    }
}
