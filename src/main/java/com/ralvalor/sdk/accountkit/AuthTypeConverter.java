package com.ralvalor.sdk.accountkit;

/**
 * Maps AuthType to and from the strings persisted or exchanged with the server.
 */
final class AuthTypeConverter {
    static String getStringForAuthType(AuthType authType) {
        String stringForAuthType;

        switch (authType) {
            case None:
                stringForAuthType = "none";
                break;

            case Anonymous:
                stringForAuthType = "anonymous";
                break;

            // Registered is written as "email", not as the enum name.
            case Registered:
                stringForAuthType = "email";
                break;

            default:
                throw new IllegalArgumentException("Unknow auth type " + authType);
        }

        return stringForAuthType;
    }

    /**
     * Inverse of getStringForAuthType; only the three exact lowercase strings are accepted.
     */
    static AuthType GetAuthTypeForString(String authString) {
        AuthType authType;

        // A null string throws NullPointerException from the switch; any other unknown value
        // throws IllegalArgumentException.
        switch (authString) {
            case "none":
                authType = AuthType.None;
                break;

            case "anonymous":
                authType = AuthType.Anonymous;
                break;

            case "email":
                authType = AuthType.Registered;
                break;

            default:
                throw new IllegalArgumentException("Unknown auth type " + authString);
        }

        return authType;
    }
}
