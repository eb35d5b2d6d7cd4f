/*
 * Turns MultiTouchDetector gestures into a TransformInfo for its owning TransformTouchListener. At
 * begin it stores the focus point and span vector. Each update compares the detector's current
 * values with those stored ones to get rotation and focus shift, adds the detector's scale factor
 * and bounds of 0.5 to 8, and hands the result to the owner's apply.
 */
package app.touch;

import android.view.View;

import androidx.annotation.NonNull;

import traditional.couple.suit.editor.utils.Vector2D;

public class RotateScaleListener extends MultiTouchAdapter {

    private final TransformTouchListener owner;
    private final Vector2D spanVector = new Vector2D();

    private float focusX;
    private float focusY;

    public RotateScaleListener(@NonNull TransformTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMultiTouchBegin(View v, MultiTouchDetector detector) {
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();
        spanVector.set(detector.getSpanVector());
        return true;
    }

    @Override
    public boolean onMultiTouchUpdate(View view, MultiTouchDetector detector) {
        TransformInfo info = new TransformInfo();
        info.scale = detector.getScaleFactor();
        info.rotation = Vector2D.angleBetween(spanVector, detector.getSpanVector());
        info.deltaX = detector.getFocusX() - focusX;
        info.deltaY = detector.getFocusY() - focusY;
        info.pivotX = focusX;
        info.pivotY = focusY;
        info.minimumScale = 0.5f;
        info.maximumScale = 8f;
        owner.apply(view, info);

        // Returning false keeps the detector's baseline at the begin event, so the scale factor,
        // like the stored focus and span, is measured from the gesture start.
        return false;
    }
}
