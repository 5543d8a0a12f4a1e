/*
 * Handles the rating dialog's positive button by storing rated=true in the preference file that
 * holds the launch count, then calling openStorePage.
 */
package callbacks;

import android.content.Context;
import android.content.DialogInterface;

import com.pelrolor.motivatsioniecitaty.MainActivity;

/**
 * Marks the app rated, so the rating dialog stops coming, and opens its store page.
 */
public final class RateNowListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RateNowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name must match the file the launch counter uses, which is the package name plus
        // .NUMBER_OF_ENTERS. apply() updates memory at once and writes to disk later.
        activity.getSharedPreferences(activity.getPackageName() + ".NUMBER_OF_ENTERS", Context.MODE_PRIVATE)
                .edit().putBoolean("rated", true).apply();
        activity.openStorePage();
    }
}
