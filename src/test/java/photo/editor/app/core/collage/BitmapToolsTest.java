/*
 * Checks BitmapTools' named filters on a solid colour and its blur across a hard black-to-white
 * edge.
 */
package photo.editor.app.core.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapToolsTest {

    @Test
    public void filtersRecolourAsNamedAndTheBlurSoftensOnlyNearEdges() {
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 40, 40));
        // Mono has to give a grey, with all three channels equal.
        int mono = BitmapTools.applyFilter(red, "Mono").getPixel(5, 5);
        assertEquals(Color.red(mono), Color.green(mono));
        assertEquals(Color.green(mono), Color.blue(mono));
        assertEquals(red.getPixel(5, 5), BitmapTools.applyFilter(red, "Original").getPixel(5, 5));
        // Invert takes each channel from 255: (200, 40, 40) becomes (55, 215, 215).
        assertEquals(Color.rgb(55, 215, 215), BitmapTools.applyFilter(red, "Invert").getPixel(5, 5));
        // createFilterPreviews gives one preview per name in filterNames.
        assertEquals(BitmapTools.filterNames.length, BitmapTools.createFilterPreviews(red).size());

        // Black left half, white right half.
        Bitmap edge = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 10; y++) {
                edge.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        // With radius 2 and the edge at x = 20, pixels far from it, at x = 2 and x = 37, stay pure
        // black and pure white.
        Bitmap blurred = BitmapTools.blur(edge, 2f);
        assertEquals(Color.BLACK, blurred.getPixel(2, 5));
        assertEquals(Color.WHITE, blurred.getPixel(37, 5));
        int middle = Color.red(blurred.getPixel(20, 5));
        // At the edge the value is mixed, between 60 and 200; the message shows the actual value
        // if it is not.
        assertTrue(String.valueOf(middle), middle > 60 && middle < 200);
        // Alpha stays 255, so an opaque picture remains opaque after blurring.
        assertEquals(255, Color.alpha(blurred.getPixel(20, 5)));
    }
}
