/*
 * Null checks that throw NullPointerException carrying either the caller's message or a default
 * one; both public overloads funnel into one private check.
 */
package com.ralvalor.android.sdk.aacencoder;

final class Preconditions {

    private Preconditions() {
    }

    /**
     * The encoder wrapper uses this to reject null file paths before they reach native code.
     */
    public static void checkNotNull(final Object reference) {
        checkNotNullInternal(reference, DEFAULT_DETAIL_MESSAGE_FOR_CHECK_NULL);
    }

    public static void checkNotNull(final Object reference, final String detailMessage) {
        checkNotNullInternal(reference, detailMessage);
    }

    private static final String DEFAULT_DETAIL_MESSAGE_FOR_CHECK_NULL = "Object can not be null.";

    private static void checkNotNullInternal(final Object reference, final String detailMessage) {
        if (reference == null) {
            throw new NullPointerException(detailMessage);
        }
    }

}
