/*
 * Follows two pointers through a stream of motion events and reports a two-finger gesture to a
 * MultiTouchListener as begin, update and end calls. onTouchEvent is the only entry point: a
 * second finger going down starts the gesture, moves produce updates, and extra or lifted fingers
 * swap in another pointer by ending the gesture and starting it again. Copies of the previous and
 * current events let updateStateByEvent derive the span vector, focus midpoint and pressure
 * between them. The getters compute span and scale lazily, and the results hold only until the
 * next event.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import traditional.couple.suit.editor.utils.Vector2D;

/**
 * Extracts span, focus and scale values of a two finger gesture from motion events.
 **/
public class MultiTouchDetector {

    private final MultiTouchListener listener;
    /**
     * Reused instance holding the vector from pointer 1 to pointer 2; it is zeroed at the start of
     * each update.
     */
    private final Vector2D spanVector = new Vector2D();
    private float spanX;
    private float spanY;
    private float focusX;
    private float focusY;
    private float prevSpanX;
    private float prevSpanY;
    /**
     * currentSpan, prevSpan and scaleFactor use -1 to mean "not computed yet"; updateStateByEvent
     * sets them back to -1.
     */
    private float currentSpan;
    private float prevSpan;
    private float scaleFactor;
    /**
     * Baseline for span and scale. It advances only when the listener consumes an update, so
     * otherwise it stays at the begin event.
     */
    private MotionEvent prevEvent;
    private MotionEvent currentEvent;
    private boolean inProgress;
    private int pointer1Id;
    private int pointer2Id;
    /**
     * True when pointer 1 was the pointer assigned most recently. It decides which tracked finger
     * is kept when a third finger lands.
     */
    private boolean firstActive;
    /**
     * Set when a tracked pointer is missing from an event; all events are then ignored until the
     * next ACTION_DOWN resets it.
     */
    private boolean invalid;
    private float pressureSum;
    private float prevPressureSum;

    public MultiTouchDetector(MultiTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Length of the span vector, computed once per event; spanX 3 and spanY 4 give 5.
     */
    public float getCurrentSpan() {
        if (currentSpan == -1) {
            currentSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY);
        }
        return currentSpan;
    }

