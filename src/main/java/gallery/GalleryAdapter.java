/*
 * Shows a list of ImageItem pictures in a RecyclerView, each row with like, share and save
 * buttons, and loads each picture through Picasso at a fixed width. onBindViewHolder reads the
 * like state from SharedPreferences under the item URL, attaches the three click listeners and
 * calls loadImage. The load callbacks set loadedFlags for a position once its picture is shown,
 * and the share and save listeners check that flag before using the holder's ImageView. saveImage
 * renders that view with captureView into a JPEG in a DCIM folder named after the app. currentView
 * carries each freshly inflated row from onCreateViewHolder into the ItemViewHolder constructor.
 */
package gallery;

import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.musobou.wvenom.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import model.ImageItem;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Each element is cast to ImageItem when used, so the list must hold only ImageItem objects.
     */
    public final List<Object> items;
    public final int targetWidth;
    public final boolean showSaved;
    /**
     * One flag per item, set true once its picture has been displayed; it is sized from the list
     * at construction, so it covers only the items present then.
     */
    public final boolean[] loadedFlags;
    /**
     * Last row view inflated by onCreateViewHolder; the ItemViewHolder constructor reads its child
     * views from here.
     */
    public View currentView;
    public final SharedPreferences prefs;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int pos) {
        // Adds a constant to the position, so every position still gets a distinct id.
        return pos + 1354;
    }

    @Override
    public int getItemViewType(int pos) {
        // Returning the position gives every row its own view type, so RecyclerView only reuses a
        // holder for the position it was created for.
        return pos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        currentView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        return new ItemViewHolder(currentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        ImageItem item = (ImageItem) items.get(position);
        // A missing key counts as not liked; LikeClickListener writes the same key.
        boolean liked = prefs.getBoolean(item.url, false);
        // drawable ids for the liked and not liked states
        itemViewHolder.likeButton.setImageResource(liked ? R.drawable.liked : R.drawable.not_liked);
        // Each bind creates new listeners that hold this holder and the item or position being
        // bound.
        itemViewHolder.likeButton.setOnClickListener(new LikeClickListener(this, item, itemViewHolder));
        itemViewHolder.shareButton.setOnClickListener(new ShareClickListener(this, position, itemViewHolder));
        itemViewHolder.saveButton.setOnClickListener(new SaveClickListener(this, position, itemViewHolder, item));
        // Restarts the load on every bind, hiding the image behind the progress bar until a
        // callback fires.
        loadImage(position, itemViewHolder);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageButton likeButton;
        public ProgressBar progressBar;
        public ImageView image;
        public ImageButton shareButton;
        public ImageButton saveButton;

        public ItemViewHolder(View view) {
            super(view);
            // Finds children through currentView, which onCreateViewHolder assigns just before
            // calling this constructor, so it is the same view as the argument.
            image = currentView.findViewById(R.id.image);
            progressBar = currentView.findViewById(R.id.progress_bar);
            likeButton = currentView.findViewById(R.id.like);
            saveButton = currentView.findViewById(R.id.save);
            shareButton = currentView.findViewById(R.id.share);
            // in this mode the save button deletes the saved file
            if (showSaved)
                saveButton.setImageResource(R.drawable.delete);
        }
    }

    public GalleryAdapter(Context context, List<Object> data, boolean showSaved, int width) {
        this.items = data;
        this.context = context;
        this.showSaved = showSaved;
        this.targetWidth = width;
        loadedFlags = new boolean[data.size()];
        prefs = context.getSharedPreferences(context.getPackageName() + ".prefs", Context.MODE_PRIVATE);
    }

    /**
     * Tries only Picasso's cache first (NetworkPolicy.OFFLINE), and ImageLoadCallback falls back
     * to the network on error. A target height of 0 keeps the aspect ratio, so a 2000x1000 source
     * at targetWidth 500 becomes 500x250.
     */
    public final void loadImage(int position, ItemViewHolder holder) {
        holder.image.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        ImageItem item = (ImageItem) items.get(position);
        Picasso picasso = Picasso.get();
        RequestCreator creator = picasso.load(item.url);
        creator.networkPolicy(NetworkPolicy.OFFLINE);
        creator.resize(targetWidth, 0);
        creator.into(holder.image, new ImageLoadCallback(this, position, holder, picasso, item));
    }

    /**
     * Saves what the ImageView currently shows, not the downloaded file, as a JPEG at quality 100.
     * The name is a fixed prefix plus the last path segment of the item URL. An IOException from
     * opening or closing the stream reaches the caller.
     */
    public final void saveImage(ImageView view, int position) throws IOException {
        String appName = context.getString(R.string.app_name);
        OutputStream outputStream;
        boolean shouldRefresh = false;
        File imageFile = null;
        // On Android 10 and later the image is registered through MediaStore under DCIM plus the
        // app name folder, with no direct file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { 
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Motivatsionnie-Citaty-QUOTES.EXAMPLE-" + extractFileName(((ImageItem) items.get(position)).url));
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + appName);
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (imageUri != null) {
                outputStream = resolver.openOutputStream(imageUri);
            } else {
                outputStream = null;
            }
        } else { 
            // Older versions write straight to a file; mkdir creates only the app folder, so DCIM
            // itself must already exist.
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + appName);
            if (!directory.exists()) {
                directory.mkdir();
            }
            imageFile = new File(directory.getAbsolutePath(), "Motivatsionnie-Citaty-QUOTES.EXAMPLE-" + extractFileName(((ImageItem) items.get(position)).url));
            // Only the direct file needs a media scan to appear in the gallery, and that scan is
            // sent after a successful write.
            shouldRefresh = true;
            outputStream = new FileOutputStream(imageFile);
        }
        // With no stream to write to, the save counts as failed; the stream is closed even when
        // the capture or compress throws.
        boolean success;
        try {
            success = outputStream != null && captureView(view).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } finally {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        }
        if (success) { 
            Toast.makeText(context, "Изображение успешно сохранено в галерее.", Toast.LENGTH_SHORT).show();
            if (shouldRefresh) 
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        } else { 
            Toast.makeText(context, context.getString(R.string.failed_to_save), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, over its background, or over
     * white when it has none; a view 1080 wide and 720 high gives a 1080x720 bitmap.
     * Bitmap.createBitmap rejects a zero width or height, so the view must already be laid out.
     */
    public static Bitmap captureView(View view) {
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
    }

    /**
     * Collects characters backwards from the end until the first '/', then reverses them.
     * "img/photos/a.jpg" gives "a.jpg", a string without '/' comes back whole, and one ending in
     * '/' gives an empty string.
     */
    public final String extractFileName(String path) {
        StringBuilder fileName = new StringBuilder();
        for (int i = path.length() - 1; i >= 0 && path.charAt(i) != '/'; i--) {
            fileName.append(path.charAt(i));
        }
        return fileName.reverse().toString();
    }

    /**
     * Holds the position, holder and item of one bind so the result of the load is applied to that
     * row.
     */
    class ImageLoadCallback implements Callback {
        private final int position;
        private final ItemViewHolder holder;
        private final GalleryAdapter adapter;
        private final Picasso picasso;
        private final ImageItem item;

        ImageLoadCallback(GalleryAdapter adapter, int position, ItemViewHolder holder, Picasso picasso, ImageItem item) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
            this.picasso = picasso;
            this.item = item;
        }

        @Override
        public void onSuccess() {
            // Marks the position ready for the share and save buttons.
            loadedFlags[position] = true;
            holder.image.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(Exception e) {
            // The retry request goes to the network, unlike the offline first try in loadImage.
            RequestCreator creator = picasso.load(item.url);
            creator.resize(targetWidth, 0);
            creator.into(holder.image, new RetryLoadCallback(this));
        }

        /**
         * Handles the result of the network attempt started by onError.
         */
        class RetryLoadCallback implements Callback {
            private final ImageLoadCallback loadCallback;

            RetryLoadCallback(ImageLoadCallback callback) {
                this.loadCallback = callback;
            }

            @Override
            public void onSuccess() {
                loadCallback.adapter.loadedFlags[loadCallback.position] = true;
                loadCallback.holder.image.setVisibility(View.VISIBLE);
                loadCallback.holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                // A failed network load starts over from the offline attempt in loadImage. An
                // image that keeps failing therefore keeps cycling between the two attempts while
                // the progress bar stays shown.
                loadCallback.adapter.loadImage(loadCallback.position, loadCallback.holder);
            }
        }
    }
}
