/*
 * Robolectric tests for the background picker. Fragment_Background turns the local stub server's
 * category list into tabs, and each Fragment_AllOne page shows one category's backgrounds,
 * fetching more pages as its grid scrolls. Each test starts the stub server, then moves the paused
 * main looper with waitFor or idle until network callbacks have been handled. The tests cover tabs
 * and stored categories, closing with Done, responses that reach removed fragments, retrying a
 * failed page, and paging that stops after the last page. The @Before step runs before each test
 * so that Retrofit delivers its callbacks on the main thread.
 */
package traditional.couple.suit.editor.backgroundapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.LocalServer;
import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.new_collage.sticker_module.DataHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundPanelTest {

    /**
     * Retrofit picks its callback thread once per class loader: the main thread only when the VM
     * calls itself Dalvik, as on a device. The name is put back before OkHttp picks its platform.
     */
    @Before
    public void retrofitAnswersOnTheMainThreadAsOnADevice() throws Exception {
        // The real VM name is kept so the finally block can put it back, whatever class loading
        // does.
        String vm = System.getProperty("java.vm.name");
        // Only the class initialisation below sees the faked name, so Retrofit callbacks land in
        // the main looper's queue, where waitFor and idle run them.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName initialises the class and runs its static setup now, while the
            // property is faked. A class is initialised only once per class loader, so after the
            // first test this call changes nothing.
            Class.forName("retrofit2.Platform");
        } finally {
            // Restoring the name in finally keeps the real value for every later reader, even if
            // the load throws.
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Each test starts here: the stub server comes up first, then an activity is created, started
     * and resumed.
     */
    private static AppCompatActivity host() {
        LocalServer.start();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the unstarted activity, before setup() runs onCreate, so views
        // inflated during setup use it.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls for at most 15 s of real time. Each round moves the paused main looper 50 ms so
        // that posted network callbacks run, and the loop stops as soon as the condition holds.
        for (long end = System.currentTimeMillis() + 15_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so a timeout fails the test here
        // instead of letting it go on with missing data.
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Runs whatever falls due in the next 300 ms of looper time. It is used after steps that
        // leave no state to poll for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static List<String> images(Fragment_AllOne page) {
        List<String> urls = new ArrayList<>();
        for (Model_BG.page_data.data_img item : page.allImages) {
            // Keeps only the file name after the last '/', so ".../bg1.png" gives "bg1.png". A URL
            // with no slash gives -1 + 1 = 0 and is kept whole.
            urls.add(item.getImg().substring(item.getImg().lastIndexOf('/') + 1));
        }
        return urls;
    }

    @Test
    public void theCategoriesBecomeTabsEachShowingItsBackgroundsAndDoneClosesThePanel() {
        AppCompatActivity activity = host();
        Fragment_Background panel = new Fragment_Background();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // A one-slot array lets the lambda store the page it finds, since a captured local must be
        // effectively final.
        Fragment_AllOne[] nature = {null};
        waitFor(() -> {
            for (Fragment f : panel.getChildFragmentManager().getFragments()) {
                if (f instanceof Fragment_AllOne && "Nature".equals(((Fragment_AllOne) f).category_name)) {
                    nature[0] = (Fragment_AllOne) f;
                }
            }
            // Finding the page is not enough: the wait also needs its backgroundAdapter, which the
            // image checks below read.
            return nature[0] != null && nature[0].backgroundAdapter != null;
        });

        // Two tabs, Nature then Abstract, are what the stub server's category list should produce.
        assertEquals(2, panel.tabHost.getTabCount());
        assertEquals("Nature", panel.tabHost.getTabAt(0).getText().toString());
        assertEquals("Abstract", panel.tabHost.getTabAt(1).getText().toString());
        assertEquals("bg1.png", images(nature[0]).get(0));
        // The categories are also written to DataHelper, with Abstract stored under id "2".
        assertEquals("2", new DataHelper(activity).getAllcat("Abstract").get(0).getIds());

        // Done should hide the panel, not remove it; idle lets the hide take effect before
        // isHidden is read.
        panel.btn_s_done.performClick();
        idle();
        assertTrue(panel.isHidden());
    }

    @Test
    public void aPanelRemovedBeforeTheCategoriesArriveStoresThemWithoutCrashing() {
        AppCompatActivity activity = host();
        Fragment_Background panel = new Fragment_Background();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // The panel is removed at once, so the category response arrives for a panel that is no
        // longer attached.
        activity.getSupportFragmentManager().beginTransaction().remove(panel).commitNow();

        // Tabs are still built on the detached panel, so seeing two of them means the response has
        // been handled.
        waitFor(() -> panel.tabHost.getTabCount() == 2);
        idle();
        assertEquals("2", new DataHelper(activity).getAllcat("Abstract").get(0).getIds());
    }

    private static Fragment_AllOne openNature(AppCompatActivity activity) {
        // getInstance below gets only a position and a name, so Nature is first stored in
        // DataHelper with its id "1".
        new DataHelper(activity).insertcat("1", "Nature");
        FrameLayout strip = new FrameLayout(activity);
        strip.setId(View.generateViewId());
        // The page sits in a 150 px high strip, so the grid shows only part of its images and a
        // scroll has an end to reach.
        activity.setContentView(strip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 150));
        Fragment_AllOne nature = (Fragment_AllOne) Fragment_AllOne.getInstance(0, "Nature");
        activity.getSupportFragmentManager().beginTransaction().add(strip.getId(), nature).commitNow();
        waitFor(() -> nature.backgroundAdapter != null);
        idle();
        return nature;
    }

    @Test
    public void aPageThatFailsIsAskedForAgainOnTheNextScrollToTheEnd() {
        AppCompatActivity activity = host();
        Fragment_AllOne nature = openNature(activity);
        RecyclerView grid = activity.findViewById(R.id.recyclerview);

        // With the server stopped, the next page request fails.
        LocalServer.start().stop();
        grid.scrollBy(0, 10_000);
        // The progress bar is hidden once the failure is handled, and the six first-page images
        // remain.
        waitFor(() -> nature.progressBar.getVisibility() == View.GONE);
        assertEquals(6, nature.allImages.size());

        LocalServer.start();
        // A small scroll back up, then down again, makes the grid reach its end afresh, so the
        // page is requested once more.
        grid.scrollBy(0, -50);
        grid.scrollBy(0, 10_000);
        waitFor(() -> nature.allImages.size() == 8);
        // The retried page is appended after the first six images, so position 6 holds bg7.png.
        assertEquals("bg7.png", images(nature).get(6));
    }

    @Test
    public void aPageThatFailsAfterTheCategoryIsLeftIsDroppedQuietly() {
        AppCompatActivity activity = host();
        Fragment_AllOne nature = openNature(activity);

        LocalServer.start().stop();
        ((RecyclerView) activity.findViewById(R.id.recyclerview)).scrollBy(0, 10_000);
        // The page is removed while its request to the stopped server is still pending.
        activity.getSupportFragmentManager().beginTransaction().remove(nature).commitNow();
        // No assertion follows: the test passes if the failure, handled after removal, throws
        // nothing on the looper.
        waitFor(() -> nature.progressBar.getVisibility() == View.GONE);
        LocalServer.start();
    }

    @Test
    public void aCategoryLoadsItsNextPageOnlyWhenTheGridIsScrolledToTheEndAndStopsAfterTheLastPage() {
        AppCompatActivity activity = host();
        // Abstract is stored too, for the page opened at the end of this test.
        new DataHelper(activity).insertcat("2", "Abstract");
        Fragment_AllOne nature = openNature(activity);
        assertEquals(6, nature.allImages.size());
        // Once the first page is in, page already reads 2: the next page to fetch.
        assertEquals(2, nature.page);

        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        grid.scrollBy(0, 10_000);
        waitFor(() -> nature.allImages.size() == 8);
        assertEquals(List.of("bg1.png", "bg2.png", "bg3.png", "bg4.png", "bg5.png", "bg6.png", "bg7.png", "bg8.png"), images(nature));
        // A second scroll past the end adds nothing after the last page. page moves on to 3 and
        // the progress bar stays hidden.
        grid.scrollBy(0, 10_000);
        idle();
        assertEquals(8, nature.allImages.size());
        assertEquals(3, nature.page);
        assertEquals(View.GONE, nature.progressBar.getVisibility());

        Fragment_AllOne abstractPage = (Fragment_AllOne) Fragment_AllOne.getInstance(1, "Abstract");
        // The Abstract page takes the Nature page's place in the same strip.
        activity.getSupportFragmentManager().beginTransaction().replace(nature.getId(), abstractPage).commitNow();
        waitFor(() -> abstractPage.backgroundAdapter != null);
        ((RecyclerView) activity.findViewById(R.id.recyclerview)).scrollBy(0, 10_000);
        idle();
        // Abstract holds 3 images; the scroll adds none, and page stays 2.
        assertEquals(3, abstractPage.allImages.size());
        assertEquals(2, abstractPage.page);
    }
}
