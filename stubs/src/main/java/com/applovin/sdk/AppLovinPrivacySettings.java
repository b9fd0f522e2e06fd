package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's privacy flags; they change nothing in the stand-in's ads.
 */
public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
    }
}
