/*
 * Stores ActivityRandom's loaded interstitial in activity.interstitialAd, where RandomAdCallback
 * clears it again once it has been shown and closed.
 */
package callbacks;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pelrolor.motivatsioniecitaty.ActivityRandom;

/**
 * Hands the loaded interstitial to ActivityRandom; a failed load leaves none.
 */
public final class RandomInterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final ActivityRandom activity;

    public RandomInterstitialLoadCallback(ActivityRandom activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        activity.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // A failure sets null, so no earlier ad survives it and readers see no ad ready until a
        // later load succeeds.
        activity.interstitialAd = null;
    }
}
