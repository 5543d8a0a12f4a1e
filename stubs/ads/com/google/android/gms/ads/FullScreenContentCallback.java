/* Stand-in for the ads SDK's full-screen ad callback (see MobileAds). */
package com.google.android.gms.ads;

/**
 * The SDK's onAdClicked and onAdImpression are missing here.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
