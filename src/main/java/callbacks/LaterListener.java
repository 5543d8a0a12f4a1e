/*
 * Handles the rating dialog's negative button by dismissing the dialog and writing no preference,
 * so the rated flag stays false and a later start can show the dialog again.
 */
package callbacks;

import android.content.DialogInterface;

import com.pelrolor.motivatsioniecitaty.MainActivity;

/**
 * Closes the rating dialog without marking the app rated, so it comes again on a later start.
 */
public final class LaterListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LaterListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
