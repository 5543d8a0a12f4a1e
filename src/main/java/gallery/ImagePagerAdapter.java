/*
 * Pages through an array of image paths in a ViewPager, one ImageView per page, loads each image
 * through Picasso and lets a page be saved to the gallery. instantiateItem inflates a page, stores
 * its ImageView in imageViews under its position and calls loadPage; destroyItem removes the page
 * and clears that slot. The load callbacks set loadedFlags. savePage refuses to save until the
 * flag for that position is set, then renders the stored ImageView into a JPEG. Loading, retrying
 * and saving follow the same steps as in GalleryAdapter.
 */
package gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.musobou.wvenom.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;


public class ImagePagerAdapter extends PagerAdapter {
    public final Context context;
    public final int targetWidth;
    /**
     * Image locations, one per page; the last segment after '/' also names the saved file.
     */
    public final String[] paths;
    public final boolean[] loadedFlags;
    /**
     * ImageView of each page that is currently instantiated, null for pages the pager has
     * destroyed or not yet built.
     */
    public final ImageView[] imageViews;
    public final SharedPreferences prefs;

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent and then added to the container at index 0 below.
        View viewPage = LayoutInflater.from(context).inflate(R.layout.pager_layout, null);
        ProgressBar progressBar = viewPage.findViewById(R.id.progress_bar);
        ImageView imageView = viewPage.findViewById(R.id.image);
        // Kept so that savePage can later render this page's image.
        imageViews[position] = imageView;
        loadPage(position, imageView, progressBar);
        ((ViewPager) container).addView(viewPage, 0);
        return viewPage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison matches pages.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // Drops the reference to the removed page's ImageView.
        imageViews[position] = null;
    }

    public ImagePagerAdapter(Context context, String[] paths, int screenWidth) {
        this.context = context;
        this.paths = paths;
        this.targetWidth = screenWidth;
        loadedFlags = new boolean[paths.length];
        prefs = context.getSharedPreferences(context.getPackageName() + ".prefs", Context.MODE_PRIVATE);
        imageViews = new ImageView[paths.length];
    }

    /**
     * Clears the ready flag before starting, so savePage refuses while a reload is in progress.
     * Only the Picasso cache is tried first, and a height of 0 keeps the aspect ratio at
     * targetWidth. Image and progress bar visibility stay as inflated until a callback changes
     * them.
     */
    public final void loadPage(int position, ImageView imageView, ProgressBar progressBar) {
        loadedFlags[position] = false;
        Picasso picasso = Picasso.get();
        RequestCreator creator = picasso.load(paths[position]);
        creator.networkPolicy(NetworkPolicy.OFFLINE);
        creator.resize(targetWidth, 0);
        creator.into(imageView, new PageLoadCallback(this, imageView, progressBar, position, picasso));
    }

    public final String extractFileName(String path) {
        StringBuilder fileName = new StringBuilder();
        for (int i = path.length() - 1; i >= 0 && path.charAt(i) != '/'; i--) {
            fileName.append(path.charAt(i));
        }
        return fileName.reverse().toString();
    }

    /**
     * Shows a retry message when the picture for that position has not finished loading. Otherwise
     * it writes through MediaStore under DCIM plus the app name folder on Android 10 and later,
     * and before that to a direct file followed by a media scan broadcast. An IOException from the
     * stream reaches the caller.
     */
    public void savePage(int position) throws IOException {
        if (!loadedFlags[position]) {
            Toast.makeText(context, context.getString(R.string.repeat_after_download), Toast.LENGTH_SHORT).show();
            return;
        }
        String appName = context.getString(R.string.app_name);
        OutputStream outputStream;
        boolean shouldRefresh = false;
        File imageFile = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { 
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Motivatsionnie-Citaty-QUOTES.EXAMPLE-" + extractFileName(paths[position]));
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + appName);
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (imageUri != null) {
                outputStream = resolver.openOutputStream(imageUri);
            } else {
                outputStream = null;
            }
        } else { 
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + appName);
            if (!directory.exists()) {
                // mkdir creates only the app folder, not any missing parent.
                directory.mkdir();
            }
            imageFile = new File(directory.getAbsolutePath(), "Motivatsionnie-Citaty-QUOTES.EXAMPLE-" + extractFileName(paths[position]));
            shouldRefresh = true;
            outputStream = new FileOutputStream(imageFile);
        }
        // With no stream to write to, the save counts as failed; the stream is closed even when
        // compress throws.
        boolean success;
        try {
            // Renders the page's stored ImageView at its current size as a JPEG at quality 100.
            success = outputStream != null && captureView(imageViews[position]).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } finally {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        }
        if (success) {
            Toast.makeText(context, "Изображение успешно сохранено в галерее.", Toast.LENGTH_SHORT).show();
            if (shouldRefresh) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            }
        } else {
            Toast.makeText(context, context.getString(R.string.failed_to_save), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders the same way as GalleryAdapter.captureView, except that any exception is printed and
     * null is returned instead of throwing.
     */
    public static Bitmap captureView(View view) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable drawable = view.getBackground();
            if (drawable != null) {
                drawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ties one load request to the page view, progress bar and position it was started for.
     */
    class PageLoadCallback implements Callback {
        private final ImagePagerAdapter adapter;
        private final ImageView imageView;
        private final ProgressBar bar;
        private final int position;
        private final Picasso picasso;

        PageLoadCallback(ImagePagerAdapter adapter, ImageView imageView, ProgressBar bar, int position, Picasso picasso) {
            this.adapter = adapter;
            this.imageView = imageView;
            this.bar = bar;
            this.position = position;
            this.picasso = picasso;
        }

        @Override
        public void onSuccess() {
            imageView.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            // From now on savePage accepts this position.
            adapter.loadedFlags[position] = true;
        }

        @Override
        public void onError(Exception e) {
            // The retry request goes to the network, unlike the offline first try in loadPage.
            RequestCreator creator = picasso.load(adapter.paths[position]);
            creator.resize(adapter.targetWidth, 0);
            creator.into(imageView, new PageRetryCallback(this));
        }

        class PageRetryCallback implements Callback {
            private final PageLoadCallback loadCallback;

            PageRetryCallback(PageLoadCallback callback) {
                this.loadCallback = callback;
            }

            @Override
            public void onSuccess() {
                loadCallback.imageView.setVisibility(View.VISIBLE);
                loadCallback.bar.setVisibility(View.GONE);
                loadCallback.adapter.loadedFlags[loadCallback.position] = true;
            }

            @Override
            public void onError(Exception e) {
                // A failed network load calls loadPage again, which clears the flag and restarts
                // from the offline attempt, so a failing path keeps cycling between the two
                // attempts.
                loadCallback.adapter.loadPage(loadCallback.position, loadCallback.imageView, loadCallback.bar);
            }
        }
    }
}
