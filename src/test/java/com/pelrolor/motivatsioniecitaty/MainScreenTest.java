/*
 * Robolectric tests of MainActivity's screen: toolbar, tabs, banner and launch count; the first
 * tab's list, whether from the server, from the cache, or as an error with retry; like, share and
 * save on a row; the favourites tab built from liked cached links; and the downloaded-files page
 * with its delete button. firstRow waits for the RecyclerView to bind its first row and, when
 * asked, for that row's image to load and lay out.
 */
package com.pelrolor.motivatsioniecitaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Launcher.firstTab;
import static start.Launcher.waitFor;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.musobou.wvenom.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.tabs.TabOneFragment;
import gallery.GalleryAdapter;
import gallery.PagerTabsAdapter;
import model.ImageItem;

public class MainScreenTest extends AppTestBase {
    /**
     * The three links the server lists; tests compare them as sets wherever the order is not
     * fixed.
     */
    static final List<String> SERVED = Arrays.asList(LIST + "/forest.png", LIST + "/sea.png", LIST + "/sunset.png");
    static final String SAVED = "Изображение успешно сохранено в галерее.";

    static List<String> urls(RecyclerView list) {
        List<String> urls = new ArrayList<>();
        // Reads the links the adapter holds, in adapter order, whether or not their rows are
        // bound.
        for (Object item : ((GalleryAdapter) list.getAdapter()).items) {
            urls.add(((ImageItem) item).url);
        }
        return urls;
    }

