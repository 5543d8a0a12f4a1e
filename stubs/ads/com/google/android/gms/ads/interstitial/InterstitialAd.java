/*
 * Stand-in for the ads SDK's interstitial (see MobileAds). A load hands a blank ad to its callback
 * through the main looper; show() reports the ad shown and then dismissed, also through the main
 * looper. No answer comes inside the call that asked.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Loading always succeeds with a blank ad, where the SDK may call
                // onAdFailedToLoad.
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback shownTo = callback;
        // With no callback set, nothing happens, whereas the SDK would still show the ad.
        if (shownTo == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shownTo.onAdShowedFullScreenContent();
                shownTo.onAdDismissedFullScreenContent();
            }
        });
    }
}
