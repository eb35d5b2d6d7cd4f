/*
 * Drives the photo blur editor with native graphics by feeding it synthetic touches and button
 * clicks, then reading rendered pixels back from its views. Before each test, a striped photo is
 * put into EditorState.background and a fresh PhotoEditActivity is built with a zero brush offset
 * and width. A screen pixel counts as blurred when its red channel lies strictly between 20 and
 * 235. A drawing-view pixel with alpha under 128 counts as rubbed through. The tests cover manual
 * rubbing with repair and restore, pinch zoom keeping both layers in step, the ten-step undo/redo
 * history, and saving.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static traditional.couple.suit.editor.utils.TouchImageViewTest.pinchAndDrag;
import static traditional.couple.suit.editor.utils.TouchImageViewTest.shot;
import static traditional.couple.suit.editor.utils.TouchImageViewTest.touch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.effect.EditorState;
import app.touch.ClickCounter;
import traditional.couple.suit.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {
    private PhotoEditActivity activity;

    /**
     * The photo is set before the activity is built, and the looper is idled so posted setup work
     * ends before the seek bars are zeroed.
     */
    @Before
    public void open() {
        // Stripes 10 px wide: sharp they are pure black or white, blurred grey.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                // x / 10 % 2 alternates every 10 columns: x = 0..9 gives 0 (black), 10..19 gives 1
                // (white), and x = 169 gives 16, so the probe column used below sits at the right
                // edge of the black stripe 160..169.
                photo.setPixel(x, y, x / 10 % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        EditorState.background = photo;
        activity = Robolectric.buildActivity(PhotoEditActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Strokes land right under the finger, 20 screen px wide.
        ((SeekBar) activity.findViewById(R.id.offsetSeekBar)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.widthSeekBar)).setProgress(0);
    }

    /**
     * Down one pixel left of x, two moves, then up one pixel right, so each call makes a short
     * horizontal stroke centred on (x, y); the undo tests count each call as one history step.
     */
    private void stroke(int x, int y) {
        touch(activity.drawingView, MotionEvent.ACTION_DOWN, x - 1, y);
        touch(activity.drawingView, MotionEvent.ACTION_MOVE, x, y);
        touch(activity.drawingView, MotionEvent.ACTION_MOVE, x + 1, y);
        touch(activity.drawingView, MotionEvent.ACTION_UP, x + 1, y);
    }

    /**
     * Idling after the click lets any work the handler posted to the main looper run before the
     * caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pure black (red 0) and pure white (red 255) fall outside the range, while a grey mix such as
     * red 128 falls inside it.
     */
    private boolean blurredOnScreen(int x, int y) {
        int c = shot(activity.editorLayout).getPixel(x, y);
        return Color.red(c) > 20 && Color.red(c) < 235;
    }

    @Test
    public void manualShowsTheBlurWhereRubbedAndOriginalAndRestoreBringThePhotoBack() {
        // After the stroke, the composed layout pixel must equal the blur layer's pixel, and a
        // point 20 px lower, outside the 10 px brush radius, must stay sharp.
        click(R.id.manual);
        stroke(169, 120);
        assertTrue(blurredOnScreen(169, 120));
        assertEquals(shot(activity.blurView).getPixel(169, 120), shot(activity.editorLayout).getPixel(169, 120));
        assertFalse(blurredOnScreen(169, 140));

        // Repair over the same spot, then back in manual, the spot reads sharp again.
        click(R.id.repair);
        stroke(169, 120);
        click(R.id.manual);
        assertFalse(blurredOnScreen(169, 120));

        stroke(169, 120);
        // Restore asks for confirmation; after yes, the spot is sharp and undo reports an empty
        // history.
        click(R.id.restore);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(blurredOnScreen(169, 120));
        click(R.id.btnundo);
        assertEquals("can't undo more", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zoomPansBothLayersAndTheBrushThenRubsThePixelUnderTheFinger() {
        // Both views must report the same transform and exactly the same zoom, and the zoom must
        // be twice the fit scale within 1e-3.
        click(R.id.zoom);
        pinchAndDrag(activity.drawingView, 160, 120, 40, -30);
        float zoom = activity.drawingView.getCurrentZoom();
        assertEquals(2 * activity.drawingView.fitScale, zoom, 1e-3f);
        assertEquals(activity.drawingView.getTransForm(), activity.blurView.getTransForm());
        assertEquals(zoom, activity.blurView.getCurrentZoom(), 0f);

        // The hole is centred under the finger, give or take the bitmap pixel the code truncates
        // to, and keeps the brush's 20 screen px.
        click(R.id.manual);
        stroke(144, 131);
        Bitmap sharp = shot(activity.drawingView);
        // Averages the coordinates of see-through pixels in the 80 x 80 window from (104, 91) to
        // (183, 170), centred on the stroke.
        float sx = 0, sy = 0, n = 0;
        for (int x = 104; x < 184; x++) {
            for (int y = 91; y < 171; y++) {
                if (Color.alpha(sharp.getPixel(x, y)) < 128) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        // At zoom z, truncating to one bitmap pixel can move the hole by up to z screen pixels, so
        // the centroid may be off by z + 1.
        assertEquals(144, sx / n, zoom + 1);
        assertEquals(131, sy / n, zoom + 1);
        // A disc of radius 10 screen px covers about 3.14 x 100 = 314 pixels, and the count must
        // be within 60 of that.
        assertEquals(Math.PI * 10 * 10, n, 60);
    }

    @Test
    public void undoAndRedoStepThroughTheLastTenStrokes() {
        // Strokes at x = 21, 45, ..., 285 are 24 px apart; each reaches about 11 px either side,
        // so no two overlap.
        for (int i = 0; i < 12; i++) {
            stroke(21 + 24 * i, 120);
        }
        // Ten undos succeed, and the eleventh only shows the toast.
        for (int i = 0; i < 11; i++) {
            click(R.id.btnundo);
        }
        assertEquals("can't undo more", ShadowToast.getTextOfLatestToast());
        // The two oldest strokes left the history for the picture itself; the ten others are undone.
        Bitmap sharp = shot(activity.drawingView);
        for (int i = 0; i < 12; i++) {
            // Strokes 0 and 1 stay rubbed through (alpha 0); strokes 2 to 11 are undone back to
            // alpha 255.
            assertEquals("stroke " + i, i < 2 ? 0 : 255, Color.alpha(sharp.getPixel(21 + 24 * i, 120)));
        }
        for (int i = 0; i < 11; i++) {
            // Ten redos bring every undone stroke back, and the eleventh toasts that nothing is
            // left.
            click(R.id.btnredo);
        }
        assertEquals("can't redo more", ShadowToast.getTextOfLatestToast());
        sharp = shot(activity.drawingView);
        for (int i = 0; i < 12; i++) {
            assertEquals("stroke " + i, 0, Color.alpha(sharp.getPixel(21 + 24 * i, 120)));
        }
    }

    @Test
    public void leavingRepairWithNoStrokeInHistoryTakesTheGreenTintAway() {
        // The two oldest of twelve strokes go into the picture itself; the ten others are undone.
        for (int i = 0; i < 12; i++) {
            stroke(21 + 24 * i, 120);
        }
        // Ten undos empty the history, while the two oldest strokes stay in the picture at x = 21
        // and x = 45.
        for (int i = 0; i < 10; i++) {
            click(R.id.btnundo);
        }
        click(R.id.repair);
        // In repair the spot at x = 21 draws fully opaque, and after returning to manual it is
        // transparent again.
        assertEquals(255, Color.alpha(shot(activity.drawingView).getPixel(21, 120)));
        click(R.id.manual);
        assertEquals(0, Color.alpha(shot(activity.drawingView).getPixel(21, 120)));
    }

    @Test
    public void saveWritesThePictureAndOpensSaveAndShare() throws Exception {
        // Mounted external storage lets the save write under DCIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        stroke(169, 120);
        click(R.id.savebtn);
        Intent next = null;
        // Polls up to 200 times at 20 ms while idling the looper, because the next screen starts
        // only once the save has finished.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        File saved = ClickCounter.savedFile;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/" + activity.getString(R.string.app_name)), saved.getParentFile());
        // The name is manualblur_4_, then 14 digits, then .png, and the file's bytes must decode
        // to a bitmap.
        assertTrue(saved.getName().matches("manualblur_4_\\d{14}\\.png"));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }
}
