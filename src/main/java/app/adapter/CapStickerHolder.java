/*
 * Caches a cap sticker cell's image view in the row tag.
 */
package app.adapter;

import android.widget.ImageView;

public class CapStickerHolder {
    /**
     * The Image.
     */
    public ImageView image;
}
