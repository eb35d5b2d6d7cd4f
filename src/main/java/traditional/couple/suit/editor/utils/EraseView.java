package traditional.couple.suit.editor.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

import app.effect.BitmapUtils;
import traditional.couple.suit.editor.activity.EraserActivity;

/**
 * The cut-out canvas of EraserActivity. It edits a copy of the photo by touch in the mode the
 * activity sets: 0 zoom (no touch), 1 erase brush, 2 magic erase by colour, 3 lasso cut, 4 restore
 * brush. Every finished action is kept in a list; undo and redo move actions between that list
 * and the redo list, and the bitmap is rebuilt by replaying the list over the photo.
 */
@SuppressLint("AppCompatCustomView")
public class EraseView extends ImageView {

    public interface UndoRedoListener {
        void onUndoChanged(boolean enabled, int count);

        void onRedoChanged(boolean enabled, int count);
    }

    /**
     * Seek container 0 hides it while a finger edits and 1 shows it again; offset bar 5 hides the
     * lasso's offset bar once a cut is made.
     */
    public interface ActionListener {
        void onSeekContainerChanged(int actionId);

        void onOffsetBarChanged(int actionId);
    }

    /**
     * One finished action: a brush or lasso path in bitmap pixels, or the seed of a magic erase.
     */
    private static class Action {
        int mode;
        Path path;
        float width;
        boolean square;
        boolean inside;
        int x, y, threshold;
    }

    public ProgressDialog progressDialog;

    private final ArrayList<Action> actions = new ArrayList<>();
    private final ArrayList<Action> undone = new ArrayList<>();
    private Bitmap baseBitmap;
    private Bitmap bitmap;
    private Canvas canvas;
    private Action current;
    private Action lastMagic;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;
    private int mode = 0;
    private boolean touchEnabled = false;
    private boolean brushMode = true; // true: round brush, false: square brush
    private boolean insideCut = false;
    private int radius = 20; // dp on screen
    private int offset = 0; // dp between the finger and the cursor above it
    private int threshold = 30;
    private float zoom = 1.0f;
    private float fingerX = -1;
    private float fingerY = -1;
    private boolean moved;

    public EraseView(Context context) {
        super(context);
    }

    /**
     * Edits a copy: EraserActivity recycles the bitmap it passes in once the view holds it.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        // The immutable copy is the photo that undo replays from; the mutable one is the copy that
        // gets edited. Both are ARGB_8888 so erased pixels can hold alpha 0.
        baseBitmap = bm.copy(Bitmap.Config.ARGB_8888, false);
        bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        actions.clear();
        undone.clear();
        lastMagic = null;
        super.setImageBitmap(bitmap);
        // Tells the listener both lists are now empty.
        notifyUndoRedo();
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean isBrushMode() {
        return brushMode;
    }

    public void setBrushMode(boolean brushMode) {
        this.brushMode = brushMode;
    }

    public void setInsideCut(boolean insideCut) {
        this.insideCut = insideCut;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * The scale of the zoomed layout; brush size and offset are divided by it so they keep their
     * size on screen.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The photo with the erased pixels transparent, at the size it is shown; null before a photo
     * is set.
     */
    public Bitmap getFinalBitmap() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Redo: puts back the last undone action.
     */
    public void redo() {
        if (undone.isEmpty())
            return;
        Action action = undone.remove(undone.size() - 1);
        actions.add(action);
        // The redone action was last in the list, so drawing it over the current bitmap gives what
        // a full replay would.
        apply(action);
        // After a redo, applyThreshold does nothing even if a magic erase is now last.
        lastMagic = null;
        invalidate();
        notifyUndoRedo();
    }

    /**
     * Undo: takes back the last action and rebuilds the bitmap from the photo and the rest.
     */
    public void undo() {
        if (actions.isEmpty())
            return;
        undone.add(actions.remove(actions.size() - 1));
        lastMagic = null;
        // Cleared pixels cannot be got back from the bitmap itself, so undo replays the whole list
        // over the photo.
        redraw();
        notifyUndoRedo();
    }

