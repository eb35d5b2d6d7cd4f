package app.touch;

/**
 * One step of a two-finger gesture: the scale factor and rotation since it began, the focus
 * shift, the pivot and the scale limits.
 */
class TransformInfo {
    /**
     * Scale and rotation are totals since the gesture began, not per-step changes.
     */
    float scale;
    float rotation;
    float deltaX;
    float deltaY;
    float pivotX;
    float pivotY;
    float minimumScale;
    float maximumScale;
}
