/*
 * Checks that BitmapOrientation.rotateIfRequired reads a JPEG's EXIF orientation and turns the
 * decoded bitmap to match. The photo helper writes a 40 x 20 JPEG through FakeMediaStore, with the
 * left half red and the right half blue, and stamps the orientation into its EXIF. The decode
 * helper reads the file back, and red tells which half a pixel came from. The tests check the size
 * and where the red half lands after a quarter turn each way, a half turn and no turn, and that a
 * missing file throws.
 */
package coupleapp.editor.core.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import lib.photo.editor.core.picker.fragment.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapOrientationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A 40 x 20 JPEG, left half red and right half blue, with the given EXIF orientation. */
    private String photo(String name, int orientation) throws Exception {
        // putPhoto inserts its row through the ContentResolver, so the fake provider has to be
        // registered first.
        FakeMediaStore.install();
        String path = FakeMediaStore.putPhoto(app, app.getCacheDir(), name, "image/jpeg", 1, 40, 20);
        // Zero writes no tag at all, so the file carries no orientation, which is the case the
        // no-turn test relies on.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // saveAttributes rewrites the file on disk; without it the new tag would stay only in
            // this ExifInterface object.
            exif.saveAttributes();
        }
        return path;
    }

    /** As CropPhotoActivity.loadBitmap does (decodeFile needs java.io opened to Robolectric). */
    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Thresholds rather than an exact Color.RED, because JPEG compression shifts the stored
     * colours slightly.
     */
    private static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void aQuarterTurnInExifTurnsTheBitmapThatWay() throws Exception {
        String path = photo("cw.jpg", ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap upright = BitmapOrientation.rotateIfRequired(path, decode(path));
        // A quarter turn swaps the sides, so 40 x 20 becomes 20 x 40.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        // Clockwise: the red left half comes to the top.
        assertEquals(true, red(upright.getPixel(10, 5)));
        // (10, 35) lies in the bottom half, which must hold the blue pixels after a clockwise
        // turn.
        assertEquals(false, red(upright.getPixel(10, 35)));

        path = photo("ccw.jpg", ExifInterface.ORIENTATION_ROTATE_270);
        upright = BitmapOrientation.rotateIfRequired(path, decode(path));
        // Counter-clockwise puts red at the bottom instead: (10, 5) is blue and (10, 35) is red.
        assertEquals(false, red(upright.getPixel(10, 5)));
        assertEquals(true, red(upright.getPixel(10, 35)));

        path = photo("down.jpg", ExifInterface.ORIENTATION_ROTATE_180);
        upright = BitmapOrientation.rotateIfRequired(path, decode(path));
        // A half turn keeps 40 x 20 but swaps left and right, so red is now at x = 35.
        assertEquals(40, upright.getWidth());
        assertEquals(true, red(upright.getPixel(35, 10)));
    }

    @Test
    public void noTurnGivesTheSameBitmapAndAMissingFileThrows() throws Exception {
        String path = photo("plain.jpg", 0);
        Bitmap bitmap = decode(path);
        // With no turn needed, the very same bitmap object comes back, not a copy.
        assertSame(bitmap, BitmapOrientation.rotateIfRequired(path, bitmap));

        // gone.jpg is never created, so reading its orientation fails with FileNotFoundException
        // instead of returning the bitmap unchanged.
        assertThrows(FileNotFoundException.class,
                () -> BitmapOrientation.rotateIfRequired(new File(app.getCacheDir(), "gone.jpg").getPath(), bitmap));
    }
}
