/*
 * Drives a real PuzzleView sized to 400x400 under Robolectric with synthesized touch sequences and
 * checks what it reports and draws. setUp builds the shared state for each test: the view with two
 * pieces and listeners that append to events, so assertions can check callback order. Piece state
 * is read back through getPuzzlePieces, getHandlingPiece, each piece's area and mapped image
 * bounds. Drawing is checked by rendering the whole view into a bitmap and reading single pixels.
 */
package traditional.couple.suit.editor.new_collage.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.editor.app.core.collage.PuzzleLayouts;
import photo.editor.app.core.collage.puzzle.PuzzlePiece;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleViewTest {

    private PuzzleView view;
    /**
     * Filled by the selection listeners in the order callbacks fire; JUnit builds a new test
     * instance per test, so each test starts empty.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * A uniform colour makes any pixel of the piece identify which photo is shown; the two photos
     * are landscape and portrait, neither matching the 200x400 cells.
     */
    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A 400x400 collage of two photos side by side (cells 0..200 and 200..400), no padding. */
    @Before
    public void setUp() {
        view = new PuzzleView(RuntimeEnvironment.getApplication());
        // Takes the first layout offered for two pieces; the cell bounds given in the method
        // comment come from it.
        view.setPuzzleLayout(PuzzleLayouts.forPieceCount(2).get(0));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.addPieces(Arrays.asList(solid(200, 100, Color.RED), solid(100, 200, Color.BLUE)));
        view.setOnPieceSelectedListener((piece, index) -> events.add("selected " + index));
        view.setOnPieceUnSelectedListener(() -> events.add("unselected"));
    }

    /**
     * Sends down, move and up through dispatchTouchEvent so the view's full dispatch path runs;
     * equal start and end points make a tap.
     */
    private void touch(float x1, float y1, float x2, float y2) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Passes when the piece's mapped image bounds contain its cell, so no part of the cell is left
     * without image.
     */
    private static void assertCovers(PuzzlePiece piece) {
        RectF image = piece.getMappedBounds();
        RectF area = new RectF(piece.area);
        area.inset(-0.01f, -0.01f);
        assertTrue(image + " covers " + piece.area, image.contains(piece.area) || image.contains(area));
    }

    /**
     * Renders the whole view into a fresh bitmap on every call, so it reflects the state at that
     * moment.
     */
    private int pixel(int x, int y) {
        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    @Test
    public void tapsSelectAndReleasePiecesAndReplaceFillsTheSelectedCell() {
        // Later checks read pieces through this same list, so replace must show up on the entries
        // held here.
        List<PuzzlePiece> pieces = view.getPuzzlePieces();
        assertEquals(2, pieces.size());
        for (PuzzlePiece piece : pieces) {
            assertCovers(piece);
        }

        // (100,200) lies in the left cell and (300,200) in the right one, giving "selected 0" then
        // "selected 1"; tapping the selected piece again releases it.
        touch(100, 200, 100, 200);
        touch(300, 200, 300, 200);
        assertSame(pieces.get(1), view.getHandlingPiece());
        touch(300, 200, 300, 200);
        assertNull(view.getHandlingPiece());
        assertEquals(Arrays.asList("selected 0", "selected 1", "unselected"), events);

        // The left piece is selected again first so that replace acts on piece 0.
        touch(100, 200, 100, 200);
        view.replace(solid(50, 80, Color.GREEN), "/photos/green.jpg");
        assertEquals(Color.GREEN, ((BitmapDrawable) pieces.get(0).getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals("/photos/green.jpg", pieces.get(0).path);
        assertCovers(pieces.get(0));
        // (20,20) is in the left cell and (380,380) in the right one, so only the selected cell
        // took the green photo.
        assertEquals(Color.GREEN, pixel(20, 20));
        assertEquals(Color.BLUE, pixel(380, 380));
    }

    @Test
    public void draggedPieceSpringsBackAndTheHandleBarMovesTheLineBetweenCells() {
        PuzzlePiece left = view.getPuzzlePieces().get(0);
        PuzzlePiece right = view.getPuzzlePieces().get(1);
        // A 100 px drag down; right after it the image top is expected at 100, that is moved with
        // the finger and not yet snapped back.
        touch(100, 200, 100, 300);
        assertEquals(100, left.getMappedBounds().top, 0.01f);
        // Advancing the main looper by 400 ms lets the spring-back run; the empty events list
        // shows a drag selects nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertCovers(left);
        assertTrue(events.isEmpty());

        // The selected piece's bar on its right edge drags the middle line.
        touch(100, 200, 100, 200);
        // Starts on the shared edge at x=200 of the now-selected left piece and moves 60 px right,
        // so both cells meet at 260 (0.5 px tolerance).
        touch(200, 200, 260, 200);
        assertEquals(260, left.area.right, 0.5f);
        assertEquals(260, right.area.left, 0.5f);
        assertCovers(left);
        assertCovers(right);

        // After rotate and flip the left image must still cover its cell; (130,200) lies inside
        // the widened left cell (0..260), so it must still draw red.
        view.rotate(90);
        view.flipHorizontally();
        assertCovers(left);
        assertEquals(Color.RED, pixel(130, 200));
    }
}
