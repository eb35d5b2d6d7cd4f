/*
 * Caches a hair sticker cell's image view in the row tag.
 */
package app.adapter;

import android.widget.ImageView;

public class HairStickerHolder {
    /**
     * The Image.
     */
    public ImageView image;
}
