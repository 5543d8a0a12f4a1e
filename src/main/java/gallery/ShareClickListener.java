/*
 * Shares the picture shown in a gallery row. It renders the row's ImageView to a JPEG in the app's
 * external cache folder and offers it, with a promo text, through the system chooser. Sharing
 * waits until loadedFlags marks the row as loaded; otherwise a retry toast is shown.
 */
package gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.Toast;

import com.musobou.wvenom.R;

import java.io.File;
import java.io.FileOutputStream;

public final class ShareClickListener implements View.OnClickListener {
    
    public final GalleryAdapter gallery;
    public final int position;
    public final GalleryAdapter.ItemViewHolder holder;

    public ShareClickListener(GalleryAdapter gallery, int position, GalleryAdapter.ItemViewHolder holder) {
        this.gallery = gallery;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View clickedView) {
        // Folder at the external storage root named after the app, created when absent.
        File sdCardFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + gallery.context.getString(R.string.app_name) + "/");
        if (!sdCardFile.exists()) sdCardFile.mkdirs();
        if (gallery.loadedFlags[position]) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, gallery.context.getString(R.string.promo_text) + "\nhttps://share.example/app?utm_source=In+app+share&utm_medium=Image+Share+Button");
            Bitmap toShare = GalleryAdapter.captureView(holder.image);
            Uri finalUri = null;
            // The name is fixed, so each share replaces the previous file, and any old copy is
            // deleted first.
            File fileToSend = new File(gallery.context.getExternalCacheDir(), gallery.context.getPackageName() + "shared_file.jpg");
            if (fileToSend.exists())
                fileToSend.delete();

            try (FileOutputStream fileOutputStream = new FileOutputStream(fileToSend)) {
                toShare.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileToSend.setReadable(true, false);
                finalUri = Uri.fromFile(fileToSend);
            } catch (Exception e) {
            }
            // If the write failed, the chooser still opens, with only the text.
            if (finalUri != null) 
                intent.putExtra(Intent.EXTRA_STREAM, finalUri);

            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // Any error from starting the chooser is ignored.
                gallery.context.startActivity(Intent.createChooser(intent, gallery.context.getString(R.string.share_via)));
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(gallery.context, gallery.context.getString(R.string.repeat_after_download), Toast.LENGTH_SHORT).show();
        }
    }
}
