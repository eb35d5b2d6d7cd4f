/*
 * Drives the cut-out screen end to end on a synthetic photo: a blue 80x140 rectangle on a plain
 * light background. The helpers turn a pixel of the 200x300 source into a point on the erase
 * view's bitmap. They read alpha there, or replay a finger stroke through the view's image matrix.
 * The one test runs the tools in order and checks pixel alpha after each step, plus the undo and
 * redo counters. It ends by checking the bitmap handed back through EditorState. The statics in
 * EditorState must be set before the activity is built.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.effect.BitmapUtils;
import app.effect.EditorState;
import traditional.couple.suit.editor.R;

/**
 * The cut-out job: magic erase, erase brush, restore, undo/redo, lasso, then Next hands the cut-out
 * woman back through EditorState.womanPhoto with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {
    /**
     * Built inside the test, so every helper below needs the test to have created it first.
     */
    private EraserActivity activity;

    /**
     * Polls at most 200 times, each time sleeping 50 ms of real time and advancing the main looper
     * by 50 ms, so background work and posted callbacks both get about ten seconds. The final
     * assert makes a timeout fail rather than pass silently.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Where a pixel of the 200x300 photo lies in the erase view's bitmap (fitted, padded, fitted again). */
    private float[] bitmapPoint(float x, float y) {
        // The work area keeps a 42 dp margin on each side of the fitted photo, so its full width
        // is imageWidth plus twice the pad.
        int pad = BitmapUtils.dpToPx(activity, 42.0f);
        float fit = EraserActivity.imageWidth / 200.0f;
        // k rescales from that padded size to the bitmap the view actually holds; for example, if
        // imageWidth were 400 and pad 42, source x=10 would sit at 42+20=62 before scaling by k.
        float k = activity.eraseView.getFinalBitmap().getWidth() / (float) (EraserActivity.imageWidth + 2 * pad);
        return new float[]{(pad + x * fit) * k, (pad + y * fit) * k};
    }

    private int alpha(float x, float y) {
        float[] p = bitmapPoint(x, y);
        // Coordinates are truncated to whole pixels, so a point on a block edge reads the pixel to
        // its upper left.
        return Color.alpha(activity.eraseView.getFinalBitmap().getPixel((int) p[0], (int) p[1]));
    }

    /**
     * Takes x,y pairs in source-photo pixels; the first pair is a DOWN, later pairs are MOVEs, and
     * an UP follows at the last point, so a single pair is a tap.
     */
    private void drag(float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            float[] p = bitmapPoint(xy[i], xy[i + 1]);
            // Maps bitmap coordinates into view coordinates, because the view receives touches in
            // its own space, not the bitmap's.
            activity.eraseView.getImageMatrix().mapPoints(p);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // The event time is just the array index, which is enough to keep the events in order.
            activity.eraseView.dispatchTouchEvent(MotionEvent.obtain(0, i, action, p[0], p[1], 0));
            if (i == xy.length - 2)
                activity.eraseView.dispatchTouchEvent(MotionEvent.obtain(0, i + 1, MotionEvent.ACTION_UP, p[0], p[1], 0));
        }
        // Gives posted work from the stroke 200 ms of looper time to run before the pixels are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private String count(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cutsTheWomanOutOfAPlainBackground() throws Exception {
        // Source photo: an ARGB_8888 200x300 light grey-beige field with a solid blue rectangle
        // from (60,80) to (140,220), so its centre (100,150) is blue.
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(225, 225, 215));
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(60, 80, 140, 220, blue);
        // The activity reads these statics while it is being created, so they must be set before
        // buildActivity.
        EditorState.background = photo;
        EditorState.pickingWoman = true;
        activity = Robolectric.buildActivity(EraserActivity.class).setup().get();
        // The erase view is created asynchronously, so the test waits for it before touching
        // anything.
        waitFor(() -> activity.eraseView != null);
        assertTrue(EraserActivity.imageHeight <= activity.availableHeight); // the photo is fitted inside the work area
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(150); // the brush right under the finger

        // Auto mode with a tap on the background at (10,10) must clear the whole connected
        // background, even the far corner (190,290), while the blue centre stays opaque.
        activity.findViewById(R.id.auto_btn_lay).performClick();
        drag(10, 10);
        assertEquals(0, alpha(10, 10));
        assertEquals(0, alpha(190, 290));
        assertEquals(255, alpha(100, 150));

        activity.findViewById(R.id.erase_btn_lay).performClick();
        // A horizontal erase stroke through the rectangle's centre clears (100,150); the restore
        // stroke along the same line brings it back.
        drag(70, 150, 130, 150);
        assertEquals(0, alpha(100, 150));
        activity.findViewById(R.id.restore_btn_lay).performClick();
        drag(70, 150, 130, 150);
        assertEquals(255, alpha(100, 150));
        // Three undoable steps so far: the auto tap, the erase stroke and the restore stroke.
        assertEquals("3", count(R.id.txt_undo));

        activity.findViewById(R.id.btn_undo).performClick();
        // Undo is waited on through the redo counter turning to 1; after it, the centre shows the
        // erased state again.
        waitFor(() -> "1".equals(count(R.id.txt_redo)));
        assertEquals("2", count(R.id.txt_undo));
        assertEquals(0, alpha(100, 150));
        activity.findViewById(R.id.btn_redo).performClick();
        waitFor(() -> "0".equals(count(R.id.txt_redo)));
        assertEquals(255, alpha(100, 150));

        // the lasso keeps the top half of the figure
        activity.findViewById(R.id.lasso_btn_lay).performClick();
        activity.findViewById(R.id.outside_cut_lay).performClick();
        // A closed square from (50,70) to (150,150); with outside cut, (100,100) inside it stays
        // and (100,200) below it is cleared.
        drag(50, 70, 150, 70, 150, 150, 50, 150);
        assertEquals(255, alpha(100, 100));
        assertEquals(0, alpha(100, 200));

        // Next puts the result in EditorState.womanPhoto and closes the screen with RESULT_OK.
        activity.findViewById(R.id.ViewNextImg).performClick();
        Bitmap woman = EditorState.womanPhoto;
        // The returned bitmap is at fitted size without the padding, so source points scale by fit
        // alone.
        float fit = EraserActivity.imageWidth / 200.0f;
        assertEquals(EraserActivity.imageWidth, woman.getWidth());
        assertEquals(Color.BLUE, woman.getPixel((int) (100 * fit), (int) (100 * fit)));
        assertEquals(0, Color.alpha(woman.getPixel((int) (100 * fit), (int) (200 * fit))));
        assertEquals(0, Color.alpha(woman.getPixel((int) (10 * fit), (int) (10 * fit))));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
