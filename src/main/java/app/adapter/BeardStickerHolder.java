package app.adapter;

import android.widget.ImageView;

/**
 * Beard sticker holder
 */
public class BeardStickerHolder {
    /**
     * The Image.
     */
    public ImageView image;
}
