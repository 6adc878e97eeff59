/*
 * Authentication level of the current user: none, anonymous, or registered.
 */
package com.ralvalor.sdk.accountkit;

public enum AuthType {
    None,
    Anonymous,
    Registered
}
