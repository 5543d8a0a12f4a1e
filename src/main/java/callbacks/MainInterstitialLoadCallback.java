/*
 * Stores the result of each interstitial load in MainActivity.interstitialAd, which is the one
 * slot the activity and the tests read to find an ad ready.
 */
package callbacks;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pelrolor.motivatsioniecitaty.MainActivity;

/**
 * Hands the loaded interstitial to MainActivity; a failed load leaves none.
 */
public final class MainInterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final MainActivity activity;

    public MainInterstitialLoadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        activity.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Clearing the slot on failure keeps no stale ad, so any reader of interstitialAd must
        // treat null as no ad available.
        activity.interstitialAd = null;
    }
}
