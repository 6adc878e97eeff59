/*
 * Holds fixed string constants: one target object name, six method names covering requested and
 * displayed events for rewarded video, interstitial and banner ads, and a separator token.
 */
package com.mopub.mobileads;

/**
 * Package-private, so only classes in com.mopub.mobileads can refer to these constants.
 */
class MWMConstants
{
    public static final String SEND_MESSAGE_GAME_OBJECT_NAME = "MoPubWrapper";

    public static final String SEND_MESSAGE_METHOD_REWARDED_VIDEO_REQUESTED_NAME = "lowLevelRewardVideoDRequested";
    public static final String SEND_MESSAGE_METHOD_REWARDED_VIDEO_DISPLAYED_NAME = "lowLevelRewardVideoDisplayed";

    public static final String SEND_MESSAGE_METHOD_INTERSTITIAL_REQUESTED_NAME = "lowLevelInterstitialRequested";
    public static final String SEND_MESSAGE_METHOD_INTERSTITIAL_DISPLAYED_NAME = "lowLevelInterstitialDisplayed";

    public static final String SEND_MESSAGE_METHOD_BANNER_REQUESTED_NAME = "lowLevelBannerRequested";
    public static final String SEND_MESSAGE_METHOD_BANNER_DISPLAYED_NAME = "lowLevelBannerDisplayed";

    public static final String SEND_MESSAGE_SEPARATOR = "#*#";
}
