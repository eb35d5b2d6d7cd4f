package traditional.couple.suit.editor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchImageViewTest {

    /** 10x10 blocks, each of its own colour. */
    private static Bitmap blocks(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Each 10x10 block gets its own colour: red and green step by 12 per block, and
                // blue alternates like a checkerboard.
                b.setPixel(x, y, Color.rgb(x / 10 * 12, y / 10 * 12, (x / 10 + y / 10) % 2 * 255));
            }
        }
        return b;
    }

    private static TouchImageView view(Bitmap bitmap, int w, int h) {
        TouchImageView v = new TouchImageView(RuntimeEnvironment.getApplication());
        v.setImageBitmap(bitmap);
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    public static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Sends one event whose pointers stand at the given x, y pairs. */
    public static void touch(View v, int action, float... xy) {
        v.dispatchTouchEvent(event(SystemClock.uptimeMillis(), action, xy));
    }

    /** One event at the given time whose pointers stand at the given x, y pairs. */
    public static MotionEvent event(long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids 0..n-1 keep each finger the same pointer from one event to the next.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers 100 px apart spread to 200 px around (cx, cy), then one finger drags by (dx, dy). */
    public static void pinchAndDrag(View v, float cx, float cy, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, cx - 50, cy);
        // The action carries pointer index 1, the finger that just went down.
        touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
        // The fingers go from 100 px to 200 px apart, which doubles the zoom around (cx, cy).
        touch(v, MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy);
        touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        // Only the first finger remains, and the next move drags by (dx, dy) from where it stands.
        touch(v, MotionEvent.ACTION_MOVE, cx - 100, cy);
        touch(v, MotionEvent.ACTION_MOVE, cx - 100 + dx, cy + dy);
        touch(v, MotionEvent.ACTION_UP, cx - 100 + dx, cy + dy);
    }

    /** PhotoEditActivity turns a touch into a bitmap pixel as ((x - t.x) / zoom, (y - t.y) / zoom): the view must show that very pixel there. */
    @Test
    public void aTouchMapsToTheBitmapPixelShownUnderIt() {
        Bitmap bitmap = blocks(200, 100);
        TouchImageView v = view(bitmap, 300, 500);
        assertEquals(1.5f, v.getCurrentZoom(), 1e-4f);
        // A 200x100 bitmap fits 300x500 at min(300 / 200, 500 / 100) = 1.5. That makes it 300x150,
        // centred at y = (500 - 150) / 2 = 175.
        assertEquals(new PointF(0, 175), v.getTransForm());

        pinchAndDrag(v, 150, 250, -40, 25);

        assertEquals(3.0f, v.getCurrentZoom(), 1e-3f);
        // Doubling about (150, 250) gives x = 150 - 150 * 2 = -150, then the -40 drag gives -190.
        // At 300 px tall the image stays centred: (500 - 300) / 2 = 100.
        assertEquals(new PointF(-190, 100), v.getTransForm());
        Bitmap screen = shot(v);
        int checked = 0;
        for (int x = 1; x < 300; x += 7) {
            for (int y = 1; y < 500; y += 7) {
                float zoom = v.getCurrentZoom();
                PointF offset = v.getTransForm();
                float bx = (x - offset.x) / zoom, by = (y - offset.y) / zoom;
                // Points outside the bitmap must be transparent. Inside it, only points at least 1
                // px from a block edge are compared, so resampling at block borders does not
                // count.
                if (bx < 0 || by < 0 || bx >= 200 || by >= 100) {
                    assertEquals(0, screen.getPixel(x, y));
                } else if (bx % 10 > 1 && bx % 10 < 9 && by % 10 > 1 && by % 10 < 9) {
                    assertEquals("at " + x + "," + y, bitmap.getPixel((int) bx, (int) by), screen.getPixel(x, y));
                    checked++;
                }
            }
        }
        // A floor on how many points were compared, so a mapping that misses the bitmap cannot
        // pass.
        assertTrue(checked > 500);
    }

    @Test
    public void oneFingerPansOnlyWhenPanIsOnAndTheImageStaysOnScreen() {
        TouchImageView v = view(blocks(200, 100), 300, 500);
        v.setPan(false);
        touch(v, MotionEvent.ACTION_DOWN, 100, 250);
        touch(v, MotionEvent.ACTION_MOVE, 160, 300);
        touch(v, MotionEvent.ACTION_UP, 160, 300);
        // With pan off, one finger leaves the translation at its fitted value.
        assertEquals(new PointF(0, 175), v.getTransForm());

        // Two fingers still zoom (3x here); one finger then pans once pan is on, but never past the edge.
        pinchAndDrag(v, 150, 250, 0, 0);
        v.setPan(true);
        touch(v, MotionEvent.ACTION_DOWN, 100, 250);
        touch(v, MotionEvent.ACTION_MOVE, 400, 250);
        touch(v, MotionEvent.ACTION_UP, 400, 250);
        assertEquals(3.0f, v.getCurrentZoom(), 1e-3f);
        // After the 3x pinch the image spans -150..450, so a 300 px drag to the right stops with
        // its left edge at 0. Y stays centred at 100.
        assertEquals(0f, v.getTransForm().x, 0.01f);
        assertEquals(100f, v.getTransForm().y, 0.01f);
    }

    private static Bitmap flip(Bitmap source, boolean x, boolean y) {
        Matrix m = new Matrix();
        m.preScale(x ? -1 : 1, y ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    /** What b shows is what a shows, mirrored on the given axes (checked inside a's colour blocks). */
    public static void assertMirrored(Bitmap a, Bitmap b, boolean flipX, boolean flipY) {
        int w = a.getWidth(), h = a.getHeight(), checked = 0;
        for (int x = 2; x < w - 2; x += 3) {
            for (int y = 2; y < h - 2; y += 3) {
                int c = a.getPixel(x, y);
                // Compared only where the pixels 2 away on all four sides match, that is inside a
                // block, so filtering at block edges does not count.
                if (c == a.getPixel(x - 2, y) && c == a.getPixel(x + 2, y) && c == a.getPixel(x, y - 2) && c == a.getPixel(x, y + 2)) {
                    assertEquals("at " + x + "," + y, c, b.getPixel(flipX ? w - 1 - x : x, flipY ? h - 1 - y : y));
                    checked++;
                }
            }
        }
        // A floor on compared points, so a blank or misplaced shot cannot pass.
        assertTrue(checked > 1000);
    }

    private static void assertMirrored(View a, View b, boolean flipX, boolean flipY) {
        assertMirrored(shot(a), shot(b), flipX, flipY);
    }

    /** MirrorEffectActivity makes each view follow the one the user moves; the mirrored picture must stay whole. */
    @Test
    public void mirroredViewsFollowTheMovedOne() {
        Bitmap photo = blocks(120, 90);
        TouchImageView main = view(photo, 300, 300);
        TouchImageView overlay = view(flip(photo, true, false), 300, 300);
        // The overlay is placed after each move of the main view.
        main.setOnTouchImageViewListener(() -> overlay.setImagePosition(main, 1));
        pinchAndDrag(main, 150, 150, 30, -20);
        assertMirrored(main, overlay, true, false);

        // Effect 5: top left as taken, top right flipped sideways, bottom left upside down, bottom right both.
        TouchImageView[] cells = {view(photo, 300, 300), view(flip(photo, true, false), 300, 300), view(flip(photo, false, true), 300, 300), view(flip(photo, true, true), 300, 300)};
        cells[0].setOnTouchImageViewListener(() -> {
            for (int i = 1; i < 4; i++) cells[i].setGridImagePosition(cells[0], 5, 3, i + 3);
        });
        pinchAndDrag(cells[0], 150, 150, 30, -20);
        assertMirrored(cells[0], cells[1], true, false);
        assertMirrored(cells[0], cells[2], false, true);
        assertMirrored(cells[0], cells[3], true, true);

        // Effect 14: the photo on one diagonal, its sideways flip on the other; the bottom right cell leads.
        TouchImageView[] board = {view(photo, 300, 300), view(flip(photo, true, false), 300, 300), view(flip(photo, true, false), 300, 300), view(photo, 300, 300)};
        board[3].setOnTouchImageViewListener(() -> {
            for (int i = 0; i < 3; i++) board[i].setGridImagePosition(board[3], 14, 6, i + 3);
        });
        pinchAndDrag(board[3], 150, 150, -30, 20);
        // The diagonal copy holds the same photo as the leader, so it must show it unmirrored.
        assertMirrored(board[3], board[0], false, false);
        assertMirrored(board[3], board[1], true, false);
        assertMirrored(board[3], board[2], true, false);
    }
}