    /** The first row of the first tab, once the list is there (and its image, when asked). */
    static GalleryAdapter.ItemViewHolder firstRow(MainActivity activity, boolean loaded) throws Exception {
        TabOneFragment tab = firstTab(activity);
        RecyclerView list = tab.rootView.findViewById(R.id.recyclerView);
        // Position 0 must be bound; when loaded is true, its flag must also be set and the row
        // taller than 100 px, which means the picture has been measured in.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && (!loaded || tab.adapter.loadedFlags[0] && list.findViewHolderForAdapterPosition(0).itemView.getHeight() > 100)));
        return (GalleryAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void startShowsToolbarTabsBannerAndCountsLaunches() throws Exception {
        MainActivity activity = startMain();
        assertEquals("Обои", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Все обои", tabs.getTabAt(0).getText().toString().trim());
        assertEquals("Избранные", tabs.getTabAt(1).getText().toString().trim());
        assertNotNull(tabs.getTabAt(0).getIcon());
        assertNotNull(tabs.getTabAt(1).getIcon());
        // The banner must be the first child of the adPlace container.
        assertSame(activity.adView, ((ViewGroup) activity.findViewById(R.id.adPlace)).getChildAt(0));
        // A first start from empty preferences records one launch.
        assertEquals(1, prefs(".NUMBER_OF_ENTERS").getInt("number_of_enters", 0));
    }

    @Test
    public void firstTabShowsTheServedLinksAndCachesThem() throws Exception {
        serve();
        MainActivity activity = startMain();
        TabOneFragment tab = firstTab(activity);
        assertTrue(waitFor(() -> tab.adapter != null));
        // The progress dialog was shown during the fetch and is closed once the list is there.
        assertTrue(ShadowDialog.getShownDialogs().contains(tab.progressDialog));
        assertFalse(tab.progressDialog.isShowing());
        assertEquals(new HashSet<>(SERVED), new HashSet<>(urls(tab.rootView.findViewById(R.id.recyclerView))));
        // The good answer is also written to datam.txt, and the wait covers that write finishing
        // later.
        assertTrue(waitFor(() -> activity.getFileStreamPath("datam.txt").exists()));
    }

    @Test
    public void firstTabShowsTheCacheWhenTheServerFails() throws Exception {
        // No server runs, so the fetch fails and the list comes from this cache, with the error
        // view kept hidden.
        cache(SERVED.get(1), MISSING);
        TabOneFragment tab = firstTab(startMain());
        assertTrue(waitFor(() -> tab.adapter != null));
        assertEquals(new HashSet<>(Arrays.asList(SERVED.get(1), MISSING)), new HashSet<>(urls(tab.rootView.findViewById(R.id.recyclerView))));
        assertEquals(View.GONE, tab.rootView.findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void firstTabShowsTheErrorWithoutCacheAndRetries() throws Exception {
        // With neither a server nor a cache, the error view shows and no adapter is made.
        TabOneFragment tab = firstTab(startMain());
        View error = tab.rootView.findViewById(R.id.error_view);
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertTrue(tab.adapter == null);
        serve();
        // Retry hides the error at once, before the second fetch ends, and the served list then
        // has 3 items.
        tab.rootView.findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(waitFor(() -> tab.adapter != null));
        assertEquals(3, tab.adapter.getItemCount());
    }

    @Test
    public void likeTogglesTheFlagAndTheIcon() throws Exception {
        // MISSING never loads, and a like does not need the image.
        cache(MISSING);
        GalleryAdapter.ItemViewHolder row = firstRow(startMain(), false);
        assertEquals(R.drawable.not_liked, iconOf(row.likeButton));
        row.likeButton.performClick();
        // The second click stores false rather than removing the key, which is why getBoolean with
        // a default of true below still reads false.
        assertTrue(prefs(".prefs").getBoolean(MISSING, false));
        assertEquals(R.drawable.liked, iconOf(row.likeButton));
        row.likeButton.performClick();
        assertFalse(prefs(".prefs").getBoolean(MISSING, true));
        assertEquals(R.drawable.not_liked, iconOf(row.likeButton));
    }

    @Test
    public void shareAndSaveWaitForTheImage() throws Exception {
        cache(MISSING);
        GalleryAdapter.ItemViewHolder row = firstRow(startMain(), false);
        // MISSING's image never loads, so share and save must refuse with a toast, starting no
        // chooser and making no MediaStore insert.
        row.shareButton.performClick();
        assertEquals(REPEAT, toast());
        assertEquals(null, started());
        row.saveButton.performClick();
        assertEquals(REPEAT, toast());
        assertTrue(shadowOf(app().getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void shareSendsTheLoadedPictureAsJpeg() throws Exception {
        serve();
        MainActivity activity = startMain();
        firstRow(activity, true).shareButton.performClick();
        Intent chooser = started();
        // Share goes through a chooser, and the send intent inside it carries the picture and the
        // promo text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Посмотри, какие обои я нашёл!"));
        File jpeg = new File(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring("file://".length()));
        assertTrue(jpeg.getName().endsWith(".jpg") && jpeg.length() > 0);
    }

    @Test
    public void saveWritesTheLoadedPictureToTheGallery() throws Exception {
        serve();
        firstRow(startMain(), true).saveButton.performClick();
        assertEquals(SAVED, toast());
        ContentValues saved = shadowOf(app().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("DCIM/Обои", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The picture is stored as a JPEG in the gallery folder under DCIM.
        assertEquals("image/jpeg", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void favouritesListTheLikedCachedLinks() throws Exception {
        cache(SERVED.get(0), SERVED.get(1), MISSING);
        // Only the second link and MISSING are liked, so the favourites list must hold exactly
        // those two, in cache order.
        prefs(".prefs").edit().putBoolean(SERVED.get(1), true).putBoolean(MISSING, true).commit();
        MainActivity activity = startMain();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Lets the second tab's list bind.
        idle(100);
        View tab = activity.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(Arrays.asList(SERVED.get(1), MISSING), urls(tab.findViewById(R.id.recyclerView)));
        assertEquals(View.GONE, tab.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void favouritesShowTheEmptyTextWithoutLikes() throws Exception {
        cache(SERVED.get(0));
        MainActivity activity = startMain();
        // No page switch is needed: the pager already creates the page next to the current one, so
        // the favourites fragment exists.
        idle(100);
        View tab = activity.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.empty_text).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.recyclerView).getVisibility());
    }

    /** The pager adapter's third page, shown in place of the tabs. */
    static View downloadedFiles(MainActivity activity) {
        // The third page is not shown as a tab, so the test adds its fragment by hand over the
        // content view.
        PagerTabsAdapter pages = (PagerTabsAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
        assertEquals("Загруженные", pages.getPageTitle(2).toString().trim());
        Fragment files = pages.getItem(2);
        // commitNow attaches the fragment at once, so its view exists after the idle.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, files).commitNow();
        idle(100);
        return files.getView();
    }

    @Test
    public void downloadedFilesAreListedSortedAndDeleted() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Обои");
        folder.mkdirs();
        // Two names start with the package name and one does not; only the two with the package
        // name are listed, sorted by the part after it, so a comes before b.
        for (String name : new String[]{"com.musobou.wvenomb.png", "com.musobou.wvenoma.png", "other.png"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        View page = downloadedFiles(startMain());
        RecyclerView list = page.findViewById(R.id.recyclerView);
        List<String> urls = urls(list);
        assertEquals(2, urls.size());
        // Each link ends with a folder named after the package and the name without that prefix:
        // a.png first, then b.png.
        assertTrue(urls.get(0).endsWith("/com.musobou.wvenom/a.png") && urls.get(1).endsWith("/b.png"));
        GalleryAdapter.ItemViewHolder first = (GalleryAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(0);
        // On this page the save button works as a delete button.
        assertEquals(R.drawable.delete, iconOf(first.saveButton));
        first.saveButton.performClick();
        assertEquals("Файл удалён", toast());
        assertFalse(new File(folder, "com.musobou.wvenoma.png").exists());
        // Deleting the same row again finds the file gone and says so.
        first.saveButton.performClick();
        assertEquals("Файл не найден", toast());
        // A folder with content in place of b's file cannot be deleted, which leads to the failure
        // toast.
        File stuck = new File(folder, "com.musobou.wvenomb.png");
        stuck.delete();
        new File(stuck, "inside").mkdirs();
        ((GalleryAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(1)).saveButton.performClick();
        assertEquals("Не удалось удалить файл", toast());
    }

    @Test
    public void downloadedFilesShowTheEmptyTextWithoutFiles() throws Exception {
        View page = downloadedFiles(startMain());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_text).getVisibility());
    }
}
