/*
 * Runs the photo picker under Robolectric on a fake MediaStore holding three photos, opened the
 * way the editing tools open it. Each test sets the static ClickCounter.mode and a max count, taps
 * cells in the photo grid or the X on the selected strip, then presses Select. Outcomes are read
 * from the toast, the next activity the picker started with its extras, or the picker's result and
 * finishing state. The grid lists the photos newest first, so adapter position 0 is newest and
 * position 2 is oldest.
 */
package traditional.couple.suit.editor.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.touch.ClickCounter;
import lib.editor.common.core.launcher.ToolLauncher;
import lib.photo.editor.core.picker.PhotoViewHolder;
import lib.photo.editor.core.picker.fragment.FakeMediaStore;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.activity.CropPhotoActivity;
import traditional.couple.suit.editor.new_collage.CollageViewActivity;

/** Pick: the launcher opens the picker on the photos in MediaStore; Select routes by the tool value. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerActivityTest {

    /**
     * The three fields hold the paths putPhoto returns; tests compare them with the picker's
     * selection and the extras it sends.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String oldest;
    private String middle;
    private String newest;

    @Before
    public void putPhotosInMediaStore() throws Exception {
        // Installed before any putPhoto so the photos land in the fake store.
        FakeMediaStore.install();
        // The third number orders the photos; the grid shows the highest first, which puts c.png
        // at position 0.
        oldest = FakeMediaStore.putPhoto(app, app.getCacheDir(), "a.jpg", "image/jpeg", 100, 40, 30);
        middle = FakeMediaStore.putPhoto(app, app.getCacheDir(), "b.jpg", "image/jpeg", 200, 40, 30);
        newest = FakeMediaStore.putPhoto(app, app.getCacheDir(), "c.png", "image/png", 300, 40, 30);
    }

    /** Opens the picker as the tools do: mode set, then the launcher with camera and preview off. */
    private PhotoPickerActivity openPicker(int mode, int maxCount) {
        // A plain host activity whose shadow records what the launcher starts.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A static global read by the picker; tests show mode 1 routes to cropping, 3 to the
        // collage, 6 to an open collage and 7 to a result back to the caller.
        ClickCounter.mode = mode;
        ToolLauncher.Builder builder = ToolLauncher.newBuilder();
        builder.setMaxCount(maxCount);
        builder.setShowCamera(false);
        builder.setPreviewAndGifEnabled(false);
        builder.start(caller);
        ShadowActivity.IntentForResult launch = shadowOf(caller).getNextStartedActivityForResult();
        // The launcher must start the picker for a result with request code 233.
        assertEquals(233, launch.requestCode);
        shadowOf(caller).getNextStartedActivity();
        // The picker is built from the launcher's own intent so max count, camera and preview
        // settings reach it; idling lets queued main-thread work such as loading the photos
        // finish.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, launch.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static PhotoViewHolder cell(Activity activity, int id, int position) {
        // Idling first lets the RecyclerView bind pending changes;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return (PhotoViewHolder) ((RecyclerView) activity.findViewById(id)).findViewHolderForAdapterPosition(position);
    }

    private static void select(Activity activity) {
        activity.findViewById(R.id.select).performClick();
    }

    @Test
    public void aOnePhotoToolPicksOnePhotoAndCropsIt() {
        PhotoPickerActivity picker = openPicker(1, 1);
        // Three items, exactly the photos in the store.
        assertEquals(3, ((RecyclerView) picker.findViewById(R.id.rv_photos)).getAdapter().getItemCount());

        cell(picker, R.id.rv_photos, 0).itemView.performClick();
        assertEquals(1, picker.selectedRecycler.getAdapter().getItemCount());
        // With max count 1 the second tap is refused with a toast and the selection stays at the
        // first photo.
        cell(picker, R.id.rv_photos, 1).itemView.performClick();
        assertEquals("can't select more than 1 image", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(newest), picker.selectedPhotos);

        select(picker);
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        // Cropping gets the single path as a plain string extra, not a list.
        assertEquals(newest, crop.getStringExtra("SELECTED_PHOTOS"));
    }

    @Test
    public void theXTakesAPhotoOutOfTheStripAndSelectWithNoneChosenOnlyTells() {
        PhotoPickerActivity picker = openPicker(5, 9);
        cell(picker, R.id.rv_photos, 0).itemView.performClick();
        cell(picker, R.id.rv_photos, 2).itemView.performClick();
        // The selection keeps tap order: position 0 (newest) first, then position 2 (oldest).
        assertEquals(Arrays.asList(newest, oldest), picker.selectedPhotos);

        // After the first X removes newest, oldest shifts to strip position 0, so the same
        // position is pressed again to empty the strip.
        cell(picker, R.id.recyclerselected, 0).removeView.performClick();
        assertEquals(Arrays.asList(oldest), picker.selectedPhotos);
        assertEquals(1, picker.selectedRecycler.getAdapter().getItemCount());
        cell(picker, R.id.recyclerselected, 0).removeView.performClick();

        select(picker);
        assertEquals("Please select Image First.", ShadowToast.getTextOfLatestToast());
        // With nothing chosen, Select only shows the toast and starts no activity.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void theCollageNeedsTwoPhotosAndGetsThemAll() {
        PhotoPickerActivity picker = openPicker(3, 9);
        // One photo is refused for the collage; after a second tap, two are enough to open it.
        cell(picker, R.id.rv_photos, 1).itemView.performClick();
        select(picker);
        assertEquals("Please select more than 2 image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        cell(picker, R.id.rv_photos, 0).itemView.performClick();
        select(picker);
        Intent collage = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageViewActivity.class.getName(), collage.getComponent().getClassName());
        // The collage receives every selected path as a string list, in tap order.
        assertEquals(Arrays.asList(middle, newest), collage.getStringArrayListExtra("KEY_DATA_RESULT"));
    }

    @Test
    public void theSuitEditorGetsThePhotoBackAndTheOpenCollageTakesItInPlace() {
        // Mode 7 hands the path back as an OK result and finishes instead of starting another
        // screen.
        PhotoPickerActivity picker = openPicker(7, 1);
        cell(picker, R.id.rv_photos, 2).itemView.performClick();
        select(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(oldest, shadowOf(picker).getResultIntent().getStringExtra("SELECTED_PHOTOS"));
        assertTrue(picker.isFinishing());

        // No collage open: the failure is swallowed and the picker stays.
        CollageViewActivity.instance = null;
        picker = openPicker(6, 1);
        cell(picker, R.id.rv_photos, 0).itemView.performClick();
        select(picker);
        // The picker stays open because with no collage instance the selection has nowhere to go.
        assertFalse(picker.isFinishing());

        Intent collage = new Intent(app, CollageViewActivity.class)
                .putStringArrayListExtra("KEY_DATA_RESULT", new ArrayList<>(Arrays.asList(oldest, middle)));
        // Registers Picasso's initializing content provider under the app's authority, so the
        // collage can load its photos through Picasso in the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "traditional.couple.suit.editor.com.squareup.picasso");
        // Starting a collage with two photos makes it the open collage that mode 6 delivers to.
        Robolectric.buildActivity(CollageViewActivity.class, collage).setup();
        shadowOf(Looper.getMainLooper()).idle();
        select(picker);
        // Now Select finishes the picker and starts nothing: the photo is taken into the open
        // collage in place.
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
}
