package app.common.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and pan of one image: two fingers scale the view between 1x and 4x, one finger moves
 * a zoomed image, never past its edges.
 */
public class ZoomController implements View.OnTouchListener {
    private static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    /**
     * NaN means no drag is under way, so the next one-finger move only records its point instead
     * of jumping from a stale one.
     */
    private float lastX = Float.NaN;
    private float lastY = Float.NaN;

    @SuppressLint("ClickableViewAccessibility")
    public ZoomController(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale compounds on each step and is clamped, e.g. 3.5 × 1.5 = 5.25 becomes
                // 4, and 0.8 × 0.9 becomes 1.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
                keepInside();
                return true;
            }
        });
        // A view holds one touch listener, so this replaces any set before.
        imageView.setOnTouchListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event reaches the detector first, so it sees the pointer downs and ups of a pinch
        // that the switch below ignores.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, since the view's own ones shift as the view moves and
                // scales under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The finger under the drag changes, so the next move starts a new drag
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning waits while two fingers are down or a pinch is still running.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (!Float.isNaN(lastX)) {
                        imageView.setTranslationX(imageView.getTranslationX() + event.getRawX() - lastX);
                        imageView.setTranslationY(imageView.getTranslationY() + event.getRawY() - lastY);
                        keepInside();
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the gesture on this view, and click listeners on it no
        // longer fire.
        return true;
    }

    // A view scaled about its centre may move by half of what it grew on each side
    private void keepInside() {
        // A 400 px wide view at 2x grows 400 px, 200 per side, so it may shift ±200 px; at 1x the
        // bound is 0 and it snaps back.
        float maxX = imageView.getWidth() * (scale - 1f) / 2f;
        float maxY = imageView.getHeight() * (scale - 1f) / 2f;
        imageView.setTranslationX(Math.max(-maxX, Math.min(maxX, imageView.getTranslationX())));
        imageView.setTranslationY(Math.max(-maxY, Math.min(maxY, imageView.getTranslationY())));
    }
}
