/*
 * Handles the exit dialog's stay button by dismissing the dialog and making the banner visible
 * again, undoing the INVISIBLE state the banner was given while the dialog showed.
 */
package callbacks;

import android.app.Dialog;
import android.view.View;

import com.pelrolor.motivatsioniecitaty.MainActivity;

/**
 * Closes the exit dialog and shows the banner that the dialog hid.
 */
public final class StayClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;

    public StayClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // adView can be null, so this guard keeps the click from throwing.
        if (activity.adView != null) {
            activity.adView.setVisibility(View.VISIBLE);
        }
    }
}
