package coupleapp.editor.core.base.common;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

import app.effect.BitmapUtils;

/**
 * Turns a decoded photo upright: cameras store the pixels as the sensor saw them and note the
 * turn in the EXIF orientation tag.
 */
public abstract class BitmapOrientation {

    /**
     * Returns the bitmap turned as the EXIF orientation of the file at path says, or the same
     * bitmap when no turn is needed. Throws IOException when the file can't be read.
     */
    public static Bitmap rotateIfRequired(String path, Bitmap bitmap) throws IOException {
        // A file without the tag counts as normal, so the bitmap comes back unturned.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // path must be the file the bitmap was decoded from, or the turn will not match it.
        return BitmapUtils.rotateByOrientation(bitmap, orientation);
    }
}
