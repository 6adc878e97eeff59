/*
 * Kinds of in-app purchase: a one-time product or a subscription.
 */
package com.ralvalor.sdk.accountkit;

public enum InAppType {
    Product,
    Subscription
}
