/*
 * Walks the couple-suit editor through Robolectric: the first-launch tutorial, choosing a suit,
 * bringing each photo in through the picker and crop chain, dragging a photo, scaling and hiding
 * the suit, adding a text sticker, and Next building the composition. Results from started
 * activities are faked with receiveResult, while the bitmaps they would produce are put in the
 * static EditorState fields first, since the activity reads them from there. The second test taps
 * the background and sticker tabs in a fixed order to check that re-opening a tab reuses its
 * fragment instead of adding another. It first lets Retrofit deliver callbacks on the main thread
 * so the background panel's request can finish during looper idling.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.getkeepsafe.taptargetview.TapTargetView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.effect.EditorState;
import app.touch.ClickCounter;
import app.touch.GenderPrefs;
import n.a.a.a.j.w0.category.CategoryFragment;
import sticker.drawable.TextSticker;
import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.backgroundapi.BackgroundPanelTest;
import traditional.couple.suit.editor.backgroundapi.Fragment_Background;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoupleSuitEditorActivityTest {

    @Test
    public void tutorialSuitPhotosSliderHideTextAndNextMakeTheComposition() throws Exception {
        // Static state other tests may have left: the tutorial flags' preferences and the hidden-suit flag.
        Field prefs = GenderPrefs.class.getDeclaredField("prefs");
        // Reflection clears the private static prefs field, so the first activity below does not
        // reuse a preferences object held over from earlier.
        prefs.setAccessible(true);
        prefs.set(null, null);
        EditorState.suitHidden = false;
        CoupleSuitEditorActivity activity = Robolectric.buildActivity(CoupleSuitEditorActivity.class).setup().get();
        // The tutorial shows on the first launch only; the second activity, built in the same
        // process, must find the flag already stored.
        assertTrue(hasTutorial(activity));
        assertFalse(hasTutorial(Robolectric.buildActivity(CoupleSuitEditorActivity.class).setup().get()));
        ShadowActivity shadow = shadowOf(activity);
        ImageView suit = activity.findViewById(R.id.mainsuitimg);

        activity.findViewById(R.id.CoupleSuit).performClick();
        // The bitmap is set before the result is delivered, since the suit view is filled from
        // EditorState when the result arrives.
        EditorState.selectedSuit = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // Answering the intent that was started routes RESULT_OK to onActivityResult with the
        // request code the activity used.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertSame(EditorState.selectedSuit, ((BitmapDrawable) suit.getDrawable()).getBitmap());

        // Each photo goes picker (233) -> crop and eraser (300, mode 7) and lands on its side.
        EditorState.manPhoto = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        EditorState.womanPhoto = Bitmap.createBitmap(22, 22, Bitmap.Config.ARGB_8888);
        int[][] sides = {{R.id.mangallry, R.id.manimg}, {R.id.womengallry, R.id.womenimg}};
        for (int[] side : sides) {
            activity.findViewById(side[0]).performClick();
            // The gallery tap sets mode 7 before the picker starts; CropPhotoActivity's Next uses
            // mode 7 to send the photo to the eraser for a result.
            assertEquals(7, ClickCounter.mode);
            ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
            assertEquals(233, picker.requestCode);
            // The picked path must be passed on unchanged to the crop screen.
            shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS", "/x.jpg"));
            ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
            assertEquals(CropPhotoActivity.class.getName(), crop.intent.getComponent().getClassName());
            assertEquals("/x.jpg", crop.intent.getStringExtra("SELECTED_PHOTOS"));
            // The crop result carries no data; the side's image comes from the EditorState field
            // set above.
            shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        }
        ImageView man = activity.findViewById(R.id.manimg);
        assertSame(EditorState.manPhoto, ((BitmapDrawable) man.getDrawable()).getBitmap());
        assertSame(EditorState.womanPhoto, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.womenimg)).getDrawable()).getBitmap());
        // A finger on the man photo, under the suit and the sticker layer, drags it.
        View frame = activity.findViewById(R.id.framelayout);
        // Events go to the frame, not the photo, so the frame must route the touch down to the man
        // photo under the suit and the sticker layer.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // From the DOWN at (50, 50) to (70, 60) then (90, 70), the total move is (40, 20), which
        // is the translation checked below.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 70, 60, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 90, 70, 0));
        assertEquals(40f, man.getTranslationX(), 0.01f);
        assertEquals(20f, man.getTranslationY(), 0.01f);

        ((SeekBar) activity.findViewById(R.id.sb)).setProgress(250);
        // Progress 250 giving scale 1.25 fits a scale of progress / 200.
        assertEquals(1.25f, suit.getScaleX(), 0.001f);
        // The same button toggles, so two taps return the suit to VISIBLE.
        activity.findViewById(R.id.hidesuit).performClick();
        assertEquals(View.GONE, suit.getVisibility());
        activity.findViewById(R.id.hidesuit).performClick();
        assertEquals(View.VISIBLE, suit.getVisibility());

        activity.findViewById(R.id.textad).performClick();
        // An empty TEXT_FONT is what the add-text screen returns when no font is picked, so the
        // sticker must accept it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("NAME_BACK", "Us").putExtra("TEXT_COLOR", 0xFFFF0000).putExtra("TEXT_FONT", ""));
        // The first sticker on the view is the text just added.
        assertEquals("Us", ((TextSticker) activity.mStickerView.getStickers().get(0)).getText());

        // Next is expected to capture the frame at its full width into EditorState.background,
        // lock the sticker view against further edits and open EditActivity.
        activity.findViewById(R.id.nextbtn).performClick();
        assertEquals(frame.getWidth(), EditorState.background.getWidth());
        assertTrue(activity.mStickerView.isLocked());
        assertEquals(EditActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The tab taps run in a fixed order, with the panel count checked after the repeated
     * Background tap and the visibility checked on the return to Background.
     */
    @Test
    public void backgroundTabOpenedTwiceKeepsOnePanelAndTheTabsStillSwitch() throws Exception {
        // The background panel asks Retrofit for its categories; it must answer on the main thread.
        new BackgroundPanelTest().retrofitAnswersOnTheMainThreadAsOnADevice();
        CoupleSuitEditorActivity activity = Robolectric.buildActivity(CoupleSuitEditorActivity.class).setup().get();
        int[] taps = {R.id.Background, R.id.Background, R.id.sticker, R.id.Background, R.id.sticker};
        for (int i = 0; i < taps.length; i++) {
            activity.findViewById(taps[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After the second Background tap, exactly one background or sticker panel exists, so
            // the repeat did not add another.
            if (i == 1) {
                assertEquals(1, panels(activity));
            }
            if (i == 3) {
                // Coming back from the sticker tab shows the background panel that already exists.
                assertTrue(activity.backgroundFragment.isVisible());
            }
        }
        assertTrue(activity.mHorizontalStickerFragment.isVisible());
        assertFalse(activity.backgroundFragment.isVisible());
        // One panel of each kind remains at the end: tabs hide and show their fragments rather
        // than add new ones.
        assertEquals(2, panels(activity));
    }

    /** The panels in the activity's container: background and sticker fragments. */
    private static long panels(CoupleSuitEditorActivity activity) {
        // Only background and sticker panels are counted, so other fragments the activity holds do
        // not change the number.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Fragment_Background || f instanceof CategoryFragment).count();
    }

    private static boolean hasTutorial(Activity activity) {
        // The tutorial is recognised as a TapTargetView placed as the last child of the window's
        // decor view.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView;
    }
}
