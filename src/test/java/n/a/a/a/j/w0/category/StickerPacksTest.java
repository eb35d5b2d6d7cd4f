/*
 * Drives CategoryFragment and its StickerFragment pages against LocalServer, and offline against
 * packs already on the device. openPanel hosts the panel in a themed AppCompatActivity. waitFor
 * repeatedly advances the main looper until a condition holds, for results that arrive
 * asynchronously. page finds a page by its categoryName, and tabs reads the tab titles. The tests
 * cover the pack list becoming tabs, a download unzipped into a grid wired to the editor callback,
 * a retry after a failed download, the offline rebuild from DataHelper rows and files, and how
 * unzip maps entry paths.
 */
package n.a.a.a.j.w0.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.core.shared.base.editor.EditorCallback;
import n.a.a.a.j.w0.frame.FrameAdapter;
import stubserver.LocalServer;
import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.new_collage.sticker_module.DataHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPacksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static AppCompatActivity openPanel(CategoryFragment panel) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme has to be set before setup, which creates the activity and inflates its views.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        return activity;
    }

    private static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, 15 seconds; each pass advances the looper by 50 ms of
        // scheduled time, so delayed posts run too.
        for (long end = System.currentTimeMillis() + 15_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The final check turns a timeout into a test failure rather than letting the test carry
        // on.
        assertTrue(done.getAsBoolean());
    }

    private static StickerFragment page(FragmentManager fm, String name) {
        for (Fragment f : fm.getFragments()) {
            // Calling equals on name rather than on categoryName keeps a page whose categoryName
            // is null from throwing.
            if (f instanceof StickerFragment && name.equals(((StickerFragment) f).categoryName)) {
                return (StickerFragment) f;
            }
        }
        // Null while the page does not exist yet, which keeps the waitFor conditions waiting.
        return null;
    }

    private static List<String> tabs(CategoryFragment panel) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < panel.tabLayout.getTabCount(); i++) {
            names.add(String.valueOf(panel.tabLayout.getTabAt(i).getText()));
        }
        return names;
    }

    @Test
    public void thePackListBecomesTabsAndDownloadUnzipsAPackIntoAGridForTheOpenEditor() {
        LocalServer.start();
        CategoryFragment panel = new CategoryFragment();
        AppCompatActivity activity = openPanel(panel);
        // The pages exist only once the pack list has arrived, so the test waits for that first.
        waitFor(() -> page(panel.getChildFragmentManager(), "flowers") != null);

        // The tabs follow the order of the server's list: flowers, then hearts.
        assertEquals(Arrays.asList("flowers", "hearts"), tabs(panel));
        StickerFragment flowers = page(panel.getChildFragmentManager(), "flowers");
        // Before a download, the page shows its download button and large thumbnail.
        assertEquals(View.VISIBLE, flowers.downloadButton.getVisibility());
        assertEquals(View.VISIBLE, flowers.bigThumb.getVisibility());

        // A do-nothing callback; only its identity matters, and it is checked with assertSame
        // below.
        EditorCallback editor = () -> { };
        flowers.editorListener = editor;
        flowers.downloadButton.performClick();
        // The grid gets an adapter only once the download and unzip have finished.
        waitFor(() -> flowers.frameGrid.getAdapter() != null);

        // The pack unpacks into Sticker Module/flowers under the app's files directory.
        File pack = new File(activity.getFilesDir(), "Sticker Module/flowers");
        assertEquals(Arrays.asList("sticker1.png", "sticker2.png", "sticker3.png"), sorted(pack.list()));
        assertEquals(3, flowers.frameGrid.getAdapter().getItemCount());
        // The grid's adapter holds the very callback that was given to the page.
        assertSame(editor, ((FrameAdapter) flowers.frameGrid.getAdapter()).listener);
        assertEquals(View.GONE, flowers.downloadLayout.getVisibility());
        assertEquals(View.GONE, flowers.downloadButton.getVisibility());
    }

    @Test
    public void aPackDownloadThatFailsPutsTheDownloadButtonBackForAnotherTry() {
        LocalServer.start();
        CategoryFragment panel = new CategoryFragment();
        openPanel(panel);
        waitFor(() -> page(panel.getChildFragmentManager(), "flowers") != null);
        StickerFragment flowers = page(panel.getChildFragmentManager(), "flowers");
        flowers.editorListener = () -> { };

        // Stopping the server makes the next download request fail.
        LocalServer.start().stop();
        flowers.downloadButton.performClick();
        // The failure is reported through a toast with this text.
        waitFor(() -> "Check Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, flowers.downloadLayout.getVisibility());
        // The progress layout hides and the button comes back, so the user can try again.
        assertEquals(View.VISIBLE, flowers.downloadButton.getVisibility());

        // With the server running again, a second click on the same page downloads successfully.
        LocalServer.start();
        flowers.downloadButton.performClick();
        waitFor(() -> flowers.frameGrid.getAdapter() != null);
        assertEquals(View.GONE, flowers.downloadLayout.getVisibility());
    }

    @Test
    public void offlineThePanelRebuildsItsTabsFromTheStoredPacksAndShowsAnUnpackedPackAtOnce() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // One stored pack row with the name hearts, which the offline panel turns into its only
        // tab.
        new DataHelper(app).Insert("s", "b", "https://sticker-server.example/zip/hearts.zip", "hearts");
        File pack = new File(app.getFilesDir(), "Sticker Module/hearts");
        // mkdirs returns false if the folder already exists, so the assert fails early on
        // leftovers.
        assertTrue(pack.mkdirs());
        // A one-byte file named a.png; only its existence counts here, which gives a grid of 1
        // item.
        Files.write(new File(pack, "a.png").toPath(), new byte[]{1});
        // With no active network, the device looks offline to the panel.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        CategoryFragment panel = new CategoryFragment();
        AppCompatActivity activity = openPanel(panel);
        // Offline, the page is looked up in the activity's own fragment manager, not in the
        // panel's child manager used in the online tests.
        waitFor(() -> page(activity.getSupportFragmentManager(), "hearts") != null);

        assertEquals(Arrays.asList("hearts"), tabs(panel));
        StickerFragment hearts = page(activity.getSupportFragmentManager(), "hearts");
        assertEquals(1, hearts.frameGrid.getAdapter().getItemCount());
        // The pack is already unpacked, so no download button is offered.
        assertEquals(View.GONE, hearts.downloadButton.getVisibility());
    }

    @Test
    public void unzippingDropsTheTopFolderKeepsSubfoldersAndSkipsEntriesLeavingTheTarget() throws Exception {
        File zip = tmp.newFile("pack.zip");
        // The zip has a top folder pack/, a file in it, a file in a subfolder, and two entries
        // whose .. parts would leave the target.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String[] entry : new String[][]{{"pack/", null}, {"pack/a.png", "A"}, {"pack/more/b.png", "B"},
                    {"pack/../../evil.png", "E"}, {"pack/../x.png", "X"}}) {
                out.putNextEntry(new ZipEntry(entry[0]));
                if (entry[1] != null) {
                    out.write(entry[1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        // The target out/in is not created here, so unzip has to create it.
        File target = new File(tmp.getRoot(), "out/in");

        // The destination is passed as a directory path ending in a slash.
        StickerFragment.unzip(zip.getPath(), target.getPath() + "/");

        // The top folder is dropped: pack/a.png lands at target/a.png.
        assertEquals("A", new String(Files.readAllBytes(new File(target, "a.png").toPath()), StandardCharsets.UTF_8));
        // Subfolders stay: pack/more/b.png lands at target/more/b.png.
        assertEquals("B", new String(Files.readAllBytes(new File(target, "more/b.png").toPath()), StandardCharsets.UTF_8));
        // Without the top folder, pack/../x.png would resolve to out/x.png and pack/../../evil.png
        // to the temporary root; both lie outside the target and are skipped.
        assertEquals(Arrays.asList("a.png", "more"), sorted(target.list()));
        // out holds only in, so x.png was not written beside it.
        assertEquals(Arrays.asList("in"), sorted(target.getParentFile().list()));
        // The root holds only out and pack.zip, so evil.png was not written there either.
        assertEquals(Arrays.asList("out", "pack.zip"), sorted(tmp.getRoot().list()));
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        // A null comparator sorts in natural order; File.list gives no order of its own.
        list.sort(null);
        return list;
    }
}
