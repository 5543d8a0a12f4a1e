/*
 * Stand-in for the ads SDK (not served here; an ad service is not rebuilt): only the members that
 * the app calls. There is no ad network: nothing is shown or fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }

    /**
     * This does nothing, while the SDK mutes ad audio.
     */
    public static void setAppMuted(boolean muted) {
    }
}
