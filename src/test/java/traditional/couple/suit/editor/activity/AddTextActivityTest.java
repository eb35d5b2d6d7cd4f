package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.flask.colorpicker.ColorPickerView;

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
        assertEquals(3, fonts.getAdapter().getCount());
        // An empty tag means "no font picked": Done then returns an empty font path.
        assertEquals("", activity.findViewById(R.id.open_txtsample).getTag());
        ((EditText) activity.findViewById(R.id.open_edtxt)).setText("   ");
        activity.findViewById(R.id.open_img_done).performClick();
        assertEquals("Please enter Text First!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.open_edtxt)).setText("  Happy Wedding ");
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        activity.findViewById(R.id.open_opencolor).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView());
        // A tap at the wheel's right edge, level with its centre, picks a saturated colour.
        float wheel = picker.getWidth() - picker.getPaddingLeft() - picker.getPaddingRight();
        tap(picker, picker.getPaddingLeft() + wheel - 2, picker.getPaddingTop() + wheel / 2);
        int picked = picker.getSelectedColor();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.open_img_done).performClick();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Happy Wedding", result.getStringExtra("NAME_BACK"));
        assertNotEquals(-1, picked);
        assertEquals(picked, result.getIntExtra("TEXT_COLOR", 0));
        assertEquals("font/english/" + activity.getAssets().list("font/english")[1], result.getStringExtra("TEXT_FONT"));
    }

    private static ColorPickerView find(View view) {
        if (view instanceof ColorPickerView) {
            return (ColorPickerView) view;
        }
        ColorPickerView found = null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && found == null; i++) {
            found = find(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
