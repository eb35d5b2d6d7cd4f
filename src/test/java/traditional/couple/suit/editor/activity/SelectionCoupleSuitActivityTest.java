/*
 * Exercises the suit picker, whose ViewPager holds an offline tab and online tabs filled from the
 * stub server started by LocalServer.start(). The helpers find a tab's fragment or its
 * recyclergrid by fragment class. They also advance the main looper clock, either once by 100 ms
 * or in 50 ms steps until a condition holds, for up to 10 s of wall time. A pick is checked
 * through the result code, the finishing flag and the bitmap left in EditorState.selectedSuit.
 * Connectivity is switched off through the shadow ConnectivityManager to cover the offline and
 * early-leave paths.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.effect.EditorState;
import app.sticker.ui.OfflineSuitFragment;
import app.sticker.ui.PrewedFragment;
import app.sticker.ui.TraditionalFragment;
import app.sticker.ui.WeddingFragment;
import stubserver.LocalServer;
import traditional.couple.suit.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionCoupleSuitActivityTest {

    @Test
    public void tappingAnOfflineSuitReturnsItToTheEditor() {
        LocalServer.start();
        SelectionCoupleSuitActivity activity = Robolectric.buildActivity(SelectionCoupleSuitActivity.class).setup().get();
        RecyclerView grid = grid(activity, OfflineSuitFragment.class);
        idle();
        assertEquals(3, grid.getAdapter().getItemCount());

        // Clearing the shared field first proves that the tap itself set it.
        EditorState.selectedSuit = null;
        grid.getChildAt(0).performClick();

        // The tap must finish the picker with RESULT_OK and leave a 300 x 420 suit bitmap.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(300, EditorState.selectedSuit.getWidth());
        assertEquals(420, EditorState.selectedSuit.getHeight());
    }

    @Test
    public void thePreWeddingTabListsTheServerSuitsAndATapDownloadsTheSuit() throws Exception {
        LocalServer.start();
        SelectionCoupleSuitActivity activity = Robolectric.buildActivity(SelectionCoupleSuitActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        RecyclerView grid = grid(activity, PrewedFragment.class);
        // Waits until the server answer has set the adapter and two items are laid out.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);

        EditorState.selectedSuit = null;
        grid.getChildAt(1).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap served = BitmapFactory.decodeStream(new FileInputStream("stubs/server-data/suits/prewedding/suit2.png"));
        // The downloaded suit must match suit2.png from the stub data in width and in its centre
        // pixel.
        assertEquals(served.getWidth(), EditorState.selectedSuit.getWidth());
        assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() / 2),
                EditorState.selectedSuit.getPixel(served.getWidth() / 2, served.getHeight() / 2));
    }

    @Test
    public void leavingTheOnlineTabsBeforeTheyAnswerIsQuiet() {
        LocalServer.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No network while setup runs, then restored before the tabs are visited.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SelectionCoupleSuitActivity> controller = Robolectric.buildActivity(SelectionCoupleSuitActivity.class).setup();
        shadowOf(cm).setActiveNetworkInfo(online);
        ViewPager pager = controller.get().findViewById(R.id.pager);
        // Selecting pages 3 and then 1 without animation lets the wedding, pre-wedding and
        // traditional fragments be fetched.
        pager.setCurrentItem(3, false);
        WeddingFragment wedding = (WeddingFragment) fragment(controller.get(), WeddingFragment.class);
        pager.setCurrentItem(1, false);
        PrewedFragment prewed = (PrewedFragment) fragment(controller.get(), PrewedFragment.class);
        TraditionalFragment traditional = (TraditionalFragment) fragment(controller.get(), TraditionalFragment.class);
        // The activity is destroyed first; the test then requires that the three lists still fill
        // to two items and that further idling throws nothing.
        controller.pause().stop().destroy();

        waitFor(() -> prewed.suitItems.size() == 2 && traditional.suitItems.size() == 2 && wedding.suitItems.size() == 2);
        idle();
    }

    @Test
    public void offlineTheOnlineTabsOnlyToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectionCoupleSuitActivity activity = Robolectric.buildActivity(SelectionCoupleSuitActivity.class).setup().get();
        idle();

        // With no network at setup, the online tabs show only the toast, leave their grid without
        // an adapter, and keep the picker open.
        assertEquals("Please check the internet connectivity", ShadowToast.getTextOfLatestToast());
        assertNull(grid(activity, PrewedFragment.class).getAdapter());
        assertFalse(activity.isFinishing());
    }

    /**
     * Returns the first managed fragment of the given class, or fails the test with AssertionError
     * naming the class.
     */
    private static Fragment fragment(SelectionCoupleSuitActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView grid(SelectionCoupleSuitActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // requireView throws if the fragment has no view yet, which also fails the test.
                return f.requireView().findViewById(R.id.recyclergrid);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void idle() {
        // Advances the looper clock by 100 ms, running delayed tasks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier done) {
        // Stops as soon as the condition holds or 10 s of wall time pass; the final assert fails
        // on timeout.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }
}
