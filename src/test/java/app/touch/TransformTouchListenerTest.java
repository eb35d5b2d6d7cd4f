/*
 * Checks TransformTouchListener on a plain View by sending synthetic two-finger events through a
 * laid-out parent. Scaling follows the ratio of finger spans and is clamped, and rotation follows
 * the turn of the span only after setRotatable(true). Each test builds its gesture with twoFingers
 * and then move calls.
 */
package app.touch;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import traditional.couple.suit.editor.utils.TouchImageViewTest;
import org.robolectric.annotation.GraphicsMode;

/**
 * Events go to the parent in its coordinates, so the photo view receives them in its own moved,
 * scaled and turned coordinates, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformTouchListenerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private FrameLayout parent;
    private View photo;
    private TransformTouchListener listener;
    private long time;

    @Before
    public void setUp() {
        parent = new FrameLayout(context);
        photo = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.leftMargin = 150;
        params.topMargin = 150;
        parent.addView(photo, params);
        // Measuring and laying out the 400 by 400 parent gives the photo bounds 150 to 250 on both
        // axes, centre (200, 200); the parent hit-tests against these bounds to route the gesture
        // to the photo.
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 400);
        listener = new TransformTouchListener();
        photo.setOnTouchListener(listener);
    }

    @Test
    public void twoFingersScaleFromTheGestureStartWithinHalfToEightTimes() {
        twoFingers(180, 200, 220, 200);
        // The span grows from 40 to 80 pixels, giving 2x; later a 400 pixel span would be 10x and
        // is clamped to 8, and a 10 pixel span would be 0.25x and is clamped to 0.5.
        move(160, 200, 240, 200);
        assertEquals(2f, photo.getScaleX(), 0.01f);
        // Measured against the start, not compounded move by move.
        move(140, 200, 260, 200);
        assertEquals(3f, photo.getScaleX(), 0.01f);
        assertEquals(3f, photo.getScaleY(), 0.01f);
        move(0, 200, 400, 200);
        assertEquals(8f, photo.getScaleX(), 0.01f);
        move(195, 200, 205, 200);
        assertEquals(0.5f, photo.getScaleX(), 0.01f);
        // The fingers spread around the photo's centre, so it stays where it was.
        assertEquals(200f, photo.getLeft() + photo.getPivotX() + photo.getTranslationX(), 0.5f);
    }

    @Test
    public void twoFingersTurnThePhotoOnlyWhenRotationIsOn() {
        twoFingers(180, 200, 220, 200);
        // The span turns from (40, 0) to (0, 40), a 90 degree turn with unchanged length, so with
        // rotation off nothing changes and with it on the photo turns 90 degrees at scale 1.
        move(200, 180, 200, 220);
        assertEquals(0f, photo.getRotation(), 0.01f);
        // This up ends the first gesture, so the second one starts from a fresh span.
        send(MotionEvent.ACTION_UP, 200, 180);

        listener.setRotatable(true);
        twoFingers(180, 200, 220, 200);
        move(200, 180, 200, 220);
        assertEquals(90f, photo.getRotation(), 0.5f);
        assertEquals(1f, photo.getScaleX(), 0.01f);
    }

    private void twoFingers(float x0, float y0, float x1, float y1) {
        send(MotionEvent.ACTION_DOWN, x0, y0);
        // 0x100 puts pointer index 1 into the action bits, marking the second finger as the one
        // going down.
        parent.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 0x100, x0, y0, x1, y1));
    }

    private void move(float x0, float y0, float x1, float y1) {
        parent.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x0, y0, x1, y1));
    }

    private void send(int action, float x, float y) {
        parent.dispatchTouchEvent(event(action, x, y));
    }

    private MotionEvent event(int action, float... xy) {
        // Each event is stamped 20 ms after the previous one.
        return TouchImageViewTest.event(time += 20, action, xy);
    }
}
