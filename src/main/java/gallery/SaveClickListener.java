/*
 * Handles a gallery row's save button, whose action depends on the adapter's showSaved mode. In
 * normal mode it saves the displayed picture through GalleryAdapter.saveImage once loaded. In
 * saved mode it deletes a file whose path is built from the item URL. Each outcome is reported
 * with a toast.
 */
package gallery;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.musobou.wvenom.R;

import java.io.File;
import java.io.IOException;

import model.ImageItem;

public final class SaveClickListener implements View.OnClickListener {
    
    public final GalleryAdapter gallery;
    public final int position;
    public final GalleryAdapter.ItemViewHolder holder;
    public final ImageItem item;

    public SaveClickListener(GalleryAdapter gallery, int position, GalleryAdapter.ItemViewHolder holder, ImageItem item) {
        this.gallery = gallery;
        this.position = position;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View clickedView) {
        int result;
        if (!gallery.showSaved) {
            // The picture must already be shown, because saveImage renders the ImageView rather
            // than fetching the image.
            if (gallery.loadedFlags[position]) { 
                try {
                    gallery.saveImage(holder.image, position);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(gallery.context, gallery.context.getString(R.string.failed_to_save), Toast.LENGTH_SHORT).show();
                }
                // saveImage shows its own success or failure toast, so the shared toast below is
                // skipped.
                return;
            } else {
                result = R.string.repeat_after_download;
            }
        } else {
            // The path is the external storage root, then the app name folder, then the package
            // name joined to the last segment of the URL.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + gallery.context.getString(R.string.app_name) + "/", gallery.context.getPackageName() + gallery.extractFileName(item.url));
            if (file.exists()) {
                result = file.delete() ? R.string.file_deleted : R.string.failed_to_delete;
            } else 
                result = R.string.file_not_found;
        }
        Toast.makeText(gallery.context, gallery.context.getString(result), Toast.LENGTH_SHORT).show();
    }
}
