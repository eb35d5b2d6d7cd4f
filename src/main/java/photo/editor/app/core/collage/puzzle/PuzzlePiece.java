package photo.editor.app.core.collage.puzzle;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * One photo of the collage: its drawable, placed in its cell by a matrix (drawable pixels to view
 * pixels) and clipped to the cell's rounded rectangle.
 */
public class PuzzlePiece {

    public Drawable drawable;
    public final Matrix matrix = new Matrix();
    /** The cell in view pixels, padding already taken off. */
    public final RectF area = new RectF();
    /** The photo's file, empty when it has none. */
    public String path = "";

    public PuzzlePiece(Drawable drawable, RectF area) {
        this.drawable = drawable;
        this.area.set(area);
        // Bounds at intrinsic size make the matrix the only thing that places the drawable.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        fillArea();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /** A drawable of the same size (a filtered copy) keeps the placement; another size is fitted anew. */
    public void setDrawable(Drawable drawable) {
        // Compared before the swap, against the old drawable.
        boolean sameSize = drawable.getIntrinsicWidth() == this.drawable.getIntrinsicWidth()
                && drawable.getIntrinsicHeight() == this.drawable.getIntrinsicHeight();
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (!sameSize) {
            fillArea();
        }
    }

    /** The drawable's rectangle in view pixels. */
    public RectF getMappedBounds() {
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** Scales the photo to cover the cell and centres it, cutting off what sticks out. */
    public void fillArea() {
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // The larger ratio makes the photo cover both sides. For a 1000x500 photo in a 300x300
        // cell: max(0.3, 0.6) = 0.6, giving 600x300.
        float scale = Math.max(area.width() / width, area.height() / height);
        matrix.reset();
        matrix.postScale(scale, scale);
        // Centres the scaled photo. In the example with the cell at left 0, x moves by 150 - 300 =
        // -150, cutting 150 off each side.
        matrix.postTranslate(area.centerX() - width * scale / 2, area.centerY() - height * scale / 2);
    }

    /**
     * The placement nearest to the current one that leaves no part of the cell uncovered: scaled up
     * about the photo's centre if it is too small, then moved to close any gap at the sides.
     */
    public Matrix getCoveringMatrix() {
        Matrix target = new Matrix(matrix);
        RectF mapped = getMappedBounds();
        // At least 1, so a photo that already covers the cell is never shrunk.
        float scale = Math.max(1f, Math.max(area.width() / mapped.width(), area.height() / mapped.height()));
        target.postScale(scale, scale, mapped.centerX(), mapped.centerY());
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        target.mapRect(rect);
        // Once the photo covers the cell it is at least as wide, so only one side can show a gap
        // and that side's gap is closed.
        float dx = rect.left > area.left ? area.left - rect.left : rect.right < area.right ? area.right - rect.right : 0f;
        float dy = rect.top > area.top ? area.top - rect.top : rect.bottom < area.bottom ? area.bottom - rect.bottom : 0f;
        target.postTranslate(dx, dy);
        return target;
    }

    /**
     * Moves the piece to a resized cell and closes any gap that leaves; a piece that had no cell
     * yet (added before the view had a size) is fitted anew.
     */
    public void setArea(RectF newArea) {
        // Read before the area is overwritten.
        boolean placed = !area.isEmpty();
        area.set(newArea);
        if (placed) {
            matrix.set(getCoveringMatrix());
        } else {
            fillArea();
        }
    }

    public boolean contains(float x, float y) {
        return area.contains(x, y);
    }

    public void draw(Canvas canvas, float radius) {
        canvas.save();
        Path clip = new Path();
        clip.addRoundRect(area, radius, radius, Path.Direction.CW);
        // Clipped before concat, so the clip stays in view pixels while the drawable draws in its
        // own.
        canvas.clipPath(clip);
        canvas.concat(matrix);
        // Bounds are reset so only the matrix decides the drawable's placement, even if they
        // changed since.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}
