/*
 * Robolectric tests for StickerView, each run on a fresh 400 x 400 view holding one selected red
 * sticker. Touches go through dispatchTouchEvent as synthetic events 20 ms apart. A dynamic-proxy
 * listener records each operation callback in events, so the tests can check both the sticker's
 * geometry and the callbacks fired. The tests cover centring, taps and double taps, dragging with
 * and without constraint, two-finger scale and rotation, the locked view, hidden stickers, and
 * corner icons running flip, drag, edit, zoom and delete handlers.
 */
package traditional.couple.suit.editor.couplestickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import n.a.a.a.j.v0.touch.StickerDeleteTouchHandler;
import n.a.a.a.j.v0.touch.StickerEditTouchHandler;
import n.a.a.a.j.v0.touch.StickerFlipTouchHandler;
import n.a.a.a.j.v0.touch.StickerSingleTapHandler;
import n.a.a.a.j.v0.touch.StickerZoomTouchHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import traditional.couple.suit.editor.utils.TouchImageViewTest;
import org.robolectric.annotation.GraphicsMode;

import sticker.drawable.DrawableSticker;
import sticker.drawable.Sticker;
import sticker.drawable.StickerIcon;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private StickerView view;
    private Sticker sticker;
    /**
     * Event clock for touch(). JUnit makes a new instance per test, so it starts at 0 in every
     * test.
     */
    private long time;
    private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;

    @Before
    public void setUp() {
        view = new StickerView(context);
        // The view has no parent, so it is laid out by hand; the 400 x 400 size is what every
        // coordinate below assumes.
        view.layout(0, 0, 400, 400);
        // Records the name of each listener call, without its "onSticker"/"on" prefix.
        view.setOnStickerOperationListener((StickerView.OperationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StickerView.OperationListener.class}, (proxy, method, args) -> {
                    // For example, onStickerDoubleTapped becomes "DoubleTapped" and
                    // onStickerDragFinished becomes "DragFinished". A name not starting with "on"
                    // is kept whole.
                    events.add(method.getName().replaceFirst("^on(Sticker)?", ""));
                    // Returning null suits void methods; a listener method with a primitive return
                    // type would make the proxy throw.
                    return null;
                }));
        // 100 x 50 red sticker: added at scale 2 it covers (100,150)-(300,250), centre (200,200).
        sticker = new DrawableSticker(drawable(100, 50, Color.RED));
        // Adding fires the first recorded event, "Added", and leaves the sticker selected.
        view.addSticker(sticker);
    }

    @Test
    public void anAddedStickerIsCentredAndSelectedTwoQuickTapsAreADoubleTapOneFingerDragsItAndATouchOutsideIsLeftToTheViewsBelow() {
        assertCorners(100, 150, 300, 250);
        assertSame(sticker, view.getCurrentSticker());
        // The two taps start 40 ms apart on the event clock, and the view reports the second one
        // as a double tap.
        tap(200, 200);
        tap(200, 200);
        assertEquals(Arrays.asList("Added", "TouchedDown", "Clicked", "TouchedDown", "Clicked", "DoubleTapped"), events);
        // Dragging by (+50, +20) shifts every corner the same way, so (100,150) becomes (150,170).
        drag(200, 200, 250, 220);
        assertCorners(150, 170, 350, 270);
        assertTrue(events.contains("DragFinished"));

        // A down outside the sticker returns false, so the event is not consumed and a view below
        // can take it. It also clears the selection.
        assertFalse(touch(DOWN, 10, 10));
        assertNull(view.getCurrentSticker());
        assertTrue(events.contains("TouchedOutside"));

        // Constrained, the centre stays inside the view.
        view.setConstrained(true);
        // The centre starts at (250,220). Moved by (+700, -500) it would reach (950,-280), so it
        // is clamped to the view's edges, x 400 and y 0.
        drag(250, 220, 950, -280);
        PointF c = sticker.getTransformedCenter();
        assertEquals(400f, c.x, 0.01f);
        assertEquals(0f, c.y, 0.01f);
    }

    @Test
    public void twoFingersScaleAndRotateAroundTheirMidpoint() {
        touch(DOWN, 150, 200);
        // POINTER_DOWN | 0x100 puts pointer index 1 in the bits above bit 8. The fingers are at
        // (150,200) and (250,200): 100 apart, midpoint (200,200).
        touch(MotionEvent.ACTION_POINTER_DOWN | 0x100, 150, 200, 250, 200);
        // The fingers spread from 100 to 200 apart and turn a quarter turn.
        touch(MOVE, 200, 100, 200, 300);
        // Lifting the second finger ends the gesture, which reports ZoomFinished.
        touch(MotionEvent.ACTION_POINTER_UP | 0x100, 200, 100, 200, 300);

        // The fingers end at (200,100) and (200,300): 200 apart, so the scale doubles. The line
        // between them turns from horizontal to vertical, which is 90 degrees, and the midpoint,
        // and so the centre, stays at (200,200).
        assertEquals(90f, sticker.getRotation(), 0.01f);
        PointF c = sticker.getTransformedCenter();
        assertEquals(200f, c.x, 0.01f);
        assertEquals(200f, c.y, 0.01f);
        float[] p = sticker.getTransformedCorners();
        // The top edge, from corner 0 to corner 1, was 200 long at scale 2 and is 400 after
        // doubling.
        assertEquals(400f, (float) Math.hypot(p[2] - p[0], p[3] - p[1]), 0.01f);
        assertTrue(events.contains("ZoomFinished"));
    }

    @Test
    public void aLockedViewMovesNothingAndDrawsNoSelection() {
        Bitmap selected = render();
        view.setLocked(true);
        // A locked view does not consume a down, even on the sticker.
        assertFalse(touch(DOWN, 200, 200));
        touch(MOVE, 300, 300);
        assertCorners(100, 150, 300, 250);

        Bitmap locked = render();
        // The sticker itself is still drawn, so its centre pixel is red.
        assertEquals(Color.RED, locked.getPixel(200, 200));
        // The border runs along the sticker's edge; locked, only the sticker is drawn.
        assertTrue(Color.alpha(selected.getPixel(200, 149)) > 0);
        assertEquals(0, Color.alpha(locked.getPixel(200, 149)));

        sticker.setShown(false);
        // A hidden sticker leaves its centre pixel transparent.
        assertEquals(0, Color.alpha(render().getPixel(200, 200)));
    }

    @Test
    public void cornerIconsRunTheirHandlersOnTheSelectedSticker() {
        // Gravity 0 to 3 put the icons at the top-left, top-right, bottom-left and bottom-right
        // corners, as the touches below assume.
        view.setIcons(Arrays.asList(
                icon(0, new StickerFlipTouchHandler()), icon(1, new StickerSingleTapHandler()),
                icon(2, new StickerEditTouchHandler()), icon(3, new StickerZoomTouchHandler())));

        // Zoom icon at the bottom-right corner: the finger's distance and angle from the centre.
        drag(300, 250, 400, 300);
        assertCorners(0, 100, 400, 300);
        assertTrue(events.contains("ZoomFinished"));

        // The single-tap handler's action 1 drags from the top-right icon.
        drag(400, 100, 390, 110);
        // The icon moved by (-10, +10), and the whole sticker moved the same amount.
        assertCorners(-10, 110, 390, 310);

        // The bottom-left corner holds the edit icon, and tapping it reports DoubleTapped.
        tap(-10, 310);
        assertTrue(events.contains("DoubleTapped"));

        tap(-10, 110);
        assertTrue(sticker.isFlipped());
        // Flipped in place: the corners keep their places, read in mirrored order.
        assertCorners(-10, 110, 390, 310);

        view.setIcons(Arrays.asList(icon(0, new StickerDeleteTouchHandler())));
        // Delete acts on the down alone; no up is sent.
        touch(DOWN, -10, 110);
        assertTrue(view.getStickers().isEmpty());
        assertNull(view.getCurrentSticker());
        assertTrue(events.contains("Deleted"));
    }

    private void assertCorners(float left, float top, float right, float bottom) {
        // Corners come as x, y pairs in the order top-left, top-right, bottom-left, bottom-right,
        // and are matched within 0.01 px.
        float[] p = sticker.getTransformedCorners();
        float[] want = {left, top, right, top, left, bottom, right, bottom};
        for (int i = 0; i < 8; i++) {
            assertEquals(want[i], p[i], 0.01f);
        }
    }

    private StickerIcon icon(int gravity, n.a.a.a.j.v0.touch.StickerTouchHandler handler) {
        // A 20 x 20 blue icon whose name carries its gravity, for example "icon3".
        StickerIcon icon = new StickerIcon(drawable(20, 20, Color.BLUE), gravity, "icon" + gravity);
        icon.setIconEvent(handler);
        return icon;
    }

    private BitmapDrawable drawable(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private Bitmap render() {
        // The bitmap matches the 400 x 400 layout; pixels the view does not paint stay fully
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void tap(float x, float y) {
        touch(DOWN, x, y);
        touch(UP, x, y);
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(DOWN, x0, y0);
        touch(MOVE, x1, y1);
        touch(UP, x1, y1);
    }

    private boolean touch(int action, float... xy) {
        // Each event is stamped 20 ms after the previous one. xy holds x, y pairs, one per
        // pointer, and the result tells whether the view consumed the event.
        return view.dispatchTouchEvent(TouchImageViewTest.event(time += 20, action, xy));
    }
}
