package traditional.couple.suit.editor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that pans and zooms its image with a matrix. The image starts fitted and centred;
 * two fingers zoom (from the fitted size up to 4x), one finger pans while pan is on. The mirror
 * screen also copies one view's position to another, mirrored to match how its bitmap was flipped.
 */
@SuppressLint("AppCompatCustomView")
public class TouchImageView extends ImageView {
    public final Matrix matrix = new Matrix();
    public final float[] values = new float[9];
    public boolean pan = true;
    public float fitScale = 1.0f;
    public float lastX, lastY, lastDistance;
    public int lastPointerCount;
    public OnTouchImageViewListener touchImageViewListener;

    /** Told each time a touch has moved this view's image. */
    public interface OnTouchImageViewListener {
        void onMove();
    }

    public TouchImageView(Context context) {
        super(context);
        // Without MATRIX scale type, setImageMatrix would have no effect on drawing.
        setScaleType(ScaleType.MATRIX);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    /** The image's translation in view pixels: a view point (x, y) shows bitmap pixel ((x - t.x) / zoom, (y - t.y) / zoom). */
    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /** View pixels per bitmap pixel. */
    public float getCurrentZoom() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap, or a new size in onSizeChanged, refits the image and drops any zoom or
        // pan.
        fitImage();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    public void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0; onSizeChanged fits the image once it is known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // For example, a 1000x500 image in a 500x500 view gets min(0.5, 1) = 0.5, so it shows at
        // 500x250 and is moved down 125.
        fitScale = Math.min(getWidth() / width, getHeight() / height);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - width * fitScale) / 2.0f, (getHeight() - height * fitScale) / 2.0f);
        setImageMatrix(matrix);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        float x = 0.0f, y = 0.0f;
        for (int i = 0; i < count; i++) {
            // x and y are the centre point of all fingers.
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        float distance = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0.0f;
        // A move counts only when the finger count matches the last event. The first move after
        // fingers change just sets the new baseline, so the image does not jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastPointerCount && getDrawable() != null) {
            if (count > 1) {
                // The total zoom is clamped to between fitScale and 4 * fitScale, and scale is the
                // ratio from the current zoom to that value.
                float scale = Math.max(fitScale, Math.min(fitScale * 4.0f, getCurrentZoom() * distance / lastDistance)) / getCurrentZoom();
                matrix.postScale(scale, scale, x, y);
                // Two fingers also pan with their centre point, even when pan is off.
                matrix.postTranslate(x - lastX, y - lastY);
            } else if (pan) {
                matrix.postTranslate(x - lastX, y - lastY);
            }
            keepInView();
            setImageMatrix(matrix);
            if (touchImageViewListener != null) {
                touchImageViewListener.onMove();
            }
        }
        // The pointer that goes up is still counted in its own event.
        int action = event.getActionMasked();
        // -1 matches no count, so the first move after a finger lifts is only recorded; 0 does the
        // same after the last finger.
        lastPointerCount = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0 : action == MotionEvent.ACTION_POINTER_UP ? -1 : count;
        lastX = x;
        lastY = y;
        lastDistance = distance;
        return true;
    }

    /** An image smaller than the view stays centred on that axis; a larger one keeps its edges outside the view. */
    public void keepInView() {
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float width = getDrawable().getIntrinsicWidth() * scale;
        float height = getDrawable().getIntrinsicHeight() * scale;
        // For example, an 800 px wide image in a 500 px view with translation -400 is clamped to
        // max(-300, min(0, -400)) = -300, giving dx = 100.
        float dx = width <= getWidth() ? (getWidth() - width) / 2.0f - values[Matrix.MTRANS_X] : Math.max(getWidth() - width, Math.min(0.0f, values[Matrix.MTRANS_X])) - values[Matrix.MTRANS_X];
        float dy = height <= getHeight() ? (getHeight() - height) / 2.0f - values[Matrix.MTRANS_Y] : Math.max(getHeight() - height, Math.min(0.0f, values[Matrix.MTRANS_Y])) - values[Matrix.MTRANS_Y];
        matrix.postTranslate(dx, dy);
    }

    /** Takes the zoom of source and its translation, mirrored on the axes whose flip differs between the two bitmaps. */
    public void copyPosition(TouchImageView source, boolean flipX, boolean flipY) {
        if (getDrawable() == null) {
            return;
        }
        float scale = source.getCurrentZoom();
        PointF t = source.getTransForm();
        // Mirroring places the image so it fills the view from the opposite side. For example, in
        // a 500 px view with t.x = -100 and a width of 800 px, x = 500 + 100 - 800 = -200. This
        // uses this view's own bitmap width.
        float x = flipX ? getWidth() - t.x - getDrawable().getIntrinsicWidth() * scale : t.x;
        float y = flipY ? getHeight() - t.y - getDrawable().getIntrinsicHeight() * scale : t.y;
        // setScale replaces the matrix, so this view takes the source's zoom even if its own
        // fitScale differs.
        matrix.setScale(scale, scale);
        matrix.postTranslate(x, y);
        setImageMatrix(matrix);
    }

    /** Follows a view of the two-view shape layout, which shows the same bitmap. */
    public void setShapeImagePosition(TouchImageView source) {
        copyPosition(source, false, false);
    }

    /**
     * Follows a view of the 2x2 shape grid (positions 1 to 4, row by row): a neighbour in the other
     * column is flipped sideways, one in the other row upside down.
     */
    public void setShapeGridImagePosition(TouchImageView source, int sourcePosition, int position) {
        int from = sourcePosition - 1, to = position - 1;
        // For example, positions 1 and 4 give 0 and 3, which differ in both column and row, so
        // both flips apply.
        copyPosition(source, from % 2 != to % 2, from / 2 != to / 2);
    }

    /**
     * Follows the other view of a two-view mirror: effects 1 and 2 flip it sideways, 3 and 4
     * upside down, 11 and 12 both ways, 9 and 10 not at all.
     */
    public void setImagePosition(TouchImageView source, int effect) {
        copyPosition(source, effect == 1 || effect == 2 || effect == 11 || effect == 12, effect == 3 || effect == 4 || effect == 11 || effect == 12);
    }

    /**
     * Follows another cell of the four-view grid (positions 3 to 6 for the cells top left, top
     * right, bottom left, bottom right). Effects 5 to 8 flip every neighbour by column and row,
     * 13 and 16 flip sideways by column, 14 and 15 sideways like a chessboard.
     */
    public void setGridImagePosition(TouchImageView source, int effect, int sourcePosition, int position) {
        int from = sourcePosition - 3, to = position - 3;
        boolean otherColumn = from % 2 != to % 2, otherRow = from / 2 != to / 2;
        if (effect >= 5 && effect <= 8) {
            copyPosition(source, otherColumn, otherRow);
        } else if (effect == 13 || effect == 16) {
            copyPosition(source, otherColumn, false);
        } else if (effect == 14 || effect == 15) {
            // Chessboard: flipped only when exactly one of column and row differs, so diagonal
            // cells are not flipped.
            copyPosition(source, otherColumn != otherRow, false);
        } else {
            copyPosition(source, false, false);
        }
    }
}
