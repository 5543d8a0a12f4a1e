/*
 * Handles the exit dialog's button by dismissing the dialog before finishing MainActivity, so the
 * dialog is already closed when its window goes away.
 */
package callbacks;

import android.app.Dialog;
import android.view.View;

import com.pelrolor.motivatsioniecitaty.MainActivity;

/**
 * Closes the exit dialog and the app's main screen.
 */
public final class ExitClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;

    public ExitClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.finish();
    }
}
