/*
 * Robolectric tests of MainActivity's menu, dialogs, storage permission request and ads. They
 * click menu items through the activity shadow, answer the permission request by hand and register
 * handlers for view links to decide which store target can open. They also count banner loads in
 * the log to check the refresh timing.
 */
package com.pelrolor.motivatsioniecitaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Launcher.waitFor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.musobou.wvenom.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import start.Launcher;

public class MainMenuAndAdsTest extends AppTestBase {
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    static final String STORE = "https://play.google.com/store/apps/details?id=com.musobou.wvenom";

    static void answerPermissions(MainActivity activity, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The request must ask for WRITE and then READ, in that order.
        assertEquals(WRITE + READ, String.join("", asked.requestedPermissions));
        // Passes the results to the activity as the system would; the results follow the order of
        // requestedPermissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void grantedStoragePermissionIsNotAskedAgain() throws Exception {
        // Both permissions are granted before the start, so check() reports granted without asking
        // and no toast appears.
        shadowOf(app()).grantPermissions(WRITE, READ);
        MainActivity activity = startMain();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(toast());
    }

    @Test
    public void storagePermissionAnswersAreTold() throws Exception {
        MainActivity activity = startMain();
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertNull(toast());
        // A second launch asks again, and denying READ alone is enough to show the toast.
        answerPermissions(startMain(), PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("Для сохранения картинок разрешите приложению доступ к файлам.", toast());
    }

    static void handle(String link) {
        // Makes the package manager resolve exactly this view link; with checkActivities on, any
        // other link counts as having no handler.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), new ResolveInfo());
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebStore() throws Exception {
        MainActivity activity = startMain();
        // From here on, starting an activity that nothing resolves throws, so the app must pick a
        // link that has a handler.
        shadowOf(app()).checkActivities(true);
        // Only the web page can open at first, so the rate item must fall back to it.
        handle(STORE + "&referrer=utm_source%3DRate%2520app%2520button%26utm_medium%3Dmain_menu_button");
        shadowOf(activity).clickMenuItem(R.id.rate_app);
        assertTrue(started().getDataString().startsWith(STORE + "&referrer="));
        // Once market links are handled too, the rate item opens the market link instead of the
        // web page.
        handle("market://details?id=com.musobou.wvenom");
        shadowOf(activity).clickMenuItem(R.id.rate_app);
        assertEquals("market://details?id=com.musobou.wvenom", started().getDataString());
    }

    @Test
    public void shareAppSendsThePromoTextAndStoreLink() throws Exception {
        shadowOf(startMain()).clickMenuItem(R.id.share_app);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the promo sentence, a space, then the store page link.
        assertEquals("Посмотри, какие обои я нашёл! " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void randomOpensActivityRandomAndShowsTheInterstitial() throws Exception {
        MainActivity activity = startMain();
        // An interstitial must be loaded before the menu item can show it.
        assertTrue(waitFor(() -> activity.interstitialAd != null));
        InterstitialAd shown = activity.interstitialAd;
        shadowOf(activity).clickMenuItem(R.id.random_activity);
        assertEquals(ActivityRandom.class.getName(), started().getComponent().getClassName());
        // A different ad must then replace the one shown, which proves it was shown and a new one
        // loaded.
        assertTrue(waitFor(() -> activity.interstitialAd != null && activity.interstitialAd != shown));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity activity = startMain();
        // Back opens the exit dialog and makes the banner INVISIBLE behind it.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, activity.adView.getVisibility());
        dialog.findViewById(R.id.stay).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertFalse(activity.isFinishing());
        // A second back opens a new dialog, and its exit button finishes the activity.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }

    static AlertDialog ratingDialog() {
        AlertDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps the last AlertDialog shown and skips other dialogs such as the exit one;
            // returns null when there is none.
            last = dialog instanceof AlertDialog ? (AlertDialog) dialog : last;
        }
        return last;
    }

    @Test
    public void ratingDialogComesAfterSixLaunchesUntilRated() throws Exception {
        // With five earlier launches, this start raises the count to 6 and shows nothing, and the
        // next start, at 7, shows the dialog.
        prefs(".NUMBER_OF_ENTERS").edit().putInt("number_of_enters", 5).commit();
        startMain();
        assertNull(ratingDialog());
        startMain();
        AlertDialog later = ratingDialog();
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dismiss run on the looper before the check.
        idle(10);
        assertFalse(later.isShowing());
        // Later writes nothing, so the flag stays false and the next start shows a new dialog.
        assertFalse(prefs(".NUMBER_OF_ENTERS").getBoolean("rated", false));
        startMain();
        AlertDialog rate = ratingDialog();
        assertNotSame(later, rate);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(prefs(".NUMBER_OF_ENTERS").getBoolean("rated", false));
        // openStorePage tries the market link first, and with activity checks off that link is
        // started as it is.
        assertEquals("market://details?id=com.musobou.wvenom", started().getDataString());
        startMain();
        // Once the app is rated no new dialog appears, so the last AlertDialog is still the one
        // just clicked.
        assertSame(rate, ratingDialog());
    }

    @Test
    public void interstitialShowsOnTabChangeAndLoadsAgain() throws Exception {
        MainActivity activity = startMain();
        assertTrue(waitFor(() -> activity.interstitialAd != null));
        InterstitialAd shown = activity.interstitialAd;
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(waitFor(() -> activity.interstitialAd != null && activity.interstitialAd != shown));
    }

    static long bannerLoads() {
        // Counts the log lines with tag Ads whose message starts with banner load, one per banner
        // load.
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("banner load")).count();
    }

    @Test
    public void bannerReloadsAndRefreshesWhileResumed() throws Exception {
        ActivityController<?> controller = Launcher.startApp();
        MainActivity activity = (MainActivity) controller.get();
        // setup() loads the banner once.
        assertEquals(1, bannerLoads());
        // A second load follows within 5.1 s of looper time.
        idle(5100);
        assertEquals(2, bannerLoads());
        AdRequest before = activity.adRequest;
        // Within the next minute the refresh has built a new request object.
        idle(60000);
        assertNotSame(before, activity.adRequest);
        // Once paused, isResumed is false, so AdRefreshRunnable posts nothing more.
        controller.pause();
        AdRequest paused = activity.adRequest;
        long loads = bannerLoads();
        idle(120000);
        // Two minutes of pause bring neither a new request nor a new load.
        assertSame(paused, activity.adRequest);
        assertEquals(loads, bannerLoads());
        controller.resume();
        // Resuming restarts loading, and 65.1 s of looper time bring exactly two more loads.
        idle(65100);
        assertEquals(loads + 2, bannerLoads());
    }
}
