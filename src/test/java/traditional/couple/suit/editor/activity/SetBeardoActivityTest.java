/*
 * Runs the hair-style editor from end to end, with its GPUImage swapped for RecordingGPUImage
 * after setup so filter taps are recorded rather than rendered. Screens started for a result are
 * either built by the test from the captured intent or answered directly through receiveResult.
 * Each sticker's source is then checked on stickerView. Next is polled until Save & Share starts.
 * The failing-save case reuses EditActivityTest.nextFailsToSave with this activity class.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.core.shared.base.editor.AppState;
import app.editor.filter.SketchEffect;
import app.effect.EditorState;
import app.touch.ClickCounter;
import n.a.a.a.j.w0.category.CategoryFragment;
import sticker.drawable.TextSticker;
import traditional.couple.suit.editor.R;

/**
 * Hair style: the cropped photo opens with the filter strip; Man style returns a sticker from the
 * asset tabs, Text returns a text sticker, Sticker opens the sticker packs, and Next saves
 * hairstyle_3_N.jpg and opens Save & Share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetBeardoActivityTest {

    @Test
    public void stickersFromManStyleAndTextGoOnThePhotoAndNextSavesIt() throws Exception {
        // The GL version has to be reported before the activity is built, since GPUImage checks it
        // first.
        RecordingGPUImage.reportOpenGlEs2();
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        EditorState.background = photo;
        ActivityController<SetBeardoActivity> controller = Robolectric.buildActivity(SetBeardoActivity.class).setup();
        SetBeardoActivity activity = controller.get();
        RecordingGPUImage gpu = new RecordingGPUImage(activity);
        // Replaced after setup, so later filter taps reach the recorder.
        activity.filterProcessor = gpu;
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("ABC", AppState.currentEditor);
        assertSame(activity, SetBeardoActivity.instance);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay2).getVisibility());
        RecyclerView strip = activity.findViewById(R.id.recyclerViewFilter);
        // The thumbnail at position 1 must set a SketchEffect and pass in the original photo
        // instance.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail).performClick();
        assertTrue(gpu.filter instanceof SketchEffect);
        assertSame(photo, gpu.input);
        // Back hides the filter strip and brings up the sticker and text bar.
        activity.findViewById(R.id.simpleback).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stitext_lay).getVisibility());

        activity.findViewById(R.id.beardeffect).performClick();
        ShadowActivity.IntentForResult manStyle = shadow.getNextStartedActivityForResult();
        assertEquals(777, manStyle.requestCode);
        // The test builds BeardoActivity itself from the captured intent, because requests for a
        // result do not start the target.
        BeardoActivity tabs = Robolectric.buildActivity(BeardoActivity.class, manStyle.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView mustaches = tabs.findViewById(R.id.stickergrid);
        mustaches.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        // The result carries no data, so the new sticker's bitmap must be the one left in
        // EditorState.selectedSticker.
        shadow.receiveResult(manStyle.intent, Activity.RESULT_OK, null);
        assertEquals(1, activity.stickerView.getStickers().size());
        assertSame(EditorState.selectedSticker, ((BitmapDrawable) activity.stickerView.getStickers().get(0).getDrawable()).getBitmap());

        activity.findViewById(R.id.text).performClick();
        ShadowActivity.IntentForResult text = shadow.getNextStartedActivityForResult();
        assertEquals(125, text.requestCode);
        assertEquals(AddTextActivity.class.getName(), text.intent.getComponent().getClassName());
        // Supplies the extras the editor reads back; an empty font string is passed, and the text
        // becomes a second, TextSticker entry.
        shadow.receiveResult(text.intent, Activity.RESULT_OK,
                new Intent().putExtra("NAME_BACK", "Hello").putExtra("TEXT_COLOR", Color.WHITE).putExtra("TEXT_FONT", ""));
        assertEquals(2, activity.stickerView.getStickers().size());
        assertEquals("Hello", ((TextSticker) activity.stickerView.getStickers().get(1)).getText());

        activity.findViewById(R.id.sticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sticker_grid_fragment_container) instanceof CategoryFragment);

        // Clearing earlier intents lets the poll below see only the one started by Next.
        shadow.clearNextStartedActivities();
        activity.findViewById(R.id.next).performClick();
        // Next locks the sticker view at once; pausing and resuming the activity unlocks it again.
        assertTrue(activity.stickerView.isLocked());
        Intent next = null;
        // Polls up to 200 times at 50 ms while idling the looper for the Save & Share start.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadow.getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + activity.getString(R.string.app_name));
        assertEquals(dir, ClickCounter.savedFile.getParentFile());
        // The name is hairstyle_3_, then 13 digits, then .jpg, in the app's DCIM folder, and the
        // file must be non-empty.
        assertTrue(ClickCounter.savedFile.getName().matches("hairstyle_3_\\d{13}\\.jpg"));
        assertTrue(ClickCounter.savedFile.length() > 0);
        controller.pause().resume();
        assertFalse(activity.stickerView.isLocked());
    }

    @Test
    public void aSaveThatWritesNothingSaysSoAndOpensNoShareScreen() throws Exception {
        EditActivityTest.nextFailsToSave(SetBeardoActivity.class);
    }
}
