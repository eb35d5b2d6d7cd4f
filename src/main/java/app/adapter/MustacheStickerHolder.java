package app.adapter;

import android.widget.ImageView;

/**
 * Mustache sticker holder
 */
public class MustacheStickerHolder {
    /**
     * The Image.
     */
    public ImageView image;
}
