package app.photo.editor.core.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an edited picture to the app's cache folder.
 */
public class ImageSaver {

    /**
     * Writes the bitmap as a PNG over the previous one and returns its file. A failed write is only
     * logged, so the file may then be missing or old.
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        // A fixed name, so each save replaces the last and the cache holds one copy.
        File file = new File(context.getCacheDir(), "saved_image.png");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
