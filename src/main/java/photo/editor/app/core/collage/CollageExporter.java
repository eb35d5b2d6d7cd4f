package photo.editor.app.core.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import app.touch.ClickCounter;
import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.new_collage.puzzle.PuzzleView;

/** Renders the collage for saving and writes it where My creations finds it. */
public abstract class CollageExporter {

    /** The background and the pieces (not the stickers) at maxSize pixels on the longer side. */
    public static Bitmap render(PuzzleView view, int maxSize) {
        int width = view.getWidth();
        int height = view.getHeight();
        // The longer side maps to maxSize. For example, a 1080x720 view with maxSize 2048 gives a
        // scale of about 1.896 and a 2048x1365 bitmap.
        float scale = (float) maxSize / Math.max(width, height);
        Bitmap bitmap = Bitmap.createBitmap(Math.round(width * scale), Math.round(height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets the background and pieces draw in view pixels, unchanged, at the
        // export size.
        canvas.scale(scale, scale);
        Drawable background = view.getBackground();
        if (background != null) {
            // The bounds are in view pixels, because the canvas scale enlarges them.
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        view.drawPieces(canvas);
        return bitmap;
    }

    /**
     * Writes DCIM/&lt;app name&gt;/collage_5_&lt;time&gt;.jpg (collage is album 5 of My creations)
     * and makes it the file Save &amp; Share sends. Returns null if it could not be written.
     */
    public static File save(Bitmap bitmap, Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM" + File.separator + context.getString(R.string.app_name));
        dir.mkdirs();
        // The millisecond timestamp keeps each save under a new name.
        File file = new File(dir, "collage_5_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // This is set only after the write succeeded, so a failed save leaves the previous file in
        // place.
        ClickCounter.savedFile = file;
        return file;
    }
}
