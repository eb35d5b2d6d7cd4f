/*
 * Caches a goggle sticker cell's image view in the row tag.
 */
package app.adapter;

import android.widget.ImageView;

public class GoggleStickerHolder {
    /**
     * The Image.
     */
    public ImageView image;
}
