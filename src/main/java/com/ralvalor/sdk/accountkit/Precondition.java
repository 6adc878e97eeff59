/*
 * Guard used across the package to reject null arguments.
 */
package com.ralvalor.sdk.accountkit;

class Precondition {

    static void checkNotNull(Object obj) {
        if (obj == null) {
            // Throws IllegalStateException, not NullPointerException.
            throw new IllegalStateException("Parameter should not be null");
        }
    }
}
