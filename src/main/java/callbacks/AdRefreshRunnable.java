/*
 * Reloads MainActivity's banner in a loop through its handler. Each run builds a new request,
 * loads the banner with it and posts itself again after refreshDelayMs, until isResumed is false.
 */
package callbacks;

import com.pelrolor.motivatsioniecitaty.MainActivity;

/**
 * While MainActivity is resumed, reloads the banner with a fresh request and comes back after
 * refreshDelayMs. onPause removes it.
 */
public final class AdRefreshRunnable implements Runnable {
    public final MainActivity activity;

    public AdRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This check ends the loop: a run while paused posts nothing, so the cycle starts again
        // only when something posts the runnable anew.
        if (activity.isResumed) {
            activity.createAdRequest();
            activity.adView.loadAd(activity.adRequest);
            activity.handler.postDelayed(this, activity.refreshDelayMs);
        }
    }
}
