/*
 * Returns the device's current language code, upper-cased.
 */
package com.ralvalor.sdk.accountkit;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.Locale;

class LanguageHelper {

    static String getDeviceCurrentLanguage(Context context) {
        Locale locale;

        // API 24 and above reads the configuration's locale list. Older versions fall back to the
        // JVM default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getLocaleAPI24(context);
        } else { // API < 24
            locale = getLocaleAPI19();
        }

        // Upper-cases the language code, for example "en" to "EN".
        return locale.getLanguage().toUpperCase();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Locale getLocaleAPI24(Context context ) {
       // Index 0 is the user's top-preference locale.
       return context.getResources().getConfiguration().getLocales().get(0);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static Locale getLocaleAPI19() {
        return Locale.getDefault();
    }
}
