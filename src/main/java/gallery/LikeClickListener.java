/*
 * Toggles the liked state of one ImageItem when its like button is tapped. It stores the state in
 * the adapter's SharedPreferences under the item URL and updates the button icon.
 */
package gallery;

import android.view.View;

import com.musobou.wvenom.R;

import model.ImageItem;

public final class LikeClickListener implements View.OnClickListener {
    
    public final GalleryAdapter gallery;
    public final ImageItem item;
    public final GalleryAdapter.ItemViewHolder holder;

    public LikeClickListener(GalleryAdapter gallery, ImageItem item, GalleryAdapter.ItemViewHolder holder) {
        this.gallery = gallery;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onClick(View clickedView) {
        // An absent key counts as not liked, so the first tap stores true; apply writes in the
        // background.
        boolean liked = !gallery.prefs.getBoolean(item.url, false);
        gallery.prefs.edit().putBoolean(item.url, liked).apply();
        // drawable ids for the liked and not liked states
        holder.likeButton.setImageResource(liked ? R.drawable.liked : R.drawable.not_liked);
    }
}
