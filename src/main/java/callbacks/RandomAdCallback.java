/*
 * Runs when ActivityRandom's interstitial is closed: it clears the spent ad and starts a new load,
 * and RandomInterstitialLoadCallback writes that load's result back into the same field.
 */
package callbacks;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.musobou.wvenom.R;
import com.pelrolor.motivatsioniecitaty.ActivityRandom;

/**
 * Once the interstitial is closed, it is dropped and the next one is loaded with a fresh request.
 */
public final class RandomAdCallback extends FullScreenContentCallback {
    public final ActivityRandom activity;

    public RandomAdCallback(ActivityRandom activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The field is cleared first, so until the new load succeeds it is null and the spent ad
        // cannot be shown twice.
        activity.interstitialAd = null;
        // The new request must be built before the load below reads activity.adRequest.
        activity.createAdRequest();
        InterstitialAd.load(activity, activity.getString(R.string.ADMob_INTERSTITIAL_AD_ID), activity.adRequest, new RandomInterstitialLoadCallback(activity));
    }
}
