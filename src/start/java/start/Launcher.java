/*
 * Runs the app under Robolectric from a plain main method. JUnitCore runs the start test, which
 * starts PictureServer, launches the manifest's launcher activity with its content providers, and
 * runs the main looper until every picture in the first tab has loaded. It then prints the toolbar
 * title, the tabs and each picture's load state. The static helpers setUpProviders, startApp,
 * waitFor and firstTab are also used by the tests.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.musobou.wvenom.R;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.tabs.TabOneFragment;
import model.ImageItem;
import pictureserver.PictureServer;

/**
 * The start: with the picture server stand-in running, Robolectric (the app's host here) starts
 * the launcher activity as Android would, and what the main screen shows is printed once the first
 * tab has the server's pictures. Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Running through JUnitCore lets the RunWith runner set up the Robolectric environment,
        // which a direct call to start() would not have.
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed and 1 otherwise; stack traces of failures
        // are printed to stderr first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host's part that Robolectric leaves out: the provider that the manifest declares. */
    public static void setUpProviders() {
        // The authority must match the one the manifest declares for PicassoProvider; creating the
        // provider gives Picasso the application context it uses in Picasso.get().
        Robolectric.setupContentProvider(PicassoProvider.class, "com.musobou.wvenom.com.squareup.picasso");
    }

    /** The providers, then the launcher activity of the manifest. */
    public static ActivityController<? extends Activity> startApp() throws ClassNotFoundException {
        setUpProviders();
        // Resolves the launch intent as a device launcher would, so the class to start comes from
        // the manifest. The intent is null when no launcher activity is declared, and the next
        // line then throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible, so it
        // is fully resumed on return.
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** Runs the main looper until the condition holds, for about 15 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        // Each pass advances the looper clock by 50 ms and sleeps 10 ms of real time, so work on
        // other threads such as network fetches and decoding can post back. The 15 s deadline is
        // measured in real time, not looper time.
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The condition is checked once more so that it still counts if it became true at the
        // deadline; false means the wait timed out.
        return condition.getAsBoolean();
    }

    public static TabOneFragment firstTab(Activity activity) {
        // The cast requires an AppCompatActivity. The method returns the first TabOneFragment
        // attached, or null when there is none.
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabOneFragment) {
                return (TabOneFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Returns true for an empty array as well.
     */
    private static boolean allLoaded(boolean[] loadedFlags) {
        for (boolean loaded : loadedFlags) {
            if (!loaded) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void start() throws Exception {
        HttpServer server = PictureServer.start();
        try {
            Activity activity = startApp().get();
            TabOneFragment tab = firstTab(activity);
            // The result is not checked, so after a timeout the output below still prints whatever
            // state was reached.
            waitFor(() -> tab.adapter != null && tab.adapter.getItemCount() > 0 && allLoaded(tab.adapter.loadedFlags));
            System.out.println("Toolbar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            TabLayout tabs = activity.findViewById(R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText().toString().trim()
                        + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
            }
            // The adapter can still be null after a timeout, hence the null guards here and in the
            // loop.
            System.out.println("Pictures in the list: " + (tab.adapter == null ? 0 : tab.adapter.getItemCount()));
            for (int i = 0; tab.adapter != null && i < tab.adapter.getItemCount(); i++) {
                System.out.println("  " + ((ImageItem) tab.items.get(i)).url + ": "
                        + (tab.adapter.loadedFlags[i] ? "image loaded" : "image not loaded"));
            }
        } finally {
            // Stops the server with no delay, also when the run fails.
            server.stop(0);
        }
    }
}
