/*
 * Moves, scales and, when enabled, rotates the view it is attached to. Every event goes first to a
 * MultiTouchDetector, whose RotateScaleListener calls apply with pivot, shift, scale and rotation.
 * The one-finger path tracks a single pointer id and translates the view by its movement, but only
 * while no two-finger gesture is in progress. Both paths use translateView, which converts a delta
 * in the view's own coordinates into a translation change in its parent.
 */
package app.touch;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Touch listener for complex transformations. Supports translation with one
 * finger, scaling and rotation with two fingers.
 */
public class TransformTouchListener implements View.OnTouchListener {

    private final MultiTouchDetector multiTouchDetector;
    @Nullable
    private final OnTapListener tapListener = null;
    @Nullable
    private final GestureDetector detector = null;
    /**
     * Off by default, so two-finger rotation is ignored until setRotatable(true) is called.
     */
    private boolean rotatable = false;
    private boolean dragEnabled = false;
    private int pointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Event coordinates are local to the view and the view follows the finger, so the drag delta
     * is measured against this down point and not updated on each move.
     */
    private float lastX;
    private float lastY;

    public TransformTouchListener() {

        multiTouchDetector = new MultiTouchDetector(new RotateScaleListener(this));
    }

    /**
     * mapVectors applies the view's scale and rotation but not its translation; at scale 2 a delta
     * of (10,0) becomes (20,0).
     */
    static void translateView(@NonNull View v, float dx, float dy) {
        float deltaArray[] = {dx, dy};
        v.getMatrix().mapVectors(deltaArray);
        v.setTranslationX(v.getTranslationX() + deltaArray[0]);
        v.setTranslationY(v.getTranslationY() + deltaArray[1]);
    }

    /**
     * Changing the pivot would shift where the view is drawn. The local origin is mapped before
     * and after the change, and translation is offset by the difference so the content stays in
     * place.
     */
    static void setPivot(View v, float px, float py) {
        if (v.getPivotX() != px || v.getPivotY() != py) {
            float[] beforeArray = {0, 0};
            v.getMatrix().mapPoints(beforeArray);
            v.setPivotX(px);
            v.setPivotY(py);
            float[] afterArray = {0, 0};
            v.getMatrix().mapPoints(afterArray);

            float dx = afterArray[0] - beforeArray[0];
            float dy = afterArray[1] - beforeArray[1];
            v.setTranslationX(v.getTranslationX() - dx);
            v.setTranslationY(v.getTranslationY() - dy);

        }
    }

    /**
     * Brings the angle into -180..180 with a single step: 200 gives -160 and -190 gives 170.
     */
    static float normalizeAngle(float angle) {
        if (angle > 180) {
            return angle - 360;
        }
        if (angle < -180) {
            return angle + 360;
        }
        return angle;
    }

    public TransformTouchListener setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(@NonNull View v, MotionEvent event) {
        // The detector sees each event first, so isInProgress is already current when the move
        // case checks it.
        multiTouchDetector.onTouchEvent(v, event);

        if (detector != null) detector.onTouchEvent(event);

        int action = event.getAction();
        int actionMasked = action & MotionEvent.ACTION_MASK;

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                if (tapListener != null) tapListener.onTap(v);

                lastX = event.getX();
                lastY = event.getY();
                pointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = event.findPointerIndex(pointerId);

                // When the tracked pointer is absent from the event, the event is consumed without
                // moving the view.
                if (pointerIndex == -1) return true;

                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);

                if (!multiTouchDetector.isInProgress()) {
                    translateView(v, x - lastX, y - lastY);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // the tracked pointer went up: continue with another one
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                        MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                // Lifts of fingers other than the tracked one are ignored.
                if (event.getPointerId(pointerIndex) != pointerId) return true;

                // The replacement is index 1 when index 0 lifts and index 0 otherwise; with two
                // fingers that is the one staying down.
                int newIndex = pointerIndex == 0 ? 1 : 0;

                lastX = event.getX(newIndex);
                lastY = event.getY(newIndex);
                pointerId = event.getPointerId(newIndex);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                pointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
        }
        return true;
    }

    void apply(@NonNull View view, @NonNull TransformInfo info) {
        applyTransform(view, info);
    }

    /**
     * The pivot is set first so that the scale and rotation that follow act around the gesture's
     * start focus. The new scale is the current X scale times the factor, clamped to the bounds: 2
     * times 5 gives 10, which is clamped to 8. Both axes then get the same value.
     */
    private void applyTransform(@NonNull View view, @NonNull TransformInfo info) {
        setPivot(view, info.pivotX, info.pivotY);
        translateView(view, info.deltaX, info.deltaY);

        float currentScale = view.getScaleX();
        float scaleFactor = info.scale;
        float maxScale = info.maximumScale;
        float minScale = info.minimumScale;

        float newScale = Math.max(minScale, Math.min(maxScale,
                currentScale * scaleFactor));

        view.setScaleX(newScale);
        view.setScaleY(newScale);

        if (rotatable) {
            // The accumulated rotation is normalized on each update so the stored angle stays near
            // the -180..180 range.
            view.setRotation(normalizeAngle(view.getRotation() + info.rotation));
        }
    }
}
