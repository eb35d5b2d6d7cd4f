/*
 * Checks that FrameAdapter, bound to a five-column grid of sticker files, decodes the tapped file
 * into AppState.stickerBitmap and calls the callback once. It also checks that tapping a file that
 * does not decode leaves the callback uncalled. The sticker files are copied from
 * stubs/server-data/stickers/hearts into the app's files directory.
 */
package n.a.a.a.j.w0.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.core.shared.base.editor.AppState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameAdapterTest {

    @Test
    public void tappingAStickerHandsItsBitmapToTheOpenEditor() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"sticker1.png", "sticker3.png"}) {
            File file = new File(activity.getFilesDir(), name);
            // The relative source path resolves against the test's working directory; Files.copy
            // without REPLACE_EXISTING throws if the target already exists.
            Files.copy(Paths.get("stubs/server-data/stickers/hearts", name), file.toPath());
            paths.add(file.getAbsolutePath());
        }
        // A one-element array, so the lambda can count the callback calls.
        int[] told = {0};
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 5));
        grid.setAdapter(new FrameAdapter(activity, () -> told[0]++, paths));
        activity.setContentView(grid);
        // Advancing the looper lets the RecyclerView create and lay out its children, so
        // getChildAt can find them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Child 1 is the cell for sticker3.png, the second path.
        grid.getChildAt(1).performClick();

        assertEquals(1, told[0]);
        Bitmap chosen = BitmapFactory.decodeStream(new FileInputStream(paths.get(1)));
        // The width and two pixels, at the centre (32, 32) and near the corner (2, 2), are
        // compared against a fresh decode, which checks content rather than identity.
        assertEquals(chosen.getWidth(), AppState.stickerBitmap.getWidth());
        assertEquals(chosen.getPixel(32, 32), AppState.stickerBitmap.getPixel(32, 32));
        assertEquals(chosen.getPixel(2, 2), AppState.stickerBitmap.getPixel(2, 2));

        File broken = new File(activity.getFilesDir(), "broken.png");
        // Three bytes that are no image, so BitmapFactory cannot decode them.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        paths.add(broken.getAbsolutePath());
        // The new path is added at position 2 and the grid is told of the insert so a third cell
        // appears.
        grid.getAdapter().notifyItemInserted(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        grid.getChildAt(2).performClick();
        // The count stays at 1: the broken file does not reach the callback.
        assertEquals(1, told[0]);
    }
}