    /**
     * Runs the last magic erase again with the current threshold, in place of its first run. Does
     * nothing when the last action is not a magic erase.
     */
    public void applyThreshold() {
        // lastMagic is checked first; it is only set by a commit and cleared by undo, so the list
        // is not empty when get runs.
        if (lastMagic != null && actions.get(actions.size() - 1) == lastMagic)
            magicErase(lastMagic.x, lastMagic.y, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In zoom mode the touch goes on to the layout's pan and zoom listener.
        if (!touchEnabled || mode == 0 || bitmap == null)
            return false;
        fingerX = event.getX();
        fingerY = event.getY();
        float[] point = cursorPoint();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (actionListener != null)
                    actionListener.onSeekContainerChanged(0);
                moved = false;
                // Magic erase builds no path; it acts only when the finger lifts.
                if (mode != 2) {
                    current = new Action();
                    current.mode = mode;
                    current.path = new Path();
                    current.path.moveTo(point[0], point[1]);
                    // Brush diameter in bitmap pixels. For example, radius 20 dp at density 2 is
                    // 40 px, so the diameter is 80 screen px; with zoom 2 and a fit of 0.5 the
                    // screen scale is 1, so the width is 80 bitmap px.
                    current.width = 2 * BitmapUtils.dpToPx(getContext(), radius) / screenScale();
                    current.square = !brushMode;
                    current.inside = insideCut;
                    // A lasso is not applied while it is drawn; it cuts once, when the path is
                    // closed on up.
                    if (mode != 3) {
                        // A tap of the brush works on the spot under the cursor.
                        current.path.lineTo(point[0], point[1]);
                        apply(current);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // current is null in magic mode, so moves there only move the cursor.
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                    moved = true;
                    if (mode != 3)
                        apply(current);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel also runs the magic erase, at the last cursor point.
                if (mode == 2) {
                    magicErase((int) point[0], (int) point[1], false);
                } else if (current != null) {
                    // A lasso cuts only along an outline that was drawn.
                    if (mode != 3 || moved) {
                        if (mode == 3) {
                            current.path.close();
                            apply(current);
                            if (actionListener != null)
                                actionListener.onOffsetBarChanged(5);
                        }
                        commit(current);
                    }
                    current = null;
                }
                if (actionListener != null)
                    actionListener.onSeekContainerChanged(1);
                break;
            default:
                // Other actions, such as a second finger, are consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * Draws the cursor the tools work at, offset above the finger: the brush outline (round or
     * square), or a cross for magic and lasso, with the lasso outline drawn so far.
     */
    @Override
    protected void onDraw(Canvas viewCanvas) {
        super.onDraw(viewCanvas);
        if (!touchEnabled || mode == 0 || bitmap == null)
            return;
        // fingerX is -1 until the first touch; until then the cursor is drawn at the view centre.
        if (fingerX < 0) {
            fingerX = getWidth() / 2.0f;
            fingerY = getHeight() / 2.0f;
        }
        // Offsets are divided by zoom because the whole layout is scaled by it, which keeps their
        // size on screen.
        float cursorY = fingerY - BitmapUtils.dpToPx(getContext(), offset) / zoom;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(BitmapUtils.dpToPx(getContext(), 2) / zoom);
        viewCanvas.drawLine(fingerX, fingerY, fingerX, cursorY, paint);
        if (mode == 3 && current != null) {
            viewCanvas.save();
            viewCanvas.concat(getImageMatrix());
            // The canvas is now scaled by the image matrix, so the width is divided by that scale
            // to keep the line the same thickness.
            paint.setStrokeWidth(paint.getStrokeWidth() / getImageMatrix().mapRadius(1.0f));
            viewCanvas.drawPath(current.path, paint);
            viewCanvas.restore();
        }
        paint.setColor(Color.YELLOW);
        if (mode == 1 || mode == 4) {
            float r = BitmapUtils.dpToPx(getContext(), radius) / zoom;
            if (brushMode)
                viewCanvas.drawCircle(fingerX, cursorY, r, paint);
            else
                viewCanvas.drawRect(fingerX - r, cursorY - r, fingerX + r, cursorY + r, paint);
        } else {
            float r = BitmapUtils.dpToPx(getContext(), 8) / zoom;
            viewCanvas.drawLine(fingerX - r, cursorY, fingerX + r, cursorY, paint);
            viewCanvas.drawLine(fingerX, cursorY - r, fingerX, cursorY + r, paint);
        }
    }

    /**
     * Screen pixels per bitmap pixel: the layout's zoom times the fit of the image in the view.
     */
    private float screenScale() {
        return zoom * getImageMatrix().mapRadius(1.0f);
    }

    /**
     * The bitmap pixel under the cursor, which sits offset dp (on screen) above the finger.
     */
    private float[] cursorPoint() {
        float[] point = {fingerX, fingerY - BitmapUtils.dpToPx(getContext(), offset) / zoom};
        Matrix inverse = new Matrix();
        // The inverse maps view points to bitmap pixels. The result can fall outside the bitmap;
        // brush drawing is clipped there, and magicErase checks the bounds.
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        return point;
    }

    private void commit(Action action) {
        actions.add(action);
        // A new action discards the redo history.
        undone.clear();
        lastMagic = null;
        notifyUndoRedo();
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoChanged(!actions.isEmpty(), actions.size());
            undoRedoListener.onRedoChanged(!undone.isEmpty(), undone.size());
        }
    }

    private void redraw() {
        // The clear comes first so that pixels the undone action erased come back from the photo
        // before the replay.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(baseBitmap, 0.0f, 0.0f, null);
        for (Action action : actions)
            apply(action);
        invalidate();
    }

    /**
     * Applies one action to the bitmap. Brush paths are drawn whole each time, so drawing a
     * growing path again while the finger moves gives what one replay gives.
     */
    private void apply(Action action) {
        if (action.mode == 2) {
            fill(action);
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (action.mode == 3) {
            // Erasing inside fills the outline; erasing outside fills everything but the outline.
            Path path = new Path(action.path);
            // The fill type is set on a copy, so the stored path is left as drawn.
            path.setFillType(action.inside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(action.width);
        paint.setStrokeCap(action.square ? Paint.Cap.SQUARE : Paint.Cap.ROUND);
        paint.setStrokeJoin(action.square ? Paint.Join.MITER : Paint.Join.ROUND);
        if (action.mode == 1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            // Restore paints the original photo back, fitted as this view's image is.
            paint.setShader(EraserActivity.patternShader);
        }
        canvas.drawPath(action.path, paint);
    }

    /**
     * Magic erase at a bitmap pixel, shortly after a progress dialog shows. With again set, the
     * last magic erase is taken back first and its seed is used with the current threshold.
     */
    private void magicErase(final int x, final int y, final boolean again) {
        // fill indexes the pixel array directly, so a seed outside the bitmap must not reach it.
        if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight())
            return;
        final ProgressDialog dialog = ProgressDialog.show(getContext(), "", "Processing...", true);
        progressDialog = dialog;
        // The fill runs on the main thread; the delay lets the dialog draw before the fill blocks
        // it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // This is checked again inside the callback because undo or another action can run
            // during the delay. Removing the old run and replaying the list makes the new
            // threshold work from the unerased pixels.
            if (again && lastMagic != null && actions.get(actions.size() - 1) == lastMagic) {
                actions.remove(actions.size() - 1);
                redraw();
            }
            Action action = new Action();
            action.mode = 2;
            action.x = x;
            action.y = y;
            action.threshold = threshold;
            // A tap on an erased pixel changes nothing and is not kept.
            if (fill(action) > 0) {
                commit(action);
                lastMagic = action;
            } else {
                // Called even when nothing is kept, so the listener still gets the current counts.
                notifyUndoRedo();
            }
            invalidate();
            dialog.dismiss();
        }, 100);
    }

    /**
     * Flood fill from the seed: clears the connected pixels whose colour matches the seed's within
     * the threshold. Cleared pixels never match again, so each pixel is queued once. Returns the
     * number of pixels cleared.
     */
    private int fill(Action action) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Each call copies the whole bitmap, and the queue below is just as big. For example,
        // 1000x1000 pixels takes two 4 MB int arrays.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int target = pixels[action.y * w + action.x];
        if (Color.alpha(target) == 0)
            return 0;
        // w * h slots are always enough, since no pixel is queued twice.
        int[] queue = new int[w * h];
        int head = 0;
        int tail = 0;
        queue[tail++] = action.y * w + action.x;
        // The seed is cleared before the loop so it never matches and is never queued again.
        pixels[action.y * w + action.x] = 0;
        while (head < tail) {
            int i = queue[head++];
            // Pixels are in row order. The column checks stop i - 1 and i + 1 from wrapping into
            // the row before or after.
            int x = i % w;
            if (x > 0 && colorsMatch(pixels[i - 1], target, action.threshold)) {
                pixels[i - 1] = 0;
                queue[tail++] = i - 1;
            }
            if (x < w - 1 && colorsMatch(pixels[i + 1], target, action.threshold)) {
                pixels[i + 1] = 0;
                queue[tail++] = i + 1;
            }
            // i >= w keeps the top row from reading above the bitmap; the next check does the same
            // for the bottom row.
            if (i >= w && colorsMatch(pixels[i - w], target, action.threshold)) {
                pixels[i - w] = 0;
                queue[tail++] = i - w;
            }
            if (i + w < w * h && colorsMatch(pixels[i + w], target, action.threshold)) {
                pixels[i + w] = 0;
                queue[tail++] = i + w;
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        // Every queued pixel was cleared, so tail is the count, seed included.
        return tail;
    }

    /**
     * As in PhotoEditActivity: transparent pixels never match; otherwise each of red, green and
     * blue must be within the threshold.
     */
    private boolean colorsMatch(int color, int target, int threshold) {
        if (Color.alpha(color) == 0)
            return false;
        // Alpha is not compared except for 0. For example, with threshold 30, a target of (100,
        // 100, 100) matches (130, 70, 100) but not (131, 100, 100).
        return Math.abs(Color.red(color) - Color.red(target)) <= threshold && Math.abs(Color.green(color) - Color.green(target)) <= threshold && Math.abs(Color.blue(color) - Color.blue(target)) <= threshold;
    }
}
