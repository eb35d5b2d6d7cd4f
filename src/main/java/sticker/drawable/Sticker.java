/*
 * Base for items placed and transformed on the editing canvas. Subclasses supply the drawable, the
 * size and the drawing, and the shared matrix maps the sticker's local rectangle into view
 * coordinates. Corners, centre, hit tests and rotation are all derived from that matrix, so a
 * subclass must set it before any of them are used.
 */
package sticker.drawable;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

public abstract class Sticker {
    public final float[] matrixValues = new float[9];
    public Matrix matrix;
    public boolean flipped;
    /** A hidden sticker stays in its view but is not drawn. */
    public boolean shown = true;

    public abstract void draw(Canvas canvas);

    public abstract Drawable getDrawable();

    public abstract int getHeight();

    public abstract int getWidth();

    public void release() {
    }

    /**
     * Corners come as x,y pairs in the order top-left, top-right, bottom-left, bottom-right.
     * Flipping swaps left and right, so the same order holds after a mirror.
     */
    public float[] getCorners() {
        if (flipped) {
            return new float[]{getWidth(), 0.0f, 0.0f, 0.0f, getWidth(), getHeight(), 0.0f, getHeight()};
        }
        return new float[]{0.0f, 0.0f, getWidth(), 0.0f, 0.0f, getHeight(), getWidth(), getHeight()};
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * Undoes the sticker's rotation on both the corners and the touch point, so the turned sticker
     * can be tested against an axis-aligned box. For example, a sticker at 45 degrees becomes
     * upright, and a point inside its tilted outline then falls inside the box.
     */
    public boolean isHit(float x, float y) {
        Matrix matrix = new Matrix();
        matrix.setRotate(-getRotation());
        float[] corners = new float[8];
        float[] point = new float[2];
        matrix.mapPoints(corners, getTransformedCorners());
        matrix.mapPoints(point, new float[]{x, y});
        return StickerBounds.computeBounds(corners).contains(point[0], point[1]);
    }

    public PointF getCenter() {
        // Integer division: a width of 101 gives a centre x of 50, not 50.5.
        return new PointF(getWidth() / 2, getHeight() / 2);
    }

    public float getRotation() {
        return extractRotation(matrix);
    }

    public float[] getTransformedCorners() {
        float[] transformed = new float[8];
        matrix.mapPoints(transformed, getCorners());
        return transformed;
    }

    public PointF getTransformedCenter() {
        PointF center = getCenter();
        float[] mapPoints = mapPoints(new float[]{center.x, center.y});
        return new PointF(mapPoints[0], mapPoints[1]);
    }

    public float[] mapPoints(float[] points) {
        float[] mapped = new float[points.length];
        matrix.mapPoints(mapped, points);
        return mapped;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public final float extractRotation(Matrix matrix) {
        // 57.29577951308232 is 180/pi, turning radians into degrees. Values 0 and 1 are MSCALE_X
        // and MSKEW_X. For a matrix rotated by 30 degrees they are cos 30 and -sin 30, so atan2
        // gives -30 and the negation returns 30.
        return (float) (-(Math.atan2(getMatrixValue(matrix, 1), getMatrixValue(matrix, 0)) * 57.29577951308232d));
    }

    public final float getMatrixValue(Matrix matrix, int index) {
        // Copies all nine values into the reused matrixValues array on each call.
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }
}
