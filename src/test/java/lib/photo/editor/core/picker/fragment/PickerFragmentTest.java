/*
 * Runs PickerFragment inside a bare FragmentActivity over rows put into FakeMediaStore, and reads
 * the grid's adapter directly. showGrid builds a fragment with a GIF flag and a column count and
 * returns its RecyclerView. paths lists the adapter's photos in the order the adapter holds them.
 * The tests check ordering by date added, GIF filtering, the span count, an empty store, and what
 * the select listener receives after a tap.
 */
package lib.photo.editor.core.picker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import lib.photo.editor.core.picker.PhotoViewHolder;

import traditional.couple.suit.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private RecyclerView showGrid(boolean showGif, int columns) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Only the second and fourth arguments vary in these tests; the others stay fixed.
        PickerFragment fragment = PickerFragment.newInstance(false, showGif, false, columns, 1, null);
        // commitNow attaches the fragment at once, and idling the looper then runs any posted work
        // before the grid is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "tag").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.rv_photos);
    }

    private static List<String> paths(RecyclerView grid) {
        List<String> paths = new ArrayList<>();
        // This reads the adapter's photos field, not the laid-out views, so the order is the one
        // the adapter holds.
        for (lib.photo.editor.core.picker.model.PickerPhoto photo : ((PickerFragment.PhotoGridAdapter) grid.getAdapter()).photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    @Test
    public void photosInMediaStoreShowNewestFirstWithoutGifsAndATapHandsThePhotoOn() throws Exception {
        FakeMediaStore.install();
        // Dates are 100, 300 and 200, so the GIF is the newest; with GIFs hidden the expected
        // order is recent (200), then old (100).
        String old = FakeMediaStore.putPhoto(app, app.getCacheDir(), "old.jpg", "image/jpeg", 100, 8, 8);
        FakeMediaStore.putPhoto(app, app.getCacheDir(), "anim.gif", "image/gif", 300, 8, 8);
        String recent = FakeMediaStore.putPhoto(app, app.getCacheDir(), "recent.png", "image/png", 200, 8, 8);

        RecyclerView grid = showGrid(false, 4);

        assertEquals(Arrays.asList(recent, old), paths(grid));
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Position 1 holds old.jpg in this order.
        PhotoViewHolder cell = (PhotoViewHolder) grid.findViewHolderForAdapterPosition(1);
        assertNull(cell.removeView);

        List<Object> handed = new ArrayList<>();
        ((PickerFragment.PhotoGridAdapter) grid.getAdapter()).setOnPhotoSelectListener(
                (position, photo, index) -> handed.addAll(Arrays.asList(position, photo.getPath(), index)));
        cell.itemView.performClick();
        // The listener receives position 1, the path of old.jpg, and 1 as the index.
        assertEquals(Arrays.asList(1, old, 1), handed);
    }

    @Test
    public void gifsShowWhenAskedForAndAnEmptyMediaStoreGivesAnEmptyGrid() throws Exception {
        FakeMediaStore.install();
        // With no rows in the store, the adapter has zero items.
        assertEquals(0, showGrid(true, 3).getAdapter().getItemCount());

        String gif = FakeMediaStore.putPhoto(app, app.getCacheDir(), "anim.gif", "image/gif", 300, 8, 8);
        // A second showGrid builds a new fragment, which queries again and now finds the GIF; with
        // showGif true it is the only entry.
        assertEquals(Arrays.asList(gif), paths(showGrid(true, 3)));
    }
}
