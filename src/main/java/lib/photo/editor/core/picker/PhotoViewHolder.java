package lib.photo.editor.core.picker;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import traditional.couple.suit.editor.R;

/**
 * A photo cell. In pick_image_adapter (the strip of chosen photos) removeView is the X that takes
 * the photo out; the grid cell __picker_item_photo has no X, so there removeView is null.
 */
public class PhotoViewHolder extends RecyclerView.ViewHolder {

    public final ImageView photoView;
    public final View removeView;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        photoView = itemView.findViewById(R.id.iv_photo);
        // Null where the layout has no v_remove, so check it before setting a listener.
        removeView = itemView.findViewById(R.id.v_remove);
    }
}
