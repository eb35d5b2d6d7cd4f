package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.editor.filter.ReflectEffect;
import app.effect.EditorState;
import app.touch.ClickCounter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import traditional.couple.suit.editor.R;

/**
 * Effects: a filter and an overlay are applied to the original photo (up to the GPU call, which
 * the host can't run), None shows the original, and Next saves the image cropped to the photo and
 * opens Save & Share with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    @Test
    public void filterAndOverlayApplyToTheOriginalAndNextSavesTheCroppedImage() throws Exception {
        RecordingGPUImage.reportOpenGlEs2();
        // A 200 x 100 red photo, so the saved image is expected at a 2.0 aspect ratio with red
        // corners.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        EditorState.background = photo;
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        RecordingGPUImage gpu = new RecordingGPUImage(activity);
        // The recorder replaces the processor after setup, so every effect tapped afterwards goes
        // through it.
        activity.effectProcessor = gpu;
        shadowOf(Looper.getMainLooper()).idle();
        ImageView display = activity.findViewById(R.id.displayimage);

        RecyclerView strip = activity.findViewById(R.id.recyclerViewFilter);
        // The filter strip is expected to hold 21 entries; the looper idle above lets it lay out
        // so view holders exist.
        assertEquals(21, strip.getAdapter().getItemCount());
        // Position 2 is expected to be ReflectEffect, which the next assertion checks.
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thumbnail).performClick();
        assertTrue(gpu.filter instanceof ReflectEffect);
        // The filter is applied to the original photo, not to a previous result.
        assertSame(photo, gpu.input);
        assertSame(gpu.result, ((BitmapDrawable) display.getDrawable()).getBitmap());

        activity.findViewById(R.id.overlay).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay2).getVisibility());
        // Clearing the recorded input proves the overlay tap below runs the filter again on the
        // original.
        gpu.input = null;
        activity.findViewById(R.id.bokh21).performClick();
        Bitmap bokh21 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bokh21);
        // The overlay becomes a screen-blend filter whose bitmap matches bokh21 pixel for pixel.
        assertTrue(((GPUImageScreenBlendFilter) gpu.filter).getBitmap().sameAs(bokh21));
        assertSame(photo, gpu.input);
        activity.findViewById(R.id.none).performClick();
        // None puts the original bitmap back on the display without filtering.
        assertSame(photo, ((BitmapDrawable) display.getDrawable()).getBitmap());

        activity.findViewById(R.id.next).performClick();
        Intent next = null;
        // Saving finishes off the main thread, so this polls up to 200 times at 50 ms, about 10 s,
        // idling the main looper each round so the posted completion can start the next screen.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + activity.getString(R.string.app_name));
        // The file goes into DCIM under the app's name on external storage.
        assertEquals(dir, ClickCounter.savedFile.getParentFile());
        // The file name is suit_1_, thirteen digits and .jpg.
        assertTrue(ClickCounter.savedFile.getName().matches("suit_1_\\d{13}\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(ClickCounter.savedFile.getPath());
        assertEquals(saved.getWidth(), EditorState.background.getWidth());
        // Width over height stays near 2.0, as for the 200 x 100 photo, so the save is cropped to
        // the photo rather than the whole display.
        assertEquals(2.0, saved.getWidth() / (double) saved.getHeight(), 0.05);
        for (int corner : new int[]{saved.getPixel(0, 0), saved.getPixel(saved.getWidth() - 1, saved.getHeight() - 1)}) {
            // Both corners must still be near pure red, with room for JPEG error, so no non-photo
            // margin survives the crop.
            assertTrue(Integer.toHexString(corner), Color.red(corner) > 230 && Color.green(corner) < 25);
        }
        // The success toast's text, including its lack of a space before Folder, must match
        // exactly.
        assertEquals("Your Image is stored in " + activity.getString(R.string.app_name) + "Folder", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveThatWritesNothingSaysSoAndOpensNoShareScreen() throws Exception {
        // The failure path lives in a static, package-visible helper so other screens with a Next
        // button can reuse it.
        nextFailsToSave(EditActivity.class);
    }

    /** Opens the screen on a photo, puts a file where its DCIM folder goes and taps Next. */
    static void nextFailsToSave(Class<? extends Activity> screen) throws Exception {
        RecordingGPUImage.reportOpenGlEs2();
        // The image only needs to exist; the save is expected to fail before writing anything.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        EditorState.background = photo;
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A file stands where the app's DCIM folder goes, so the picture can't be written.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + activity.getString(R.string.app_name));
        folder.getParentFile().mkdirs();
        // createNewFile returning true shows the path was free, so a plain file, not a folder, now
        // sits where the picture would go.
        assertTrue(folder.createNewFile());
        activity.findViewById(R.id.next).performClick();
        // Polls up to about 10 s for the toast that the background save posts.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // A failed save must start no further screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
