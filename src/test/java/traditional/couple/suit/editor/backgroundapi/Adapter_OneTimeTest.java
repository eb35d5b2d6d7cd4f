/*
 * Hosts Adapter_OneTime in a bare AppCompatActivity, with a list of one image item followed by a
 * null. The null row must show a FrameLayout whose first child is a ProgressBar. Tapping the image
 * row must download the full image from the stub server into AppState.backgroundBitmap and fire
 * the callback exactly once. The result is compared with the Nature stub file bg3.png by size and
 * by one pixel.
 */
package traditional.couple.suit.editor.backgroundapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.core.shared.base.editor.AppState;
import stubserver.LocalServer;
import traditional.couple.suit.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Adapter_OneTimeTest {

    @Test
    public void tappingAThumbDownloadsTheFullImageAsTheBackgroundAndTellsTheEditorWhileANullItemShowsASpinner() throws Exception {
        LocalServer.start();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, since AppCompat views need an AppCompat theme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();

        Model_BG.page_data.data_img item = new Model_BG.page_data.data_img();
        item.thumb = item.img = "https://backgrounds.example/images/1/bg3.png";
        ArrayList<Model_BG.page_data.data_img> list = new ArrayList<>();
        list.add(item);
        list.add(null);
        // A one-element array lets the callback lambda count calls through an effectively final
        // reference.
        int[] told = {0};
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(new Adapter_OneTime(activity, list, () -> told[0]++, "Nature"));
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(2, grid.getChildCount());
        assertTrue(((FrameLayout) grid.getChildAt(1)).getChildAt(0) instanceof ProgressBar);

        // Cleared first so the later checks see only the bitmap set by this tap.
        AppState.backgroundBitmap = null;
        grid.getChildAt(0).performClick();
        // Idles in 50 ms steps until the callback fires or 10 s pass.
        for (long end = System.currentTimeMillis() + 10_000; told[0] == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(1, told[0]);
        Bitmap served = BitmapFactory.decodeStream(new FileInputStream("stubs/server-data/backgrounds/1_Nature/bg3.png"));
        Bitmap background = AppState.backgroundBitmap;
        assertEquals(served.getWidth(), background.getWidth());
        assertEquals(served.getHeight(), background.getHeight());
        // Equal size and equal colour at (45, 80) show that the full image was downloaded, not the
        // thumbnail.
        assertEquals(served.getPixel(45, 80), background.getPixel(45, 80));
    }
}
