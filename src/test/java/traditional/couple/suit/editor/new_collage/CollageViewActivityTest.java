/*
 * End-to-end Robolectric tests of CollageViewActivity. Each test starts the stub server, registers
 * Picasso's content provider and grants storage permissions. It then writes solid-colour PNGs into
 * the app cache and launches the activity with their paths. The first test walks through every
 * tool: it opens modes with onModeSelected, picks list items via clickItem, touches the
 * PuzzleView, and uses waitFor wherever decoding, filtering or saving finishes off the main
 * thread; it ends by saving and checking that Save & Share opens. The second test checks that an
 * undecodable photo is dropped and that a save with no writable folder shows a toast and starts
 * nothing.
 */
package traditional.couple.suit.editor.new_collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.core.shared.base.editor.AppState;
import app.touch.ClickCounter;
import photo.editor.app.core.collage.EditMode;
import photo.editor.app.core.collage.puzzle.PuzzlePiece;
import photo.editor.app.core.collage.text.TextEditor;
import sticker.drawable.TextSticker;
import stubserver.LocalServer;
import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.activity.SaveAndShareActivity;
import traditional.couple.suit.editor.new_collage.puzzle.PuzzleView;

/** The collage: photos from the picker, the tools, a piece's actions, then Save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewActivityTest {

    /** Picasso and the AsyncTasks finish on other threads and post back with delays: the clock is moved on. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds: 40 s of looper time plus about 10 s of real sleep, which lets worker
        // threads finish before their posts are run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // A last idle runs whatever is due now, so the assertion sees the result of the final
        // round.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static String photo(Application app, String name, int color) throws Exception {
        // A 300 x 200 single-colour PNG in the app cache, read back by path. Reusing a name
        // overwrites the earlier file.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void clickItem(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        // Measuring and laying out the list at 1000 x 200 creates view holders. Only positions
        // that fit in that box get one; any other position would make the click below throw.
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int centreColor(PuzzlePiece piece) {
        // The cast needs the piece to hold a BitmapDrawable. Each photo is one colour, so the
        // centre pixel shows what a filter did to it.
        Bitmap bitmap = ((BitmapDrawable) piece.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point, 20 ms apart.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void threePhotosBecomeACollageThatIsEditedAndSaved() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's provider gives Picasso its context on a device; Robolectric installs none.
        Robolectric.setupContentProvider(PicassoProvider.class, "traditional.couple.suit.editor.com.squareup.picasso");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo(app, "a.png", Color.RED));
        paths.add(photo(app, "b.png", Color.GREEN));
        paths.add(photo(app, "c.png", Color.BLUE));
        // The photo paths travel under "KEY_DATA_RESULT".
        Intent intent = new Intent(app, CollageViewActivity.class).putStringArrayListExtra("KEY_DATA_RESULT", paths);
        CollageViewActivity activity = Robolectric.buildActivity(CollageViewActivity.class, intent).setup().get();
        // Two seconds of looper time let the start-up posts run before the first wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PuzzleView puzzle = activity.puzzleView;

        // The photos open in the first 3-photo layout.
        waitFor(() -> puzzle.getPuzzlePieces().size() == 3);
        assertEquals(3, puzzle.getPuzzleLayout().getAreaCount());

        // Layout, Border and Ratio.
        activity.onModeSelected(EditMode.LAYOUT);
        // Position 2 picks a different 3-area layout; savedLayout keeps the earlier one until
        // Save.
        clickItem(activity.layoutList, 2);
        assertNotSame(activity.savedLayout, puzzle.getPuzzleLayout());
        assertEquals(3, puzzle.getPuzzlePieces().size());
        activity.showBorderTab();
        // Seek bar progress goes straight to piece padding and corner radius, here 12 and 30.
        activity.borderSeekBar.setProgress(12);
        activity.radiusSeekBar.setProgress(30);
        assertEquals(12, puzzle.getPiecePadding(), 0);
        assertEquals(30, puzzle.getPieceRadian(), 0);
        activity.showRatioTab();
        // Ratio position 1 gives 4:5.
        clickItem(activity.ratioList, 1);
        assertEquals(4, puzzle.getAspectRatio().getWidth());
        assertEquals(5, puzzle.getAspectRatio().getHeight());
        // Saving the layout records it as savedLayout and leaves edit mode.
        activity.findViewById(R.id.imgSaveLayout).performClick();
        assertSame(puzzle.getPuzzleLayout(), activity.savedLayout);
        assertEquals(EditMode.NONE, activity.currentMode);

        // Background: a colour, then a gradient, then a blurred photo; Apply keeps the last.
        activity.onModeSelected(EditMode.BACKGROUND);
        // Colour position 3 sets a plain ColorDrawable background.
        clickItem(activity.colorList, 3);
        assertTrue(puzzle.getBackground() instanceof ColorDrawable);
        activity.showGradientTab();
        clickItem(activity.gradientList, 0);
        // The gradient sets background resource mode 1.
        assertEquals(1, puzzle.getBackgroundResourceMode());
        activity.showBlurTab();
        clickItem(activity.backgroundList, 0);
        // The blurred photo background arrives asynchronously, so the test waits for the
        // BitmapDrawable.
        waitFor(() -> puzzle.getBackground() instanceof BitmapDrawable);
        activity.findViewById(R.id.imgSaveBackground).performClick();
        assertTrue(activity.backgroundState.isImage);

        // Filter the whole collage.
        activity.onModeSelected(EditMode.FILTER);
        // The filter list's adapter is built asynchronously.
        waitFor(() -> activity.filterList.getAdapter() != null);
        clickItem(activity.filterList, 1); // "Mono"
        // Mono has taken effect once the first piece's centre pixel has equal red, green and blue.
        waitFor(() -> {
            int c = centreColor(puzzle.getPuzzlePieces().get(0));
            return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
        });
        activity.findViewById(R.id.imgSaveFilter).performClick();
        // Filter mode opened again and left with back keeps the applied filter.
        RecyclerView.Adapter<?> filters = activity.filterList.getAdapter();
        activity.onModeSelected(EditMode.FILTER);
        waitFor(() -> activity.filterList.getAdapter() != filters);
        activity.onBackPressed();
        // After back, the piece must still be grey.
        int grey = centreColor(puzzle.getPuzzlePieces().get(0));
        assertEquals(Color.red(grey), Color.green(grey));

        // Back while the sticker picker shows closes sticker mode.
        activity.onModeSelected(EditMode.STICKER);
        shadowOf(Looper.getMainLooper()).idle();
        // The picker fragment is kept to check below that it is reused.
        Object picker = activity.stickerFragment;
        activity.onBackPressed();
        assertEquals(EditMode.NONE, activity.currentMode);
        assertEquals(View.VISIBLE, activity.saveControl.getVisibility());

        // A sticker from the sticker panel, then a text, edited by a double tap.
        activity.onModeSelected(EditMode.STICKER);
        assertSame(picker, activity.stickerFragment); // the picker is shown again, not built anew
        AppState.stickerBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        activity.onStickerSelected();
        // The corner icons: bottom-left (align) keeps the sticker, top-right flips it, top-left removes it.
        float[] corners = puzzle.getStickers().get(0).getTransformedCorners();
        // In top-left, top-right, bottom-left, bottom-right order, corners[4] and corners[5] are
        // the bottom-left point.
        tap(puzzle, corners[4], corners[5]);
        assertEquals(1, puzzle.getStickers().size());
        tap(puzzle, corners[2], corners[3]);
        assertTrue(puzzle.getStickers().get(0).isFlipped());
        // After the flip, the corners are read in mirrored order, so they are fetched again before
        // the top-left tap.
        corners = puzzle.getStickers().get(0).getTransformedCorners();
        tap(puzzle, corners[0], corners[1]);
        assertTrue(puzzle.getStickers().isEmpty());
        // A second image sticker is placed and kept with Save.
        activity.onStickerSelected();
        activity.findViewById(R.id.imgSaveSticker).performClick();
        activity.onModeSelected(EditMode.TEXT);
        shadowOf(Looper.getMainLooper()).idle();
        // The text editor is a fragment, found by its tag.
        TextEditor editor = (TextEditor) activity.getSupportFragmentManager().findFragmentByTag(TextEditor.TAG);
        ((EditText) editor.getView().findViewById(R.id.collage_text_input)).setText("Hello");
        editor.getView().findViewById(R.id.collage_text_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text becomes the second sticker, after the image sticker.
        assertEquals(2, puzzle.getStickers().size());
        TextSticker text = (TextSticker) puzzle.getStickers().get(1);
        activity.stickerListener.onStickerDoubleTapped(text);
        // A double-tapped text is hidden while it is edited and shown again once editing is done.
        assertFalse(text.shown);
        shadowOf(Looper.getMainLooper()).idle();
        editor = (TextEditor) activity.getSupportFragmentManager().findFragmentByTag(TextEditor.TAG);
        ((EditText) editor.getView().findViewById(R.id.collage_text_input)).setText("Hi there");
        editor.getView().findViewById(R.id.collage_text_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.shown);
        assertEquals("Hi there", text.getTextData().text);
        activity.findViewById(R.id.imgSaveText).performClick();
        // Text mode opened again and closed with no new text keeps the stickers placed before.
        activity.onModeSelected(EditMode.TEXT);
        shadowOf(Looper.getMainLooper()).idle();
        editor = (TextEditor) activity.getSupportFragmentManager().findFragmentByTag(TextEditor.TAG);
        editor.getView().findViewById(R.id.collage_text_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel closes the editor; the close button then leaves text mode.
        activity.findViewById(R.id.imgCloseText).performClick();
        assertEquals(2, puzzle.getStickers().size());

        // A tapped piece is selected; it is rotated and replaced by another photo.
        PuzzlePiece first = puzzle.getPuzzlePieces().get(0);
        // Tapping the centre of the first piece's area selects that piece.
        float x = first.area.centerX();
        float y = first.area.centerY();
        long time = SystemClock.uptimeMillis();
        puzzle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        puzzle.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
        assertSame(first, puzzle.getHandlingPiece());
        assertEquals(EditMode.PIECE, activity.currentMode);
        // Rotate and vertical flip act on the selected piece.
        activity.handleMenuAction(EditMode.ROTATE);
        activity.handleMenuAction(EditMode.FLIP_VERTICAL);
        // The old drawable is kept so the wait below can see it replaced.
        Object before = first.getDrawable();
        activity.loadImageFromPath(photo(app, "d.png", Color.YELLOW));
        // Robolectric's MediaStore.getBitmap hands back a blank 100x100 bitmap, so only the swap shows.
        waitFor(() -> first.getDrawable() != before);
        assertEquals(100, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        // Save writes collage_5_… and opens Save & Share.
        activity.findViewById(R.id.done_gone).performClick();
        // Cleared first, so the wait passes only on this save's file.
        ClickCounter.savedFile = null;
        activity.findViewById(R.id.save).performClick();
        waitFor(() -> ClickCounter.savedFile != null && ClickCounter.savedFile.exists());
        assertTrue(ClickCounter.savedFile.getName().startsWith("collage_5_"));
        // Save & Share is started after the file has been written.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SaveAndShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoThatFailsToLoadIsLeftOutAndAFailedSaveOpensNoShareScreen() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "traditional.couple.suit.editor.com.squareup.picasso");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File broken = new File(app.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Text bytes under a .png name cannot be decoded, so this photo gets no piece.
            out.write("not an image".getBytes());
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo(app, "a.png", Color.RED));
        paths.add(broken.getPath());
        paths.add(photo(app, "c.png", Color.BLUE));
        Intent intent = new Intent(app, CollageViewActivity.class).putStringArrayListExtra("KEY_DATA_RESULT", paths);
        CollageViewActivity activity = Robolectric.buildActivity(CollageViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two of the three photos load; the broken one is left out.
        waitFor(() -> activity.puzzleView.getPuzzlePieces().size() == 2);

        // The photos folder is taken by a file, so the collage cannot be written.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // createNewFile puts an empty file where the app's photo folder would go.
        new File(dcim, app.getString(R.string.app_name)).createNewFile();
        activity.findViewById(R.id.save).performClick();
        // Either outcome ends the wait, a toast or a started screen; the asserts below tell which
        // one happened.
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.sdcard_error), ShadowToast.getTextOfLatestToast());
    }
}
