package app.adapter;

import android.widget.ImageView;

/**
 * Sticker holder
 */
public class StickerHolder {
    /**
     * The Image.
     */
    public ImageView image;
}