    public Vector2D getSpanVector() {
        return spanVector;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getPrevSpan() {
        if (prevSpan == -1) {
            prevSpan = (float) Math.sqrt(prevSpanX * prevSpanX + prevSpanY * prevSpanY);
        }
        return prevSpan;
    }

    /**
     * Current span divided by previous span; fingers 100 apart and then 150 apart give 1.5. A
     * previous span of 0 yields Infinity or NaN under float division.
     */
    public float getScaleFactor() {
        if (scaleFactor == -1) {
            scaleFactor = getCurrentSpan() / getPrevSpan();
        }
        return scaleFactor;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Returns the first index that is neither the removed index nor the index of activePointerId,
     * or -1 when none exists. With three pointers, the active one at index 0 and index 1 removed,
     * the result is 2; passing -1 as the removed index excludes only the active pointer.
     */
    private int findNewPointerIndex(MotionEvent e, int activePointerId, int removedPointerIndex) {
        int newPointerIndex = -1;
        int currentPointerIndex = e.findPointerIndex(activePointerId);
        for (int i = 0, count = e.getPointerCount();
             i < count; i++) {
            if (i != removedPointerIndex && i != currentPointerIndex) {
                newPointerIndex = i;
                break;
            }
        }
        return newPointerIndex;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Resetting on every first finger clears an invalid flag left over from the previous
        // gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }

        if (invalid) {
            return false;
        }

        if (!inProgress) {
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (prevEvent != null) {
                        prevEvent.recycle();
                    }
                    // The event is copied because the caller's event is recycled after dispatch.
                    prevEvent = MotionEvent.obtain(event);

                    int activePointer = event.getActionIndex();
                    int index1 = event.findPointerIndex(pointer1Id);
                    pointer2Id = event.getPointerId(activePointer);

                    // Pointer 1 can be INVALID_POINTER_ID or equal to the new finger; another
                    // pointer is then chosen, so with two fingers and the new one at index 1,
                    // index 0 becomes pointer 1.
                    if (index1 < 0 || index1 == activePointer) {
                        pointer1Id = event.getPointerId(findNewPointerIndex(event, pointer2Id, -1));
                    }

                    firstActive = false;

                    updateStateByEvent(view, event);

                    // The listener's answer decides whether the gesture runs; on false, events
                    // stay in this branch and the next ACTION_POINTER_DOWN tries again.
                    inProgress = listener.onMultiTouchBegin(view, this);
                    break;
                }

                case MotionEvent.ACTION_DOWN: {
                    pointer1Id = event.getPointerId(0);
                    firstActive = true;
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    reset();
                    break;
                }
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    updateStateByEvent(view, event);

                    // Skips the update when pressure falls to 67% or less of the previous event's,
                    // e.g. 0.6 against 1.0; the baseline is kept for the next move.
                    if (pressureSum / prevPressureSum <= 0.67f) {
                        break;
                    }

                    boolean isTouchConsumed = listener.onMultiTouchUpdate(view, this);
                    // Advancing the baseline only on consumed updates means an unconsumed update
                    // is measured from the last consumed or begin event.
                    if (isTouchConsumed) {
                        prevEvent.recycle();
                        prevEvent = MotionEvent.obtain(event);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // restart the gesture with the kept pointer and the new one
                    listener.onMultiTouchEnd(view, this);
                    // Saved before reset, which sets both ids to INVALID_POINTER_ID.
                    int oldPointer1Id = pointer1Id;
                    int oldPointer2Id = pointer2Id;
                    reset();

                    prevEvent = MotionEvent.obtain(event);
                    // Keeps the most recently placed of the two tracked fingers and pairs it with
                    // the finger that just landed.
                    pointer1Id = firstActive ? oldPointer1Id : oldPointer2Id;
                    pointer2Id = event.getPointerId(event.getActionIndex());
                    firstActive = false;

                    if (event.findPointerIndex(pointer1Id) < 0 || pointer1Id == pointer2Id) {
                        pointer1Id = event.getPointerId(findNewPointerIndex(event, pointer2Id, -1));
                    }

                    updateStateByEvent(view, event);
                    inProgress = listener.onMultiTouchBegin(view, this);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    int activePointerId = pointer1Id;
                    int pointerCount = event.getPointerCount();
                    int removedPointerIndex = event.getActionIndex();
                    int removedPointerId = event.getPointerId(removedPointerIndex);

                    boolean reset = false;

                    // With more than two fingers down, a lifted tracked finger is replaced by
                    // another finger still down; lifting an untracked finger only refreshes the
                    // baseline.
                    if (pointerCount > 2) {
                        if (removedPointerId == pointer1Id) {
                            // The search excludes both pointer 2's index and the lifting index, so
                            // the replacement is a third finger.
                            int newPointerIndex = findNewPointerIndex(event, pointer2Id, removedPointerIndex);
                            if (newPointerIndex >= 0) {
                                listener.onMultiTouchEnd(view, this);
                                pointer1Id = event.getPointerId(newPointerIndex);
                                firstActive = true;
                                prevEvent.recycle();
                                prevEvent = MotionEvent.obtain(event);
                                updateStateByEvent(view, event);
                                inProgress = listener.onMultiTouchBegin(view, this);
                            } else {
                                reset = true;
                            }
                        } else if (removedPointerId == pointer2Id) {
                            int newPointerIndex = findNewPointerIndex(event, pointer1Id, removedPointerIndex);
                            if (newPointerIndex >= 0) {
                                listener.onMultiTouchEnd(view, this);
                                pointer2Id = event.getPointerId(newPointerIndex);
                                firstActive = false;
                                prevEvent.recycle();
                                prevEvent = MotionEvent.obtain(event);
                                updateStateByEvent(view, event);
                                inProgress = listener.onMultiTouchBegin(view, this);
                            } else {
                                reset = true;
                            }
                        }

                        // Runs after a replacement too, copying the same event again as the
                        // baseline.
                        prevEvent.recycle();
                        prevEvent = MotionEvent.obtain(event);
                        updateStateByEvent(view, event);
                    } else {
                        // With exactly two fingers, lifting either one ends the gesture.
                        reset = true;
                    }

                    if (!reset) {
                        break;
                    }

                    // The lifting pointer is still present in an ACTION_POINTER_UP event, so both
                    // tracked indices still resolve here.
                    updateStateByEvent(view, event);

                    // Set focus point to the remaining finger
                    int remainingPointerId = removedPointerId == activePointerId
                            ? pointer2Id : pointer1Id;
                    // The pointer id is converted to an index here.
                    int remainingIndex = event.findPointerIndex(remainingPointerId);

                    // Focus is moved to the remaining finger before onMultiTouchEnd, so the
                    // listener sees that finger's position.
                    focusX = event.getX(remainingIndex);
                    focusY = event.getY(remainingIndex);

                    listener.onMultiTouchEnd(view, this);
                    // After reset, the remaining finger becomes pointer 1, so a new second finger
                    // restarts the gesture through the not-in-progress branch.
                    reset();
                    pointer1Id = remainingPointerId;
                    firstActive = true;

                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    listener.onMultiTouchEnd(view, this);
                    reset();
                    break;
                // The last finger lifting clears state without calling onMultiTouchEnd.
                case MotionEvent.ACTION_UP:
                    reset();
                    break;
            }
        }

        // Returns true for every event handled while not invalid, including actions no case
        // matches.
        return true;
    }

    /**
     * Recycles the copied events and clears the pointer ids and flags; span, focus and firstActive
     * values are kept.
     */
    private void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }

        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }

        inProgress = false;
        pointer1Id = MotionEvent.INVALID_POINTER_ID;
        pointer2Id = MotionEvent.INVALID_POINTER_ID;
        invalid = false;

    }

    /**
     * Reads prevEvent as the baseline, so prevEvent must be set before each call.
     */
    private void updateStateByEvent(View view, MotionEvent curr) {
        MotionEvent prev = prevEvent;
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        currentEvent = MotionEvent.obtain(curr);

        currentSpan = -1;
        prevSpan = -1;
        scaleFactor = -1;
        spanVector.set(0, 0);

        int prevIndex1 = prev.findPointerIndex(pointer1Id);
        int prevIndex2 = prev.findPointerIndex(pointer2Id);
        int currIndex1 = curr.findPointerIndex(pointer1Id);
        int currIndex2 = curr.findPointerIndex(pointer2Id);

        // A tracked pointer missing from either event marks the detector invalid and ends a
        // running gesture; spans stay at -1 and the span vector stays zero.
        if (prevIndex1 < 0 || prevIndex2 < 0 || currIndex1 < 0 || currIndex2 < 0) {
            invalid = true;
            if (inProgress) {
                listener.onMultiTouchEnd(view, this);
            }
            return;
        }

        float px0 = prev.getX(prevIndex1);
        float py0 = prev.getY(prevIndex1);
        float px1 = prev.getX(prevIndex2);
        float py1 = prev.getY(prevIndex2);
        float cx0 = curr.getX(currIndex1);
        float cy0 = curr.getY(currIndex1);
        float cx1 = curr.getX(currIndex2);
        float cy1 = curr.getY(currIndex2);

        // Span runs from pointer 1 to pointer 2, so its direction gives the rotation measured by
        // RotateScaleListener.
        float currVX = cx1 - cx0;
        float currVY = cy1 - cy0;
        float prevVX = px1 - px0;
        float prevVY = py1 - py0;

        spanVector.set(currVX, currVY);

        prevSpanX = prevVX;
        prevSpanY = prevVY;
        spanX = currVX;
        spanY = currVY;

        // Midpoint of the two fingers: (100,200) and (300,400) give span (200,200) and focus
        // (200,300).
        focusX = cx0 + currVX * 0.5f;
        focusY = cy0 + currVY * 0.5f;

        float dt = (curr.getEventTime() - prev.getEventTime());

        // Sums of both tracked pointers' pressure, used by the pressure-drop check on ACTION_MOVE.
        pressureSum = curr.getPressure(currIndex1) + curr.getPressure(currIndex2);
        prevPressureSum = prev.getPressure(prevIndex1) + prev.getPressure(prevIndex2);
    }

    /**
     * onMultiTouchBegin returns whether the gesture starts; onMultiTouchUpdate returns whether the
     * detector should advance its baseline event.
     */
    public interface MultiTouchListener {

        boolean onMultiTouchBegin(View v, MultiTouchDetector d);

        boolean onMultiTouchUpdate(View v, MultiTouchDetector d);

        void onMultiTouchEnd(View v, MultiTouchDetector d);
    }

}
