/*
 * Receives the answer to MainActivity's storage permission request. A grant needs no action, while
 * any denial, of one permission or both, shows a long toast asking for file access.
 */
package callbacks;

import android.widget.Toast;

import com.pelrolor.motivatsioniecitaty.MainActivity;

import java.util.List;

import permissions.PermissionRequest;

/**
 * The answer to the storage permission request: a denial is told to the user, since saving
 * pictures needs access to files.
 */
public final class StoragePermissionListener implements PermissionRequest.Listener {
    public final MainActivity activity;

    public StoragePermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        // The list of denied names is not read, so a single denied permission is enough to show
        // the toast.
        Toast.makeText(activity, "Для сохранения картинок разрешите приложению доступ к файлам.", Toast.LENGTH_LONG).show();
    }
}
