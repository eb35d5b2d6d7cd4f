/*
 * Tests EraseView on bitmaps the test paints, driving it with raw MotionEvents passed straight to
 * onTouchEvent. show() must run before touching: it sets the image and shared pattern shader,
 * sizes the view to 100x100 and sets mode, offset and radius. Results are read as pixel alpha in
 * getFinalBitmap (0 erased, 255 kept). Undo and redo state is read from the last values the
 * listener reported. Magic-erase results are checked only after idling the main looper.
 */
package traditional.couple.suit.editor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import traditional.couple.suit.editor.activity.EraserActivity;

/**
 * The rules of the eraser's canvas, on photos the test paints: erase and restore brushes with the
 * offset and zoom, the magic erase and its threshold, the lasso, undo/redo and the final bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseViewTest {
    /**
     * Fully opaque, so alpha 255 means untouched and 0 means erased.
     */
    private static final int PHOTO = Color.rgb(200, 40, 40);
    private EraseView view;
    /**
     * Index 0 is the last reported enabled flag as 1 or 0, index 1 the last reported count.
     */
    private final int[] undo = new int[2];
    private final int[] redo = new int[2];

    @Before
    public void setUp() {
        view = new EraseView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setUndoRedoListener(new EraseView.UndoRedoListener() {
            public void onUndoChanged(boolean enabled, int count) {
                undo[0] = enabled ? 1 : 0;
                undo[1] = count;
            }

            public void onRedoChanged(boolean enabled, int count) {
                redo[0] = enabled ? 1 : 0;
                redo[1] = count;
            }
        });
    }

    /** Shows the photo at its own size, with touch on in the given mode; the photo is recycled as EraserActivity does. */
    private void show(Bitmap photo, int mode) {
        view.setImageBitmap(photo);
        // The copy keeps the original pixels after photo.recycle(); the restore brush must bring
        // back exactly PHOTO, as the first test checks.
        EraserActivity.patternShader = new BitmapShader(photo.copy(Bitmap.Config.ARGB_8888, false), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        photo.recycle();
        // A 100x100 view over a 100x100 photo, so at zoom 1 view and photo pixels line up one to
        // one.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        view.setTouchEnabled(true);
        view.setMODE(mode);
        view.setOffset(0);
        view.setRadius(5);
    }

    private Bitmap plain(int color) {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        return photo;
    }

    /**
     * The first pair is ACTION_DOWN, any middle pairs are ACTION_MOVE, and the last pair is
     * repeated as ACTION_UP; one pair makes a tap. Only the down event's return value is reported.
     */
    private boolean drag(float... xy) {
        boolean handled = view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2)
            view.onTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        view.onTouchEvent(MotionEvent.obtain(0, xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        return handled;
    }

    private int alpha(int x, int y) {
        return Color.alpha(view.getFinalBitmap().getPixel(x, y));
    }

    @Test
    public void eraseAndRestoreWorkAboveTheFingerAndUndoRedoStepThroughThem() {
        // There is no final bitmap before an image is set.
        assertNull(view.getFinalBitmap());
        show(plain(PHOTO), 1);
        // With offset 20 a stroke along y=70 erases the row y=50. (50,70) under the finger stays,
        // and (50,40) is 10 px above the stroke, past radius 5, so it also stays.
        view.setOffset(20);
        drag(20, 70, 50, 70, 80, 70);
        assertEquals(0, alpha(50, 50));
        assertEquals(255, alpha(50, 70));
        assertEquals(255, alpha(50, 40));
        assertEquals(1, undo[1]);

        // Mode 4 restores along the same stroke and brings back the exact photo colour, as a
        // second undo step.
        view.setMODE(4);
        drag(20, 70, 80, 70);
        assertEquals(PHOTO, view.getFinalBitmap().getPixel(50, 50));
        assertEquals(2, undo[1]);

        // The first undo drops the restore, so (50,50) is erased again with one step left to undo
        // and one to redo; the second undo drops the erase and disables undo.
        view.undo();
        assertEquals(0, alpha(50, 50));
        assertEquals(1, undo[1]);
        assertEquals(1, redo[0]);
        assertEquals(1, redo[1]);
        view.undo();
        assertEquals(255, alpha(50, 50));
        assertEquals(0, undo[0]);
        // Redo re-applies the erase, leaving the restore as the one step still redoable.
        view.redo();
        assertEquals(0, alpha(50, 50));
        assertEquals(1, redo[1]);

        // a new stroke drops what could be redone
        view.setMODE(1);
        // A new stroke after redo makes two undo steps and clears the redo step.
        drag(50, 10, 50, 30);
        assertEquals(2, undo[1]);
        assertEquals(0, redo[0]);
        assertEquals(0, redo[1]);
    }

    @Test
    public void brushShapeAndZoomSetWhatATapErases() {
        show(plain(PHOTO), 1);
        // With offset 0 a tap erases under itself; (34,34) is about 5.66 px from (30,30), outside
        // radius 5, so the round brush keeps it.
        drag(30, 30);
        assertEquals(0, alpha(30, 30));
        assertEquals(255, alpha(34, 34));
        view.setBrushMode(false);
        // The square brush (still radius 5) reaches its corner (74,34), 4 px off on each axis from
        // the tap.
        drag(70, 30);
        assertEquals(0, alpha(74, 34));
        // at zoom 2 the same brush covers half as many photo pixels
        view.setZoom(2);
        drag(70, 70);
        assertEquals(0, alpha(71, 71));
        assertEquals(255, alpha(74, 74));
    }

    @Test
    public void zoomModeAndDisabledTouchLeaveThePhotoAlone() {
        show(plain(PHOTO), 0);
        // Mode 0 does not claim the touch, and neither does any mode once touch is off; no pixel
        // changes and no undo step is added.
        assertFalse(drag(50, 50, 60, 50));
        view.setMODE(1);
        view.setTouchEnabled(false);
        assertFalse(drag(50, 50, 60, 50));
        assertEquals(255, alpha(50, 50));
        assertEquals(0, undo[1]);
    }

    @Test
    public void magicEraseClearsTheConnectedBackgroundWithinTheThreshold() {
        // background 200..219 grey across x; a blue figure with a grey hole in it
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++) {
                // Grey rises by 1 every 5 columns, from 200 at x=0 to 219 at x=99.
                int g = 200 + x / 5;
                // The blue square spans 30..69; the grey hole at 45..54 is enclosed by blue, so it
                // touches no other grey.
                boolean figure = x >= 30 && x < 70 && y >= 30 && y < 70;
                boolean hole = x >= 45 && x < 55 && y >= 45 && y < 55;
                photo.setPixel(x, y, figure && !hole ? Color.BLUE : Color.rgb(g, g, g));
            }
        show(photo, 2);
        // A tap at (0,5) on grey 200 with threshold 10 erases (50,5) at 210 but keeps (99,5) at
        // 219. Neighbouring columns differ by at most 1, so pixels are matched against the tapped
        // colour, not against each neighbour.
        view.setThreshold(10);
        drag(0, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, alpha(0, 5));
        assertEquals(0, alpha(50, 5));
        assertEquals(255, alpha(99, 5));
        assertEquals(1, undo[1]);

        // Re-applying the last magic erase at 30 takes in 219 too, yet the same single undo step
        // remains. The hole (50,50) fits the threshold but stays because it is not connected to
        // the tapped area.
        view.setThreshold(30);
        view.applyThreshold();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, alpha(99, 5));
        assertEquals(255, alpha(50, 50));
        assertEquals(255, alpha(35, 35));
        assertEquals(1, undo[1]);

        // a tap on what is already erased keeps nothing; undo brings the background back
        drag(0, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, undo[1]);
        // Undo brings the background back, and applyThreshold afterwards erases nothing.
        view.undo();
        assertEquals(255, alpha(99, 5));
        view.applyThreshold();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(255, alpha(99, 5));
    }

    @Test
    public void lassoErasesOutsideOrInsideTheOutline() {
        show(plain(PHOTO), 3);
        // A lasso of a single point erases nothing and records no step.
        drag(20, 20);
        assertEquals(0, undo[1]);
        // A square outline from 20 to 80 erases outside by default: the centre stays and (5,5) and
        // (95,50) go.
        drag(20, 20, 80, 20, 80, 80, 20, 80);
        assertEquals(255, alpha(50, 50));
        assertEquals(0, alpha(5, 5));
        assertEquals(0, alpha(95, 50));
        view.undo();
        view.setInsideCut(true);
        // After undo, inside cut erases the inside instead, leaving one undo step; the new stroke
        // also clears the redo step left by the undo.
        drag(20, 20, 80, 20, 80, 80, 20, 80);
        assertEquals(0, alpha(50, 50));
        assertEquals(255, alpha(5, 5));
        assertEquals(1, undo[1]);
        assertEquals(0, redo[1]);
    }
}
