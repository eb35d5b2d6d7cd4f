/*
 * Checks the crop screen on a 40 x 20 JPEG whose EXIF orientation asks for a quarter turn: it must
 * open upright, rotate, crop square, and on Next store the crop and open the screen chosen by
 * ClickCounter.mode. Before each test the photo is written into the fake media store and its
 * orientation tag added. openCrop sets the static mode before building the activity, and
 * nextScreen builds a fresh activity for each mode. Mode 7 is the one case that starts a screen
 * for a result and then passes RESULT_OK back to its own caller.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.effect.EditorState;
import app.touch.ClickCounter;
import lib.photo.editor.core.picker.fragment.FakeMediaStore;

import traditional.couple.suit.editor.R;

/** Crop: the picked photo opens upright, is cropped free or square, turned, and handed to the tool. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropPhotoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * File path of the photo written in putPhotoInMediaStore, passed to the crop screen as
     * SELECTED_PHOTOS.
     */
    private String sideways;

    /** A 40 x 20 photo whose EXIF says to turn it a quarter clockwise, so upright it is 20 x 40. */
    @Before
    public void putPhotoInMediaStore() throws Exception {
        // The fake store is installed before any photo is put into it.
        FakeMediaStore.install();
        sideways = FakeMediaStore.putPhoto(app, app.getCacheDir(), "side.jpg", "image/jpeg", 1, 40, 20);
        ExifInterface exif = new ExifInterface(sideways);
        // The orientation tag is written after the file exists, and saveAttributes rewrites the
        // file with it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    private CropPhotoActivity openCrop(int mode) {
        // The mode is static and read by the activity, so it must be set before the activity is
        // built.
        ClickCounter.mode = mode;
        Intent intent = new Intent(app, CropPhotoActivity.class).putExtra("SELECTED_PHOTOS", sideways);
        return Robolectric.buildActivity(CropPhotoActivity.class, intent).setup().get();
    }

    private static void assertSize(int w, int h, Bitmap bitmap) {
        // Comparing "w x h" strings makes a failure show both sizes at once.
        assertEquals(w + " x " + h, bitmap.getWidth() + " x " + bitmap.getHeight());
    }

    @Test
    public void thePhotoOpensUprightTurnsIsCutSquareAndGoesToTheHairStyleTool() {
        CropPhotoActivity crop = openCrop(1);
        // Stored as 40 x 20, but after the EXIF quarter turn the crop reports 20 x 40.
        assertSize(20, 40, crop.cropView.getCroppedImage());

        crop.findViewById(R.id.rotate_img).performClick();
        // The looper's clock moves on 300 ms so any work the rotate posts with a delay has run
        // before the crop is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A further quarter turn swaps the sides back to 40 x 20.
        assertSize(40, 20, crop.cropView.getCroppedImage());

        crop.findViewById(R.id.square_img).performClick();
        assertEquals(R.drawable.square_press,
                shadowOf(((ImageView) crop.findViewById(R.id.square_img)).getDrawable()).getCreatedFromResId());
        // A square crop of 40 x 20 is limited by the shorter side, giving 20 x 20, and the button
        // shows its pressed drawable.
        assertSize(20, 20, crop.cropView.getCroppedImage());

        crop.findViewById(R.id.nextbtn).performClick();
        // The square crop is stored in EditorState.background for the next screen.
        assertSize(20, 20, EditorState.background);
        assertEquals(SetBeardoActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    private String nextScreen(int mode) {
        CropPhotoActivity crop = openCrop(mode);
        crop.findViewById(R.id.nextbtn).performClick();
        return shadowOf(crop).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void nextOpensTheToolOfTheModeAndTheEraserReportsBackThroughTheCrop() {
        // Mode 1 led to SetBeardoActivity above; modes 2, 4 and 5 each open their own editor.
        assertEquals(PhotoEditActivity.class.getName(), nextScreen(2));
        assertEquals(MirrorEffectActivity.class.getName(), nextScreen(4));
        assertEquals(EditActivity.class.getName(), nextScreen(5));

        CropPhotoActivity crop = openCrop(7);
        crop.findViewById(R.id.nextbtn).performClick();
        ShadowActivity.IntentForResult eraser = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(EraserActivity.class.getName(), eraser.intent.getComponent().getClassName());
        // The eraser is started for a result with request code 235, unlike the other modes, which
        // start plainly.
        assertEquals(235, eraser.requestCode);
        shadowOf(crop).receiveResult(eraser.intent, Activity.RESULT_OK, null);
        // The crop screen forwards the eraser's RESULT_OK to its caller and finishes, completing
        // the editor's picker, crop and eraser chain.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }
}
