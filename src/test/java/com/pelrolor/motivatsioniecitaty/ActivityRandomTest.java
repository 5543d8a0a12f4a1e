/*
 * Robolectric tests of ActivityRandom, the pager of cached pictures. Each test writes the link
 * cache, builds the activity directly and checks paging, likes, share, save, refresh and how often
 * the interstitial shows. Only the tests that need real images call serve(); the others run with
 * no server, so no picture loads.
 */
package com.pelrolor.motivatsioniecitaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Launcher.waitFor;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.musobou.wvenom.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

import gallery.ImagePagerAdapter;
import start.Launcher;

public class ActivityRandomTest extends AppTestBase {
    /**
     * The same three links as MainScreenTest.SERVED, as an array for the varargs of cache().
     */
    static final String[] SERVED = MainScreenTest.SERVED.toArray(new String[0]);

    static ActivityRandom startRandom(String... cached) throws Exception {
        cache(cached);
        // Providers are set up by hand because the activity is built directly instead of through
        // startApp.
        Launcher.setUpProviders();
        // setup() leaves the activity resumed, so its pager and adapter exist on return.
        return Robolectric.buildActivity(ActivityRandom.class).setup().get();
    }

    /** The current page, once its image has loaded and been laid out. */
    static int loadedPage(ActivityRandom random) throws Exception {
        int page = random.viewPager.getCurrentItem();
        ImagePagerAdapter pages = random.pagerAdapter;
        // A page counts as loaded once its flag is set and its ImageView has a nonzero width,
        // meaning it has been laid out; the assertion fails if waitFor times out.
        assertTrue(waitFor(() -> pages.loadedFlags[page] && pages.imageViews[page].getWidth() > 0));
        return page;
    }

    @Test
    public void pagesShowTheCachedLinksAndLoadTheirImages() throws Exception {
        serve();
        ActivityRandom random = startRandom(SERVED);
        // Compared as sets, so the test does not fix the order of the pages.
        assertEquals(new HashSet<>(Arrays.asList(SERVED)), new HashSet<>(Arrays.asList(random.pagerAdapter.paths)));
        assertEquals(View.VISIBLE, random.pagerAdapter.imageViews[loadedPage(random)].getVisibility());
    }

    @Test
    public void likeFollowsTheCurrentPage() throws Exception {
        ActivityRandom random = startRandom(SERVED);
        random.likeButton.performClick();
        // Likes are stored in the .prefs file, keyed by the link itself, with true meaning liked.
        assertTrue(prefs(".prefs").getBoolean(random.pagerAdapter.paths[0], false));
        assertEquals(R.drawable.liked, iconOf(random.likeButton));
        // Changing the page must redraw the icon for the new page's link: page 1 is not liked,
        // while page 0 still is.
        random.viewPager.setCurrentItem(1);
        assertEquals(R.drawable.not_liked, iconOf(random.likeButton));
        random.viewPager.setCurrentItem(0);
        assertEquals(R.drawable.liked, iconOf(random.likeButton));
    }

    @Test
    public void shareAndSaveWaitForTheImage() throws Exception {
        // With no server running MISSING never loads, so both buttons must refuse with the repeat
        // toast and start no activity.
        ActivityRandom random = startRandom(MISSING);
        random.findViewById(R.id.share).performClick();
        assertEquals(REPEAT, toast());
        random.findViewById(R.id.save).performClick();
        assertEquals(REPEAT, toast());
        assertEquals(null, started());
    }

    @Test
    public void shareSendsTheCurrentPictureAsJpeg() throws Exception {
        serve();
        ActivityRandom random = startRandom(SERVED);
        loadedPage(random);
        random.findViewById(R.id.share).performClick();
        // started() returns the chooser, and the send intent is wrapped in its EXTRA_INTENT.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The shared stream points to a file named shared_file.jpg.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/shared_file.jpg"));
    }

    @Test
    public void saveWritesTheCurrentPictureToTheGallery() throws Exception {
        serve();
        ActivityRandom random = startRandom(SERVED);
        loadedPage(random);
        random.findViewById(R.id.save).performClick();
        assertEquals(MainScreenTest.SAVED, toast());
        // The first MediaStore insert carries the relative path of the gallery folder under DCIM.
        assertEquals("DCIM/Обои", shadowOf(app().getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void refreshReadsAgainAndUpCloses() throws Exception {
        ActivityRandom random = startRandom(SERVED);
        ImagePagerAdapter first = random.pagerAdapter;
        shadowOf(random).clickMenuItem(R.id.refresh);
        // Refresh builds a new adapter from the cache instead of reusing the old one.
        assertNotSame(first, random.pagerAdapter);
        assertEquals(new HashSet<>(Arrays.asList(SERVED)), new HashSet<>(Arrays.asList(random.pagerAdapter.paths)));
        // The Up item, android.R.id.home, finishes the activity.
        shadowOf(random).clickMenuItem(android.R.id.home);
        assertTrue(random.isFinishing());
    }

    @Test
    public void interstitialShowsOnEveryFourthSelectionFromTheSecond() throws Exception {
        ActivityRandom random = startRandom(SERVED);
        // An ad must be loaded first; otherwise no selection could change the field.
        assertTrue(waitFor(() -> random.interstitialAd != null));
        StringBuilder shownAt = new StringBuilder();
        for (int selection = 1; selection <= 6; selection++) {
            InterstitialAd before = random.interstitialAd;
            // selection % 2 gives pages 1, 0, 1 and so on, so every call is a real page change
            // that fires the selection listener.
            random.viewPager.setCurrentItem(selection % 2);
            idle(10);
            // A changed reference means the ad was shown and then replaced by a new load.
            if (random.interstitialAd != before) {
                shownAt.append(selection);
            }
        }
        // Ads are shown at selections 2 and 6, that is, at the second and then at every fourth
        // after it.
        assertEquals("26", shownAt.toString());
    }
}
