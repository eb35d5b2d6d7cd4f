/*
 * Drives the add-text screen through Robolectric on one activity, in order: a whitespace-only
 * entry must be refused with a toast and leave the screen open, then a real entry with the second
 * font and the colour picker's confirmed colour must finish with RESULT_OK and three extras. The
 * refused Done has to come first, because a finishing activity can't be tapped again. idle()
 * advances the main looper between steps that post work, such as showing the colour dialog.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import traditional.couple.suit.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextActivityTest {

    @Test
    public void blankTextIsRefusedThenDoneReturnsTheTypedTextWithThePickedColourAndFont() throws Exception {
        AddTextActivity activity = Robolectric.buildActivity(AddTextActivity.class).setup().get();
        idle();
        GridView fonts = activity.findViewById(R.id.open_stylegrid);
        // Three fonts are expected, so position 1, picked below, is the middle one.
        assertEquals(3, fonts.getAdapter().getCount());
        // An empty tag means "no font picked": Done then returns an empty font path.
        assertEquals("", activity.findViewById(R.id.open_txtsample).getTag());
        ((EditText) activity.findViewById(R.id.open_edtxt)).setText("   ");
        // Three spaces count as blank, so the screen is expected to trim before checking; a
        // finished activity here would fail the next assertion.
        activity.findViewById(R.id.open_img_done).performClick();
        assertEquals("Please enter Text First!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.open_edtxt)).setText("  Happy Wedding ");
        // Picking position 1 must map to the second name that font/english lists, which the last
        // assertion rebuilds, so the grid is expected to follow the asset listing order.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        activity.findViewById(R.id.open_opencolor).performClick();
        // The dialog is shown through posted work, so the looper is idled before it is fetched.
        idle();
        // OK takes the picker's colour, white at first, over the preview's black.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.open_img_done).performClick();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The typed "  Happy Wedding " comes back without its outer spaces.
        assertEquals("Happy Wedding", result.getStringExtra("NAME_BACK"));
        assertEquals(Color.WHITE, result.getIntExtra("TEXT_COLOR", 0));
        assertEquals("font/english/" + activity.getAssets().list("font/english")[1], result.getStringExtra("TEXT_FONT"));
    }

    /**
     * idleFor moves the main looper's clock on by 100 ms, so work posted with a short delay also
     * runs, which a plain idle() would leave queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
