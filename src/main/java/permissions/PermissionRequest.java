/*
 * Checks the given runtime permissions against the activity, asks for the missing ones through the
 * AndroidX multiple-permission contract and reports to the Listener. Builder carries the activity,
 * listener and permissions, and check() runs the whole flow. When nothing is missing, check()
 * calls onGranted at once; otherwise the listener is called later, from the system's answer.
 */
package permissions;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions and tells the listener whether all were granted.
 */
public final class PermissionRequest {

    /**
     * For each check() that completes, exactly one method is called; onDenied gets only the
     * permissions that stayed ungranted.
     */
    public interface Listener {
        void onGranted();

        void onDenied(List<String> deniedPermissions);
    }

    public static final class Builder {
        public final ComponentActivity activity;
        /**
         * Must be set before check(), which calls it without a null check.
         */
        public Listener listener;
        /**
         * Must be set before check(), which iterates it, so a null array throws.
         */
        public String[] permissions;

        /**
         * The second argument is a rationale to show before asking; its one caller passes null and
         * none is shown.
         */
        public Builder(ComponentActivity activity, String rationale) {
            this.activity = activity;
        }

        /**
         * Asks only for the permissions not yet granted. Registering the request must happen before
         * the activity is started, as in its onCreate.
         */
        public void check() {
            // Only permissions not yet granted are asked for and checked later, so already granted
            // ones never reach onDenied.
            final List<String> missing = new ArrayList<String>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // With nothing missing, check() replies at once and registers no request, so no system
            // dialog appears.
            if (missing.isEmpty()) {
                listener.onGranted();
                return;
            }
            activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> result) {
                            List<String> denied = new ArrayList<String>();
                            for (String permission : missing) {
                                // result.get returns null for a permission the answer leaves out,
                                // and Boolean.TRUE.equals counts that as denied, just like false.
                                // Example: missing [WRITE, READ] and result {WRITE=true,
                                // READ=false} give onDenied([READ]).
                                if (!Boolean.TRUE.equals(result.get(permission))) {
                                    denied.add(permission);
                                }
                            }
                            if (denied.isEmpty()) {
                                listener.onGranted();
                            } else {
                                listener.onDenied(denied);
                            }
                        }
                    }).launch(missing.toArray(new String[0]));
        }
    }
}
