/*
 * Builds a two-piece PuzzleView at 400 x 300 with a green background and padding, then adds a red
 * and a blue photo and a yellow sticker. CollageExporter.render must scale the collage to 1920
 * wide with the pieces but without the sticker, while createOverlayBitmap gives the sticker alone
 * on a transparent layer. save then writes a JPEG into the app's DCIM folder and records it in
 * ClickCounter.savedFile.
 */
package photo.editor.app.core.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import app.touch.ClickCounter;
import sticker.drawable.DrawableSticker;
import traditional.couple.suit.editor.new_collage.puzzle.PuzzleView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageExporterTest {

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void rendersTheCollageAtFullSizeWithoutStickersAndSavesItAsAlbumFive() {
        PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication());
        // The first layout offered for two pieces.
        view.setPuzzleLayout(PuzzleLayouts.forPieceCount(2).get(0));
        // Measuring and laying out first gives the view its 400 x 300 size before padding and
        // pieces are set.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        view.setPiecePadding(10);
        view.setBackgroundColor(Color.GREEN);
        view.addPieces(Arrays.asList(solid(Color.RED), solid(Color.BLUE)));
        view.addSticker(new DrawableSticker(new BitmapDrawable(view.getResources(), solid(Color.YELLOW))));

        // The scale is 1920 / 400 = 4.8, so the height is 300 x 4.8 = 1440.
        Bitmap collage = CollageExporter.render(view, 1920);
        assertEquals(1920, collage.getWidth());
        assertEquals(1440, collage.getHeight());
        // The 10 px padding becomes about 48 px at scale 4.8, so (10, 10) falls on the green
        // background.
        assertEquals(Color.GREEN, collage.getPixel(10, 10));
        // At mid height (720), x = 300 lies in the left piece (red) and x = 1620 in the right
        // piece (blue).
        assertEquals(Color.RED, collage.getPixel(300, 720));
        assertEquals(Color.BLUE, collage.getPixel(1620, 720));
        // (900, 720) maps to about (187, 150) in the view, where the overlay shows yellow, yet the
        // render has no yellow there.
        assertNotEquals(Color.YELLOW, collage.getPixel(900, 720));
        // The stickers come separately, on a transparent layer the size of the view.
        Bitmap overlay = view.createOverlayBitmap();
        assertEquals(Color.YELLOW, overlay.getPixel(190, 150));
        // A corner outside the sticker is fully transparent in the overlay.
        assertEquals(Color.TRANSPARENT, overlay.getPixel(5, 5));

        File saved = CollageExporter.save(collage, RuntimeEnvironment.getApplication());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Couple Suit Editor"), saved.getParentFile());
        // The name has to match collage_5_ followed by digits and .jpg.
        assertTrue(saved.getName(), saved.getName().matches("collage_5_\\d+\\.jpg"));
        assertEquals(saved, ClickCounter.savedFile);
        // Decoding the saved file gives back the full 1920 width.
        assertEquals(1920, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
