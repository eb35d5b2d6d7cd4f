/*
 * Checks the man-style picker: six tabs, each page's grid listing exactly the file names of its
 * asset folder in the same order, and a tap on a hair-style item handing that sticker back. The
 * pages are reached through the pager's adapter rather than by swiping, so every page is checked
 * even when the pager has not shown it. The result travels by the static EditorState fields plus
 * RESULT_OK, so the decoded asset is compared pixel for pixel with what the tap stored.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Arrays;

import app.adapter.StickerFragmentAdapter;
import app.effect.EditorState;
import traditional.couple.suit.editor.R;

/**
 * Man style: six tabs, each page listing its asset folder, and a tap handing the chosen sticker
 * back to the hair-style editor through EditorState and RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeardoActivityTest {

    /**
     * Order matters: index i is page i, so index 4 is the hair-style page named by tab 4 below.
     */
    private static final String[] FOLDERS = {"mustachesticker", "beardsticker", "cap", "goggle", "hairsticker", "tatoossticker"};

    @Test
    public void eachTabListsItsAssetFolderAndATapReturnsThatSticker() throws Exception {
        BeardoActivity activity = Robolectric.buildActivity(BeardoActivity.class).setup().get();
        // Idling lets the fragment transactions that build the pages run before their views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(6, tabs.getTabCount());
        assertEquals("hair style", tabs.getTabAt(4).getText().toString());
        ViewPager pager = activity.findViewById(R.id.pager);
        StickerFragmentAdapter pages = (StickerFragmentAdapter) pager.getAdapter();
        assertEquals(6, pages.getCount());

        // Selecting a tab is expected to move the pager to the same index.
        tabs.getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());

        for (int page = 0; page < FOLDERS.length; page++) {
            // instantiateItem hands back the page's fragment; requireView then fails outright if
            // that fragment has no view yet.
            Fragment fragment = (Fragment) pages.instantiateItem(pager, page);
            GridView grid = fragment.requireView().findViewById(R.id.stickergrid);
            String[] assets = activity.getAssets().list(FOLDERS[page]);
            // Guards against an empty folder, where two empty arrays would match and prove
            // nothing.
            assertTrue(FOLDERS[page], assets.length > 0);
            String[] shown = new String[grid.getAdapter().getCount()];
            for (int i = 0; i < shown.length; i++) {
                shown[i] = (String) grid.getAdapter().getItem(i);
            }
            // Names and order must both match the asset listing.
            assertArrayEquals(FOLDERS[page], assets, shown);
        }

        GridView hair = ((Fragment) pages.instantiateItem(pager, 4)).requireView().findViewById(R.id.stickergrid);
        // The name is read before the tap so it is known independently of what the tap stores.
        String chosen = (String) hair.getAdapter().getItem(1);
        // The view argument is null, so the item listener is expected not to touch the clicked
        // view.
        hair.performItemClick(null, 1, 1);

        assertEquals(chosen, EditorState.path);
        Bitmap expected;
        // The sticker is decoded from hairsticker/ as on page 4; sameAs compares size, config and
        // every pixel.
        try (InputStream in = activity.getAssets().open("hairsticker/" + chosen)) {
            expected = BitmapFactory.decodeStream(in);
        }
        assertTrue(expected.sameAs(EditorState.selectedSticker));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
