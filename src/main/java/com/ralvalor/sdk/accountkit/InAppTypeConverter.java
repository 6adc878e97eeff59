/*
 * Converts InAppType values to AccountConstant strings and back.
 */
package com.ralvalor.sdk.accountkit;

import androidx.annotation.NonNull;

class InAppTypeConverter {

    @NonNull
    static String getInAppTypeString(InAppType inAppType) {
        String inAppTypeString;

        // A null inAppType throws NullPointerException at the switch.
        switch (inAppType) {
            case Product:
                inAppTypeString = AccountConstant.INAPP_TYPE_PRODUCT;
                break;

            case Subscription:
                inAppTypeString = AccountConstant.INAPP_TYPE_SUBSCRIPTION;
                break;

            default:
                throw new IllegalArgumentException("Unknown inAppType " + inAppType);
        }
        return inAppTypeString;
    }

    static InAppType getInAppTypeFromString(String inAppTypeString) {
        InAppType inAppType;
        // The match is exact and case-sensitive. A null string throws NullPointerException, and
        // any other unknown string throws IllegalArgumentException.
        switch (inAppTypeString) {
            case AccountConstant.INAPP_TYPE_PRODUCT:
                inAppType = InAppType.Product;
                break;

            case AccountConstant.INAPP_TYPE_SUBSCRIPTION:
                inAppType = InAppType.Subscription;
                break;

             default:
                throw new IllegalArgumentException("Unknown inAppType " + inAppTypeString);
        }
        return inAppType;
    }
}
