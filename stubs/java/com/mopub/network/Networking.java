// Stand-in for the ad SDK's com.mopub.network.Networking (not served here): only the user agent
// lookup that SamplerApplication calls at start-up.
package com.mopub.network;

import android.content.Context;
import android.webkit.WebSettings;

public class Networking {

    private static volatile String userAgent;

    /**
     * Resolves the device's user agent once and keeps it for later requests.
     */
    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        }
        return userAgent;
    }
}
