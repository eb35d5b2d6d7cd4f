// Stand-in for Android-Image-Cropper's CropImageView: the library is not served. This small view
// shows a bitmap scaled to fit with a crop rectangle on top: drag inside it to move it, drag a
// corner to resize it (kept square while the aspect ratio is fixed). getCroppedImage() returns the
// bitmap pixels under the rectangle.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final int NONE = -1;
    private static final int MOVE = 4;
    // Corners 0..3: top-left, top-right, bottom-right, bottom-left.

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    private Bitmap bitmap;
    /** The crop rectangle in bitmap pixels. */
    private final RectF crop = new RectF();
    private boolean fixedAspectRatio;

    private int dragMode = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(Color.argb(150, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * dp);
        guidePaint.setColor(Color.argb(170, 255, 255, 255));
        guidePaint.setStrokeWidth(dp);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(4 * dp);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
        invalidate();
    }

    /** When on, the crop rectangle is square (in bitmap pixels) and stays square while resized. */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        if (fixedAspectRatio && bitmap != null) {
            makeSquare();
            invalidate();
        }
    }

    /** Turns the image by the given degrees (clockwise); the crop rectangle turns with it. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        RectF turned = new RectF(crop);
        matrix.mapRect(turned);
        turned.offset(-bounds.left, -bounds.top);
        bitmap = rotated(bitmap, degrees, matrix);
        crop.set(Math.max(0, turned.left), Math.max(0, turned.top),
                Math.min(bitmap.getWidth(), turned.right), Math.min(bitmap.getHeight(), turned.bottom));
        if (crop.width() < 1 || crop.height() < 1) {
            resetCrop();
        } else if (fixedAspectRatio) {
            makeSquare();
        }
        invalidate();
    }

    /**
     * Quarter turns move the pixels exactly, one row at a time; other angles go through the matrix
     * (with filtering, on a transparent background).
     */
    private static Bitmap rotated(Bitmap source, int degrees, Matrix matrix) {
        int turns = ((degrees % 360) + 360) % 360;
        Bitmap.Config config = source.getConfig();
        if (turns % 90 != 0 || config == null || config == Bitmap.Config.HARDWARE) {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        int w = source.getWidth();
        int h = source.getHeight();
        boolean sideways = turns == 90 || turns == 270;
        Bitmap out = Bitmap.createBitmap(sideways ? h : w, sideways ? w : h, config);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            source.getPixels(row, 0, w, 0, y, w, 1);
            if (turns == 0) {
                out.setPixels(row, 0, w, 0, y, w, 1);
            } else if (turns == 90) {
                // (x, y) -> (h - 1 - y, x): the row becomes a column, top to bottom.
                out.setPixels(row, 0, 1, h - 1 - y, 0, 1, w);
            } else {
                reverse(row);
                if (turns == 180) {
                    // (x, y) -> (w - 1 - x, h - 1 - y)
                    out.setPixels(row, 0, w, 0, h - 1 - y, w, 1);
                } else {
                    // 270: (x, y) -> (y, w - 1 - x)
                    out.setPixels(row, 0, 1, y, 0, 1, w);
                }
            }
        }
        return out;
    }

    private static void reverse(int[] a) {
        for (int i = 0, j = a.length - 1; i < j; i++, j--) {
            int t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    /** The bitmap pixels under the crop rectangle, or null when there is no image. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = clamp(Math.round(crop.left), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round(crop.top), 0, bitmap.getHeight() - 1);
        int right = clamp(Math.round(crop.right), left + 1, bitmap.getWidth());
        int bottom = clamp(Math.round(crop.bottom), top + 1, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    // ---- crop rectangle ----

    private void resetCrop() {
        if (bitmap == null) {
            crop.setEmpty();
            return;
        }
        crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (fixedAspectRatio) {
            makeSquare();
        }
    }

    private void makeSquare() {
        float side = Math.min(crop.width(), crop.height());
        float cx = crop.centerX();
        float cy = crop.centerY();
        crop.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
    }

    /** Smallest crop side, in bitmap pixels: 40 dp on screen, but never more than the image. */
    private float minSide(float scale) {
        float min = 40 * dp / scale;
        return Math.min(min, Math.min(bitmap.getWidth(), bitmap.getHeight()));
    }

    // ---- geometry: where the bitmap is drawn ----

    private float scale() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
    }

    private float imageLeft(float scale) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2f;
    }

    private float imageTop(float scale) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (h - bitmap.getHeight() * scale) / 2f;
    }

    private RectF cropOnScreen(float scale) {
        float left = imageLeft(scale);
        float top = imageTop(scale);
        return new RectF(left + crop.left * scale, top + crop.top * scale,
                left + crop.right * scale, top + crop.bottom * scale);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = scale();
        float left = imageLeft(scale);
        float top = imageTop(scale);
        RectF image = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);

        RectF c = cropOnScreen(scale);
        canvas.drawRect(image.left, image.top, image.right, c.top, dimPaint);
        canvas.drawRect(image.left, c.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, c.top, c.left, c.bottom, dimPaint);
        canvas.drawRect(c.right, c.top, image.right, c.bottom, dimPaint);

        for (int i = 1; i <= 2; i++) {
            float x = c.left + c.width() * i / 3f;
            float y = c.top + c.height() * i / 3f;
            canvas.drawLine(x, c.top, x, c.bottom, guidePaint);
            canvas.drawLine(c.left, y, c.right, y, guidePaint);
        }
        canvas.drawRect(c, borderPaint);

        float arm = Math.min(20 * dp, Math.min(c.width(), c.height()) / 2f);
        drawCorner(canvas, c.left, c.top, arm, arm);
        drawCorner(canvas, c.right, c.top, -arm, arm);
        drawCorner(canvas, c.right, c.bottom, -arm, -arm);
        drawCorner(canvas, c.left, c.bottom, arm, -arm);
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        canvas.drawLine(x, y, x + dx, y, cornerPaint);
        canvas.drawLine(x, y, x, y + dy, cornerPaint);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float scale = scale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y, scale);
                lastX = x;
                lastY = y;
                if (dragMode == NONE) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MOVE) {
                    moveBy((x - lastX) / scale, (y - lastY) / scale);
                } else if (dragMode != NONE) {
                    dragCorner(dragMode, (x - imageLeft(scale)) / scale, (y - imageTop(scale)) / scale, scale);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int hitTest(float x, float y, float scale) {
        RectF c = cropOnScreen(scale);
        float reach = 24 * dp;
        float[][] corners = {{c.left, c.top}, {c.right, c.top}, {c.right, c.bottom}, {c.left, c.bottom}};
        int best = NONE;
        float bestDistance = reach;
        for (int i = 0; i < corners.length; i++) {
            float d = (float) Math.hypot(x - corners[i][0], y - corners[i][1]);
            if (d <= bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        if (best != NONE) {
            return best;
        }
        return c.contains(x, y) ? MOVE : NONE;
    }

    private void moveBy(float dx, float dy) {
        dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
        dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
        crop.offset(dx, dy);
    }

    /** Moves the given corner to (px, py) in bitmap pixels, keeping the opposite corner still. */
    private void dragCorner(int corner, float px, float py, float scale) {
        boolean right = corner == 1 || corner == 2;
        boolean bottom = corner == 2 || corner == 3;
        float ax = right ? crop.left : crop.right;
        float ay = bottom ? crop.top : crop.bottom;
        float limitW = right ? bitmap.getWidth() - ax : ax;
        float limitH = bottom ? bitmap.getHeight() - ay : ay;
        float w = right ? px - ax : ax - px;
        float h = bottom ? py - ay : ay - py;
        float min = minSide(scale);
        if (fixedAspectRatio) {
            float limit = Math.min(limitW, limitH);
            float side = Math.max(Math.min(Math.max(w, h), limit), Math.min(min, limit));
            w = side;
            h = side;
        } else {
            w = Math.max(Math.min(w, limitW), Math.min(min, limitW));
            h = Math.max(Math.min(h, limitH), Math.min(min, limitH));
        }
        crop.left = right ? ax : ax - w;
        crop.right = right ? ax + w : ax;
        crop.top = bottom ? ay : ay - h;
        crop.bottom = bottom ? ay + h : ay;
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
