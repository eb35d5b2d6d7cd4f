/*
 * Checks the mirror editor on a photo made of coloured 10 px blocks, so any flip or shift changes
 * the pixels. Before each test it reports a GL ES 2.0 device, puts the photo in EditorState and
 * opens the screen. The tests pick rows in the mirror, frame and filter strips and render the
 * capture layout, then check its symmetry. They also check tab visibility, the saved file and what
 * happens when saving fails.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static traditional.couple.suit.editor.utils.TouchImageViewTest.assertMirrored;
import static traditional.couple.suit.editor.utils.TouchImageViewTest.pinchAndDrag;
import static traditional.couple.suit.editor.utils.TouchImageViewTest.shot;
import static traditional.couple.suit.editor.utils.TouchImageViewTest.touch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.effect.EditorState;
import app.effect.EffectFactory;
import app.touch.ClickCounter;
import traditional.couple.suit.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorEffectActivityTest {
    private MirrorEffectActivity activity;

    @Before
    public void open() {
        // reqGlEsVersion holds the major version in its high 16 bits, so 0x20000 reports GL ES
        // 2.0, which the screen needs to use its GPU view.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // 10 px blocks, each of its own colour, so any flip shows.
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                // A pixel takes its colour from its block: red is 20 per block across, green 25
                // per block down, blue alternates in a checkerboard; for example, pixel (35,47) is
                // in block (3,4), giving red 60, green 100 and blue 255.
                photo.setPixel(x, y, Color.rgb(x / 10 * 20, y / 10 * 25, (x / 10 + y / 10) % 2 * 255));
            }
        }
        EditorState.background = photo;
        activity = Robolectric.buildActivity(MirrorEffectActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a strip the way its adapter listens: the mirror row's border, the filter's thumbnail. */
    private void pick(int strip, int position) {
        RecyclerView list = activity.findViewById(strip);
        // Scrolling first makes sure the row has a bound view holder; otherwise
        // findViewHolderForAdapterPosition would return null for rows off screen.
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The mirror strip listens on each row's border view and the filter strip on its
        // thumbnail, so the click must go to that child, not to the row.
        row.findViewById(strip == R.id.recyclerViewMirror ? R.id.border : R.id.thumbnail).performClick();
        idle();
    }

    private void assertSymmetric(boolean flipX, boolean flipY) {
        // The capture is compared against itself, so a picture passes when it matches its own
        // mirror image along the asked axes.
        Bitmap picture = shot(activity.captureLayout);
        assertMirrored(picture, picture, flipX, flipY);
    }

    @Test
    public void mirrorLayoutsShowThePhotoFlippedAndItsPartsMoveTogether() {
        // The capture area is square, and there are 17 mirror layouts.
        assertEquals(activity.captureLayout.getWidth(), activity.captureLayout.getHeight());
        assertEquals(17, ((RecyclerView) activity.findViewById(R.id.recyclerViewMirror)).getAdapter().getItemCount());
        // Row 1 must be symmetric across the vertical axis only, row 3 across the horizontal axis
        // only, and row 5 across both.
        pick(R.id.recyclerViewMirror, 1);
        assertSymmetric(true, false);
        // Zoom and drag the left half: the right half follows, mirrored.
        pinchAndDrag(activity.mainImageView, 70, 100, 15, -10);
        // The pinch must zoom past the fitted scale, and the picture must stay symmetric after the
        // drag, so the mirrored halves move together.
        assertTrue(activity.mainImageView.getCurrentZoom() > activity.mainImageView.fitScale);
        assertSymmetric(true, false);

        pick(R.id.recyclerViewMirror, 3);
        assertSymmetric(false, true);
        pick(R.id.recyclerViewMirror, 5);
        // The four-view grid stays after the Frame tab and back on the Mirror tab.
        activity.findViewById(R.id.mirrorframeimage).performClick();
        activity.findViewById(R.id.mirroreffectimg).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayout1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainFrameLayout).getVisibility());
        assertSymmetric(true, true);
        // Row 0 shows the single frame layout again and hides the overlay.
        pick(R.id.recyclerViewMirror, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainFrameLayout).getVisibility());
        assertEquals(View.GONE, activity.overlayImageView.getVisibility());
    }

    @Test
    public void framesLieOverThePictureAndFiltersGoToTheGpuView() {
        pick(R.id.recyclerViewMirror, 1);
        activity.findViewById(R.id.mirrorframeimage).performClick();
        idle();
        RecyclerView frames = activity.findViewById(R.id.recyclerlayMirrorFrame);
        View row = frames.findViewHolderForAdapterPosition(1).itemView;
        // Frame rows respond to raw touch events on the list, so row 1 is tapped by sending a DOWN
        // and then an UP 10 px inside its corner.
        touch(frames, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10);
        touch(frames, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 10);
        idle();
        Bitmap picture = shot(activity.captureLayout);
        // The frame drawable's colour at (2,100) must show at the left edge, halfway down the
        // capture.
        int frameColour = ((BitmapDrawable) activity.getDrawable(R.drawable.border_38)).getBitmap().getPixel(2, 100);
        assertEquals(frameColour, picture.getPixel(2, picture.getHeight() / 2));
        assertMirrored(picture, picture, true, false);

        // GPUImage can't render on this host: the filter is followed up to the GPU view.
        activity.findViewById(R.id.mirrorfilter).performClick();
        idle();
        pick(R.id.rerViwMFilter, 3);
        // The filter is checked by its class alone, against a fresh instance built for the same
        // index.
        assertSame(EffectFactory.createEffect(3, activity).getClass(), activity.gpuImageView.getFilter().getClass());
    }

    @Test
    public void saveWritesTheMirrorAndOpensSaveAndShare() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pick(R.id.recyclerViewMirror, 1);
        activity.findViewById(R.id.savebtn).performClick();
        Intent next = null;
        // Saving runs off the main thread, so the test polls for up to about four seconds for the
        // next screen.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        // The file name is mirror_6_ followed by 14 digits and .png, and the file must not be
        // empty.
        assertTrue(ClickCounter.savedFile.getName().matches("mirror_6_\\d{14}\\.png"));
        assertTrue(ClickCounter.savedFile.length() > 0);
        // After the save, EditorState.background holds the captured picture at capture width and
        // still mirrored.
        assertEquals(activity.captureLayout.getWidth(), EditorState.background.getWidth());
        assertMirrored(EditorState.background, EditorState.background, true, false);
    }

    @Test
    public void aSaveThatWritesNothingSaysSoAndStaysOnTheScreen() throws Exception {
        // First no storage is mounted, then a file stands where the app's DCIM folder goes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        for (int attempt = 0; attempt < 2; attempt++) {
            if (attempt == 1) {
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
                File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + activity.getString(R.string.app_name));
                folder.getParentFile().mkdirs();
                assertTrue(folder.createNewFile());
            }
            // Each attempt clears the last toast so its own failure message is the one read.
            ShadowToast.reset();
            activity.findViewById(R.id.savebtn).performClick();
            for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
            // A failed save starts nothing, so the screen stays open.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
