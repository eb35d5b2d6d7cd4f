/*
 * A sticker that draws one drawable at its intrinsic size, transformed by the sticker's matrix.
 * The bounds rect is fixed at construction, so the drawable must be non-null then, and later
 * changes in its size are not picked up.
 */
package sticker.drawable;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    public final Rect bounds;
    public Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        matrix = new Matrix();
        bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The save/restore pair keeps this matrix from affecting later drawing on the same canvas.
        canvas.concat(matrix);
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void release() {
        super.release();
        if (drawable != null) {
            drawable = null;
        }
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }
}
