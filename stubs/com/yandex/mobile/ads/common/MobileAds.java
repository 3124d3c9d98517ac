/*
 * Stand-in for the Yandex Mobile Ads SDK (ad service). Not the vendor's code: only the members
 * this app calls. There is no ad network here: initialisation completes at once and keeps the
 * consent flags.
 */
package com.yandex.mobile.ads.common;

import android.content.Context;

public final class MobileAds {
    private static boolean userConsent;
    private static boolean locationConsent;

    private MobileAds() {
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setLocationConsent(boolean consent) {
        locationConsent = consent;
    }

    public static void initialize(Context context, InitializationListener listener) {
        // Calls back at once, before returning, with nothing set up.
        listener.onInitializationCompleted();
    }
}
